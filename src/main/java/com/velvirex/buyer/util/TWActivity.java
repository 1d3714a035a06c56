/*
 * Gathers screen-wide helpers on an AppCompatActivity: a tinted status bar set up in onCreate,
 * analytics calls tied to resume and pause, styled toasts, and a text watcher that marks edits. It
 * also provides a load-more list footer and empty and error panels. The footer setters act only
 * after loadMoreItem has created the footer views. The panel methods need the current layout to
 * contain the matching view ids.
 */
package com.velvirex.buyer.util;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import la.velvirex.baibulibrary.view.EmptyLayout;

public class TWActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {


    /**
     * Becomes true once a watched field changes or setModifyEditable sets it; only that setter
     * resets it.
     */
    public boolean isModifyEditable = false;
    /**
     * Last text seen in beforeTextChanged, compared by reference in onTextChanged.
     */
    public CharSequence compareChar;
    protected ProgressBar progressBar;
    protected View loadMoreView;
    protected TextView loadMoreTv;
    protected EmptyLayout emptyLayout;
    private SystemBarTintManager tintManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status exists only from KITKAT, so older versions skip it. The tint manager
        // is created on every version, and the status-bar color setters rely on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.app_primary_color_dark);
    }


    /**
     * Must be called after onCreate, because tintManager is null until then.
     */
    public void setStatusBarColor(int statusBarColor) {
        tintManager.setStatusBarTintColor(statusBarColor);
    }

    public void setStatusBarColorResource(int statusBarColorResource) {
        tintManager.setStatusBarTintResource(statusBarColorResource);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * Blue toast shown for 800 ms. Any exception from building or showing it is swallowed, so a
     * toast never interrupts the caller.
     */
    public void toast(String str) {
        try {
            suportToast(str, SuperToast.Background.BLUE, 800);
        } catch (Exception e) {
        }
    }

    public void toast(String str, int duration) {
        try {
            suportToast(str, SuperToast.Background.BLUE, duration);
        } catch (Exception e) {
        }
    }

    /**
     * Red variant for errors, with the same 800 ms default.
     */
    public void toastError(String str) {
        try {
            suportToast(str, SuperToast.Background.RED, 800);
        } catch (Exception e) {
        }
    }

    public void toastError(String str, int duration) {
        try {
            suportToast(str, SuperToast.Background.RED, duration);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new fading style on each call, with the given background, white text and divider,
     * and light gray button text.
     */
    public void suportToast(String txt, int backgroundColor, int duration) {
        Style customStyle = new Style();
        customStyle.animations = SuperToast.Animations.FADE;
        customStyle.background = backgroundColor;
        customStyle.textColor = Color.WHITE;
        customStyle.buttonTextColor = Color.LTGRAY;
        customStyle.dividerColor = Color.WHITE;
        SuperToast superToast = new SuperToast(this, customStyle);
        superToast.setText(txt);
        superToast.setDuration(duration);

        superToast.show();
    }

    public void back() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {

    }


    public void setModifyEditable(boolean tipEdit) {
        isModifyEditable = tipEdit;
    }

    /**
     * 给多个edittext设置文字变化监听
     *
     * @param editTexts
     */
    public void setTextChange(EditText... editTexts) {
        // Every field shares this activity as its watcher, so a change in any of them marks the
        // screen as modified.
        for (EditText et : editTexts) {
            et.addTextChangedListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // onTextChanged sets the flag only when it receives this same object, which holds when the
        // widget passes one Editable to both callbacks.
        compareChar = charSequence;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (charSequence == compareChar) {
            isModifyEditable = true;
        }
    }


    /**
     * Inflates the footer and caches its text and progress views in fields. A later call replaces
     * the cached views, so the setters below update only the most recent footer.
     */
    public View loadMoreItem() {
        loadMoreView = LayoutInflater.from(this).inflate(
                R.layout.load_more_list_item, null);
        loadMoreTv = (TextView) loadMoreView.findViewById(R.id.bottom_layout);
        progressBar = (ProgressBar) loadMoreView
                .findViewById(R.id.progressbar_moredata);
        loadMoreView.setClickable(false);
        return loadMoreView;
    }

    /**
     * The footer setters do nothing until loadMoreItem has run. While loading, the footer shows
     * the spinner and ignores clicks.
     */
    public void setLoadingTv() {
        if (loadMoreTv != null && loadMoreView != null) {
            loadMoreTv.setText("正在加载中...");
            loadMoreView.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the given text with the spinner hidden; the footer still ignores clicks.
     */
    public void setLoadingTv(String loadingInfo) {
        if (loadMoreTv != null && loadMoreView != null) {
            loadMoreTv.setText(loadingInfo);
            loadMoreView.setClickable(false);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the spinner and makes the footer clickable so the user can ask for the next page.
     */
    public void loadedFinish() {
        if (loadMoreTv != null && loadMoreView != null) {
            loadMoreTv.setText("点击加载更多");
            loadMoreView.setClickable(true);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Same as loadedFinish but with the all-loaded string; the footer stays clickable.
     */
    public void loadedAllDataFinish() {
        if (loadMoreTv != null && loadMoreView != null) {
            loadMoreTv.setText(getString(R.string.data_load_finish));
            loadMoreView.setClickable(true);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Needs view_empty_layout in the current layout. The message is set only when the panel is
     * shown, and its button stays hidden.
     */
    public void setEmptyLayout(boolean isDisplay, View refreshView, String emptyContent) {
        View emptyLayout = findViewById(R.id.view_empty_layout);
        emptyLayout.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        if (isDisplay) {
            TextView emptyMessageTxt = (TextView) emptyLayout.findViewById(R.id.textViewMessage);
            Button emptyBtn = (Button) emptyLayout.findViewById(R.id.buttonEmpty);
            emptyMessageTxt.setText(emptyContent);
            emptyBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Same as setEmptyLayout, but for view_error_layout and its error button.
     */
    public void setErrorLayout(boolean isDisplay, View refreshView, String emptyContent) {
        View emptyLayout = findViewById(R.id.view_error_layout);
        emptyLayout.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        if (isDisplay) {
            TextView emptyMessageTxt = (TextView) emptyLayout.findViewById(R.id.textViewMessage);
            Button emptyBtn = (Button) emptyLayout.findViewById(R.id.buttonError);
            emptyMessageTxt.setText(emptyContent);
            emptyBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags unchanged.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
