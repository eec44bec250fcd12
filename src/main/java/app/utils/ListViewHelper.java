/*
 * Sets a ListView's height to the sum of its item heights plus dividers, so all rows show without
 * the list scrolling itself. Returns that height, or -1 when there is no adapter.
 */
package app.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

public class ListViewHelper{

  public static int setListViewHeight(ListView listView) {

    Adapter adapter = listView.getAdapter();
    if (adapter != null) {
      float smallTextScale = 0.77f;
      float normalTextScale = 0.80f;
      float largeTextScale = 0.97f;

      // Get Font Scale
      float fontScale = listView.getResources().getConfiguration().fontScale;

      int height = 0;
      int count = adapter.getCount();

      for (int i = 0; i < count; i++) {
        View item = adapter.getView(i, null, listView);
        // Measure specs of 0 are UNSPECIFIED in both directions, so each row reports its natural
        // size.
        item.measure(0, 0);

        int itemHeight;
        // Above normal font size the height is scaled by fontScale times a factor. For example,
        // 1.3 × 0.77 ≈ 1.0, 1.15 × 0.80 = 0.92, and 1.05 × 0.97 ≈ 1.02.
        if (fontScale > 1.0f) {
          float scale = largeTextScale;
          if (fontScale > 1.25f) {
            scale = smallTextScale;
          } else if (fontScale > 1.1f) {
            scale = normalTextScale;
          }
          itemHeight = (int) (item.getMeasuredHeight() * fontScale * scale);
        } else {
          itemHeight = item.getMeasuredHeight();
        }
        height += itemHeight;
      }

      ViewGroup.LayoutParams params = listView.getLayoutParams();
      // Dividers only sit between rows, hence count − 1. The max keeps an empty list at 0.
      params.height = height + (listView.getDividerHeight() * Math.max(count - 1, 0));

      listView.setLayoutParams(params);
      listView.requestLayout();
      return params.height;
    }
    return -1;
  }
}
