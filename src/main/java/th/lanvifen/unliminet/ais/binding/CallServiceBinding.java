/*
 * Holds typed references to the views of the service_fragment layout, so callers reach its lists
 * and text views without repeated lookups. inflate builds the layout and passes the new view to
 * bind. bind looks up each required child by ID, stops at the first one absent and reports it by
 * resource name. Otherwise it wraps the found views in one instance whose root is the layout's top
 * ScrollView.
 */
package th.lanvifen.unliminet.ais.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import th.lanvifen.unliminet.favorites.R;

/**
 * The constructor is private and called only from bind, so every public field refers to a view
 * found under the same root.
 */
public final class CallServiceBinding {
    @NonNull
    private final ScrollView root;

    @NonNull
    public final TextView checkUpdate;

    @NonNull
    public final ListView listCharge;

    @NonNull
    public final ListView listEmergency;

    @NonNull
    public final ListView listFavorite;

    @NonNull
    public final ListView listFree;

    @NonNull
    public final ListView listSpecial;

    @NonNull
    public final TextView titleFavorite;

    private CallServiceBinding(@NonNull ScrollView rootView, @NonNull TextView checkUpdate,
        @NonNull ListView listCharge, @NonNull ListView listEmergency,
        @NonNull ListView listFavorite, @NonNull ListView listFree, @NonNull ListView listSpecial,
        @NonNull TextView titleEmergency, @NonNull TextView titleFavorite,
        @NonNull TextView titleSpecial) {
        this.root = rootView;
        this.checkUpdate = checkUpdate;
        this.listCharge = listCharge;
        this.listEmergency = listEmergency;
        this.listFavorite = listFavorite;
        this.listFree = listFree;
        this.listSpecial = listSpecial;
        this.titleFavorite = titleFavorite;
    }

    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    /**
     * Inflates without attaching so that bind runs on the layout root itself. When attachToParent
     * is true the root is added afterwards, so parent must then be non-null or addView throws
     * NullPointerException.
     */
    @NonNull
    public static CallServiceBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.service_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CallServiceBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.check_update;
            TextView checkUpdate = rootView.findViewById(id);
            if (checkUpdate == null) {
                break missingId;
            }

            id = R.id.listCharge;
            ListView listCharge = rootView.findViewById(id);
            if (listCharge == null) {
                break missingId;
            }

            id = R.id.listEmergency;
            ListView listEmergency = rootView.findViewById(id);
            if (listEmergency == null) {
                break missingId;
            }

            id = R.id.listFavorite;
            ListView listFavorite = rootView.findViewById(id);
            if (listFavorite == null) {
                break missingId;
            }

            id = R.id.listFree;
            ListView listFree = rootView.findViewById(id);
            if (listFree == null) {
                break missingId;
            }

            id = R.id.listSpecial;
            ListView listSpecial = rootView.findViewById(id);
            if (listSpecial == null) {
                break missingId;
            }

            id = R.id.titleEmergency;
            TextView titleEmergency = rootView.findViewById(id);
            if (titleEmergency == null) {
                break missingId;
            }

            id = R.id.titleFavorite;
            TextView titleFavorite = rootView.findViewById(id);
            if (titleFavorite == null) {
                break missingId;
            }

            id = R.id.titleSpecial;
            TextView titleSpecial = rootView.findViewById(id);
            if (titleSpecial == null) {
                break missingId;
            }

            return new CallServiceBinding((ScrollView) rootView, checkUpdate, listCharge,
                listEmergency, listFavorite, listFree, listSpecial, titleEmergency, titleFavorite,
                titleSpecial);
        }
        // Reached only through a break. getResourceName turns the numeric ID into its full
        // package:type/name form for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
