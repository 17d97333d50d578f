package free.vpnproxy.ultimate.vpninfinite;

import com.free.allconnect.ConfigManager;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * Robolectric creates this in place of MainApplication for every test. Each test is a fresh process
 * on a device, but here static singletons outlive the test, so Picasso's (set once per process, a
 * second set throws) and ConfigManager's are cleared before MainApplication starts.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        clear(Picasso.class, "singleton");
        clear(ConfigManager.class, "instance");
        super.onCreate();
    }

    private static void clear(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
