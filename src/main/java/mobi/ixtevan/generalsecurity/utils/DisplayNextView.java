/*
 * Animation listener that, when an animation ends, posts a SwapViews task for its two views to the
 * first view's message queue.
 */
package mobi.ixtevan.generalsecurity.utils;

import android.view.View;
import android.view.animation.Animation;

public final class DisplayNextView implements Animation.AnimationListener {

    View view1, view2;

    public DisplayNextView(View image1, View image2) {
        view1 = image1;
        view2 = image2;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // Posting defers the swap until after this callback returns, so it runs later on the
        // view's UI thread.
        view1.post(new SwapViews(view1, view2));
    }

    public void onAnimationRepeat(Animation animation) {
    }

}
