/*
 * Shows the first-use guide and closes it when the start button is tapped.
 */
package com.velvirex.buyer.activity;

import android.os.Bundle;
import android.view.View;

import com.velvirex.buyer.R;
import com.velvirex.buyer.util.TWActivity;

import la.velvirex.baibulibrary.util.PreferenceUtils;

/**
 * 首次使用引导，只显示一次，关闭后回到登录
 */
public class GuideActivity extends TWActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // The flag is cleared as soon as the screen opens, so leaving without tapping the button
        // still counts as having seen the guide.
        PreferenceUtils.setPrefBoolean(this, "is_display_guideV4_0", false);
        findViewById(R.id.guide_start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
