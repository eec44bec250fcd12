/*
 * Wraps a table section that lives inside a larger layout, so it offers only bind and no inflate;
 * BoosterDetailBinding calls bind on its data_table view. bind finds the full-amount, high-speed
 * and low-speed views by ID, throws a NullPointerException naming the first one that is missing,
 * and requires the section root to be a TableLayout.
 */
package th.lanvifen.unliminet.ais.binding;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import th.lanvifen.unliminet.favorites.R;

public final class DataTableBinding {
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final TextView dataFullAmountText;

  @NonNull
  public final TextView highSpeedText;

  /**
   * The row holding the high-speed entry is bound alongside its text, so the whole row can be
   * reached and not just the text; lowSpeedRow does the same for the low-speed entry.
   */
  @NonNull
  public final TableRow highSpeedRow;

  @NonNull
  public final TextView lowSpeedText;

  @NonNull
  public final TableRow lowSpeedRow;

  private DataTableBinding(@NonNull TableLayout rootView, @NonNull TextView dataFullAmountText,
      @NonNull TextView highSpeedText, @NonNull TableRow highSpeedRow,
      @NonNull TextView lowSpeedText, @NonNull TableRow lowSpeedRow) {
    this.rootView = rootView;
    this.dataFullAmountText = dataFullAmountText;
    this.highSpeedText = highSpeedText;
    this.highSpeedRow = highSpeedRow;
    this.lowSpeedText = lowSpeedText;
    this.lowSpeedRow = lowSpeedRow;
  }

  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DataTableBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id naming the missing view, which the message after the
    // block uses.
    missingId: {
      id = R.id.data_full_amount;
      TextView dataFullAmountText = rootView.findViewById(id);
      if (dataFullAmountText == null) {
        break missingId;
      }

      id = R.id.high_speed;
      TextView highSpeedText = rootView.findViewById(id);
      if (highSpeedText == null) {
        break missingId;
      }

      id = R.id.high_speed_row;
      TableRow highSpeedRow = rootView.findViewById(id);
      if (highSpeedRow == null) {
        break missingId;
      }

      id = R.id.low_speed;
      TextView lowSpeedText = rootView.findViewById(id);
      if (lowSpeedText == null) {
        break missingId;
      }

      id = R.id.low_speed_row;
      TableRow lowSpeedRow = rootView.findViewById(id);
      if (lowSpeedRow == null) {
        break missingId;
      }

      return new DataTableBinding((TableLayout) rootView, dataFullAmountText, highSpeedText,
          highSpeedRow, lowSpeedText, lowSpeedRow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
