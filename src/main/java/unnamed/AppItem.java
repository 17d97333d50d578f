/*
 * Row model for the app list: identity fields are fixed at construction and only the checked flag
 * changes.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One launchable app: icon, name, package, and whether it uses the VPN (checked by default).
 */
public class AppItem {
    private final Drawable icon;
    private final String name;
    private final String packageName;
    /**
     * Starts true, so every listed app is selected until the user clears it.
     */
    private boolean checked = true;

    public AppItem(Drawable icon, String name, String packageName) {
        this.icon = icon;
        this.name = name;
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
