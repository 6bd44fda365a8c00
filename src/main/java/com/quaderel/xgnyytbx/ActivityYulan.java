/*
 * Shows the 国际音标 introduction screen with a continue button and a back area. xUtils injects the
 * annotated views inside BaseActivity.onCreate, which also calls initImmersionBar and setListener,
 * so the fields are ready when this onCreate sets the title afterwards. Continue opens
 * ActivityMainPtc and closes this screen; back only closes it.
 */
package com.quaderel.xgnyytbx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quaderel.xgnyytbx.ptc.ActivityMainPtc;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 国际音标介绍: the introduction to the sound chart, and the way into it.
 */
@ContentView(R.layout.yulan_activity)
public class ActivityYulan extends BaseActivity {
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.continue_bt)
    private Button continue_bt;

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        // Pads the toolbar below the status bar; dark status icons suit a light title bar.
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("国际音标");
    }

    @Override
    public void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        continue_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityYulan.this, ActivityMainPtc.class);
                // Brings an ActivityMainPtc already in the task to the front instead of stacking a
                // second one; finish then drops this screen, so back from the chart does not
                // return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });
    }
}
