/*
 * Turns cursor rows of promotion packages into list rows. bindView reads the code, data, price,
 * speed, day and remark columns, and builds a PlanDetail from the same row to choose the icon and
 * the label. It then picks one of three text formats. Compact mode always uses the days-and-price
 * format and hides the more icon. Otherwise, plans longer than 30 days use the speed/data format
 * and shorter ones the format that can carry a call mark. newView inflates the row and stores a
 * ViewHolder in its tag, which bindView then reads back. The stored app language is applied when
 * the adapter is built.
 */
package th.lanvifen.unliminet.favorites;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.utils.CodeCursorAdapter;
import app.utils.LanguageManager;
import th.lanvifen.unliminet.ais.model.CodeFormatter;
import th.lanvifen.unliminet.ais.model.PlanDetail;

public class PackageCursorAdapter extends CodeCursorAdapter {

    private final boolean compact;

    public PackageCursorAdapter(Context context, Cursor cursor, boolean compact) {
        super(context, cursor);
        this.compact = compact;
        LanguageManager languagemanager = new LanguageManager(context);
        languagemanager.applyStoredLanguage();
    }

    /**
     * For unlimited data the speed stands in for the amount and the day count is added. For
     * example, days "90" and price "300" give the speed text + " / 90 " + days label + " / 300 " +
     * short baht label. Otherwise the day count is left out and the data amount follows the speed.
     */
    private String formatDataDays(Context context, String days, String data, String price, String speed) {
        return (data.equals(context.getString(R.string.unlimited)) ? context.getString(R.string.net_speed, speed) + " / " + days + " " + context.getString(R.string.days) : context.getString(R.string.net_speed, speed) + " / " + data) +
                       " / " + price + " " + context.getString(R.string.baht_short);
    }

    /**
     * When data is the unlimited label and a speed exists, the speed replaces it. The ☏ mark is
     * appended to whichever text is shown when hasCall is true. This format uses the full baht
     * label, not the short one.
     */
    private String formatUnlimitedPrice(Context context, String data, String price, String speed, boolean hasCall) {
        if (data.equals(context.getString(R.string.unlimited)) && !TextUtils.isEmpty(speed)) {
            String speedText = hasCall ? speed + " ☏" : speed;
            data = context.getString(R.string.net_speed, speedText);
        } else if (hasCall) {
            data = data + " ☏";
        }
        return data + " / " + price + " " + context.getString(R.string.baht);
    }

    /**
     * Applies the same speed substitution without a call mark, and always places the day count
     * between the data and the price.
     */
    private String formatDaysPrice(Context context, String data, String price, String speed, String days) {
        String text = data;
        if (text.equals(context.getString(R.string.unlimited)) && !TextUtils.isEmpty(speed)) {
            text = context.getString(R.string.net_speed, speed);
        }
        return text + " / " + days + " " + context.getString(R.string.days) + " / " + price + " " + context.getString(R.string.baht);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String code = cursor.getString(cursor.getColumnIndexOrThrow("code"));
        String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        // An empty data column is treated as unlimited, which is what lets the format methods
        // substitute the speed.
        if (data.length() < 1) {
            data = context.getString(R.string.unlimited);
        }
        String price = cursor.getString(cursor.getColumnIndexOrThrow("price"));
        String high = cursor.getString(cursor.getColumnIndexOrThrow("high"));
        String remark = cursor.getString(cursor.getColumnIndexOrThrow("remark"));

        PlanDetail planDetail = new PlanDetail(context,
                cursor.getString(cursor.getColumnIndexOrThrow("code")),
                cursor.getString(cursor.getColumnIndexOrThrow("type")),
                cursor.getString(cursor.getColumnIndexOrThrow("data")),
                cursor.getString(cursor.getColumnIndexOrThrow("day")),
                cursor.getString(cursor.getColumnIndexOrThrow("high")),
                cursor.getString(cursor.getColumnIndexOrThrow("low")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("price")),
                cursor.getString(cursor.getColumnIndexOrThrow("remark")),
                cursor.getString(cursor.getColumnIndexOrThrow("social")));

        ViewHolder holder = (ViewHolder) view.getTag();
        // Removes every "d", so "30d" becomes "30". In non-compact mode the result is parsed as an
        // integer below, so it must be numeric once stripped.
        String days = cursor.getString(cursor.getColumnIndexOrThrow("day")).replace("d", "");
        if (planDetail.is5g128kbps()) {
            holder.socialIcon.setImageResource(R.drawable.ic_ais5g);
        } else {
            holder.socialIcon.setImageResource(R.drawable.ic_internet);
        }
        if (planDetail.isOldSim2019()) {
            holder.name.setText(context.getString(R.string.for_sim_before_1feb2019));
        } else {
            holder.name.setText(CodeFormatter.buildUssd(code));
        }
        if (this.compact) {
            holder.description.setText(formatDaysPrice(context, data, price, high, days));
            holder.moreIcon.setVisibility(View.GONE);
        } else if (Integer.parseInt(days) > 30) {
            holder.description.setText(formatDataDays(context, days, data, price, high));
        } else {
            // The call mark is shown if the remark contains "call" (case-sensitive) or if the plan
            // reports calls.
            boolean hasCall = remark.contains("call") || planDetail.hasCalls();
            holder.description.setText(formatUnlimitedPrice(context, data, price, high, hasCall));
        }

        // Alternates the background by cursor position and sets it on every bind, because rows are
        // recycled.
        view.setBackgroundResource(cursor.getPosition() % 2 == 1 ? R.color.list_item_background : android.R.color.transparent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup group) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.social_item, group, false);
        ViewHolder viewHolder = new ViewHolder(inflate);
        // The text color is set once when the row is created; bindView never changes it, so it
        // persists across recycling.
        viewHolder.description.setTextColor(context.getResources().getColor(R.color.red_violet));
        inflate.setTag(viewHolder);
        return inflate;
    }

    static class ViewHolder {
        TextView description;
        TextView name;
        ImageView moreIcon;
        ImageView socialIcon;

        ViewHolder(View view) {
            this.description = view.findViewById(R.id.text1);
            this.name = view.findViewById(R.id.text2);
            this.moreIcon = view.findViewById(R.id.imageViewMore);
            this.socialIcon = view.findViewById(R.id.imageViewSocial);
        }
    }
}
