/*
 * Persists a list of package names as one JSON string in the private saved_apps preferences file.
 * getInstance makes a new object on every call, but every instance reads and writes the same key,
 * so they all share one list.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved package names of apps that bypass the VPN (kept as a JSON array in preferences).
 */
public class SavedAppsStore {
    private final SharedPreferences prefs;

    private SavedAppsStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("saved_apps", Context.MODE_PRIVATE);
    }

    public static SavedAppsStore getInstance(Context context) {
        return new SavedAppsStore(context);
    }

    public List<String> getSavedApps() {
        String json = prefs.getString("key_saved_apps", null);
        // When no value has been stored yet, the method returns a new empty, modifiable list.
        return json == null ? new ArrayList<>() : JSON.parseArray(json, String.class);
    }

    public void saveApps(List<String> packages) {
        prefs.edit().putString("key_saved_apps", JSON.toJSONString(packages)).apply();
    }
}
