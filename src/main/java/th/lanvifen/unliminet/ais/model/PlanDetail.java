/*
 * Parses one plan's raw fields into typed values for display and dialing. The constructor derives
 * the dial code from the raw code. It then decodes type, period and an '_'-separated option string
 * into resource IDs, flags, speeds and a cancel code, and no field changes after that. Getters
 * serve these values, and a few format them through the stored Context: price text, price with
 * VAT, and a tel: URI built by CodeFormatter from the dial code.
 */
package th.lanvifen.unliminet.ais.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import th.lanvifen.unliminet.favorites.R;

/**
 * Note: Readonly
 */
public class PlanDetail {

    /**
     * Each flag stays false unless its option appears in the option string.
     */
    private boolean wifi = false;
    private boolean autoRenewal = false;
    private boolean combo144 = false;
    private boolean calls = false;
    private int callMinutes = 0;
    private boolean callAis5pm = false;
    private boolean callAis5pmNight = false;
    private boolean callAll5pmNight = false;
    private boolean callAis6pmNight = false;
    private boolean callAis24 = false;
    private boolean callAll24 = false;
    private boolean oldSim2019 = false;
    private boolean fiveG128kbps = false;

    /**
     * Kept for the formatting getters, which read string resources at call time.
     */
    private final Context context;
	private final String dialCode;
	private final String rawCode;
	private final String dataFullAmountText;
	private final double price;
    private String threeGSpeed;
	private String cancelCode;
    private int periodDays;
    private int typeRes;
    private int socialRes;
    private int periodRes;

	/**
	 * 
	 * @param rawCode Secret code. e.g. 'SSSS_XXXXXX'
	 * @param period e.g. '1d', '7d'
	 * @param high High speed. Small B for byte. e.g. '1.8 Mbps', '256 kBps'
	 * @param low Low speed. Small B for byte. e.g. '56 kBps'
	 * @param price Price without VAT.
	 * @param options Options separated by '_'. e.g. 'wifi_autorenewal'
	 */
	public PlanDetail(Context context, String rawCode, String type, String data, String period,
                      String high, String low, double price, String options, @Nullable String social) {
        this.context = context;
		// rawCode must contain '_' or buildUssd fails before any other field is set.
		this.dialCode = CodeFormatter.buildUssd(rawCode);
        this.rawCode = rawCode;

        applyType(type, social);
        // period must be non-null, since switching on a null String throws NullPointerException.
        applyPeriod(period);
        applyOptions(options);

		// A null or empty data string becomes the localized unlimited text, which ConditionInfo
		// compares against to detect unlimited plans.
		this.dataFullAmountText = data == null || data.length() < 1 ?
				context.getString(R.string.unlimited) : data;

		this.highSpeedText = high;
		this.lowSpeedText = low;
		this.price = price;
	}

	private void applyPeriod(String period) {
        // Only these exact strings are recognized: "7d" sets 7 days, while "10d" falls to default,
        // giving periodDays -1 and leaving periodRes at 0.
        switch (period) {
            case "1d":
                periodRes = R.string.type_1day;
                periodDays = 1;
                break;
            case "2d":
                periodRes = R.string.type_2days;
                periodDays = 2;
                break;
            case "3d":
                periodRes = R.string.type_3days;
                periodDays = 3;
                break;
            case "5d":
                periodRes = R.string.type_5days;
                periodDays = 5;
                break;
            case "7d":
                periodRes = R.string.type_7days;
                periodDays = 7;
                break;
            case "15d":
                periodRes = R.string.type_15days;
                periodDays = 15;
                break;
            case "30d":
                periodRes = R.string.type_30days;
                periodDays = 30;
                break;
            case "90d":
                periodRes = R.string.type_90days;
                periodDays = 90;
                break;
            case "180d":
                periodRes = R.string.type_180days;
                periodDays = 180;
                break;
            case "360d":
                periodRes = R.string.type_360days;
                periodDays = 360;
                break;
            case "365d":
                periodRes = R.string.type_365days;
                periodDays = 365;
                break;
            default:
                periodDays = -1;
                break;
        }
    }

    private void applyOptions(@Nullable String options) {
        if (options == null)
            return;

        // Options are matched one at a time and unknown ones are ignored. The first matching
        // branch wins, so the order of the contains tests matters: any option containing "cancel"
        // is taken as a cancel code before the speed checks run.
        for (String itOption : TextUtils.split(options, "_")) {
            if (itOption.equals("autorenewal")) {
                autoRenewal = true;
            } else if (itOption.equals("wifi")) {
                wifi = true;
            } else if (itOption.equals("combo144")) {
                combo144 = true;
            } else if (itOption.contains("callmin")) {
                calls = true;
                // The text after "callmin" must be an integer, e.g. "callmin100" gives 100
                // minutes, and a non-numeric rest throws NumberFormatException. Because this is a
                // contains test, "callmin" must start the option for the substring to line up.
                callMinutes = Integer.parseInt(itOption.substring("callmin".length()));
            } else if (itOption.equals("callais5pm")) {
                calls = true;
                callAis5pm = true;
            } else if (itOption.equals("callais5pmnight")) {
                calls = true;
                callAis5pmNight = true;
            } else if (itOption.equals("callall5pmnight")) {
                calls = true;
                callAll5pmNight = true;
            } else if (itOption.equals("callais6pmnight")) {
                calls = true;
                callAis6pmNight = true;
            } else if (itOption.equals("callais24")) {
                calls = true;
                callAis24 = true;
            } else if (itOption.equals("callall24")) {
                calls = true;
                callAll24 = true;
            } else if (itOption.contains("cancel")) {
                // The rest of the option after 'cancel' is the cancel code.
                cancelCode = itOption.substring("cancel".length());
            } else if (itOption.contains("internet")) {
                // The value after 'internet' is not used.
                itOption.substring("internet".length());
            } else if (itOption.startsWith("3g")) {
                // e.g. "3g128kbps" stores "128 kbps"; an option with no digits or no unit stores
                // "".
                threeGSpeed = parseSpeed(itOption);
            } else if (itOption.startsWith("4g")) {
                fourGSpeed = parseSpeed(itOption);
            } else if (itOption.startsWith("5g128kbps")) {
                // Uses startsWith, so any option beginning with "5g128kbps" sets the flag.
                fiveG128kbps = true;
            } else if (itOption.equals("oldsim2019")) {
                oldSim2019 = true;
            }
        }
    }

    /**
     * type must be non-null, since equals is called on it.
     */
    private void applyType(String type, @Nullable String socialType) {
        // Unknown or null social names map to the combined label. Any type other than social or
        // booster is treated as internet and gets socialRes R.string.social. Booster leaves
        // socialRes at 0.
        if (type.equals("social")) {
            typeRes = R.string.social;
            if ("facebook".equals(socialType)) {
                socialRes = R.string.facebook;
            } else if ("line".equals(socialType)) {
                socialRes = R.string.line;
            } else if ("whatsapp".equals(socialType)) {
                socialRes = R.string.whatsapp;
            } else {
                socialRes = R.string.facebook_line_whatsapp;
            }
        } else if (type.equals("booster")) {
            typeRes = R.string.internet_booster;
        } else {
            typeRes = R.string.internet;
            socialRes = R.string.social;
        }
    }

    /**
     * @param input e.g. "3g128kbps"
     * @return e.g. "128 kbps"
     */
    private String parseSpeed(String input) {
        // Callers pass only options starting with "3g" or "4g", so two characters always exist to
        // skip.
        String s = input.substring(2); // e.g. "128kbps"
        int pos = 0;
        // Find the pos
        while (pos < s.length()) {
            char ch = s.charAt(pos);
            // Counts leading ASCII digits only, so a decimal point also ends the scan.
            if (ch > '9' || ch < '0')
                break;
            pos++;
        }
        // Digits only: no unit found
        if (pos >= s.length())
            pos = 0;

        // Inserts a space between number and unit, e.g. "3g512kbps" gives "512 kbps", while
        // "3gkbps" leaves pos at 0 and gives "".
        return pos > 0 ? (s.substring(0, pos) + " " + s.substring(pos)) : "";
    }

    public boolean isCallAis5pmNight() {
        return callAis5pmNight;
    }

    public boolean isCallAis6pmNight() {
        return callAis6pmNight;
    }

    public boolean isCallAll24() {
        return callAll24;
    }

    public boolean isCallAll5pmNight() {
        return callAll5pmNight;
    }

    public boolean isCombo144() {
        return combo144;
    }

    public boolean isWifi() {
        return wifi;
    }

    public boolean isOldSim2019() {
        return oldSim2019;
    }

    @Nullable
    public String getThreeGSpeed() {
        return threeGSpeed;
    }

    @Nullable
    public String getFourGSpeed() {
        return fourGSpeed;
    }

    public int getCallMinutes() {
        return callMinutes;
    }

    @Nullable
    public String getCancelCode() {
        return cancelCode;
    }

    /**
	 * USSD-like code.
	 * @return e.g. "*ACTC*003405*100878#"
	 */
	public String getDialCode() {
		return dialCode;
	}

	/**
	 * Secret code.
	 * @return e.g. "X23333_333666"
	 */
	public String getRawCode() {
		return rawCode;
	}

	/**
	 * Raw string with unit of data volume.
	 */
	public String getDataFullAmountText() {
		return dataFullAmountText;
	}

	public int getPeriodRes() {
        return periodRes;
    }

	public int getPeriodDays() {
		return periodDays;
	}

	/**
	 * Raw string of high speed with unit. e.g. "1.8Mbps" | "-"
	 * @return Kbps, Mbps.
	 */
	public String getHighSpeedText() {
        return highSpeedText;
    }

    private final String highSpeedText;

	/**
	 * Low speed with unit. e.g. "512Kbps"
	 * @return Kbps, Mbps.
	 */
	public String getLowSpeedText() {
        return lowSpeedText;
    }

	private final String lowSpeedText;
	private String fourGSpeed;

	public double getPrice() {
        return price;
    }

	public String getPriceText() {
		// A whole-number price picks the integer format: 99.0 gives a difference of 0 and
		// price_with_currency, while 99.5 gives -0.5 and price_with_currency_float.
		int formatRes = ((int) price) - price != 0 ? R.string.price_with_currency_float :
                R.string.price_with_currency;

		return String.format(context.getString(formatRes), price);
	}

	/** Get price with 7% VAT
	 * @return Formatted price including VAT.
	 */
	public String getPriceWithVat() {
		// The float constant widens to double before multiplying, so a price of 100 gives about
		// 107; the resource format string decides the rounding shown.
		return String.format(context.getString(R.string.price_with_vat), price * 1.07f);
	}

	/**
	 * @return String resource id of the social service.
	 */
	public int getSocialRes() {
		return socialRes;
	}

	/**
	 * Convert to phone call uri with '#' encoded.
	 * @return Phone call uri to dial.
	 */
	public Uri getDialUri() {
		// Each call goes through CodeFormatter.toTelUri afresh, so repeated calls may return
		// different URIs.
		return CodeFormatter.toTelUri(dialCode);
	}

    public int getTypeRes() {
        return typeRes;
    }

    public boolean is5g128kbps() {
        return fiveG128kbps;
    }

    public boolean isAutoRenewal() {
        return autoRenewal;
    }

    /**
     * @return true if the plan includes calls
     */
    public boolean hasCalls() {
        return calls;
    }

    public boolean isCallAis24() {
        return callAis24;
    }

    public boolean isCallAis5pm() {
        return callAis5pm;
    }
}
