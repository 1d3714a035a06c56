/*
 * Stand-in for the TriangleRectangleLabelView library: a label (TextView) of a chain of labels.
 * Unless setShowLine(false), it draws a line at mid height joining it to its neighbours: START
 * from the text to the right edge, MIDDLE on both sides of the text, END from the left edge to
 * the text.
 */
package com.ecloud.trianglerectanglelabelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class TriangleRectangleLabelView extends TextView {

    public enum LINE_MODE {
        START, MIDDLE, END
    }

    private boolean showLine = true;
    private LINE_MODE lineMode = LINE_MODE.MIDDLE;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TriangleRectangleLabelView(Context context) {
        super(context);
    }

    public TriangleRectangleLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TriangleRectangleLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
        invalidate();
    }

    public void setLineMode(LINE_MODE lineMode) {
        this.lineMode = lineMode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showLine) {
            return;
        }
        float textLeft = getCompoundPaddingLeft();
        float textRight = getWidth() - getCompoundPaddingRight();
        Layout layout = getLayout();
        if (layout != null && layout.getLineCount() > 0) {
            textLeft = getCompoundPaddingLeft() + layout.getLineLeft(0);
            textRight = getCompoundPaddingLeft() + layout.getLineRight(0);
        }
        float y = getHeight() / 2f;
        linePaint.setColor(getCurrentTextColor());
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        if (lineMode != LINE_MODE.START) {
            canvas.drawLine(0, y, textLeft, y, linePaint);
        }
        if (lineMode != LINE_MODE.END) {
            canvas.drawLine(textRight, y, getWidth(), y, linePaint);
        }
    }
}
