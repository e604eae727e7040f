package app.ads;

/**
 * A listener interface to listen to the ad load event.
 */
public interface AdLoadListener {
    void onAdLoaded();
}
