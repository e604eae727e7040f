package app.ads;

/**
 * Marker for every type of ad.
 */
public interface Advertisement {
}
