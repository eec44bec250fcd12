/*
 * Collects actions in the order they are added and, on show, opens a modal ListPopupWindow at the
 * anchor with rows built in code from each action's icon and title. The chosen flag links the two
 * popup callbacks so that each show makes exactly one listener call: onItemSelected for a tap,
 * onCancel for any other dismissal. The listener must be set before show, because both callbacks
 * call it without a null check.
 */
package app.lib.core.utils.quickaction;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A small popup at an anchor view listing the added actions in order, each with its icon and
 * title. A tap dismisses it and reports the action's index; closing it otherwise reports a cancel.
 */
public class QuickActionMenu {
    private final Context context;
    private final ArrayList<QuickAction> actions = new ArrayList<>();
    private QuickActionPopup.QuickActionListener listener;
    private boolean chosen;

    public QuickActionMenu(Context context) {
        this.context = context;
    }

    public void addAction(QuickAction action) {
        actions.add(action);
    }

    public void setOnActionListener(QuickActionPopup.QuickActionListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // Reset on each show so that a choice made in an earlier popup does not suppress this
        // popup's cancel.
        chosen = false;
        ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<QuickAction>(context, 0, actions) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                TextView row = new TextView(context);
                // 12 dp converted to pixels; at density 2.0 that is 24 px.
                int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setCompoundDrawablePadding(pad);
                row.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, null, null, null);
                row.setText(getItem(position).title);
                return row;
            }
        });
        popup.setOnItemClickListener((parent, view, position, id) -> {
            // Set before dismiss, because dismissing runs the dismiss listener, which would
            // otherwise report a cancel as well; position is the index in add order.
            chosen = true;
            popup.dismiss();
            listener.onItemSelected(position);
        });
        popup.setOnDismissListener(() -> {
            if (!chosen) {
                listener.onCancel();
            }
        });
        popup.show();
    }
}
