package app.callback;

import androidx.annotation.NonNull;

/**
 * Represents a unit of work that delivers its result via a callback.
 */
public interface Task<T> {

    void execute(@NonNull Completer<T> completer);

    /**
     * Provides a mechanism to report the result of a completed task.
     */
    interface Completer<T> {

        @app.annotations.Callback
        void onResult(Outcome<T> outcome);
    }

}
