/*
 * Gives typed access to every view of the detail_layout screen, including two nested tables that
 * get their own binding objects. Callers create it with one of the inflate overloads, or by
 * passing an existing view to bind. bind resolves each child ID in turn and throws a
 * NullPointerException naming the first one absent; otherwise it builds one instance whose root is
 * the layout's ScrollView. The data and price tables are found as plain views and handed to
 * DataTableBinding.bind and PriceTableBinding.bind, and the price table's own children are checked
 * inside that call.
 */
package th.lanvifen.unliminet.ais.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import th.lanvifen.unliminet.favorites.R;

public final class DetailBinding {

    @NonNull
    private final ScrollView root;

    @NonNull
    public final Button applyButton;

    @NonNull
    public final TextView code;

    @NonNull
    public final TextView condition;

    /**
     * Comes from DataTableBinding.bind, called on the view found at R.id.data_table, rather than
     * holding a single view.
     */
    @NonNull
    public final DataTableBinding dataTable;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView freeCall;

    @NonNull
    public final ImageView freeWifi;

    @NonNull
    public final TextView inquiry;

    @NonNull
    public final TextView notes;

    /**
     * Built by PriceTableBinding.bind from the view at R.id.price_table, so its day and price rows
     * are checked whenever this binding is created.
     */
    @NonNull
    public final PriceTableBinding priceTable;

    @NonNull
    public final ImageView promotionLogo;

    @NonNull
    public final TextView reportProblem;

    @NonNull
    public final ImageView socialLogo;

    @NonNull
    public final TextView warningAutoTopUp;

    private DetailBinding(@NonNull ScrollView rootView, @NonNull Button applyButton,
        @NonNull TextView code, @NonNull TextView condition, @NonNull DataTableBinding dataTable,
        @NonNull TextView description, @NonNull TextView freeCall, @NonNull ImageView freeWifi,
        @NonNull TextView inquiry, @NonNull TextView notes, @NonNull PriceTableBinding priceTable,
        @NonNull ImageView promotionLogo, @NonNull TextView remark,
        @NonNull TextView reportProblem, @NonNull ScrollView scroll, @NonNull ImageView socialLogo,
        @NonNull TextView warningAutoTopUp) {
        this.root = rootView;
        this.applyButton = applyButton;
        this.code = code;
        this.condition = condition;
        this.dataTable = dataTable;
        this.description = description;
        this.freeCall = freeCall;
        this.freeWifi = freeWifi;
        this.inquiry = inquiry;
        this.notes = notes;
        this.priceTable = priceTable;
        this.promotionLogo = promotionLogo;
        this.reportProblem = reportProblem;
        this.socialLogo = socialLogo;
        this.warningAutoTopUp = warningAutoTopUp;
    }

    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    @NonNull
    public static DetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form for a detached screen: with no parent, the returned root stays
        // unattached until the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
        boolean attachToParent) {
        // Inflates with attachToParent false so that bind receives the layout root itself. The
        // root is added to parent afterwards only when asked, which requires parent to be
        // non-null.
        View root = inflater.inflate(R.layout.detail_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DetailBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.apply_button;
            Button applyButton = rootView.findViewById(id);
            if (applyButton == null) {
                break missingId;
            }

            id = R.id.code;
            TextView code = rootView.findViewById(id);
            if (code == null) {
                break missingId;
            }

            id = R.id.condition;
            TextView condition = rootView.findViewById(id);
            if (condition == null) {
                break missingId;
            }

            id = R.id.data_table;
            View dataTable = rootView.findViewById(id);
            if (dataTable == null) {
                break missingId;
            }
            // Runs only once the included view is known to exist, so the nested bind never
            // receives null.
            DataTableBinding binding_dataTable = DataTableBinding.bind(dataTable);

            id = R.id.description;
            TextView description = rootView.findViewById(id);
            if (description == null) {
                break missingId;
            }

            id = R.id.free_call;
            TextView freeCall = rootView.findViewById(id);
            if (freeCall == null) {
                break missingId;
            }

            id = R.id.free_wifi;
            ImageView freeWifi = rootView.findViewById(id);
            if (freeWifi == null) {
                break missingId;
            }

            id = R.id.inquiry;
            TextView inquiry = rootView.findViewById(id);
            if (inquiry == null) {
                break missingId;
            }

            id = R.id.notes;
            TextView notes = rootView.findViewById(id);
            if (notes == null) {
                break missingId;
            }

            id = R.id.price_table;
            View priceTable = rootView.findViewById(id);
            if (priceTable == null) {
                break missingId;
            }
            // Throws its own missing-view exception if day, day_row, price or price_row is absent,
            // before the lookups below run.
            PriceTableBinding binding_priceTable = PriceTableBinding.bind(priceTable);

            id = R.id.promotion_logo;
            ImageView promotionLogo = rootView.findViewById(id);
            if (promotionLogo == null) {
                break missingId;
            }

            id = R.id.remark;
            TextView remark = rootView.findViewById(id);
            if (remark == null) {
                break missingId;
            }

            id = R.id.report_problem;
            TextView reportProblem = rootView.findViewById(id);
            if (reportProblem == null) {
                break missingId;
            }

            // The root view itself serves as the scroll container. No lookup is needed, so this
            // step cannot break out.
            ScrollView scroll = (ScrollView) rootView;

            id = R.id.social_logo;
            ImageView socialLogo = rootView.findViewById(id);
            if (socialLogo == null) {
                break missingId;
            }

            id = R.id.warning_auto_top_up;
            TextView warningAutoTopUp = rootView.findViewById(id);
            if (warningAutoTopUp == null) {
                break missingId;
            }

            return new DetailBinding((ScrollView) rootView, applyButton, code, condition,
                binding_dataTable, description, freeCall, freeWifi, inquiry, notes,
                binding_priceTable, promotionLogo, remark, reportProblem, scroll, socialLogo,
                warningAutoTopUp);
        }
        // Reached only through a break; converts the numeric ID to its full resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
