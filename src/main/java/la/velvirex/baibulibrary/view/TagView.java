/*
 * Shows short text tags as small single-line TextViews, each given margins and added as a child of
 * this AutoWrapLinearLayout. Callers add tags one at a time with addTag and clear them all with
 * removeAllTag.
 */
package la.velvirex.baibulibrary.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 标签展示：一排自动换行的小标签。
 */
public class TagView extends AutoWrapLinearLayout {

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 添加一个标签
     *
     * @param tag               标签文字
     * @param backgroundResId   标签背景资源，0 用默认的圆角描边样式
     */
    public void addTag(String tag, int backgroundResId) {
        TextView tagTv = new TextView(getContext());
        tagTv.setText(tag);
        tagTv.setSingleLine();
        tagTv.setGravity(Gravity.CENTER);
        tagTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tagTv.setTextColor(0xFF666666);
        tagTv.setPadding(dp(8), dp(3), dp(8), dp(3));
        // A non-zero resource id replaces the default look completely; with 0, each tag gets its
        // own new drawable with 3dp corners, a 1dp light grey stroke and a white fill.
        if (backgroundResId != 0) {
            tagTv.setBackgroundResource(backgroundResId);
        } else {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(3));
            background.setStroke(dp(1), 0xFFCCCCCC);
            background.setColor(0xFFFFFFFF);
            tagTv.setBackgroundDrawable(background);
        }
        MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // No left margin and an 8dp right margin, so neighbouring tags end up 8dp apart, with 4dp
        // above and below each one.
        params.setMargins(0, dp(4), dp(8), dp(4));
        addView(tagTv, params);
    }

    /**
     * 清空全部标签
     */
    public void removeAllTag() {
        // Removes every child view, including any not added through addTag.
        removeAllViews();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
