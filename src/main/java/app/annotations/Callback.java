package app.annotations;

/**
 * Marks a method that is called back when work completes.
 */
public @interface Callback {
}
