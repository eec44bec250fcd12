/*
 * Shows a fixed list of key/value pairs loaded from two string-array resources. Each row gets a
 * star icon when the favorites manager reports its key as a favorite, and a call icon otherwise.
 * The constructor pairs the two arrays by index into its own list, and getItem and getCount read
 * that list instead of the base adapter's storage. getView reuses row views through a holder
 * stored in each view's tag.
 */
package th.lanvifen.unliminet.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.utils.FavoritesManager;
import app.utils.KeyValueItem;

class IconTextAdapter extends ArrayAdapter<KeyValueItem> {

    private final Context context;
    private final int layoutId;
    private final List<KeyValueItem> items;
    private final FavoritesManager favoriteChecker;

    /**
     * Pairs keys[i] with values[i], so the values array needs at least as many entries as keys or
     * the loop throws; extra values are ignored. The superclass is given no items, so the
     * overrides below supply all the data.
     */
    IconTextAdapter(Context context, FavoritesManager favoriteChecker, int layout, int keysRes, int valuesRes) {
        super(context, layout);
        this.context = context;
        this.favoriteChecker = favoriteChecker;
        this.layoutId = layout;
        final String[] keys = context.getResources().getStringArray(keysRes);
        final String[] values = context.getResources().getStringArray(valuesRes);
        this.items = new ArrayList<>(keys.length);
        for (int i = 0; i < keys.length; i++) {
            this.items.add(new KeyValueItem(keys[i], values[i]));
        }
    }

    @Override
    public KeyValueItem getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        View itemView = convertView;
        if (itemView == null) {
            holder = new ItemViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // If no inflater is available, a blank view with no holder is returned and nothing is
            // bound for that position.
            if (inflater == null) return new View(context);
            itemView = inflater.inflate(this.layoutId, parent, false);
            holder.iconView = itemView.findViewById(R.id.icon);
            holder.titleView = itemView.findViewById(R.id.text1);
            holder.subtitleView = itemView.findViewById(R.id.text2);
            itemView.setTag(holder);
        } else {
            holder = (ItemViewHolder) itemView.getTag();
        }
        KeyValueItem item = getItem(position);
        int iconRes;
        // Title shows the value and subtitle the key, so a pair ("a", "b") displays "b" above "a".
        if (item != null) {
            if (this.favoriteChecker.isFavorite(item.getKey())) {
                iconRes = R.drawable.star;
            } else {
                iconRes = android.R.drawable.ic_menu_call;
            }
            holder.iconView.setImageResource(iconRes);
            holder.titleView.setText(item.getValue());
            holder.subtitleView.setText(item.getKey());
        }
        // Odd positions are shaded and even ones stay transparent, so position 0 is plain and
        // position 1 is shaded. The background is set on every call because a recycled view keeps
        // its previous one.
        itemView.setBackgroundResource(position % 2 == 1 ? R.color.list_item_background : android.R.color.transparent);
        return itemView;
    }

    private class ItemViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView subtitleView;

        private ItemViewHolder() {}
    }
}
