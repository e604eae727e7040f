package app.consent;

/**
 * The user's consent answer, as the app records it.
 */
public final class ConsentStatus {
    private static boolean given = false;

    private ConsentStatus() {
    }

    public static boolean isGiven() {
        return given;
    }

    public static void setGiven(boolean value) {
        given = value;
    }
}
