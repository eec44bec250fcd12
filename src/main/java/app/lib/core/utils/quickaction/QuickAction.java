/*
 * Holds the icon and title of one menu row; QuickActionMenu's row adapter reads the
 * package-private fields directly.
 */
package app.lib.core.utils.quickaction;

import android.graphics.drawable.Drawable;

/** One entry of a QuickActionMenu: an icon and a title. */
public class QuickAction {
    String title;
    Drawable icon;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
