/*
 * Shows one dot View per page and recolours them on each onPageSelected from the bound pager.
 * setViewPager swaps the listener, rebuilds the dots from the count passed in rather than from the
 * adapter, and marks the pager's current item. select maps pager positions onto dots by modulo, so
 * a pager with many more pages still lights one of the count dots.
 */
package la.velvirex.baibulibrary.view.autoscrollviewpager;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 圆点页码指示器：count 个圆点，选中第 position % count 个（循环的 ViewPager 页数可能远大于 count）。
 */
public class CircleIndicator extends LinearLayout {

    private static final int SELECTED_COLOR = 0xFFE5533D;
    private static final int NORMAL_COLOR = 0xFFCCCCCC;

    private ViewPager mViewPager;
    private int mCount;

    /**
     * Kept in a field so setViewPager can remove it from a previously bound pager.
     */
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public CircleIndicator(Context context) {
        super(context);
        init();
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * 绑定 ViewPager，按 count 生成圆点（可在设置 adapter 之前调用）
     */
    public void setViewPager(ViewPager viewPager, int count) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        mCount = count;
        viewPager.addOnPageChangeListener(mPageListener);

        removeAllViews();
        // Each dot takes 6dp plus 3dp on either side, i.e. 12dp per dot along the row.
        int size = dp(6);
        int margin = dp(3);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        // Marks a dot right away, so the row is correct before any page change.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        // A count of 0 returns early, which also avoids the modulo by zero below.
        if (mCount <= 0) {
            return;
        }
        // E.g. count 4 and position 9 select dot 1.
        int selected = position % mCount;
        for (int i = 0; i < getChildCount(); i++) {
            // Builds a new oval drawable for every dot on every selection, so no drawable is
            // shared between dots.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
            getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
