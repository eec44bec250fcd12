/*
 * Only namespaces the listener interface through which QuickActionMenu reports the tapped action's
 * index or a dismissal with no choice.
 */
package app.lib.core.utils.quickaction;

/** Holds the callback of the quick-action popup that QuickActionMenu shows. */
public final class QuickActionPopup {

    /** Gets the index of the chosen action, or onCancel when the popup closes without a choice. */
    public interface QuickActionListener {
        void onItemSelected(int position);

        void onCancel();
    }
}
