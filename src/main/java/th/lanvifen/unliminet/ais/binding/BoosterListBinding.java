/*
 * Wraps the booster list layout: inflate builds the tree from booster_list_fragment without the
 * inflater attaching it, optionally adds it to the parent, and bind finds the two lists, their
 * titles and the update button by ID. At the first missing view bind throws a NullPointerException
 * naming that ID's resource, and a root that is not a ScrollView fails its cast.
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

public final class BoosterListBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ListView favoriteList;

  @NonNull
  public final ListView internetList;

  @NonNull
  public final TextView favoriteTitle;

  @NonNull
  public final TextView internetTitle;

  @NonNull
  public final Button updateButton;

  private BoosterListBinding(@NonNull ScrollView rootView, @NonNull ListView favoriteList,
      @NonNull ListView internetList, @NonNull TextView favoriteTitle,
      @NonNull TextView internetTitle, @NonNull Button updateButton) {
    this.rootView = rootView;
    this.favoriteList = favoriteList;
    this.internetList = internetList;
    this.favoriteTitle = favoriteTitle;
    this.internetTitle = internetTitle;
    this.updateButton = updateButton;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BoosterListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the next step so the returned view is always the layout root; parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.booster_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoosterListBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of the labeled block with id still set to the missing view's ID,
    // which the lines after the block turn into the exception message.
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

      id = R.id.update_button;
      Button updateButton = rootView.findViewById(id);
      if (updateButton == null) {
        break missingId;
      }

      return new BoosterListBinding((ScrollView) rootView, favoriteList, internetList,
          favoriteTitle, internetTitle, updateButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
