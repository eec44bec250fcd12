/*
 * Immutable pair of strings that can be passed through a Parcel, for example in a Bundle or an
 * Intent.
 */
package app.utils;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class KeyValueItem implements Parcelable {

  /**
   * Used by Parcel to rebuild single items and arrays of KeyValueItem.
   */
  public static final Creator<KeyValueItem> CREATOR = new Creator<KeyValueItem>() {
    @Override
    public KeyValueItem createFromParcel(Parcel in) {
      return new KeyValueItem(in);
    }

    @Override
    public KeyValueItem[] newArray(int size) {
      return new KeyValueItem[size];
    }
  };

  private final String key;
  private final String value;

  /**
   * Reads key and then value, the same order writeToParcel writes them. The two methods must
   * change together, or fields come back swapped or shifted.
   */
  protected KeyValueItem(Parcel in) {
    key = in.readString();
    value = in.readString();
  }

  public KeyValueItem(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(key);
    dest.writeString(value);
  }
}
