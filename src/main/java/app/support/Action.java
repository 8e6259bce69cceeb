/*
 * Parameterless callback with no result, run only for its side effects.
 */
package app.support;

public interface Action {
    void apply();
}
