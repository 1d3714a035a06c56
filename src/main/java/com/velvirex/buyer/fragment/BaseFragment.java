/*
 * Shared base for the app's fragments. It gives subclasses blue and red toasts, a footer view for
 * paged lists with loading, idle and all-loaded states, helpers that show or hide the empty and
 * error placeholders inside a given parent, and MobclickAgent session reporting on resume and
 * pause. Every toast helper calls suportToast inside a try block that swallows any exception. The
 * footer state methods do nothing until loadMoreItem has created the footer.
 */
package com.velvirex.buyer.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.other.TipContants;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.umeng.analytics.MobclickAgent;

import la.velvirex.baibulibrary.view.EmptyLayout;

/**
 * 封装相同的内容
 * @see Fragment
 *
 */
public class BaseFragment extends Fragment {
    /**
     * loadMoreItem fills these three footer fields together, so they are all null before it runs;
     * the null guards in the footer state methods test this.
     */
    protected ProgressBar progressBar;
    protected TextView loadMoreTv;
    protected View loadMoreView;
    protected EmptyLayout emptyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void toast(String text) {
        try {
            // The short form uses a blue background and passes 800 to setDuration; the toastError
            // forms use the same defaults with a red background.
            suportToast(text, SuperToast.Background.BLUE,800);
        } catch (Exception e) {

        }
    }

    public void toast(String text,int duration) {
        try {
            suportToast(text, SuperToast.Background.BLUE,duration);
        } catch (Exception e) {

        }
    }

    public void toastError(String text) {
        try {
            suportToast(text, SuperToast.Background.RED,800);
        } catch (Exception e) {

        }
    }

    public void toastError(String text,int duration) {
        try {
            suportToast(text, SuperToast.Background.RED,duration);
        } catch (Exception e) {

        }
    }
    /**
     * Builds a new Style on every call: fade animation, white text, the given background and the
     * given duration. It needs getActivity() for the context, and, unlike the toast wrappers, it
     * lets exceptions reach the caller.
     */
    public void suportToast(String txt, int background,int time) {
        Style customStyle = new Style();
        customStyle.animations = SuperToast.Animations.FADE;
        customStyle.background = background;
        customStyle.textColor = Color.WHITE;
        customStyle.buttonTextColor = Color.LTGRAY;
        customStyle.dividerColor = Color.WHITE;

        SuperToast superToast = new SuperToast(
                getActivity(), customStyle);
        superToast.setText(txt);
        superToast.setDuration(time);
        superToast.show();
    }

    /**
     * 加载更多的Item
     */
    public View loadMoreItem() {
        // 加一个底部加载更多
        loadMoreView = LayoutInflater.from(getActivity())
                .inflate(R.layout.load_more_list_item, null);
        loadMoreTv = (TextView) loadMoreView
                .findViewById(R.id.bottom_layout);
        progressBar = (ProgressBar) loadMoreView.findViewById(R.id.progressbar_moredata);
        loadMoreView.setClickable(false);
        return loadMoreView;
    }

    public void setLoadingTv() {
        if (loadMoreTv != null && loadMoreView != null) {
            loadMoreTv.setText("正在加载中...");
            loadMoreView.setClickable(false);
            // The guard does not test progressBar, but loadMoreItem sets it together with
            // loadMoreTv, so it is non-null whenever the guard passes.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void loadedFinish() {
        if (loadMoreTv != null && loadMoreView != null) {
            loadMoreTv.setText("点击加载更多");
            // Clickable again with the tap-to-load text, so a tap on the footer can ask for the
            // next page.
            loadMoreView.setClickable(true);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void loadNotVisible() {
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.GONE);
        }
    }

    public void loadedAllDataFinish() {
        if (loadMoreTv != null && loadMoreView != null) {
            // Matches loadedFinish except for the message; the footer also stays clickable here.
            loadMoreTv.setText(TipContants.data_load_finish);
            loadMoreView.setClickable(true);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 空数据页面
     * @param isDisplay 是否显示
     * @param  parent 父View
     * @param emptyContent 文字提示内容
     */
    public void setEmptyLayout(boolean isDisplay,View parent,String emptyContent){
        // parent must contain view_empty_layout, or rootView is null and the next line throws
        // NullPointerException. Hiding leaves the old message in place; only showing sets the text
        // and hides buttonEmpty.
        View rootView = parent.findViewById(R.id.view_empty_layout);
        rootView.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        if(isDisplay){
            TextView emptyMessageTxt = (TextView) rootView.findViewById(R.id.textViewMessage);
            Button emptyBtn = (Button) rootView.findViewById(R.id.buttonEmpty);
            emptyMessageTxt.setText(emptyContent);
            emptyBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 网络错误空数据页面
     * @param isDisplay 是否显示
     * @param parent 父View
     * @param emptyContent 错误提示
     */
    public void setErrorLayout(boolean isDisplay,View parent,String emptyContent){
        // Same pattern as setEmptyLayout, but it uses view_error_layout and hides buttonError, so
        // the placeholder shows only the message.
        View rootView = parent.findViewById(R.id.view_error_layout);
        rootView.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        if(isDisplay){
            TextView emptyMessageTxt = (TextView) rootView.findViewById(R.id.textViewMessage);
            Button emptyBtn = (Button) rootView.findViewById(R.id.buttonError);
            emptyMessageTxt.setText(emptyContent);
            emptyBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause report to MobclickAgent in pairs, one session per visible period;
        // subclasses that override them must still call super.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }
}
