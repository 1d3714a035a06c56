/*
 * Edits a list of tag strings, capped by a stored maximum, and returns it to the caller as an
 * activity result. initialize reads the cap and creates tagsList, initializeViews binds an adapter
 * to that same list, and initializeTags seeds it from the starting intent. The add button appends
 * validated tags. "完成" checks for unsubmitted text, then sets the result and closes.
 */
package com.velvirex.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvirex.buyer.R;
import com.velvirex.buyer.adapter.AddTagsAdapter;
import com.velvirex.buyer.util.TWActivity;

import java.util.ArrayList;
import java.util.List;

import la.velvirex.baibulibrary.util.AnimUtil;
import la.velvirex.baibulibrary.util.PreferenceUtils;
import la.velvirex.baibulibrary.util.SystemUtil;
import la.velvirex.baibulibrary.view.ListGridView;

public class AddTagsActivity extends TWActivity {

    /**
     * The caller passes an ArrayList of strings under TAGS_LIST_KEY. The edited list comes back
     * under TAGS_FINISH_LIST_KEY with result code 102.
     */
    public static final String TAGS_LIST_KEY = "tags_list_key";
    public static final String TAGS_FINISH_LIST_KEY = "tags_finish_list_key";
    public static final int TAGS_FINISH_RESULT_CODE = 102;

    private EditText addTagEt;
    private Button addTagBtn;
    private ArrayList<String> tagsList;
    /**
     * Default cap, replaced in initialize by the "key_max" preference (still 5 if that is unset).
     */
    private int tagMaxKey = 5;
    private TextView tagsDescribe;
    private AddTagsAdapter tagsAdapter;
    private ListGridView tagsGridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tags);

        initialize();
        initializeViews();
        initializeListeners();
        initializeTags();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("完成").setTitle("完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuper = true;
        int id = item.getItemId();
        CharSequence itemTitle = item.getTitle();
        if ("完成".equals(itemTitle)) {
            // The result has to be set before onBackPressed finishes the activity, or the caller
            // would not receive it.
            if (displayAddTagFirstErrorTip()) {
                SystemUtil.KeyBoardHiddent(this);
                Intent intent = new Intent();
                intent.putExtra(TAGS_FINISH_LIST_KEY, tagsList);
                setResult(TAGS_FINISH_RESULT_CODE, intent);
                onBackPressed();
            }
            isSuper = true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            isSuper = super.onOptionsItemSelected(item);
        } else {
            isSuper = super.onOptionsItemSelected(item);
        }
        return isSuper;
    }

    private void initialize() {
        tagsList = new ArrayList<>();
        tagMaxKey = PreferenceUtils.getPrefInt(this, "key_max", 5);
    }

    private void initializeViews() {
        setTitle("编辑标签");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addTagEt = (EditText) findViewById(R.id.et_add_tag);
        addTagBtn = (Button) findViewById(R.id.btn_add_tag);
        tagsDescribe = (TextView) findViewById(R.id.tag_describe);
        tagsGridView = (ListGridView) findViewById(R.id.gridViewFromTags);
        // The adapter holds the same list instance, so each change to tagsList must be followed by
        // notifyDataSetChanged.
        tagsAdapter = new AddTagsAdapter(this, tagsList);
        tagsGridView.setAdapter(tagsAdapter);
    }

    private void initializeListeners() {
        addTagBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addTag();
            }
        });
    }

    /**
     * Returns true when the input is empty or the one-time hint was already shown. For example,
     * with leftover text "silk" on the first attempt, it shakes the button, stores false and
     * returns false. A second press returns true, and the screen closes without adding "silk".
     */
    private boolean displayAddTagFirstErrorTip() {
        String tagText = addTagEt.getText().toString();
        boolean canFinish = false;
        if (tagText != null && tagText.length() > 0) {
            boolean addTagErrorTip = PreferenceUtils.getPrefBoolean(this, "frist_tag_error_tip", true);
            if (addTagErrorTip) {
                showAppMsgAlert("是不是忘了点\"添加\"按钮哦！");
                AnimUtil.shake(this, addTagBtn);
                PreferenceUtils.setPrefBoolean(this, "frist_tag_error_tip", false);
            } else {
                canFinish = true;
            }
        } else {
            canFinish = true;
        }
        return canFinish;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SystemUtil.KeyBoardHiddent(this);
    }

    private void initializeTags() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(TAGS_LIST_KEY)) {
            // Seeded tags are added without checking the cap, so the counter can start above the
            // maximum.
            List<String> tags = intent.getStringArrayListExtra(TAGS_LIST_KEY);
            tagsList.addAll(tags);
            tagsAdapter.notifyDataSetChanged();
        }
        addTagEt.requestFocus();
        displayTagsDescribe();
    }

    public void displayTagsDescribe() {
        tagsDescribe.setText("添加标签，让商户更容易发现 (" + tagsList.size() + "/" + tagMaxKey + ")");
    }

    /**
     * 添加标签
     */
    private void addTag() {
        String tag = addTagEt.getText().toString();
        if (tag == null || tag.length() == 0) {
            showAppMsgAlert("请输入标签");
            AnimUtil.shake(this, addTagEt);
        } else {
            if (tagsList.contains(tag)) {
                showAppMsgAlert("该标签已存在！");
            } else {
                // With a cap of 5, a list of 4 accepts a new tag and a list of 5 rejects it.
                if (tagMaxKey > tagsList.size()) {
                    tagsList.add(tag);
                    tagsAdapter.notifyDataSetChanged();
                    // Clearing the field keeps the leftover-text check on "完成" from firing for a
                    // tag that was already added.
                    addTagEt.setText(null);
                    displayTagsDescribe();
                } else {
                    showAppMsgAlert("不好意思，您最多添加" + tagMaxKey + "个标签！");
                }
            }
        }
    }

    private void showAppMsgAlert(String tip) {
        toastError(tip);
    }
}
