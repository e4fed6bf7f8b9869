// Stand-in for jfeinstein10's SlidingMenu library: a plain side drawer. The activity's content
// becomes the "above" view; the menu sits in a "behind" view on the left or right, shown by
// toggle() with the content shifted aside by the behind width (no sliding animation or swiping).
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final View mShadow;
    private int mMode = LEFT;
    private int mBehindWidth;
    private int mShadowWidth;
    private boolean mShowing;

    public SlidingMenu(Activity activity) {
        super(activity);
        mBehind = new FrameLayout(activity);
        mAbove = new FrameLayout(activity);
        mShadow = new View(activity);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mShadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        layoutChildren();
    }

    /** Moves the activity's content into the above view and puts this menu in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // Only SLIDING_CONTENT is accepted; the real library also takes SLIDING_WINDOW.
        if (slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("slideStyle must be SLIDING_CONTENT");
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            mAbove.addView(child, child.getLayoutParams());
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        mBehind.removeAllViews();
        View menu = LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, false);
        mBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        mMode = mode;
        layoutChildren();
    }

    public int getMode() {
        return mMode;
    }

    /** Swiping the content never opens the menu here, as with TOUCHMODE_NONE. */
    public void setTouchModeAbove(int touchMode) {
    }

    /** The menu opens at once, so there is no fade or parallax scroll to set. */
    public void setFadeDegree(float degree) {
    }

    /**
     * Ignored; in the real library this sets how far the menu scrolls along with the content.
     */
    public void setBehindScrollScale(float scale) {
    }

    public void setBehindWidthRes(int dimenRes) {
        mBehindWidth = getResources().getDimensionPixelSize(dimenRes);
        layoutChildren();
    }

    public int getBehindWidth() {
        return mBehindWidth;
    }

    public void setShadowWidthRes(int dimenRes) {
        mShadowWidth = getResources().getDimensionPixelSize(dimenRes);
        layoutChildren();
    }

    public void setShadowDrawable(int drawableRes) {
        mShadow.setBackgroundResource(drawableRes);
    }

    public View getMenu() {
        return mBehind.getChildCount() > 0 ? mBehind.getChildAt(0) : null;
    }

    public View getContent() {
        return mAbove;
    }

    public boolean isMenuShowing() {
        return mShowing;
    }

    public void showMenu() {
        mShowing = true;
        layoutChildren();
    }

    public void showContent() {
        mShowing = false;
        layoutChildren();
    }

    public void toggle() {
        if (mShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /** Places the behind view and shadow on the mode's side and shifts the content when open. */
    private void layoutChildren() {
        int gravity = (mMode == LEFT ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
        // Any mode but LEFT is placed as RIGHT; the real LEFT_RIGHT mode, a menu on each side, has
        // no counterpart here.
        int side = mMode == LEFT ? 1 : -1;
        LayoutParams behind = (LayoutParams) mBehind.getLayoutParams();
        behind.width = mBehindWidth > 0 ? mBehindWidth : LayoutParams.MATCH_PARENT;
        behind.gravity = gravity;
        mBehind.setLayoutParams(behind);
        LayoutParams shadow = (LayoutParams) mShadow.getLayoutParams();
        shadow.width = mShadowWidth;
        shadow.gravity = gravity;
        mShadow.setLayoutParams(shadow);
        // The shadow lies on the menu, along the edge of the shifted content.
        mShadow.setTranslationX(side * (mBehindWidth - mShadowWidth));
        mShadow.setScaleX(side);
        mBehind.setVisibility(mShowing ? VISIBLE : GONE);
        mShadow.setVisibility(mShowing ? VISIBLE : GONE);
        mAbove.setTranslationX(mShowing ? side * mBehindWidth : 0);
    }

    /** While the menu shows, a tap on the content closes it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mShowing && isOnContent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mShowing && ev.getActionMasked() == MotionEvent.ACTION_UP && isOnContent(ev)) {
            showContent();
        }
        return mShowing;
    }

    private boolean isOnContent(MotionEvent ev) {
        float x = ev.getX() - mAbove.getTranslationX();
        return x >= 0 && x < mAbove.getWidth();
    }
}
