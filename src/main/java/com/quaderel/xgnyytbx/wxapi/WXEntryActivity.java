/*
 * Receives the WeChat SDK callbacks for login and sharing. onCreate and onNewIntent pass each
 * intent to the API instance, which calls back onResp. A successful login response whose state
 * matches a stored value takes one of two paths: it exchanges the returned code for an access
 * token over HTTP, or, for a re-login, asks ApiClient for records whose reply arrives on
 * loginHandler. The token path and the unpaid re-login path clear the ads preference, finish all
 * activities and start LoginActivity. The parsed token is kept in the accessToken field and
 * exposed through the static getter and setter.
 */
package com.quaderel.xgnyytbx.wxapi;

import common.app.core.util.ToastUtil;
import lib.app.common.purchase.PaidRecordDialog;
import app.base.common.util.AppPrefs;
import app.data.common.AppData;
import base.app.core.WordGroupItem.ApiClient;
import common.data.json.JsonUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.LoginActivity;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.ety.AccessToken;

import org.json.JSONArray;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Static and replaced on each onCreate; onNewIntent depends on onCreate having set it first.
     */
    public static IWXAPI wxApi;

	public AccessToken accessToken;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String wxKey = AppData.lastKeyword;
        // The app id comes from AppData.lastKeyword, and the token request sends the same value as
        // appid, so both must hold the same id.
        wxApi = WXAPIFactory.createWXAPI(this, wxKey, false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override  
    public void onNewIntent(Intent intent) {  
        super.onNewIntent(intent);  
        wxApi.handleIntent(intent, this);  
    }  

    @Override  
    public void onReq(BaseReq req) {  
        req.getType();
    }  
    @Override  
    public void onResp(BaseResp resp) {
        // Any errCode other than OK skips the switch and reaches the finish() at the end.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            switch (resp.getType()) {
                case 1:
                    //拿到了微信返回的code,立即请求access_token
                    String code = ((SendAuth.Resp) resp).code;
                    String state = ((SendAuth.Resp) resp).state;
                        // The state echoed back must equal the stored value before its content
                        // picks a path. "UserLogin" is tested first, so a state containing both
                        // words takes the token exchange.
                        if(state.equals(myuser.fontName)){

                            if(state.contains("UserLogin")){
                                RequestParams params = new RequestParams();
                                params.addBodyParameter("appid", "" + AppData.lastKeyword);
                                params.addBodyParameter("secret", "" + AppData.emptyText);
                                params.addBodyParameter("code", "" + ((SendAuth.Resp) resp).code);
                                params.addBodyParameter("grant_type", "authorization_code");
                                requestAccessToken(params);
                            }else if(state.contains("ReLogin")){
                                ApiClient.getInstance(loginHandler).queryWxPay(code);
                            }else{
                                finish();
                            }

                        }else{
                            ToastUtil.showShort("微信验证失败。");
                            finish();
                        }
                    // Returning skips the final finish(), so the activity stays open until the
                    // token callback or loginHandler closes it.
                    return;
                case 2:
                    ToastUtil.showShort("分享成功");
                    // A share result breaks out to the finish() below the switch.
                    break;
                default:
                    // Other response types return without finishing this activity.
                    return;
            }
        }
        finish();
    }

	/**
	 * Bound to the main looper, so the toasts, the dialog and the activity start run on the UI
	 * thread whatever thread ApiClient replies from.
	 */
	public Handler loginHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg!=null){
                // Code 122 carries a JSONArray of rows, and the user counts as paid if any row has
                // both its first and second entries positive. For [[0,3],[2,1]], the second row
                // gives t=2 and s=1, so paidOk becomes true and the loop stops. Missing entries
                // default to 0, and a null array counts as unpaid.
                if(msg.what==122){
                    JSONArray objArray=(JSONArray)msg.obj;
                    boolean paidOk=false;
                    if(objArray!=null) {
                        for (int idx = 0; idx < objArray.length(); idx++) {
                            JSONArray objI = objArray.optJSONArray(idx);
                            int t = objI.optInt(0, 0);
                            int s = objI.optInt(1, 0);
                            if (t > 0 && s > 0) {
                                paidOk = true;
                                break;
                            }
                        }
                    }
                    if(paidOk){
                        // The dialog receives the whole array, and this activity is not finished
                        // on this path.
                        new PaidRecordDialog(WXEntryActivity.this,objArray).show3();
                    }else{
                        ToastUtil.showLong("登录成功。您还没有付费，将以访客（Guest）身份使用App。");
                        AppPrefs.setAppAds(getApplicationContext(),"");
                        BaseMyApplication.getInstance().finishAllActivities();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                }else{
                    // Any other message code is treated as a failed lookup.
                    ToastUtil.showShort("微信获取信息失败。");
                    finish();
                }
            }
        }
    };
    /**
     * Expects params already filled with appid, secret, code and grant_type, as built in onResp;
     * only the URI is set here.
     */
    public final void requestAccessToken(RequestParams params) {
        params.setUri("https://api.weixin.qq.com/sns/oauth2/access_token");
        x.http().post(params, new org.xutils.common.Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;
            @Override
            public boolean onCache(String result) {
                // Returning false declines any cached result, so the network response is used.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    // 成功获取数据
                    this.result = result;
                    // Stored in the field first, so getAccessToken a few lines below reads this
                    // same object.
                    accessToken=JsonUtil.fromJson(result,AccessToken.class);
                    // A reply that does not parse, or that has no openid, counts as a failed
                    // authorisation.
                    if (accessToken == null || TextUtils.isEmpty(accessToken.getOpenid())) {
                        ToastUtil.showShort("微信认证失败！");
                        finish();
                        return;
                    }
                    ToastUtil.showLong("微信授权已成功，正在为您跳转...");
                    // 保存 openID 等信息
                    AppPrefs.setOpenid(getApplicationContext(), getAccessToken(WXEntryActivity.this).getOpenid());
					AppPrefs.setAppAds(getApplicationContext(),"");
                    final Handler handler = new Handler();
                    // The 1500 ms delay keeps the toast on screen before this and every other
                    // activity close and LoginActivity starts.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            BaseMyApplication.getInstance().finishAllActivities();
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }, 1500);
                } else {
                    ToastUtil.showShort("微信认证失败！");
                    finish();
                    return;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Set so that onFinished can tell an error from a success.
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                finish();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                }
            }

            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                    // 成功获取数据
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancellation only shows a toast and leaves the activity open.
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
        });
    }
	
	/**
	 * Static accessors over the instance field; they return null until onSuccess has parsed a
	 * token.
	 */
	public static AccessToken getAccessToken(WXEntryActivity wxEntryActivity) {
        return wxEntryActivity.accessToken;
    }

    public static AccessToken setAccessToken(WXEntryActivity wxEntryActivity,AccessToken accessToken) {
        wxEntryActivity.accessToken = accessToken;
        return wxEntryActivity.accessToken;
    }
}
