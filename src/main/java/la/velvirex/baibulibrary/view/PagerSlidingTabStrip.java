/*
 * Shows a horizontally scrolling row of text tabs for a ViewPager, one per adapter page, and
 * paints an indicator bar under the current tab, an underline along the bottom and vertical
 * dividers between tabs. setViewPager must be called once the pager already has an adapter: it
 * registers the inner PageListener and calls notifyDataSetChanged, which rebuilds every TextView
 * and resets the position. While the pager moves, the listener stores the current position and
 * offset, scrolls the strip and invalidates, so onDraw can slide the indicator between two tabs.
 * Every callback is then passed on to the optional delegate listener.
 */
package la.velvirex.baibulibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个文字标签（取自 adapter 的 getPageTitle），
 * 当前页下方画指示线，底部画一条分隔线，标签之间画竖分隔线。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** 标签容器，子视图依次是各页的标签 TextView */
    public LinearLayout tabsContainer;

    /**
     * Null until setViewPager; notifyDataSetChanged and every tab click dereference it, so calling
     * either earlier throws NullPointerException.
     */
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * A single instance kept in a field, so it can be removed from a previous pager when another
     * one is bound.
     */
    private final PageListener pageListener = new PageListener();

    /**
     * Adapter count at the last rebuild; onDraw compares it with the container's child count
     * before drawing.
     */
    private int tabCount;
    /**
     * currentPosition is the tab on the left side of a scroll in progress, and
     * currentPositionOffset is the fraction from 0 up to 1 moved toward the next tab.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;

    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int dividerWidth;
    private int tabPadding;
    /**
     * The last x passed to scrollTo, so repeated callbacks with the same target skip the call.
     */
    private int lastScrollX = 0;

    private final Paint rectPaint = new Paint();
    private final Paint dividerPaint = new Paint();

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill-viewport stretches the container to at least the strip's width, which lets the
        // weighted tabs share it; setWillNotDraw(false) is needed because a ViewGroup skips onDraw
        // by default.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(3);
        underlineHeight = dp(1);
        dividerPadding = dp(12);
        dividerWidth = dp(1);
        tabPadding = dp(24);

        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    /**
     * 绑定 ViewPager（须已设置 adapter）并立即按其 adapter 生成标签
     */
    public void setViewPager(ViewPager pager) {
        // Detaching from the old pager stops it from still moving this strip after rebinding.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * 页面变化的回调，由标签栏自己的监听转发
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void notifyDataSetChanged() {
        // Rebuilds every tab from scratch; a null page title becomes an empty label.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title != null ? title.toString() : "");
        }
        // Resets the offset so the indicator sits fully under the pager's current item until the
        // next scroll callback.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        invalidate();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setTextColor(0xFF666666);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // Tabs share the width equally; the strip scrolls only when they do not fit.
        tabsContainer.addView(tab, position,
                new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        this.indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing until each of the tabCount tabs exists as a child, since the code below
        // reads their positions with getChildAt.
        if (isInEditMode() || tabCount == 0 || tabsContainer.getChildCount() < tabCount) {
            return;
        }
        final int height = getHeight();

        // 当前页的指示线，滑动时在两个标签之间过渡
        rectPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Interpolates only during a scroll and never past the last tab, which has no neighbour on
        // its right.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend of the two tabs' edges, e.g. offset 0.25 with the current tab's left at
            // 0 and the next tab's left at 200 gives 0.25*200 + 0.75*0 = 50.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        // 底部分隔线
        rectPaint.setColor(underlineColor);
        // Spans the container's full width, including the part scrolled out of view, not just the
        // visible area.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // 标签之间的竖线
        dividerPaint.setColor(dividerColor);
        // Draws tabCount - 1 dividers at the right edge of every tab but the last, inset by
        // dividerPadding at the top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        // Scrolls so the tab's left edge, shifted by the offset, meets the strip's left edge; e.g.
        // tab left 300 and offset 100 scroll to x = 400.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /**
     * Converts dp to pixels for this display, truncating any fraction.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Skips positions that have no tab, which happens when the adapter has grown without
            // notifyDataSetChanged; the delegate still gets the callback.
            if (position < tabsContainer.getChildCount()) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                // The offset in pixels is the scroll fraction times the current tab's width, so
                // the strip moves along with the pager.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling settles, snaps the strip to the selected tab's left edge with no
            // offset.
            if (state == ViewPager.SCROLL_STATE_IDLE && pager.getCurrentItem() < tabsContainer.getChildCount()) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (position < tabsContainer.getChildCount()) {
                // Keeps the indicator right when the page is set without scrolling.
                currentPosition = position;
                currentPositionOffset = 0f;
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
