package callback;

/**
 * The answer of a JavaScript evaluation: the function's result as a string, or why it failed.
 */
public interface EvaluationCallback {
    void onResult(String result);

    void onError(String reason);
}
