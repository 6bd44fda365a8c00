package com.quaderel.xgnyytbx.myu;

import base.app.core.WordGroupItem.ApiClient;
import com.gyf.immersionbar.ImmersionBar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

//用户 隐私政策
@ContentView(R.layout.user_yinsi_activity)
public class UserYinsiActivity extends BaseActivity {

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    @ViewInject(R.id.title_tv)
    private TextView title_tv;

    @ViewInject(R.id.tvView)
    private TextView tvView;

    /**
     * what 96 carries a JSONArray whose first element is the privacy-policy HTML.
     */
    public Handler policyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 96:
                        JSONArray jsonObject = (JSONArray) msg.obj;
                        if (jsonObject != null) {
                            String yinsi = jsonObject.optString(0, "");
                            tvView.setText(Html.fromHtml(yinsi));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("用户隐私政策");
        tvView.setMovementMethod(ScrollingMovementMethod.getInstance());
        ApiClient.getInstance(policyHandler).loadFileHtml(getString(R.string.file_privacy));
    }

    @Override
    public void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
