/*
 * Builds the display strings for a plan's data and speed rows from a PlanDetail and string
 * resources, resolving every text once in the constructor. When isMainPro is set, the low-speed
 * and excess texts use the main-pro label instead of the plan's low speed.
 */
package th.lanvifen.unliminet.ais.model;

import android.content.Context;

import th.lanvifen.unliminet.favorites.R;

public final class ProductLabels {
    private final String dataLabel;
    private final String speedLabel;
    private String dataAmount;
    private String highSpeed;
    private String lowSpeed;
    private String dataExcess;

    private final Context context;
    private final PlanDetail detail;
    private final boolean isMainPro;

    public ProductLabels(Context ctx, PlanDetail info, boolean isMainPro) {
        this.context = ctx;
        this.detail = info;
        this.isMainPro = isMainPro;

        this.dataAmount = info.getDataFullAmountText().length() == 0 ? ctx.getString(R.string.unlimited) : info.getDataFullAmountText();

        // getHighSpeedText must be non-null here, since length is called on it; an empty value
        // shows the maximum label.
        this.highSpeed = info.getHighSpeedText().length() == 0 ? ctx.getString(R.string.maximum) : info.getHighSpeedText();

        this.dataExcess = ctx.getString(R.string.data_excess);

        this.lowSpeed = isMainPro ? ctx.getString(R.string.as_main_pro) :
                info.getLowSpeedText().length() == 0 ? "-" : info.getLowSpeedText();

        this.dataLabel = ctx.getString(R.string.data);

        this.speedLabel = ctx.getString(R.string.speed);
    }

    public final String getDataAmount() {
        return dataAmount;
    }

    public final String getHighSpeed() {
        return highSpeed;
    }

    /**
     * Formatted string of data label, data amount, speed label and high speed, separated by spaces.
     */
    public final String getDataSummary() {
        return dataLabel + " " + dataAmount + " " + speedLabel + " " + highSpeed;
    }

    public final String getLowSpeed() {
        return isMainPro ? context.getString(R.string.as_main_pro) : lowSpeed;
    }

    public final String getExcessText() {
        // An empty low speed is stored as "-" and shows the excess label plus the none label. A
        // main-pro plan never holds "-", so its text is the excess label, the speed label and the
        // main-pro label.
        return dataExcess + ' ' + ("-".equals(lowSpeed) ?  context.getString(R.string.none) :
                speedLabel + ' ' + lowSpeed);
    }
}
