package mobi.ixtevan.generalsecurity.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose pages take the middle third of its width, with the neighbouring pages shown in
 * the side padding. One page therefore scrolls a third of the pager's width.
 */
public class MultiViewPager extends ViewPager {

    private static final int PAGES_SHOWN = 3;

    public MultiViewPager(Context context) {
        super(context);
        // Without this, the neighbouring pages would be clipped away instead of drawn in the
        // padding.
        setClipToPadding(false);
    }

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each side gets (n-1)/(2n) of the width. With 3 pages and a 900px pager, that is 300px
        // per side and a 300px middle page.
        int side = MeasureSpec.getSize(widthMeasureSpec) * (PAGES_SHOWN - 1) / (2 * PAGES_SHOWN);
        // Only changed when different, since setPadding asks for another layout.
        if (getPaddingLeft() != side || getPaddingRight() != side)
            setPadding(side, getPaddingTop(), side, getPaddingBottom());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * ViewPager counts a page's position from the padding edge; the transformer gets it from the
     * centre instead, so the middle page is at 0.
     */
    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer == null ? null : new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                int clientWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                // With 300px padding and a 300px middle, ViewPager gives the centred page 1 and
                // this passes 0. Before the first measure, clientWidth is 0 and the position
                // passes unchanged.
                transformer.transformPage(page, clientWidth > 0 ? position - (float) getPaddingLeft() / clientWidth : position);
            }
        });
    }
}
