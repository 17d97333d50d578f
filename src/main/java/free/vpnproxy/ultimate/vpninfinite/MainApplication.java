/*
 * Application subclass that exposes itself statically and keeps premium, ad and rating state in
 * public fields.
 */
package free.vpnproxy.ultimate.vpninfinite;

import com.free.vpn.app.App;

public class MainApplication extends App {
    private static MainApplication instance;
    public boolean isPremium;
    public boolean adsDisabled;
    public long lastRateShowTime;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so code run by the parent's onCreate can already reach
        // getInstance.
        instance = this;
        super.onCreate();
    }
}
