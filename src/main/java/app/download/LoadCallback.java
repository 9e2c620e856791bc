/*
 * Receives a load's outcome: success with optional text, failure, or error.
 */
package app.download;

public interface LoadCallback {
    void onSuccess(String result);

    void onFailure();

    void onError();
}
