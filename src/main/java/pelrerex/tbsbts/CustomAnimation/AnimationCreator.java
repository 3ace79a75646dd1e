/*
 * Animates a view by collapsing it and restoring its saved size on each repeat instead of
 * interpolating values. The constructor records the view's layout width and height, so the view
 * must already have layout params then. With 255 / 30 = 8 repeats, the animation runs nine passes
 * of 1000 ms with an accelerating interpolator. Start sets the view to 0 by 0, and every repeat
 * restores the saved size.
 */
package pelrerex.tbsbts.CustomAnimation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class AnimationCreator extends Animation implements Animation.AnimationListener{
    private View view;
    //animation duration in milli seconds
    private static int ANIMATION_DURATION = 1000;
    //step size used to derive the repeat count
    private static int STEP_SIZE = 30;
    private int currentRedColor;

    //width of the view
    int width;

    //height of the view
    int height;

    public AnimationCreator(View view) {
        this.view = view;
        setRepeatCount(255 / STEP_SIZE);
        setFillAfter(true);
        setInterpolator(new AccelerateInterpolator());
        setDuration(ANIMATION_DURATION);
        setAnimationListener(this);

        width = view.getLayoutParams().width;
        height = view.getLayoutParams().height;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    @Override
    public void onAnimationEnd(Animation animation) { }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Builds fresh RelativeLayout params holding only width and height, so the parent must
        // accept that params type, and any margins or rules the view had before are not carried
        // over.
        view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    }


}
