/*
 * Receives WeChat payment results and follows them up with order queries. onCreate and onNewIntent
 * hand intents to the API, and onResp acts only on type 5. A successful result either waits 2 s
 * behind a wait dialog and then queries the pending order, or, when the stored pay type is 1,
 * queries the order using the user, book and trade number from AppPrefs. Replies arrive on
 * payHandler, which records the book status and shows toasts and an optional store-review dialog.
 * Most of its paths end in finishToLogin, and onResume takes that route again after the user
 * returns from the store.
 */
package com.quaderel.xgnyytbx.wxapi;

import common.app.core.util.ToastUtil;
import com.quaderel.xgnyytbx.vw.DialogMaker;
import base.app.core.WordGroupItem.ApiClient;
import app.base.common.util.AppPrefs;
import app.base.common.util.AppUtils;
import app.data.common.AppData;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quaderel.xgnyytbx.ActivityMain;
import com.quaderel.xgnyytbx.LoginActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

import org.json.JSONArray;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI wxApi;
    public Dialog messageDialog;
    public Dialog confirmDialog;
    /**
     * Static accessor used by the delayed runnable in onResp to reach the current dialog.
     */
    public static Dialog getConfirmDialog(WXPayEntryActivity wxPayEntryActivity) {
        return wxPayEntryActivity.confirmDialog;
    }

    public static void scheduleFinish(WXPayEntryActivity wxPayEntryActivity, int times) {
        wxPayEntryActivity.finishToLogin(times);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        wxApi = WXAPIFactory.createWXAPI(this, AppData.lastKeyword);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes getIntent return the latest payment intent rather than the
        // launching one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        int nType=resp.getType();
        // 5: 微信支付结果
        if(nType==5){
            // errCode 0 is success; any other code falls through to finish().
            if (resp.errCode == 0) {
                // While the order is not confirmed, a wait dialog shows for 2000 ms before the
                // order query starts. The return keeps the activity alive until payHandler
                // answers.
                if(!BaseMyApplication.payOrder.confirmed){
                    confirmDialog=showDialog("支付结果确认中...",false,null);
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            // Dismissed only if it is still showing, since the user or system may
                            // already have closed it.
                            if(getConfirmDialog(WXPayEntryActivity.this)!=null && getConfirmDialog(WXPayEntryActivity.this).isShowing()){
                                getConfirmDialog(WXPayEntryActivity.this).dismiss();
                            }
                            ApiClient.getInstance(payHandler).queryWxOrder(BaseMyApplication.payOrder.orderId);
                        }}, 2000);
                    return;
                }
                // A confirmed order whose pay type is not 1 runs no query and just finishes.
                int nWxPType= AppPrefs.getWxPType(this);
                if(nWxPType==1){
                    ApiClient.getInstance(payHandler).queryOrder(AppPrefs.getUserId(this)
                            ,AppPrefs.getBookId(this),"127",AppPrefs.getOutTradeNo(this));
                    return;
                }
            }
            finish();
        }
    }

    public Handler payHandler= new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg!=null) {
                // Code 37 marks the book as active. The activity opens ActivityMain and finishes
                // only when a stored book string is non-empty; otherwise it stays open.
                if (msg.what == 37) {
                    AppPrefs.setBookStatus(WXPayEntryActivity.this, "1");
                    ToastUtil.showLong("已成功激活，感谢您的使用！");
                    if (AppPrefs.getBook(WXPayEntryActivity.this).length() > 0) {
                        Intent intent = new Intent(WXPayEntryActivity.this, ActivityMain.class);
                        startActivity(intent);
                        finish();
                    }
                } else if (msg.what == 107) {
                    // Expected layout is [status, flag, title, message], and payment counts only
                    // when index 0 equals "SUCCESS". ["SUCCESS",1,"T","M"] shows the review
                    // dialog, while ["SUCCESS",0,"",""] goes to login after 2000 ms.
                    JSONArray objArray = (JSONArray) msg.obj;
                    boolean paidOk=false;
                    int t = 0;
                    String msg1 ="";
                    String msg2 ="";
                    if (objArray != null) {
                        String s = objArray.optString(0, "");
                        t = objArray.optInt(1, 0);
                        msg1 = objArray.optString(2, "");
                        msg2 = objArray.optString(3, "");
                        if (s.equals("SUCCESS")) {
                            paidOk=true;
                            AppPrefs.setBookStatus(WXPayEntryActivity.this, "1");
                            ToastUtil.showLong("已成功激活，感谢您的使用！");
                        }
                    }
                    if(paidOk){
                        if(t==1 && !TextUtils.isEmpty(msg1) && !TextUtils.isEmpty(msg2)){
                            String buttons[] = {"取消", "去商店好评"};
                            DialogMaker.showCommonAlertDialog(WXPayEntryActivity.this, msg1, msg2, buttons, new DialogMaker.DialogCallBack(){
                                @Override
                                public void onButtonClicked(Dialog dialog, int index, Object object) {
                                    if(index==1){
                                        // Sets the flag that onResume checks, so returning from
                                        // the store triggers finishToLogin(1000).
                                        AppPrefs.setShouldGoLogin(WXPayEntryActivity.this,1);
                                        AppUtils.openAppMarketComment(WXPayEntryActivity.this);
                                    }else{
                                        scheduleFinish(WXPayEntryActivity.this,1000);
                                    }
                                }

                                @Override
                                public void onCancelDialog(Dialog dialog, Object object) {
                                    scheduleFinish(WXPayEntryActivity.this,1000);
                                }
                            }, false, true, null);

                        }else {
                            scheduleFinish(WXPayEntryActivity.this,2000);
                        }
                    }else{
                        // A null array or a non-SUCCESS status waits 2500 ms so the toast can be
                        // read before login.
                        ToastUtil.showLong("支付出现问题，请稍后再试。");
                        scheduleFinish(WXPayEntryActivity.this,2500);
                    }
                }else{
                    // Any other message code finishes immediately without going to login.
                    ToastUtil.showLong("支付返回数据出错，请稍后再试。");
                    finish();
                }
            }
        }
    };

    /**
     * times is the delay in milliseconds. The Handler uses the calling thread's looper, so it is
     * called from main-thread code here. After the delay it clears the ads preference, closes all
     * activities, and opens LoginActivity.
     */
    public final void finishToLogin(int times) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppPrefs.setAppAds(WXPayEntryActivity.this,"");
                BaseMyApplication.getInstance().finishAllActivities();
                finish();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            }
        }, times);
    }

    /**
     * Reuses the dialog while it is still showing, so a second call in that state returns the
     * existing dialog and ignores msg. Both callbacks do nothing.
     */
    public Dialog showDialog(String msg,boolean showCancelButton,Object userInfo) {
        if(messageDialog==null || !messageDialog.isShowing()){
            messageDialog=DialogMaker.showCommenWaitDialog(this, msg, new DialogMaker.DialogCallBack() {
                @Override
                public void onButtonClicked(Dialog dialog, int index, Object userInfo) {

                }

                @Override
                public void onCancelDialog(Dialog dialog, Object userInfo) {

                }
            }, showCancelButton, userInfo);
        }
        return messageDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is only read here, so every resume while it holds 1 schedules another move to
        // login.
        if(AppPrefs.getShouldGoLogin(this)==1){
            finishToLogin(1000);
        }
    }
}
