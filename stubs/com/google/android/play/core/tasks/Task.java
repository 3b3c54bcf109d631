// Stand-in for the Play Core library, which no registry here serves: the stand-in review flows
// finish before they return, so a Task is always already complete and successful, and a listener
// added to it is called at once.
package com.google.android.play.core.tasks;

public class Task<T> {
    private final T result;

    private Task(T result) {
        this.result = result;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (listener != null)
            listener.onComplete(this);
        return this;
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }

    /** Always null, as a stand-in Task never fails. */
    public Exception getException() {
        return null;
    }
}
