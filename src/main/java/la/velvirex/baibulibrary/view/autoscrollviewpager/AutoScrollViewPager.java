/*
 * Turns pages on a main-looper Handler: startAutoScroll sets the flag and queues one delayed
 * MSG_SCROLL, and each handled message turns a single page and queues the next one. At most one
 * message is ever waiting. stopAutoScroll clears both the flag and the queue. Detaching drops the
 * waiting message but keeps the flag, so attaching again restarts the timer on its own.
 */
package la.velvirex.baibulibrary.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的 ViewPager：开始后每隔 interval 毫秒翻到下一页，到最后一页后回到第一页。
 */
public class AutoScrollViewPager extends ViewPager {

    public static final int DEFAULT_INTERVAL = 3000;
    private static final int MSG_SCROLL = 0;

    private long interval = DEFAULT_INTERVAL;
    private boolean isAutoScroll = false;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Checking the flag drops any message still handled after stopAutoScroll.
            if (msg.what == MSG_SCROLL && isAutoScroll) {
                scrollOnce();
                sendScrollMessage();
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 轮播间隔（毫秒）
     */
    public void setInterval(int interval) {
        // Takes effect from the next queued message; one already waiting keeps its old delay.
        this.interval = interval;
    }

    /**
     * 开始轮播；已在轮播时重新计时
     */
    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage();
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeMessages(MSG_SCROLL);
    }

    private void sendScrollMessage() {
        // Removing first keeps only one message pending, so calling start again restarts the
        // countdown instead of doubling the page rate.
        handler.removeMessages(MSG_SCROLL);
        handler.sendEmptyMessageDelayed(MSG_SCROLL, interval);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With no adapter or only one page nothing turns, but the handler keeps rescheduling while
        // the flag is set.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // Wraps around, e.g. with 3 pages: 0 to 1 to 2 animated, then 2 jumps back to 0 without
        // animation.
        if (next >= adapter.getCount()) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoScroll) {
            sendScrollMessage();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // No messages are left for a pager that is no longer shown.
        handler.removeMessages(MSG_SCROLL);
        super.onDetachedFromWindow();
    }
}
