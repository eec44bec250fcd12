/*
 * Binds promotion rows from a cursor into list items. newView inflates social_item and caches its
 * views in a ViewHolder stored as the view's tag, and bindView reads the current row's code,
 * social name, price and, when showDays is set, its day count into that holder.
 */
package th.lanvifen.unliminet.favorites;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.utils.CodeCursorAdapter;
import app.utils.LanguageManager;
import th.lanvifen.unliminet.ais.model.CodeFormatter;

public class SocialAdapter extends CodeCursorAdapter {

    /**
     * When true, rows include the day count and hide the more icon.
     */
    private final boolean showDays;

    public SocialAdapter(Context context, Cursor c, boolean showDays) {
        super(context, c);
        this.showDays = showDays;

        // Applying the stored language here makes the getString calls in bindView use that locale.
        LanguageManager languageManager = new LanguageManager(context);
        languageManager.applyStoredLanguage();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        String code = cursor.getString(cursor.getColumnIndexOrThrow("code"));
        String social = cursor.getString(cursor.getColumnIndexOrThrow("social"));
        String price = cursor.getString(cursor.getColumnIndexOrThrow("price"));

        // The holder comes from the tag set in newView, so bindView only works on views this
        // adapter created.
        ViewHolder holder = (ViewHolder) view.getTag();

        int iconResId;
        int labelResId;
        // An unrecognized social value falls back to the generic icon and label. A null value
        // throws, because switching on a String calls its hashCode.
        switch (social) {
            case "facebook":
                iconResId = R.drawable.ic_facebook;
                labelResId = R.string.facebook;
                break;
            case "line":
                iconResId = R.drawable.ic_line;
                labelResId = R.string.line;
                break;
            case "whatsapp":
                iconResId = R.drawable.ic_whatsapp;
                labelResId = R.string.whatsapp;
                break;
            default:
                iconResId = R.drawable.ic_flw;
                labelResId = R.string.social;

        }

        holder.socialIcon.setImageResource(iconResId);
        holder.socialIcon.setContentDescription(context.getString(labelResId));
        holder.nameText.setText(CodeFormatter.buildUssd(code));

        if (showDays) {
            // Only "d" is stripped, so "30d" becomes "30" and the row reads, for example,
            // "<unlimited> / 30 <days> / 99 <baht>".
            String day = cursor.getString(cursor.getColumnIndexOrThrow("day")).replace("d", "");
            String details = context.getString(R.string.unlimited) + " / "
                    + day + " " + context.getString(R.string.days) + " / "
                    + price + " " + context.getString(R.string.baht);

            holder.detailText.setText(details);
            holder.moreIcon.setVisibility(View.GONE);
        } else {
            String details = context.getString(R.string.unlimited) + " / " + price + " " + context.getString(R.string.baht);
            holder.detailText.setText(details);
        }

        // striped list
        int position = cursor.getPosition();
        // Even positions get the list background and odd positions stay transparent, so row 0 is
        // tinted and row 1 is clear.
        int colorResId = (position % 2 == 1) ? android.R.color.transparent : R.color.list_item_background;
        view.setBackgroundResource(colorResId);
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.social_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The text color is set once at creation because every row uses the same color.
        holder.detailText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        view.setTag(holder);
        return view;
    }

    static class ViewHolder {
        TextView detailText, nameText;
        ImageView moreIcon, socialIcon;

        ViewHolder(View view) {
            detailText = view.findViewById(R.id.text1);
            nameText = view.findViewById(R.id.text2);
            moreIcon = view.findViewById(R.id.imageViewMore);
            socialIcon = view.findViewById(R.id.imageViewSocial);
        }
    }

}
