/*
 * Presents a settings screen with two on/off rows, each backed by a string preference in AppPrefs
 * (AppShowQus for the first row, AppShengyin for the second) and mirrored by an image: radio for
 * "1" and radio2 for anything else. onCreate reads both preferences to pick the starting images.
 * Each row's click handler rereads its preference, writes the opposite value and swaps the image,
 * so the stored value drives what the screen shows. The left header area closes the screen.
 */
package com.quaderel.xgnyytbx.st;

import com.gyf.immersionbar.ImmersionBar;
import app.base.common.util.AppPrefs;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.settings_activity)
public class ActivitySettings extends BaseActivity {
    /**
     * iv1 shows the AppShowQus state and ll1 is the row that toggles it; iv2 and ll2 do the same
     * for AppShengyin.
     */
    @ViewInject(R.id.iv1)
    private ImageView iv1;
    @ViewInject(R.id.iv2)
    private ImageView iv2;
    @ViewInject(R.id.ll1)
    private LinearLayout ll1;
    @ViewInject(R.id.ll2)
    private LinearLayout ll2;


    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.titleBar(R.id.toolbar);
        mImmersionBar.statusBarDarkFont(true);
        mImmersionBar.init();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        title_tv.setText("设置");
        // Only exactly "1" counts as on. A stored "0" or any other string selects radio2, and the
        // first click on that row then writes "1".
        if(AppPrefs.getAppShowQus(this).equals("1")){
            iv1.setImageResource(R.mipmap.radio);
        }else{
            iv1.setImageResource(R.mipmap.radio2);
        }
        if(AppPrefs.getAppShengyin(this).equals("1")){
            iv2.setImageResource(R.mipmap.radio);
        }else{
            iv2.setImageResource(R.mipmap.radio2);
        }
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
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler reads the preference again instead of trusting the image, so the
                // toggle follows the stored value even if it changed after onCreate. On writes "0"
                // and off writes "1".
                if(AppPrefs.getAppShowQus(ActivitySettings.this).equals("1")){
                    AppPrefs.setAppShowQus(ActivitySettings.this,"0");
                    iv1.setImageResource(R.mipmap.radio2);
                }else{
                    AppPrefs.setAppShowQus(ActivitySettings.this,"1");
                    iv1.setImageResource(R.mipmap.radio);
                }
            }
        });
        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppPrefs.getAppShengyin(ActivitySettings.this).equals("1")){
                    AppPrefs.setAppShengyin(ActivitySettings.this,"0");
                    iv2.setImageResource(R.mipmap.radio2);
                }else{
                    AppPrefs.setAppShengyin(ActivitySettings.this,"1");
                    iv2.setImageResource(R.mipmap.radio);
                }
            }
        });
    }
}
