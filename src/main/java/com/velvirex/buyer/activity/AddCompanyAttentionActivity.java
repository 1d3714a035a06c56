/*
 * Loads the user's followed tags from a server endpoint, lets the user add or remove tags in a
 * TagGroup, and posts the edited set back. onCreate binds the views and listeners, then
 * firstLoadData schedules the spinner and requestAttentionList. A successful load replaces tagList
 * and redraws the group. The add dialog feeds addTag, and tapping a tag removes it. Both edits set
 * isEditText, which makes back and up ask for confirmation until the "提交" menu item completes
 * requestAddAttentionList successfully.
 */
package com.velvirex.buyer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velvirex.buyer.R;
import com.velvirex.buyer.entity.EnterpriseFollow;
import com.velvirex.buyer.http.HttpClientUtil;
import com.velvirex.buyer.http.MyAsyncHttpResponseHandler;
import com.velvirex.buyer.other.Contants;
import com.velvirex.buyer.other.MyAlertDialog;
import com.velvirex.buyer.other.TipContants;
import com.velvirex.buyer.util.DataParse;
import com.velvirex.buyer.util.TWActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import la.velvirex.baibulibrary.util.CheckNetUtil;

import me.gujun.android.taggroup.TagGroup;

import org.apache.http.Header;

public class AddCompanyAttentionActivity extends TWActivity {
    /**
     * Backing list for tagGroup. Each change here is followed by tagGroup.setTags so the view
     * redraws, and each successful load replaces its contents.
     */
    private List<String> tagList = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    private TagGroup tagGroup;
    private CardView addTagBtn;
    private View topAddLayout;
    private View contentTipLayout;
    private TextView contentTipTv;

    /**
     * Set true by adding or removing a tag. Only a successful submit resets it, so a reload that
     * replaces the tags leaves it set. While it is true, the back key and the up arrow show a
     * confirmation dialog instead of finishing.
     */
    private boolean isEditText = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_company_attention);

        initialize();
        initializeViews();
        initializeListeners();
        firstLoadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is recognised by its title rather than an id, so onOptionsItemSelected compares
        // against the same string and both must change together.
        menu.add("提交").setTitle("提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuper = true;
        int id = item.getItemId();
        CharSequence itemTitle = item.getTitle();
        // The up arrow follows the same rule as the back key, so unsaved edits trigger the
        // confirmation dialog.
        if (id == android.R.id.home) {
            if (isEditText) {
                noEditFinishDialog();
            } else {
                finish();
            }
            isSuper = true;
        } else {
            if ("提交".equals(itemTitle)) {
                // The submit runs asynchronously. The item is still passed to super right after
                // the request is queued.
                requestAddAttentionList();
            }
            isSuper = super.onOptionsItemSelected(item);
        }
        return isSuper;
    }

    private void initialize() {

    }

    @SuppressWarnings("deprecation")
    private void initializeViews() {
        setTitle("我关注的面料");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(Contants.refreshColorScheme);

        tagGroup = (TagGroup) findViewById(R.id.tag_group);
        addTagBtn = (CardView) findViewById(R.id.add_tag_btn);
        topAddLayout = findViewById(R.id.top_add_layout);
        initializeEmptyLayout();
    }

    private void initializeEmptyLayout() {
        contentTipLayout = findViewById(R.id.content_tip_layout);
        contentTipTv = (TextView) findViewById(R.id.textViewTipContent);
    }

    private void initializeListeners() {
        addTagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nine-tag cap is checked only before opening the dialog. With 8 tags one more
                // can be added; with 9 the dialog never opens.
                if (tagList.size() < 9) {
                    addTagDialog();
                } else {
                    toastError("只允许添加9个标签");
                }
            }
        });
        tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                // Removes by value using equals, the first matching element, then redraws and
                // marks the list as edited.
                tagList.remove(tag);
                tagGroup.setTags(tagList);
                isEditText = true;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestAttentionList();
            }
        });
    }

    /**
     * Null hides the tip area. Any other text shows it with that message.
     */
    private void setTipContent(String tipContent) {
        if (tipContent != null) {
            contentTipLayout.setVisibility(View.VISIBLE);
            contentTipTv.setText(tipContent);
        } else {
            contentTipLayout.setVisibility(View.GONE);
            contentTipTv.setText(tipContent);
        }
    }

    /**
     * With no network, a persistent tip is shown instead of a toast. Otherwise the spinner is
     * switched on from a runnable posted 100 ms later, not directly during onCreate, and the
     * request starts 500 ms after that, about 600 ms after creation.
     */
    private void firstLoadData() {
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            setTipContent(TipContants.network_disable);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestAttentionList();
                        }
                    }, 500);
                }
            }, 100);

        }
    }

    /**
     * Shared by the first load and pull-to-refresh. The network check also stops the spinner,
     * because either caller may have started it.
     */
    private void requestAttentionList() {
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            toastError(TipContants.network_disable);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            RequestParams params = new RequestParams();
            HttpClientUtil.post(this, "https://shop.example/api/invoke?v=4.1&exec=b.listEnterpriseFollow", params, new MyAsyncHttpResponseHandler(this, null) {
                @Override
                public void onStart() {
                    super.onStart();
                    // Clears any earlier no-network tip as soon as a request begins.
                    setTipContent(null);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after both success and failure, so the spinner always stops here and
                    // not in each branch.
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    if (isSuccessResult(responseBody)) {
                        // The add area is made visible only after a successful load, so tags are
                        // not added before the server list arrives.
                        topAddLayout.setVisibility(View.VISIBLE);
                        DataParse<EnterpriseFollow> dataParse = new DataParse<>(EnterpriseFollow.class);
                        EnterpriseFollow enterpriseFollow = dataParse.getData(getResultJson(responseBody));
                        // Arrays.asList gives a fixed-size view. Copying it into tagList keeps
                        // later add and remove calls working on a resizable list.
                        List<String> resultList = Arrays.asList(enterpriseFollow.getFollows());
                        tagList.clear();
                        tagList.addAll(resultList);
                        tagGroup.setTags(tagList);
                    } else {
                        // The server answered but reported failure, so its status message is shown
                        // and the current tags are kept.
                        toastError(getStatusMessage(getResultJson(responseBody)));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    toastError(TipContants.network_or_server_disable);
                }
            });
        }
    }

    private void requestAddAttentionList() {
        if (!CheckNetUtil.isNetworkAvailable(this)) {
            toastError(TipContants.network_disable);
        } else {
            RequestParams params = new RequestParams();

            //转化为HashSet并去重
            Set<String> tagSet = new HashSet<>();
            for (String tag : tagList) {
                tagSet.add(tag);
            }
            // The tags are sent as a HashSet, so the order the user sees is not kept in the
            // request.
            params.put("tags", tagSet);

            HttpClientUtil.post(this, "https://shop.example/api/invoke?v=4.1&exec=b.addEnterpriseFollow", params, new MyAsyncHttpResponseHandler(this, "正在提交中...") {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    if (isSuccessResult(responseBody)) {
                        // Clears the edit flag before closing, because the changes are now saved.
                        isEditText = false;
                        toast("修改成功");
                        finish();
                    } else {
                        toastError(getStatusMessage(getResultJson(responseBody)));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    toastError(TipContants.network_or_server_disable);
                }
            });
        }
    }

    private void addTagDialog() {
        // Passing false to input makes the dialog refuse empty text, so addTag never receives an
        // empty string from here.
        new MaterialDialog.Builder(this)
                .title("添加标签")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .positiveText("确定")
                .input("请输入关注的标签", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String tagTxt = input.toString();
                        addTag(tagTxt);
                    }
                }).show();
    }

    private void addTag(String tag) {
        // The match is exact and case-sensitive, and the text is not trimmed. "Silk" and "silk "
        // would both be accepted as separate tags.
        if (!tagList.contains(tag)) {
            tagList.add(tag);
            tagGroup.setTags(tagList);
            isEditText = true;
        } else {
            toastError("已经包含" + tag + "标签");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSuper = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the activity stays open while the dialog
            // decides.
            if (isEditText) {
                noEditFinishDialog();
                isSuper = true;
            } else {
                isSuper = super.onKeyDown(keyCode, event);
            }
        } else {
            isSuper = super.onKeyDown(keyCode, event);
        }
        return isSuper;
    }

    /**
     * Confirm discards the unsaved edits by finishing. Cancel does nothing and leaves the activity
     * open with its edits.
     */
    private void noEditFinishDialog() {
        MyAlertDialog.getNoFinishDialog(this, new MyAlertDialog.AlertClickListener() {
            @Override
            public void confirm() {
                finish();
            }

            @Override
            public void cancel() {

            }
        });
    }
}
