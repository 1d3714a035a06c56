/*
 * Keeps single-line text inside the view's width. It lowers the text size from the largest size in
 * 1-pixel steps until the text fits or reaches the 8sp floor. Every text change, width change or
 * outside setTextSize call runs refitText, which always starts again from the largest size, so
 * shorter text grows back.
 */
package la.velvirex.baibulibrary.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 单行显示的 TextView：文字放不下时逐步缩小字号（最小 8sp），放得下时恢复到原字号。
 */
public class AutofitTextView extends TextView {

    /**
     * Largest size in pixels. It is set from the initial size and from each outside setTextSize
     * call, and never by refitting.
     */
    private float mMaxTextSize;
    private float mMinTextSize;
    private final TextPaint mTestPaint = new TextPaint();

    public AutofitTextView(Context context) {
        super(context);
        init();
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine();
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                getResources().getDisplayMetrics());
    }

    private void refitText(CharSequence text, int viewWidth) {
        int availableWidth = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before the first layout the width is 0, so this returns early. That also covers calls
        // made from the TextView constructor, which run before this class's fields are set.
        if (availableWidth <= 0 || text == null) {
            return;
        }
        // Trying sizes on a copy leaves the view's own paint untouched.
        mTestPaint.set(getPaint());
        float size = mMaxTextSize;
        mTestPaint.setTextSize(size);
        while (size > mMinTextSize && mTestPaint.measureText(text.toString()) > availableWidth) {
            size -= 1f;
            mTestPaint.setTextSize(size);
        }
        // Example: largest 20.5px, floor 8px, and text too wide even at 8.5px. The loop reaches
        // 7.5px and Math.max lifts it to 8px. Calling super skips the override, so the largest
        // size is kept.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, mMinTextSize));
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Set from outside: this becomes the largest size used.
        mMaxTextSize = getTextSize();
        refitText(getText(), getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text, getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the width affects fitting, so a height-only change skips it.
        if (w != oldw) {
            refitText(getText(), w);
        }
    }
}
