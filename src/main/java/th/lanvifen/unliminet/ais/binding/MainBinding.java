/*
 * Wraps the activity_main layout, whose root is a TabHost holding a ViewPager and a horizontally
 * scrolling tab strip. inflate and bind work as in the other bindings: the inflater never
 * attaches, and bind checks each required view in order and throws a NullPointerException naming
 * the first missing ID.
 */
package th.lanvifen.unliminet.ais.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import th.lanvifen.unliminet.favorites.R;

public final class MainBinding {
  @NonNull
  private final TabHost rootView;

  @NonNull
  public final HorizontalScrollView tabScroll;

  /**
   * The same object as the root; bind takes it from the root by cast, not by lookup.
   */
  @NonNull
  public final TabHost tabHost;

  private MainBinding(@NonNull TabHost rootView, @NonNull ViewPager pager,
      @NonNull HorizontalScrollView tabScroll, @NonNull FrameLayout tabcontent,
      @NonNull TabHost tabHost, @NonNull TabWidget tabs) {
    this.rootView = rootView;
    this.tabScroll = tabScroll;
    this.tabHost = tabHost;
  }

  @NonNull
  public TabHost getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pager;
      ViewPager pager = rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tab_scroll;
      HorizontalScrollView tabScroll = rootView.findViewById(id);
      if (tabScroll == null) {
        break missingId;
      }

      // tabcontent and tabs use the platform's android.R IDs rather than the app's own, which are
      // the IDs TabHost expects for its content and tab widget.
      id = android.R.id.tabcontent;
      FrameLayout tabcontent = rootView.findViewById(id);
      if (tabcontent == null) {
        break missingId;
      }

      // No lookup here, so there is no missing-ID check; a root that is not a TabHost fails here
      // with ClassCastException before the tabs lookup.
      TabHost tabHost = (TabHost) rootView;

      id = android.R.id.tabs;
      TabWidget tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      return new MainBinding((TabHost) rootView, pager, tabScroll, tabcontent, tabHost, tabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
