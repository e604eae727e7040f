package app.consent;

/**
 * Whether events carry the user's consent answer; the app sets it.
 */
public final class ConsentConfig {
    public static boolean enabled = false;

    private ConsentConfig() {
    }
}
