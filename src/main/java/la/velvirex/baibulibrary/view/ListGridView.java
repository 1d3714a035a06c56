/*
 * GridView for use inside another scrolling view. It measures to the full height of its rows and
 * can send touches on blank cells to a listener. The blank test runs at ACTION_DOWN and holds for
 * the rest of the gesture, so later events follow the same path as the DOWN that started it.
 */
package la.velvirex.baibulibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 放在 ListView / ScrollView 里的 GridView：按全部行的高度测量，不自己滚动。
 * 点到没有条目的空白处时交给 OnTouchInvalidPositionListener，返回 false 则触摸交给外层（如整行的点击）。
 */
public class ListGridView extends GridView {

    public interface OnTouchInvalidPositionListener {
        /**
         * @param motionEvent 触摸动作（MotionEvent.getActionMasked()）
         * @return true 表示消费这次触摸，false 表示交给外层
         */
        boolean onTouchInvalidPosition(int motionEvent);
    }

    private OnTouchInvalidPositionListener mTouchInvalidPosListener;
    private boolean mTouchOnBlank = false;

    public ListGridView(Context context) {
        super(context);
    }

    public ListGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mTouchInvalidPosListener = listener;
        // A focusable grid would keep the ListView row that holds it from being clicked.
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As tall as all its rows, so the outer scrolling view scrolls it as a whole.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two
        // bits carry the mode. AT_MOST with that size lets GridView lay out every row.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchInvalidPosListener == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        // Whether a gesture is on the blank area is decided when it starts.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchOnBlank = pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION;
        }
        if (mTouchOnBlank) {
            // If the listener returns false for ACTION_DOWN, the rest of the gesture is not
            // delivered to this view and the outer view handles it instead.
            return mTouchInvalidPosListener.onTouchInvalidPosition(event.getActionMasked());
        }
        return super.onTouchEvent(event);
    }
}
