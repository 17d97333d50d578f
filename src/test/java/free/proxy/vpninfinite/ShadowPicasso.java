/*
 * Robolectric calls this replacement instead of Picasso's own setSingletonInstance. It writes the
 * given instance straight into Picasso's static singleton field, replacing whatever an earlier
 * test left there without checking it.
 */
package free.proxy.vpninfinite;

import com.squareup.picasso.Picasso;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric keeps static state between tests while it creates the application anew for each one;
 * this lets every test's App.onCreate set Picasso's singleton again.
 */
@Implements(Picasso.class)
public class ShadowPicasso {
    @Implementation
    protected static void setSingletonInstance(Picasso picasso) {
        // The field is set by name through reflection, so this call only works while Picasso
        // declares a static field called singleton.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", picasso);
    }
}
