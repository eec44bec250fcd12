/*
 * Wraps the day_fragment layout, which holds favorite, internet and social lists, each with a
 * title, plus an update button. inflate builds the tree without the inflater attaching it,
 * optionally adds it to the parent and calls bind. bind finds each view by ID in a fixed order and
 * throws a NullPointerException naming the first missing one. The list and title IDs match those
 * bound by BoosterListBinding, with the social list and title added, and the root must be a
 * ScrollView.
 */
package th.lanvifen.unliminet.ais.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import th.lanvifen.unliminet.favorites.R;

public final class DayFragmentBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ListView favoriteList;

  @NonNull
  public final ListView internetList;

  @NonNull
  public final ListView socialList;

  @NonNull
  public final TextView favoriteTitle;

  @NonNull
  public final TextView internetTitle;

  @NonNull
  public final TextView socialTitle;

  @NonNull
  public final Button updateButton;

  private DayFragmentBinding(@NonNull ScrollView rootView, @NonNull ListView favoriteList,
      @NonNull ListView internetList, @NonNull ListView socialList,
      @NonNull TextView favoriteTitle, @NonNull TextView internetTitle,
      @NonNull TextView socialTitle, @NonNull Button updateButton) {
    this.rootView = rootView;
    this.favoriteList = favoriteList;
    this.internetList = internetList;
    this.socialList = socialList;
    this.favoriteTitle = favoriteTitle;
    this.internetTitle = internetTitle;
    this.socialTitle = socialTitle;
    this.updateButton = updateButton;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DayFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so the layout root is what bind gets; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.day_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DayFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block ends at the first null lookup, leaving id set to that view's ID for the
    // exception built below.
    missingId: {
      id = R.id.listFavorite;
      ListView favoriteList = rootView.findViewById(id);
      if (favoriteList == null) {
        break missingId;
      }

      id = R.id.listInternet;
      ListView internetList = rootView.findViewById(id);
      if (internetList == null) {
        break missingId;
      }

      id = R.id.listSocial;
      ListView socialList = rootView.findViewById(id);
      if (socialList == null) {
        break missingId;
      }

      id = R.id.titleFavorite;
      TextView favoriteTitle = rootView.findViewById(id);
      if (favoriteTitle == null) {
        break missingId;
      }

      id = R.id.titleInternet;
      TextView internetTitle = rootView.findViewById(id);
      if (internetTitle == null) {
        break missingId;
      }

      id = R.id.titleSocial;
      TextView socialTitle = rootView.findViewById(id);
      if (socialTitle == null) {
        break missingId;
      }

      id = R.id.update_button;
      Button updateButton = rootView.findViewById(id);
      if (updateButton == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the root cast throws ClassCastException if
      // the root is not a ScrollView.
      return new DayFragmentBinding((ScrollView) rootView, favoriteList, internetList, socialList,
          favoriteTitle, internetTitle, socialTitle, updateButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
