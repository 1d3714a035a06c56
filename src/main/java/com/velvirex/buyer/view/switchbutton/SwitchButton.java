/*
 * Draws a toggle switch as a rounded track with a circular thumb, on top of CompoundButton's
 * checked state. setChecked moves the thumb by animating thumbFraction between 0 and 1, or jumps
 * straight there while the view is not attached or laid out. onDraw reads thumbFraction both for
 * the thumb's position and to blend the track colour. onMeasure fixes the default size, and
 * onDetachedFromWindow cancels any running animation.
 */
package com.velvirex.buyer.view.switchbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.velvirex.buyer.R;

/**
 * 开关按钮：圆角轨道加圆形滑块，点击切换选中状态（CompoundButton 的 toggle），
 * 打开时轨道为主题色、滑块在右侧，关闭时轨道为灰色、滑块在左侧。
 */
public class SwitchButton extends CompoundButton {

    private static final int DEFAULT_WIDTH_DP = 52;
    private static final int DEFAULT_HEIGHT_DP = 32;
    /**
     * Length of the thumb animation, in milliseconds.
     */
    private static final long ANIMATION_DURATION = 200;

    private Paint trackPaint;
    private Paint thumbPaint;
    /**
     * Kept as a field so onDraw reuses one RectF instead of allocating one every frame.
     */
    private RectF trackRect = new RectF();
    private int onColor;
    private int offColor;

    /**
     * 滑块位置：0 在左（关），1 在右（开）
     */
    private float thumbFraction;
    /**
     * Holds the running animation so a new toggle or a detach can cancel it.
     */
    private ValueAnimator animator;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clickable so that a tap reaches CompoundButton's click handling, which toggles the
        // checked state.
        setClickable(true);
        setFocusable(true);
        onColor = context.getResources().getColor(R.color.app_primary_color);
        offColor = context.getResources().getColor(R.color.default_light_grey_color);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The thumb is always opaque white; only the track colour changes with state.
        thumbPaint.setColor(0xFFFFFFFF);
        // Sets the thumb to whatever state the button already has when construction finishes,
        // without animating.
        thumbFraction = isChecked() ? 1f : 0f;
    }

    @Override
    public void setChecked(boolean checked) {
        // The old state has to be read before super.setChecked changes it; setting the same state
        // again returns without starting an animation.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (!changed) {
            return;
        }
        float target = checked ? 1f : 0f;
        // A toggle during an animation cancels it, and the next one starts from the current
        // thumbFraction, so reversing halfway continues from the middle without a jump.
        if (animator != null) {
            animator.cancel();
        }
        // 还没显示出来时（比如在 onCreate 里按偏好设置初始状态）直接到位，不做动画
        if (getWindowToken() == null || getWidth() == 0) {
            // With no window or no width there is nothing on screen to animate, so the thumb jumps
            // to its final place.
            thumbFraction = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(thumbFraction, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the animated value and requests a redraw; onDraw turns it into
                // the thumb position and the track colour.
                thumbFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Cancelling and clearing stops further updates to a detached view, and the thumb is
            // then set to its end position, so it is drawn correctly after reattaching.
            animator.cancel();
            animator = null;
        }
        thumbFraction = isChecked() ? 1f : 0f;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 先让 TextView 建好自己的文字布局，再改成开关的尺寸
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The default is converted from dp: at density 2, 52 dp becomes 104 px wide and 32 dp
        // becomes 64 px high, plus padding.
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps an exact size from the parent and caps the default at an at-most
        // limit.
        int width = resolveSize((int) (DEFAULT_WIDTH_DP * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // A track with no width or height after padding draws nothing.
        if (right <= left || height <= 0) {
            return;
        }
        // A radius of half the height turns the track ends into semicircles.
        float radius = height / 2;

        // The track colour fades from offColor at 0 to onColor at 1 as the thumb moves.
        trackPaint.setColor(blendColor(offColor, onColor, thumbFraction));
        trackRect.set(left, top, right, bottom);
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);

        // The thumb is inset by 10% of the height: at 64 px high the radius is 32 and the thumb
        // radius is 32 - 6.4 = 25.6.
        float inset = height * 0.1f;
        float thumbRadius = radius - inset;
        float minX = left + radius;
        float maxX = right - radius;
        // The thumb centre moves between one radius from each end: with a 104 px track, minX 32
        // and maxX 72, fraction 0.5 puts it at 52.
        float cx = minX + (maxX - minX) * thumbFraction;
        canvas.drawCircle(cx, top + radius, thumbRadius, thumbPaint);
    }

    private static int blendColor(int from, int to, float fraction) {
        // Each channel is interpolated on its own; >>> for alpha avoids sign extension from the
        // top byte.
        int a = (int) (((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * fraction);
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * fraction);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * fraction);
        // Channel values 32 and 96 at fraction 0.5 give 64; fraction 0 returns from and fraction 1
        // returns to.
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * fraction);
        // Shifting the four channels back into place rebuilds the packed colour.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
