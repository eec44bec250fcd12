/*
 * Animates a view's height. collapse shrinks the view from its measured height to zero and then
 * hides it. expand measures the view at its parent's width and grows it to that height, ending at
 * WRAP_CONTENT. Both set the duration to the height in dp, about one millisecond per dp.
 */
package app.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewAnimator{

  public static void collapse(final View view) {
    // Uses the last measured height, so the view must already have been laid out.
    final int initialHeight = view.getMeasuredHeight();

    Animation a = new Animation(){

      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        // At the end the view is hidden, and its layout height stays at the last value set by the
        // animation.
        if (interpolatedTime == 1) {
          view.setVisibility(View.GONE);
        } else {
          view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
          view.requestLayout();
        }
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    // For example, 300 px at density 2.0 gives 150 dp, so the animation runs 150 ms.
    a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
    view.startAnimation(a);
  }

  public static void expand(final View view) {
    // Measures at the parent's exact width with unlimited height, to find the full height the
    // content needs.
    view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    final int initialHeight = view.getMeasuredHeight();

    // The height is made 1 before the view becomes visible, so it does not appear at full size
    // before the first frame.
    view.getLayoutParams().height = 1;
    view.setVisibility(View.VISIBLE);

    Animation a = new Animation(){

      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Ending at WRAP_CONTENT lets the view resize to later content changes instead of keeping
        // a fixed height.
        view.getLayoutParams().height = (interpolatedTime == 1) ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (initialHeight * interpolatedTime);
        view.requestLayout();
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
    view.startAnimation(a);
  }
}
