/*
 * Binds the day and price TableRows and the day and price TextViews of a price table layout, so
 * callers can fill in or hide those lines. bind looks up each ID in order and throws a
 * NullPointerException naming the first one missing.
 */
package th.lanvifen.unliminet.ais.binding;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import th.lanvifen.unliminet.favorites.R;

public final class PriceTableBinding {
    @NonNull
    public final TextView day;

    @NonNull
    public final TableRow dayRow;

    @NonNull
    public final TextView price;

    @NonNull
    public final TableRow priceRow;

    private PriceTableBinding(@NonNull TableLayout rootView, @NonNull TextView day,
        @NonNull TableRow dayRow, @NonNull TextView price, @NonNull TableRow priceRow) {
        this.day = day;
        this.dayRow = dayRow;
        this.price = price;
        this.priceRow = priceRow;
    }

    @NonNull
    public static PriceTableBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.day;
            TextView day = rootView.findViewById(id);
            if (day == null) {
                break missingId;
            }

            id = R.id.day_row;
            TableRow dayRow = rootView.findViewById(id);
            if (dayRow == null) {
                break missingId;
            }

            id = R.id.price;
            TextView price = rootView.findViewById(id);
            if (price == null) {
                break missingId;
            }

            id = R.id.price_row;
            TableRow priceRow = rootView.findViewById(id);
            if (priceRow == null) {
                break missingId;
            }

            return new PriceTableBinding((TableLayout) rootView, day, dayRow, price, priceRow);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
