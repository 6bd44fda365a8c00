/*
 * Shows an agreement page whose title comes from pageTitle. onCreate asks ApiClient for the HTML
 * named by the pageFile string resource. The reply arrives on policyHandler as a message with what
 * 96 carrying a JSONArray. Its first element is rendered as HTML into tvView, which scrolls on its
 * own. The back area closes the screen.
 */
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

//用户 协议
@ContentView(R.layout.user_xieyi_activity)
public class ActivityXieyiMyUser extends BaseActivity {

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    @ViewInject(R.id.title_tv)
    private TextView title_tv;

    @ViewInject(R.id.tvView)
    private TextView tvView;

    /** The page's title and the name of its HTML on the server; the privacy and contact pages set their own. */
    String pageTitle = "用户服务协议";
    /**
     * A string resource id; onCreate resolves it with getString and sends the resulting text to
     * loadFileHtml.
     */
    int pageFile = R.string.file_license;

    /**
     * Bound to the main looper so tvView can be set here. Messages whose what is anything other
     * than 96 are ignored.
     */
    public Handler policyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 96:
                        JSONArray jsonObject=(JSONArray)msg.obj;
                        if (jsonObject != null) {
                                // Only the first array element is used. A missing element yields
                                // an empty string, so the text view ends up blank.
                                String xieyi = jsonObject.optString(0, "");
                                tvView.setText(Html.fromHtml(xieyi));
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
        title_tv.setText(pageTitle);
        // Lets the TextView scroll long text by itself, without being wrapped in a ScrollView.
        tvView.setMovementMethod(ScrollingMovementMethod.getInstance());
        ApiClient.getInstance(policyHandler).loadFileHtml(getString(pageFile));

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
