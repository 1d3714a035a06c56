/*
 * Draws a loading spinner: a full ring with a 90 degree arc that keeps turning over it. onMeasure
 * asks for room for the radius plus the stroke, and onSizeChanged fits a centred square that holds
 * both arcs. Each onDraw moves the arc forward and, while the view is visible, schedules the next
 * frame, so the view animates itself without any timer.
 */
package la.velvirex.baibulibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 加载中的转圈：一个圆环底（rim）上一段不停转动的弧（bar）。
 */
public class ProgressWheel extends View {

    /**
     * Arc sweep in degrees, degrees moved per frame, and milliseconds between frames: 360 / 8 = 45
     * frames, about 720 ms per turn.
     */
    private static final int BAR_LENGTH = 90;
    private static final int SPIN_STEP = 8;
    private static final long FRAME_DELAY = 16;

    private int barColor = 0xFF5588FF;
    private int rimColor = 0x44000000;
    private float barWidth;
    private float rimWidth;
    private int circleRadius;

    private final Paint barPaint = new Paint();
    private final Paint rimPaint = new Paint();
    private final RectF circleBounds = new RectF();
    private int progress = 0;

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        barWidth = dp(4);
        rimWidth = dp(4);
        circleRadius = (int) dp(24);
        setupPaints();
    }

    private void setupPaints() {
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);

        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);
    }

    /**
     * Rebuilds both paints because setupPaints copies the colour fields into them.
     */
    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
        setupPaints();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. radius 24dp and stroke 4dp give 48 + 8 = 56dp plus the horizontal padding; the same
        // size is asked for as the height.
        int size = (int) (circleRadius * 2 + Math.max(barWidth, rimWidth) * 2)
                + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float stroke = Math.max(barWidth, rimWidth);
        // Subtracts one full stroke from the smaller padded side, so the half stroke drawn outside
        // the bounds on each side still fits; the square is then centred in the whole view.
        float diameter = Math.min(w - getPaddingLeft() - getPaddingRight(),
                h - getPaddingTop() - getPaddingBottom()) - stroke;
        float left = (w - diameter) / 2f;
        float top = (h - diameter) / 2f;
        circleBounds.set(left, top, left + diameter, top + diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
        // drawArc measures 0 degrees at three o'clock, so progress - 90 makes progress 0 start the
        // arc at twelve o'clock.
        canvas.drawArc(circleBounds, progress - 90, BAR_LENGTH, false, barPaint);
        if (getVisibility() == VISIBLE) {
            // The modulo keeps progress within 0 to 359; frames are rescheduled only while the
            // view is VISIBLE.
            progress = (progress + SPIN_STEP) % 360;
            postInvalidateDelayed(FRAME_DELAY);
        }
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
