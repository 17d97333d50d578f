/*
 * Maps country codes to drawable resources by name at runtime.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import free.proxy.vpninfinite.R;

import java.util.Locale;

/**
 * Finds the flag drawable of a country code (drawable "flag_" + lower-case code), or default_flag.
 */
public class FlagResources {
    private static final FlagResources instance = new FlagResources();

    public static FlagResources getInstance() {
        return instance;
    }

    public int getFlagResId(Context context, String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return R.drawable.default_flag;
        }
        // "US" becomes "flag_us"; the lower-casing uses Locale.ENGLISH so it does not shift under
        // other device locales.
        int resId = context.getResources().getIdentifier("flag_" + countryCode.toLowerCase(Locale.ENGLISH),
                "drawable", context.getPackageName());
        // getIdentifier gives 0 for a missing name, so unknown codes fall back to the default
        // flag.
        return resId != 0 ? resId : R.drawable.default_flag;
    }
}
