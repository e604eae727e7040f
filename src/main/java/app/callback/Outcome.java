package app.callback;

/**
 * Result of a task: its value, or the error it ended with.
 */
public class Outcome<T> {
    private T value;
    private Throwable error;

    public Outcome(final T value) {
        this(value, null);
    }

    public Outcome(final T value, final Throwable error) {
        this.value = value;
        this.error = error;
    }

    public T getValue() {
        return value;
    }

    public Throwable getError() {
        return error;
    }
}
