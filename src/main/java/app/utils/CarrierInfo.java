package app.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class CarrierInfo {

  private final String networkOperator;
  private final String simOperatorName;
  private final boolean validNetwork;

  /**
   * Values are read once here, so later network changes are not seen.
   */
  public CarrierInfo(Context context) {

    TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    networkOperator = telMgr.getNetworkOperator();
    // Only a five-character operator code counts as valid.
    validNetwork = !TextUtils.isEmpty(networkOperator) && networkOperator.length() == 5;
    simOperatorName = telMgr.getSimOperatorName();
  }

  /**
   * Returns the SIM operator name, or an empty string if there is none.
   */
  public String getSimOperatorName() {
    if (TextUtils.isEmpty(simOperatorName)) {
      return "";
    }
    return simOperatorName;
  }

  /**
   * Check that device is connected to supported operator.
   */
  public boolean isSupportedOperator() {
    // An invalid code is never supported, whatever its value.
    if (!validNetwork) {
      return false;
    }
    return networkOperator.equals("52001") || networkOperator.equals("52003") || networkOperator.equals("52015");
  }

  /**
   * Check that the network operator code is a five-digit value.
   */
  public boolean isValidNetwork() {
    return validNetwork;
  }

  @Override
  public String toString() {
    // Empty rather than a malformed code.
    return isValidNetwork() ? networkOperator : "";
  }
}
