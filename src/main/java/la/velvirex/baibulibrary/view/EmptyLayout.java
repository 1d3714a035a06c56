/*
 * Manages two placeholder views for a ListView, one for an empty list and one for a load error.
 * Both are inflated once, hidden, and added beside the list in its parent. showEmpty and showError
 * choose which one the list uses as its empty view, and the list then shows it whenever its
 * adapter has no items. Texts and button listeners are set on the inflated views and can be
 * changed at any time.
 */
package la.velvirex.baibulibrary.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import la.velvirex.baibulibrary.R;

/**
 * 列表的空数据 / 加载失败提示。
 * 两个提示视图加在列表的父容器里，并轮流设为列表的 empty view：列表没有数据时显示当前这个。
 */
public class EmptyLayout {

    private ListView mListView;
    private View mEmptyView;
    private View mErrorView;
    /**
     * Becomes true once both views are added, so repeated attach calls never add them twice.
     */
    private boolean mAttached = false;

    public EmptyLayout(Context context, ListView listView) {
        mListView = listView;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so attach supplies their MATCH_PARENT size.
        mEmptyView = inflater.inflate(R.layout.view_empty_layout_content, null);
        mErrorView = inflater.inflate(R.layout.view_error_layout_content, null);
        mEmptyView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        attach();
    }

    /**
     * 列表无数据时显示空提示
     */
    public void showEmpty() {
        attach();
        // The list only toggles its current empty view, so the other placeholder must be hidden
        // here or both could show.
        mErrorView.setVisibility(View.GONE);
        // setEmptyView shows the view only while the list's adapter is null or empty.
        mListView.setEmptyView(mEmptyView);
    }

    /**
     * 列表无数据时显示出错提示
     */
    public void showError() {
        attach();
        mEmptyView.setVisibility(View.GONE);
        mListView.setEmptyView(mErrorView);
    }

    public void setEmptyMessage(String message) {
        setEmptyMessage(message, R.id.textViewMessage);
    }

    /**
     * 设置空提示里某个文字控件（如 textViewMessage、buttonEmpty）的文字
     */
    public void setEmptyMessage(String message, int viewId) {
        View view = mEmptyView.findViewById(viewId);
        // Ids that are missing or that are not text views are ignored, whereas setErrorMessage
        // casts directly.
        if (view instanceof TextView) {
            ((TextView) view).setText(message);
        }
    }

    public void setErrorMessage(String message) {
        ((TextView) mErrorView.findViewById(R.id.textViewMessage)).setText(message);
    }

    /**
     * 空提示的按钮只在设置了监听后显示
     */
    public void setEmptyButtonClickListener(View.OnClickListener listener) {
        View button = mEmptyView.findViewById(R.id.buttonEmpty);
        button.setOnClickListener(listener);
        button.setVisibility(listener != null ? View.VISIBLE : View.GONE);
    }

    public void setErrorButtonClickListener(View.OnClickListener listener) {
        View button = mErrorView.findViewById(R.id.buttonError);
        button.setOnClickListener(listener);
        button.setVisibility(listener != null ? View.VISIBLE : View.GONE);
    }

    /**
     * 列表当前的 empty view（空提示或出错提示），还没 show 过时为 null
     */
    public View getEmptyView() {
        return mListView.getEmptyView();
    }

    /**
     * 把两个提示视图加到列表的父容器里（列表还没有父容器时等到 show 时再加）
     */
    private void attach() {
        if (mAttached || !(mListView.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) mListView.getParent();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(mEmptyView, params);
        parent.addView(mErrorView, params);
        mAttached = true;
    }
}
