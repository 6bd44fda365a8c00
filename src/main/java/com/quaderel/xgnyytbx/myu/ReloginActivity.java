/*
 * Runs the sign-in again screen, where each button starts an authorization through ApiClient and
 * loginHandler acts on the replies by their what code. The WeChat button uses the installed app or
 * falls back to a QR code. The Alipay path gets auth info, runs the SDK on a worker thread and
 * posts the result back as SDK_AUTH_FLAG. Paid records for either account end in PaidRecordDialog.
 * logintype, read in onCreate, decides whether go_bt shows and which prefix the WeChat state gets.
 * wxApi is created and registered in onCreate, so the WeChat button relies on onCreate having run
 * first.
 */
package com.quaderel.xgnyytbx.myu;

import app.base.common.util.AppPrefs;
import app.data.common.AppData;
import base.app.core.WordGroupItem.ApiClient;
import com.gyf.immersionbar.ImmersionBar;
import common.app.core.util.ToastUtil;
import lib.app.common.pay.AuthResult;
import lib.app.common.purchase.AuthDialog;
import lib.app.common.purchase.PaidRecordDialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.LoginActivity;
import com.quaderel.xgnyytbx.R;

import java.util.Map;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 重新登录: a user who paid on another device or before a reinstall signs in with WeChat or
 * Alipay, and picks one of the paid records found (PaidRecordDialog). Started with logintype "1"
 * on a fresh install, where the user may also go on to LoginActivity without signing in.
 */
@ContentView(R.layout.relogin_activity)
public class ReloginActivity extends BaseActivity {
    /**
     * The what code of the message the Alipay worker thread posts back; its value 2 keeps it apart
     * from 122 to 125 in the same switch.
     */
    private static final int SDK_AUTH_FLAG = 2;

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.wx_bt)
    private Button wx_bt;
    @ViewInject(R.id.ali_bt)
    private Button ali_bt;
    @ViewInject(R.id.go_bt)
    private Button go_bt;
    /**
     * Taken from the "logintype" extra; only "1" counts as a fresh install, and any other value,
     * null included, is treated as a relogin.
     */
    private String logintype;
    /**
     * Registered with AppData.lastKeyword in onCreate, and used only by the WeChat button.
     */
    private IWXAPI wxApi;

    /**
     * 123: [noncestr, timestamp, signature] for the WeChat QR code; 124: [Alipay auth info];
     * 122/125: the paid records found for the WeChat or Alipay account.
     */
    public Handler loginHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null message is ignored.
            if (msg != null) {
                switch (msg.what) {
                    case 123:
                        JSONArray qrcode = (JSONArray) msg.obj;
                        // The QR dialog needs the signature at index 2; optString with a ""
                        // default turns a missing entry into an empty string instead of throwing.
                        if (qrcode != null && qrcode.optString(2, "").length() > 0) {
                            // Arguments go in the order noncestr, timestamp, signature. On success
                            // the auth code is passed to queryWxPay through a client that holds
                            // loginHandler.
                            new AuthDialog(ReloginActivity.this, qrcode.optString(0, ""), qrcode.optString(1, ""), qrcode.optString(2, ""), new AuthDialog.AuthCallback() {
                                @Override
                                public void onResult(OAuthErrCode errCode, String authCode) {
                                    if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
                                        ApiClient.getInstance(loginHandler).queryWxPay(authCode);
                                    } else {
                                        ToastUtil.showShort("微信授权未完成。");
                                    }
                                }
                            }).show2();
                        } else {
                            ToastUtil.showLong("暂时无法使用微信登录，请稍后再试。");
                        }
                        break;
                    case 124:
                        // Declared final so the worker Runnable below can read it.
                        final JSONArray aliauth = (JSONArray) msg.obj;
                        if (aliauth != null && aliauth.optString(0, "").length() > 0) {
                            // authV2 blocks while the Alipay SDK runs, so it runs off the main
                            // thread. Its result map comes back through loginHandler, so it is
                            // handled on the main looper.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, String> result = new AuthTask(ReloginActivity.this).authV2(aliauth.optString(0, ""), true);
                                    loginHandler.obtainMessage(SDK_AUTH_FLAG, result).sendToTarget();
                                }
                            }).start();
                        } else {
                            ToastUtil.showLong("暂时无法使用支付宝登录，请稍后再试。");
                        }
                        break;
                    case SDK_AUTH_FLAG:
                        // The cast is unchecked because msg.obj is the Map posted by the worker
                        // thread above.
                        @SuppressWarnings("unchecked")
                        AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                        String aliUserId = authResult.getUserId();
                        String authCode = authResult.getAuthCode();
                        // Only status "9000" with both a non-empty user id and a non-empty auth
                        // code goes on. For example, "9000" with an empty auth code ends in the
                        // toast.
                        if ("9000".equals(authResult.getResultStatus()) && aliUserId.length() > 0 && authCode.length() > 0) {
                            // The user id is stored before the paid-record query starts.
                            AppPrefs.setAliUserId(ReloginActivity.this, aliUserId);
                            ApiClient.getInstance(loginHandler).queryAliPay(aliUserId, authCode);
                        } else {
                            ToastUtil.showShort("支付宝授权未完成。");
                        }
                        break;
                    case 122:
                    case 125:
                        // With no paid record the dialog says so, and its cancel button goes on to login.
                        new PaidRecordDialog(ReloginActivity.this, (JSONArray) msg.obj).show3();
                        break;
                    default:
                        // Reached for any what value not listed above.
                        ToastUtil.showShort("登录失败，请稍后再试。");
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
        // Read before the title and button setup below, which depend on it.
        logintype = getIntent().getStringExtra("logintype");
        title_tv.setText("重新登录");
        // go_bt is made visible only for "1"; otherwise it keeps whatever visibility the layout
        // gives it.
        if ("1".equals(logintype)) {
            go_bt.setVisibility(View.VISIBLE);
        }
        // The same id is passed to createWXAPI and registerApp, and this has to happen before any
        // sendReq.
        wxApi = WXAPIFactory.createWXAPI(this, AppData.lastKeyword, false);
        wxApi.registerApp(AppData.lastKeyword);
    }

    @Override
    public void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back area only closes this screen.
                finish();
            }
        });
        wx_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WXEntryActivity checks the state that comes back against this one.
                myuser.fontName = ("1".equals(logintype) ? "UserLogin" : "ReLogin") + System.currentTimeMillis();
                if (wxApi.isWXAppInstalled()) {
                    // The request's state carries the stamped value set just above.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = myuser.fontName;
                    wxApi.sendReq(req);
                } else {
                    // Without WeChat on this device the account is signed in by scanning a QR code.
                    ApiClient.getInstance(loginHandler).loadWxQrCode();
                }
            }
        });
        ali_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The auth info this asks for comes back as case 124.
                ApiClient.getInstance(loginHandler).loadAliAuth();
            }
        });
        go_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing first keeps this screen off the back stack. startActivity still works
                // after finish because finish takes effect later.
                finish();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            }
        });
    }
}
