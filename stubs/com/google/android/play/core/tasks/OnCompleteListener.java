// Stand-in for the Play Core library, which no registry here serves: told when a Task is done.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
