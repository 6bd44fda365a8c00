/*
 * Shows two payment QR codes for the current book, one in each image view, and lets the user
 * confirm each payment by a trade query; the toasts name them WeChat and Alipay. onCreate reuses
 * the bitmaps cached on myuser when both stored trade numbers match the current page and book and
 * are under 90 minutes old. Otherwise it requests the first code through payHandler2, which draws
 * it and then chains the request for the second code through payHandler. bt1 and bt2 wait two
 * seconds and query the matching trade through activeHandler or activeHandler3. On success the
 * book status is set to "1", a review dialog may appear, and the app returns to LoginActivity.
 */
package com.quaderel.xgnyytbx.alp;

import base.app.core.WordGroupItem.ApiClient;
import app.base.common.util.AppPrefs;
import app.base.common.util.AppUtils;
import com.quaderel.xgnyytbx.vw.DialogMaker;
import common.app.core.util.ToastUtil;
import common.data.json.JsonUtil;
import common.graphics.qrcode.QrCodeUtil;
import com.gyf.immersionbar.ImmersionBar;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.LoginActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.bk.Book;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

//扫描二维码支付
@ContentView(R.layout.activity_pay_by_qcode)   //设置布局的ID 需使用注解
public class PayByQrcodeActivity extends BaseActivity {
    /**
     * Wait dialog shared by both pay-check buttons; whichever button was tapped last owns it, and
     * its delayed runnable closes it before the trade query is sent.
     */
    private Dialog dialog2 = null;

    @ViewInject(R.id.iv)      //使用注解使用布局中的控件
    private ImageView iv;

    @ViewInject(R.id.iv2)      //使用注解使用布局中的控件
    private ImageView iv2;
    @ViewInject(R.id.bt1)      //使用注解使用布局中的控件
    private Button bt1;
    @ViewInject(R.id.bt2)      //使用注解使用布局中的控件
    private Button bt2;

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    @ViewInject(R.id.title_tv)   //使用注解使用布局中的控件
    private TextView title_tv;

    /**
     * Sale price of the saved book, read in onCreate and reused by payHandler2 for the second code
     * request; it is only set on the request path, because the cache path returns first.
     */
    private String m_saleprice;
    @Override
    public void initImmersionBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.titleBar(R.id.toolbar); //解决状态栏和布局重叠问题
        bar.statusBarDarkFont(true);   //状态栏字体和图标是否黑色
        bar.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("扫描二维码支付");

        // The cached codes are reused only if every nested check below passes.
        boolean isValidImage = false;

        long nowtime = System.currentTimeMillis();
        // Elapsed milliseconds since the last code was generated; lastReadTime is written by
        // payHandler and payHandler2 each time a code is drawn.
        long deltime = nowtime - myuser.lastReadTime;

        // Key the stored trade numbers must contain to belong to this page and book, e.g.
        // pageIndex 3 and curBookIndex 12 give "U3B12A".
        String search1 = "U" + myuser.pageIndex + "B" + myuser.curBookIndex + "A";

        // Both trade numbers must carry the key, so switching book or page forces new codes.
        if (TextUtils.isEmpty(myuser.sourcePath) == false && myuser.sourcePath.contains(search1)) {
            if (TextUtils.isEmpty(myuser.authorName) == false && myuser.authorName.contains(search1)) {
                if (myuser.backgroundImage != null && myuser.coverImage != null) {
                    //一分钟为60000，半小时为1800000，一小时为3600000
                    //有效期90分钟
                    if (deltime < 3600000 * 1.5) {
                        // 3600000 * 1.5 is 5400000 ms; a code made 80 minutes ago (4800000) is
                        // reused, one made 95 minutes ago (5700000) is not.
                        isValidImage = true;
                    }
                }
            }
        }

        if (isValidImage) {
            iv.setImageBitmap(myuser.backgroundImage);
            iv2.setImageBitmap(myuser.coverImage);
            // Returning here skips the network request and leaves m_saleprice unset.
            return;
        }

        Book book = null;
        String resultJSON = AppPrefs.getBook(this);
        book = JsonUtil.fromJson(resultJSON, Book.class);
        m_saleprice = book.getSale_price();
        // payHandler2 is the handler given for the reply, so the first code is requested and drawn
        // before the second request is made.
        ApiClient apiClient = ApiClient.getInstance(payHandler2);
        apiClient.requestWxPayCode(myuser.curBookIndex, m_saleprice);
    }

    @Override
    public void setListener() {
        super.setListener();

        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayByQrcodeActivity.this.finish();
            }
        });

        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trade number checked by bt1 is the value payHandler2 stored from index 2 of
                // the first code reply.
                String out_trade_no = myuser.sourcePath;
                // An empty trade number means no code has been generated yet, so nothing is
                // queried.
                if (out_trade_no == null || out_trade_no.length() <= 0) {
                    ToastUtil.showError("没有付款信息！");
                    return;
                }

                dialog2 =  showWaitDialog("支付结果确认中...",false, null);
                // Waits 2000 ms with the dialog shown before querying, giving the payment time to
                // register; the reply goes to activeHandler.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (dialog2 != null && dialog2.isShowing()) {
                            dialog2.dismiss();
                        }
                        ApiClient apiClient = ApiClient.getInstance(activeHandler);
                        apiClient.queryWxTrade(myuser.curBookIndex, myuser.sourcePath);
                    }
                }, 2000);
            }
        });

        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bt2 uses the trade number payHandler stored from index 2 of the second code
                // reply.
                String trade_no = myuser.authorName;
                if (trade_no == null || trade_no.length() <= 0) {
                    ToastUtil.showError("没有付款信息！");
                    return;
                }

                dialog2 =  showWaitDialog("支付结果确认中...",false, null);
                // Same two-second wait as bt1, but the query result goes to activeHandler3, which
                // accepts more success strings.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (dialog2 != null && dialog2.isShowing()) {
                            dialog2.dismiss();
                        }
                        ApiClient apiClient = ApiClient.getInstance(activeHandler3);
                        apiClient.queryAliTrade(myuser.curBookIndex, myuser.authorName);
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is set to 1 just before the app market opens from the review dialog, so coming
        // back to this screen leads to login after one second.
        int n = AppPrefs.getShouldGoLogin(this);
        if (n == 1) {
            gotoLoginActivity(1000);
        }
    }

    /**
     * Receives the second code reply as a JSONArray of [code, status, trade number, code text]; it
     * acts only on message code 112's successor 113, and any other code shows an error toast.
     */
    public Handler payHandler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 113) {
                    JSONArray jsonArray = (JSONArray)msg.obj;
                    if (jsonArray != null) {
                        int code = jsonArray.optInt(0, -1);
                        String status = jsonArray.optString(1, "");
                        // The trade number is stored before the success check, so a failed reply
                        // still replaces it, with "" when the entry is missing.
                        myuser.authorName = jsonArray.optString(2,"");
                        String iqcode = jsonArray.optString(3,"");
                        // The image is drawn only when code is 0 and status is "success" in any
                        // letter case.
                        if (code == 0 && status.equalsIgnoreCase("success")) {
                            Bitmap qrBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.fb_icon);
                            // The code text is rendered with 300 and opaque black 0xff000000, and
                            // the fb_icon bitmap is passed along with it.
                            Bitmap bitmap = QrCodeUtil.createQrCode(iqcode, 300, 0xff000000, qrBitmap);
                            iv2.setImageBitmap(bitmap);

                            //  保存图像及生成时间
                            myuser.coverImage = bitmap;
                            myuser.lastReadTime = System.currentTimeMillis();
                        }
                    }
                } else {
                    ToastUtil.showError("支付宝二维码生成异常！");
                }
            }
        }
    };

    /**
     * Receives the first code reply in the same four-entry layout as payHandler, and acts only on
     * message code 112.
     */
    public Handler payHandler2 = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 112) {
                    JSONArray jsonArray = (JSONArray)msg.obj;
                    if (jsonArray != null) {
                        int code = jsonArray.optInt(0, -1);
                        String status = jsonArray.optString(1, "");
                        // Stored before the success check, like authorName in payHandler; bt1
                        // later sends this value to queryWxTrade.
                        myuser.sourcePath = jsonArray.optString(2,"");
                        String iqcode = jsonArray.optString(3,"");
                        if (code == 0 && status.equalsIgnoreCase("success")) {
                            Bitmap qrBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.wx_icon);
                            Bitmap bitmap = QrCodeUtil.createQrCode(iqcode, 300, 0xff000000, qrBitmap);
                            iv.setImageBitmap(bitmap);

                            //  保存图像及生成时间
                            myuser.backgroundImage = bitmap;
                            myuser.lastReadTime = System.currentTimeMillis();
                        }
                    }

                    // The second code is requested for any 112 reply, even when the first one
                    // failed, so both codes are attempted on each request path.
                    ApiClient apiClient = ApiClient.getInstance(payHandler);
                    apiClient.requestAliPayCode(myuser.curBookIndex, m_saleprice);
                } else {
                    ToastUtil.showError("微信二维码生成异常！");
                }
            }
        }
    };

    /**
     * Handles the bt1 trade query reply [status, last-page flag, share message, share link]; only
     * the exact status "SUCCESS" activates the book.
     */
    public Handler activeHandler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 114) {
                    JSONArray jsonArray = (JSONArray)msg.obj;
                    if (jsonArray != null) {
                        String trade_sucess = jsonArray.optString(0, "");
                        int lastpage =  jsonArray.optInt(1, 0);
                        String share_msg = jsonArray.optString(2, "");
                        String share_link = jsonArray.optString(3, "");
                        if (trade_sucess.equals("SUCCESS")) {
                            // Book status "1" is saved before any navigation, so the activation
                            // holds whichever dialog path follows.
                            AppPrefs.setBookStatus(PayByQrcodeActivity.this, "1");
                            ToastUtil.showMessage( "已成功激活，感谢您的使用！");

                            // The review dialog appears only when the last-page flag is 1 and both
                            // share texts are non-empty; otherwise the app goes to login after two
                            // seconds.
                            if (lastpage == 1 && !TextUtils.isEmpty(share_msg) && !TextUtils.isEmpty(share_link)) {
                                String items[] = {"取消","去商店好评"};

                                DialogMaker.showCommonAlertDialog(PayByQrcodeActivity.this, share_msg, share_link, items, new DialogMaker.DialogCallBack() {
                                    @Override
                                    public void onButtonClicked(Dialog dialog, int which, Object data) {
                                        // Index 1 is the second item, the store review choice; it
                                        // sets the login flag instead of navigating, so onResume
                                        // handles login on return.
                                        if (which == 1) {
                                            AppPrefs.setShouldGoLogin(PayByQrcodeActivity.this, 1);

                                            AppUtils.openAppMarketComment(PayByQrcodeActivity.this);
                                        } else {
                                            gotoLoginActivity(1000);
                                        }
                                    }

                                    @Override
                                    public void onCancelDialog(Dialog dialog, Object data) {
                                        gotoLoginActivity(1000);
                                    }
                                }, false, true, null);
                            } else {
                                gotoLoginActivity(2000);
                            }
                            // Returning here skips the failure toast below.
                            return;
                        }
                    }
                    // Reached when the array is null or the status is not a success value.
                    ToastUtil.showMessage("支付未成功，请稍后再试。");
                } else {
                    ToastUtil.showMessage("未支付或系统延迟请稍后重试！");
                }
            }
        }
    };

    /**
     * Same flow as activeHandler for the bt2 query, with message code 115.
     */
    public Handler activeHandler3 = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 115) {
                    JSONArray jsonArray = (JSONArray)msg.obj;
                    if (jsonArray != null) {
                        String trade_sucess = jsonArray.optString(0, "");
                        int lastpage =  jsonArray.optInt(1, 0);
                        String share_msg = jsonArray.optString(2, "");
                        String share_link = jsonArray.optString(3, "");
                        // TRADE_SUCCESS, TRADE_FINISHED or SUCCESS all count as paid here, while
                        // activeHandler accepts SUCCESS only.
                        if (trade_sucess.equals("TRADE_SUCCESS") || trade_sucess.equals("TRADE_FINISHED")
                                || trade_sucess.equals("SUCCESS")) {
                            AppPrefs.setBookStatus(PayByQrcodeActivity.this, "1");
                            ToastUtil.showMessage( "已成功激活，感谢您的使用！");

                            if (lastpage == 1 && !TextUtils.isEmpty(share_msg) && !TextUtils.isEmpty(share_link)) {
                                String items[] = {"取消","去商店好评"};

                                DialogMaker.showCommonAlertDialog(PayByQrcodeActivity.this, share_msg, share_link, items, new DialogMaker.DialogCallBack() {
                                    @Override
                                    public void onButtonClicked(Dialog dialog, int which, Object data) {
                                        if (which == 1) {
                                            AppPrefs.setShouldGoLogin(PayByQrcodeActivity.this, 1);

                                            AppUtils.openAppMarketComment(PayByQrcodeActivity.this);
                                        } else {
                                            gotoLoginActivity(1000);
                                        }
                                    }

                                    @Override
                                    public void onCancelDialog(Dialog dialog, Object data) {
                                        gotoLoginActivity(1000);
                                    }
                                }, false, true, null);
                            } else {
                                gotoLoginActivity(2000);
                            }
                            return;
                        }
                    }
                    ToastUtil.showMessage("支付未成功，请稍后再试。");
                } else {
                    ToastUtil.showMessage("未支付或系统延迟请稍后重试！");
                }
            }
        }
    };

    /**
     * Delays by mseconds, then clears the stored ads value, clears the login data and starts
     * LoginActivity; this activity is not finished here.
     */
    private void gotoLoginActivity(int mseconds) {
        // new Handler() binds to the calling thread's looper, which is the main thread for every
        // caller in this class.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                AppPrefs.setAppAds(PayByQrcodeActivity.this, "");
                BaseMyApplication.getInstance().clearLoginData();

                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            }
        }, mseconds);
    }

}
