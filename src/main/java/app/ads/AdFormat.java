package app.ads;

/**
 * Enum of supported ad formats.
 */
public enum AdFormat {
    INTERSTITIAL,
    REWARDED,
    BANNER,
}
