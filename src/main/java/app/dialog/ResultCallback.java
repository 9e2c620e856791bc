/*
 * Receives a dialog's outcome: onPositive on confirm, onNegative on decline.
 */
package app.dialog;

public interface ResultCallback<T> {

    void onPositive(T result);

    void onNegative(T result);
}
