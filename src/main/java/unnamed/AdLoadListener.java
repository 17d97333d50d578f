/*
 * Callbacks from AdLoader reporting whether an ad filled the slot.
 */
package unnamed;

/**
 * Answers of a native ad load.
 */
public interface AdLoadListener {
    void onAdLoadFalse();

    void onAdLoaded();
}
