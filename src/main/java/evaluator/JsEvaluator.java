/*
 * Evaluates a script in a fresh Rhino scope, looks up the named function and calls it with the
 * string arguments. Every path ends in exactly one onResult or onError call, made before evaluate
 * returns; after release every call fails at once.
 */
package evaluator;

import android.content.Context;

import callback.EvaluationCallback;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

/**
 * Runs a script with Rhino and calls one of its functions with string arguments. The answer goes
 * to the callback before evaluate returns, on the caller's thread (the main thread).
 */
public class JsEvaluator {
    /**
     * Set by release and never cleared, so an evaluator can't be reused once released.
     */
    private boolean released;

    public JsEvaluator(Context context) {
    }

    public void evaluate(String script, EvaluationCallback callback, String functionName, String... args) {
        if (released) {
            callback.onError("The evaluator is released.");
            return;
        }
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        String result;
        try {
            // Level -1 runs Rhino in interpreted mode, so no JVM bytecode is generated for the
            // script.
            cx.setOptimizationLevel(-1);
            // Each call gets new standard objects, so globals defined by one script are not seen
            // by the next.
            Scriptable scope = cx.initStandardObjects();
            cx.evaluateString(scope, script, "script", 1, null);
            Object function = scope.get(functionName, scope);
            // A missing name or a non-function value fails here rather than throwing at call time.
            if (!(function instanceof Function)) {
                callback.onError(functionName + " is not a function.");
                return;
            }
            Object value = ((Function) function).call(cx, scope, scope, args);
            result = org.mozilla.javascript.Context.toString(value);
        } catch (RhinoException e) {
            callback.onError(e.getMessage());
            return;
        } finally {
            // Runs on every exit from the try, including the early returns, so each enter is
            // paired with an exit.
            org.mozilla.javascript.Context.exit();
        }
        // Called after the context is exited and outside the catch, so an exception thrown by
        // onResult is not reported through onError.
        callback.onResult(result);
    }

    public void release() {
        released = true;
    }
}
