/*
 * Builder-style ad loading where every setter except the listener is accepted and ignored.
 */
package unnamed;

import android.app.Activity;

import vpn.config.NativeAdvanceView;

/**
 * Ad stand-in for the native ad loader: no ad network is built in, so a load never fills the
 * slot and always reports onAdLoadFalse.
 */
public class AdLoader {

    public static class AdLoaderBuilder {
        private AdLoadListener listener;

        public AdLoaderBuilder setPlatforms(String platforms) {
            return this;
        }

        public AdLoaderBuilder setAdUnitId(String adUnitId) {
            return this;
        }

        public AdLoaderBuilder setAdView(NativeAdvanceView adView) {
            return this;
        }

        public AdLoaderBuilder setListener(AdLoadListener listener) {
            // The listener is the only setting kept; the others just return the builder so calls
            // can be chained.
            this.listener = listener;
            return this;
        }

        public AdLoaderBuilder setActivity(Activity activity) {
            return this;
        }

        public void load() {
            // Runs on the caller's thread before load returns; with no listener set, load does
            // nothing.
            if (listener != null) {
                listener.onAdLoadFalse();
            }
        }
    }
}
