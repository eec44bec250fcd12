/*
 * Wraps the booster detail layout so its child views are found once by ID and then reached as
 * fields. inflate builds the tree from booster_detail_layout without letting the inflater attach
 * it, adds it to the parent only on request, and passes it to bind. bind looks up each required
 * view in a fixed order and wraps the nested data_table and price_table sections in their own
 * binding objects. At the first missing view it throws a NullPointerException naming that view's
 * resource, and the root must be a ScrollView because bind casts it to one.
 */
package th.lanvifen.unliminet.ais.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import th.lanvifen.unliminet.favorites.R;

public final class BoosterDetailBinding {
  /**
   * Root of the inflated tree, returned by getRoot; it is the same view that was passed to bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final LinearLayout booster19Layout;

  @NonNull
  public final Spinner booster19Spinner;

  @NonNull
  public final TextView codeText;

  @NonNull
  public final TextView conditionText;

  /**
   * Not a raw view but the binding of the nested data_table section, built by
   * DataTableBinding.bind, so its rows and texts are reached through it.
   */
  @NonNull
  public final DataTableBinding dataTable;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView inquiryText;

  @NonNull
  public final TextView notesText;

  @NonNull
  public final PriceTableBinding priceTable;

  @NonNull
  public final TextView reportProblemText;

  /**
   * Private, so instances come only from bind, after every required lookup has succeeded.
   */
  private BoosterDetailBinding(@NonNull ScrollView rootView, @NonNull Button applyButton,
      @NonNull LinearLayout booster19Layout, @NonNull Spinner booster19Spinner,
      @NonNull TextView codeText, @NonNull TextView conditionText, @NonNull DataTableBinding dataTable,
      @NonNull TextView descriptionText, @NonNull TextView inquiryText, @NonNull TextView notesText,
      @NonNull PriceTableBinding priceTable, @NonNull TextView promotionLogoText,
      @NonNull TextView remarkText, @NonNull TextView reportProblemText,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.booster19Layout = booster19Layout;
    this.booster19Spinner = booster19Spinner;
    this.codeText = codeText;
    this.conditionText = conditionText;
    this.dataTable = dataTable;
    this.descriptionText = descriptionText;
    this.inquiryText = inquiryText;
    this.notesText = notesText;
    this.priceTable = priceTable;
    this.reportProblemText = reportProblemText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BoosterDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoosterDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root itself; attaching
    // is done below, and bind always receives the root.
    View root = inflater.inflate(R.layout.booster_detail_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoosterDetailBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID being looked up; a null result breaks out of the labeled block with
    // id still naming that view, which the code after the block reports.
    missingId: {
      id = R.id.apply_button;
      Button applyButton = rootView.findViewById(id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.booster_19;
      LinearLayout booster19Layout = rootView.findViewById(id);
      if (booster19Layout == null) {
        break missingId;
      }

      id = R.id.booster_19_spinner;
      Spinner booster19Spinner = rootView.findViewById(id);
      if (booster19Spinner == null) {
        break missingId;
      }

      id = R.id.code;
      TextView codeText = rootView.findViewById(id);
      if (codeText == null) {
        break missingId;
      }

      id = R.id.condition;
      TextView conditionText = rootView.findViewById(id);
      if (conditionText == null) {
        break missingId;
      }

      id = R.id.data_table;
      // Only the presence of the section root is checked here; DataTableBinding.bind then checks
      // the views inside it and throws with its own missing ID.
      View dataTableView = rootView.findViewById(id);
      if (dataTableView == null) {
        break missingId;
      }
      DataTableBinding dataTable = DataTableBinding.bind(dataTableView);

      id = R.id.description;
      TextView descriptionText = rootView.findViewById(id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.inquiry;
      TextView inquiryText = rootView.findViewById(id);
      if (inquiryText == null) {
        break missingId;
      }

      id = R.id.notes;
      TextView notesText = rootView.findViewById(id);
      if (notesText == null) {
        break missingId;
      }

      id = R.id.price_table;
      View priceTableView = rootView.findViewById(id);
      if (priceTableView == null) {
        break missingId;
      }
      // The price_table view is likewise checked through PriceTableBinding.bind.
      PriceTableBinding priceTable = PriceTableBinding.bind(priceTableView);

      id = R.id.promotion_logo;
      TextView promotionLogoText = rootView.findViewById(id);
      if (promotionLogoText == null) {
        break missingId;
      }

      id = R.id.remark;
      TextView remarkText = rootView.findViewById(id);
      if (remarkText == null) {
        break missingId;
      }

      id = R.id.report_problem;
      TextView reportProblemText = rootView.findViewById(id);
      if (reportProblemText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; a root that is not a ScrollView fails the cast
      // with ClassCastException.
      return new BoosterDetailBinding((ScrollView) rootView, applyButton, booster19Layout,
          booster19Spinner, codeText, conditionText, dataTable, descriptionText, inquiryText,
          notesText, priceTable, promotionLogoText, remarkText, reportProblemText,
          (ScrollView) rootView);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so the message
    // names the missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
