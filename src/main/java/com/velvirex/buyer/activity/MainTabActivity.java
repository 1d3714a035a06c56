/*
 * Hosts the four main tabs as fragments in one container and switches between them by hiding and
 * showing, never by replacing. onCreate starts the push SDK, reuses fragments the manager restored
 * by tag or creates new ones, hides them all, and then selects the saved tab or the first one.
 * selectTab keeps currentTab, fragment visibility and tab text colours in step, and the index is
 * saved across recreation. Back must be pressed twice within two seconds to leave.
 */
package com.velvirex.buyer.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.velvirex.buyer.R;
import com.velvirex.buyer.chat.ChatAllHistoryFragment;
import com.velvirex.buyer.fragment.HomeFragment;
import com.velvirex.buyer.fragment.MyFragment;
import com.velvirex.buyer.fragment.SearchFragment;
import com.velvirex.buyer.util.TWActivity;

/**
 * 主界面：首页、搜索、微聊、我的四个标签。各页面只添加一次，切换时隐藏和显示，
 * 页面在 onHiddenChanged(false) 时加载数据。
 */
public class MainTabActivity extends TWActivity {

    /**
     * Tags and view ids share indexes with fragments and tabs: index 0 is home and index 3 is my.
     */
    private static final String[] TAB_TAGS = {"home", "search", "chat", "my"};
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_search, R.id.tab_chat, R.id.tab_my};

    private Fragment[] fragments = new Fragment[4];
    private TextView[] tabs = new TextView[4];
    /**
     * -1 means no tab is shown yet, so the first selectTab call has nothing to hide.
     */
    private int currentTab = -1;
    private long mkeyTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        PushManager.getInstance().initialize(getApplicationContext());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            // After recreation the manager restores fragments itself; looking them up by tag
            // avoids adding a second copy.
            fragments[i] = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[i]);
            if (fragments[i] == null) {
                fragments[i] = newFragment(i);
                transaction.add(R.id.tab_content, fragments[i], TAB_TAGS[i]);
            }
            // Every fragment starts hidden, restored ones included, so only the one selectTab
            // shows is visible.
            transaction.hide(fragments[i]);
            tabs[i] = (TextView) findViewById(TAB_IDS[i]);
            tabs[i].setOnClickListener(this);
        }
        transaction.commit();
        // Runs the adds and hides now, so the show in selectTab acts on fragments already in the
        // container.
        getSupportFragmentManager().executePendingTransactions();
        selectTab(savedInstanceState == null ? 0 : savedInstanceState.getInt("current_tab", 0));
    }

    private Fragment newFragment(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new SearchFragment();
            case 2:
                return new ChatAllHistoryFragment();
            default:
                return new MyFragment();
        }
    }

    private void selectTab(int index) {
        // Reselecting the current tab does nothing.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(fragments[currentTab]);
            tabs[currentTab].setTextColor(getResources().getColor(R.color.text_sub));
        }
        transaction.show(fragments[index]);
        transaction.commit();
        tabs[index].setTextColor(getResources().getColor(R.color.app_primary_color));
        // The home tab shows the app name; every other tab uses its label as the title.
        setTitle(index == 0 ? getString(R.string.app_name) : tabs[index].getText());
        currentTab = index;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                selectTab(i);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_tab", currentTab);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press, or any press more than 2000 ms after the last, records the time and
            // shows the hint; a second press inside that window finishes. The key event is
            // consumed either way.
            if (System.currentTimeMillis() - mkeyTime > 2000) {
                mkeyTime = System.currentTimeMillis();
                this.toast("再按一次退出", 2000);
            } else {
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
