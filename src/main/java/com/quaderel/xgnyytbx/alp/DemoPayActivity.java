/*
 * Shows a book's price and purchase state, and takes payment for it through the Alipay PayTask and
 * the WeChat open SDK. onCreate starts one of two loading paths, chosen by myuser.nightMode:
 * either qdpriceHandler, then bookHandler code 1, then init, then bookStatusHander; or
 * loadBookDetail, then bookHandler code 106, which fills the page and wires the buttons. Button
 * clicks ask ApiClient for an order, and payHandler or payHandler2 hand it to a payment SDK;
 * Alipay results come back to mHandler, which asks the server for the order state. The handlers
 * share bookClass, thisBook, paymian and qdprice, plus the AppPrefs book status ("1" or "0") and
 * the stored out trade number, which onResume reads to re-check a pending order. A confirmed
 * payment sets the status to "1" and then opens ActivityMain or restarts at LoginActivity.
 */
package com.quaderel.xgnyytbx.alp;

import app.data.common.AppData;
import base.app.core.WordGroupItem.ApiClient;
import app.data.content.model.ContentTag;
import lib.app.common.pay.AuthResult;
import lib.app.common.pay.PayOrder;
import lib.app.common.pay.PayResult;
import lib.app.common.purchase.Settings2;
import app.base.common.util.AppPrefs;
import app.base.common.util.AppUtils;
import com.quaderel.xgnyytbx.vw.DialogMaker;
import common.app.core.util.ToastUtil;
import app.core.main.model.WordDetails;
import common.data.json.JsonUtil;
import com.gyf.immersionbar.ImmersionBar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quaderel.xgnyytbx.ActivityMain;
import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.LoginActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.bk.Book;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.pay_main_activity)
public class DemoPayActivity extends BaseActivity {

    /**
     * Message codes that mHandler switches on; SDK_PAY_FLAG carries the Map<String, String>
     * returned by PayTask.payV2.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * WeChat request built by genPayReq and sent by sendPayReq on the payHandler2 path; payHandler
     * case 109 builds its own local PayReq instead of using this field.
     */
    public PayReq req;
    /**
     * Created with the application context and a null app id; onCreate and sendPayReq call
     * registerApp with AppData.lastKeyword before requests go out.
     */
    public final IWXAPI msgApi = WXAPIFactory.createWXAPI(BaseMyApplication.getInstance(), null);
    private static final String TAG = "PayDemoActivity";
    /**
     * Wait dialog shown while an Alipay success is confirmed; the delayed runnable in mHandler
     * dismisses it before querying. It is separate from the inherited dialog used for loading.
     */
    private Dialog dialog2;
    /**
     * Set by qdpriceHandler case 62; init shows the larger of its tag id and the book's sale
     * price, both in cents.
     */
    private ContentTag qdprice;
    /**
     * Built in bookHandler case 106 from the stored book JSON plus the server array; the click
     * listeners wired there read it when clicked.
     */
    private Book thisBook;
    /**
     * Set only by bookHandler case 1, so it stays null on the loadBookDetail path; init, onResume,
     * bookStatusHander and payHandler2 all check or use it.
     */
    private Book bookClass;
    /**
     * Order returned by payHandler case 9; in the nightMode branch, mHandler reads its out trade
     * number to query the order after an Alipay success.
     */
    private PayOrder paymian;

    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.sale_des_tv)
    private TextView sale_des_tv;
    @ViewInject(R.id.bt1)
    private Button bt1;
    @ViewInject(R.id.bt4)
    private Button bt4;
    @ViewInject(R.id.bt6)
    private Button bt6;
    @ViewInject(R.id.tv1)
    private TextView tv1;
    @ViewInject(R.id.tv2)
    private TextView tv2;
    @ViewInject(R.id.tv3)
    private TextView tv3;
    @ViewInject(R.id.tv4)
    private TextView tv4;
    @ViewInject(R.id.tv5)
    private TextView tv5;
    @ViewInject(R.id.tvfeaturetitle)
    private TextView tvfeaturetitle;
    @ViewInject(R.id.tvfeature1)
    private TextView tvfeature1;
    @ViewInject(R.id.tvfeature2)
    private TextView tvfeature2;
    @ViewInject(R.id.tvfeature3)
    private TextView tvfeature3;
    @ViewInject(R.id.tvfeature4)
    private TextView tvfeature4;
    @ViewInject(R.id.tvfeature5)
    private TextView tvfeature5;
    /**
     * The five feature rows are filled from up to five \r\n-separated lines of the book's ad info
     * and hidden when there is no line for them.
     */
    @ViewInject(R.id.llfeature1)
    private LinearLayout llfeature1;
    @ViewInject(R.id.llfeature2)
    private LinearLayout llfeature2;
    @ViewInject(R.id.llfeature3)
    private LinearLayout llfeature3;
    @ViewInject(R.id.llfeature4)
    private LinearLayout llfeature4;
    @ViewInject(R.id.llfeature5)
    private LinearLayout llfeature5;
    @ViewInject(R.id.buy_tv)
    private TextView buy_tv;
    @ViewInject(R.id.price_ll)
    private LinearLayout price_ll;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * payment worker threads can post PayTask results back here for UI work.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The wait dialog is shown as not cancelable (false) until the delayed
                        // runnable closes it.
                        dialog2 = showWaitDialog("支付结果确认中...", false, null);
                        // The order query runs 3000 ms after the success status arrives, not at
                        // once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog2 != null && dialog2.isShowing()) {
                                    dialog2.dismiss();
                                }
                                // With nightMode, queryOrderV3 gets the user id, stored book id,
                                // "127" and paymian's out trade number; otherwise queryAliOrder
                                // gets only curBookIndex. activeHandler3 handles the reply in both
                                // cases.
                                if (myuser.nightMode) {
                                    ApiClient.getInstance(activeHandler3).queryOrderV3(AppPrefs.getUserId(DemoPayActivity.this), AppPrefs.getBookId(DemoPayActivity.this), "127", paymian.getOutTradeNo());
                                } else {
                                    ApiClient.getInstance(activeHandler3).queryAliOrder(myuser.curBookIndex);
                                }
                            }
                        }, 3000);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        ToastUtil.showShort("您取消了支付");
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    if (TextUtils.equals(authResult.getResultStatus(), "9000")
                            && TextUtils.equals(authResult.getResultCode(), "200")) {
                        showAlert(DemoPayActivity.this, getString(R.string.auth_success) + authResult);
                    } else {
                        showAlert(DemoPayActivity.this, getString(R.string.auth_failed) + authResult);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Reply to loadQdsPrice. It dismisses the loading dialog from onCreate, then always goes on to
     * load the book list.
     */
    public Handler qdpriceHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if ((dialog != null) && dialog.isShowing()) {
                    dialog.dismiss();
                }
                switch (msg.what) {
                    // Case 62 stores the price and falls through into -62, so both outcomes call
                    // loadBooks; after -62, qdprice stays null and init leaves tv4 unset.
                    case 62:
                        qdprice = (ContentTag) msg.obj;
                    case -62:
                        // Two empty strings plus the stored book id; the reply goes to
                        // bookHandler.
                        ApiClient.getInstance(bookHandler).loadBooks(AppPrefs.getUserId(DemoPayActivity.this), "", "", AppPrefs.getBookId(DemoPayActivity.this));
                    default:
                }
            }
        }
    };
    /**
     * Receives both book loads. Code 1 is the loadBooks reply on the nightMode path, and 106 is
     * the loadBookDetail reply on the other path; it dismisses the loading dialog first.
     */
    public Handler bookHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if ((dialog != null) && dialog.isShowing()) {
                    dialog.dismiss();
                }
                switch (msg.what) {
                    // Only a list of exactly one book is accepted. With zero or several books,
                    // nothing is set and init never runs.
                    case 1:
                        List<Book> books = (List<Book>) msg.obj;
                        if (books.size() == 1) {
                            bookClass = books.get(0);
                            // The book is saved as JSON and its id stored before init, so later
                            // prefs reads and onResume see it.
                            AppPrefs.setBook(DemoPayActivity.this, JsonUtil.toJson(bookClass));
                            AppPrefs.setBookId(getBaseContext(), bookClass.getId());
                            init();
                        }
                        break;
                    // Positional array: 0 id, 1 price, 2 sale price, 3 detail, 4 ad info, 5 paid
                    // money, 6 pay time, 7 expire date. Prices are in cents.
                    case 106:
                        JSONArray result = (JSONArray) msg.obj;
                        if (result != null) {
                            // A missing or zero id counts as failure. A null array skips the whole
                            // block and returns silently at the return below.
                            if (result.optInt(0, 0) == 0) {
                                ToastUtil.showShort("获取书本信息失败！");
                                return;
                            }
                            // The feature texts were made INVISIBLE in onCreate and only become
                            // visible once data arrives.
                            tvfeature1.setVisibility(View.VISIBLE);
                            tvfeature2.setVisibility(View.VISIBLE);
                            tvfeature3.setVisibility(View.VISIBLE);
                            tvfeature4.setVisibility(View.VISIBLE);
                            tvfeature5.setVisibility(View.VISIBLE);

                            // Starts from the stored book so fields the array lacks, such as name,
                            // grade and semester, are kept. A fresh Book is used when nothing
                            // parses.
                            thisBook = JsonUtil.fromJson(AppPrefs.getBook(DemoPayActivity.this),Book.class);
                            if (thisBook == null) {thisBook = new Book();}
                            int id = result.optInt(0, 0);
                            // Missing prices default to 9999 cents. A missing paid money defaults
                            // to -1, which the check below reads as not bought.
                            int price = result.optInt(1, 9999);
                            int sale_price = result.optInt(2, 9999);
                            String detail = result.optString(3, "");
                            String ad_info = result.optString(4, "");
                            int pay_money = result.optInt(5, -1);
                            String pay_time = result.optString(6, "");
                            String expire_date = result.optString(7, "");
                            thisBook.setId(String.valueOf(id));
                            thisBook.setPrice(String.valueOf(price));
                            thisBook.setSale_price(String.valueOf(sale_price));
                            thisBook.setDetail(detail);
                            thisBook.setAd_info(ad_info);
                            // A paid money of zero or more marks the book bought. The ad info
                            // becomes three \r\n-joined lines so each fills a feature row; 1990 is
                            // shown as ￥19.90.
                            if (pay_money >= 0) {
                                thisBook.setAd_info(String.format(Locale.getDefault(), "本书您已购买。\r\n支付金额：￥%.2f\r\n支付时间：%s\r\n有效日期：%s", pay_money / 100.0, pay_time, expire_date));
                                thisBook.setActive(true);
                            }
                            // Overwrites the stored status from this response, and saves the
                            // updated book and id.
                            AppPrefs.setBookStatus(DemoPayActivity.this, thisBook.isActive() ? "1" : "0");
                            AppPrefs.setBook(DemoPayActivity.this, JsonUtil.toJson(thisBook));
                            AppPrefs.setBookId(DemoPayActivity.this, thisBook.getId());

                            buy_tv.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                            buy_tv.setBackgroundColor(getResources().getColor(R.color.darker_gray));
                            String s = thisBook.getName() + " " + thisBook.getGrade() + " " + thisBook.getSemester();
                            tvfeaturetitle.setText(s);
                            tv1.setVisibility(View.GONE);
                            tv2.setVisibility(View.GONE);
                            // The struck-through list price shows only when it is more than 49
                            // cents above the sale price. Price 2990 and sale 1990 give 2990 >
                            // 2039, so it shows; price 2000 gives 2000 > 2039, so it hides. Both
                            // strings were just set from ints, so parseInt succeeds.
                            if (Integer.parseInt(thisBook.getPrice()) > (Integer.parseInt(thisBook.getSale_price()) + 49)) {
                                tv3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);///中划线（删除线）
                                tv3.setText(String.format(Locale.getDefault(), "定价：￥%.2f", Float.parseFloat(thisBook.getPrice()) / 100.0));
                                tv3.setVisibility(View.VISIBLE);
                            } else {
                                tv3.setVisibility(View.GONE);
                            }
                            // The sale price in cents is divided by 100.0 and printed with two
                            // decimals.
                            tv4.setText(String.format(Locale.getDefault(), "￥%.2f", Float.parseFloat(thisBook.getSale_price()) / 100.0));
                            if (thisBook.getDetail() != null) {
                                tv5.setText(Html.fromHtml(thisBook.getDetail()));
                            }
                            // Splitting "" still yields one empty element, so the first row is
                            // shown blank. Lines past the fifth are ignored.
                            String[] strings = thisBook.getAd_info().split("\r\n");
                            if (strings.length > 0) {
                                llfeature1.setVisibility(View.VISIBLE);
                                tvfeature1.setText(strings[0]);
                            } else {
                                llfeature1.setVisibility(View.GONE);
                            }
                            if (strings.length > 1) {
                                llfeature2.setVisibility(View.VISIBLE);
                                tvfeature2.setText(strings[1]);
                            } else {
                                llfeature2.setVisibility(View.GONE);
                            }
                            if (strings.length > 2) {
                                llfeature3.setVisibility(View.VISIBLE);
                                tvfeature3.setText(strings[2]);
                            } else {
                                llfeature3.setVisibility(View.GONE);
                            }
                            if (strings.length > 3) {
                                llfeature4.setVisibility(View.VISIBLE);
                                tvfeature4.setText(strings[3]);
                            } else {
                                llfeature4.setVisibility(View.GONE);
                            }
                            if (strings.length > 4) {
                                llfeature5.setVisibility(View.VISIBLE);
                                tvfeature5.setText(strings[4]);
                            } else {
                                llfeature5.setVisibility(View.GONE);
                            }
                            // A bought book greys bt1, hides bt4 and the price block, and relabels
                            // bt6. The bt6 label chosen here decides what its click does.
                            if (AppPrefs.getBookStatus(DemoPayActivity.this).equals("1") || thisBook.isActive()) {
                                bt1.setBackgroundColor(getResources().getColor(R.color.light_gray));
                                bt1.setText("已激活");
                                bt4.setVisibility(View.GONE);
                                bt6.setText("打分支持");
                                price_ll.setVisibility(View.GONE);
                            } else {
                                bt6.setText("扫码支付");
                                price_ll.setVisibility(View.VISIBLE);
                            }
                            // bt1 and bt4 request payment types 1 and 0 with the book id and sale
                            // price; payHandler handles the reply by its message code.
                            bt1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The status is re-read at click time, so a purchase confirmed
                                    // after the listener was set still blocks a second order.
                                    if (AppPrefs.getBookStatus(DemoPayActivity.this).equals("1") || thisBook.isActive()) {
                                        ToastUtil.showShort("本用户已经购买此书，请勿重复购买。");
                                    } else {
                                        ApiClient.getInstance(payHandler).requestPayment(1, thisBook.getId(), thisBook.getSale_price());
                                    }
                                }
                            });

                            bt4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppPrefs.getBookStatus(DemoPayActivity.this).equals("1") || thisBook.isActive()) {
                                        ToastUtil.showShort("本用户已经购买此书，请勿重复购买。");
                                    } else {
                                        ApiClient.getInstance(payHandler).requestPayment(0, thisBook.getId(), thisBook.getSale_price());
                                    }
                                }
                            });

                            bt6.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The branch follows bt6's current label, not a stored flag.
                                    if ("扫码支付".equals(bt6.getText().toString())) {
                                        if (AppPrefs.getBookStatus(DemoPayActivity.this).equals("1") || thisBook.isActive()) {
                                            ToastUtil.showShort("本用户已经购买此书，请勿重复购买。");
                                        } else {
                                            startActivity(new Intent(DemoPayActivity.this, PayByQrcodeActivity.class));
                                        }
                                    } else {
                                        try {
                                            // Opens this app's page in a store; startActivity
                                            // throws when no activity handles market URIs, and
                                            // that becomes the toast below.
                                            Uri uri = Uri.parse(("market://details?id=com.quaderel.xgnyytbx"));
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            ToastUtil.showShort("您的手机没有安装Android应用市场");
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                        // Return skips the default toast for case 106, whether or not the array
                        // was usable.
                        return;
                    default:
                        // Any other reply code means the book could not be loaded.
                        ToastUtil.showShort("获取课本失败！");
                }
            }
        }
    };


    /**
     * Reply to loadBookStatus from init. It only changes anything for codes 14 and -14.
     */
    public Handler bookStatusHander = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    // An active Settings2 stores status "1" and switches the UI to the bought
                    // look; an inactive or null one changes nothing.
                    case 14:
                        Settings2 data = (Settings2) msg.obj;
                        if (data != null) {
                            if (data.isActive()) {
                                AppPrefs.setBookStatus(DemoPayActivity.this, "1");
                                bt1.setBackgroundColor(getResources().getColor(R.color.light_gray));
                                bt1.setText("已激活");
                                bt4.setVisibility(View.GONE);
                                price_ll.setVisibility(View.GONE);
                            }
                        }
                        break;
                    // When not active, the status is reset to "0" and any stored out trade number
                    // is re-queried: numbers containing "ali" go to queryOrderV3 (activeHandler3),
                    // and others go to queryOrder (activeHandler).
                    case -14:
                        AppPrefs.setBookStatus(DemoPayActivity.this, "0");
                        if (AppPrefs.getOutTradeNo(DemoPayActivity.this).length() > 0) {
                            if (AppPrefs.getOutTradeNo(DemoPayActivity.this).contains("ali")) {
                                ApiClient.getInstance(activeHandler3).queryOrderV3(AppPrefs.getUserId(DemoPayActivity.this), bookClass.getId(), "127", AppPrefs.getOutTradeNo(DemoPayActivity.this));
                            } else {
                                ApiClient.getInstance(activeHandler).queryOrder(AppPrefs.getUserId(DemoPayActivity.this), bookClass.getId(), "127", AppPrefs.getOutTradeNo(DemoPayActivity.this));
                            }
                        }
                        // These listeners replace any earlier ones on bt1 and bt4. bt1 creates an
                        // order answered by payHandler case 9, which launches Alipay.
                        bt1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ApiClient.getInstance(payHandler).createOrderV3(AppPrefs.getUserId(DemoPayActivity.this), bookClass.getId(), "127");
                            }
                        });

                        // bt4 creates an order answered by payHandler2 case 24, which builds the
                        // WeChat request, and stores WxPType 1. The case then falls into the empty
                        // default.
                        bt4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ApiClient.getInstance(payHandler2).createOrder(AppPrefs.getUserId(DemoPayActivity.this), bookClass.getId(), "127");
                                AppPrefs.setWxPType(DemoPayActivity.this, 1);
                            }
                        });
                    default:
                }
            }
        }
    };


    /**
     * Turns an order reply into an SDK launch: case 9 and case 110 start Alipay on a worker
     * thread, and case 109 sends a WeChat request.
     */
    public Handler payHandler = new Handler(Looper.getMainLooper()) {//购买的时候产生订单
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 9:
                        // The out trade number is saved before paying, so onResume and
                        // bookStatusHander can query the order later; an empty order info does
                        // nothing.
                        paymian = (PayOrder) msg.obj;
                        if (paymian.getOrderInfo() != null && !paymian.getOrderInfo().equals("")) {
                            AppPrefs.setOutTradeNo(DemoPayActivity.this, paymian.getOutTradeNo());
                            payV2(paymian.getOrderInfo());
                        }
                        break;
                    case 109:
                        // Array layout: 0 result code, 1 ref code, 2 tip text, 3 an object of
                        // WeChat pay parameters. Anything but code 0 with "success" falls to break
                        // without a message.
                        JSONArray result = (JSONArray) msg.obj;
                        int result_code = result.optInt(0, -1);
                        String ref_code = result.optString(1, "");
                        if (result_code == 0 && ref_code.equals("success")) {
                            myuser.tipText = result.optString(2, "");
                            JSONObject jsonObj = result.optJSONObject(3);
                            if (jsonObj != null) {
                                // Missing return_code or result_code keys default to "SUCCESS" and
                                // pass. Only an explicit other value shows the err_code_des or
                                // return_msg text.
                                if (jsonObj.optString("return_code", "SUCCESS").equals("SUCCESS")) {
                                    if (jsonObj.optString("result_code", "SUCCESS").equals("SUCCESS")) {
                                        if (msgApi.isWXAppInstalled() == false) {
                                            ToastUtil.showShort("您尚未安装微信，请安装微信后再试。");
                                            return;
                                        }
                                        // This local request shadows the req field; msgApi was
                                        // registered in onCreate, so it is sent without
                                        // registering again.
                                        PayReq req = new PayReq();
                                        req.appId = jsonObj.optString("appid");
                                        req.nonceStr = jsonObj.optString("noncestr");
                                        req.packageValue = jsonObj.optString("package");
                                        req.partnerId = jsonObj.optString("partnerid");
                                        req.prepayId = jsonObj.optString("prepayid");
                                        req.timeStamp = jsonObj.optString("timestamp");
                                        req.sign = jsonObj.optString("sign");
                                        msgApi.sendReq(req);
                                        return;
                                    } else {
                                        ToastUtil.showShort(jsonObj.optString("err_code_des", "微信支付失败。"));
                                    }
                                } else {
                                    ToastUtil.showShort(jsonObj.optString("return_msg", "微信支付调用返回错误。"));
                                }
                            }
                        }
                        break;
                    case 110:
                        JSONArray aliresult = (JSONArray) msg.obj;
                        // Array layout: 0 tip text, 1 order info. A missing order info defaults to
                        // "FAIL", and both abort silently.
                        String tipText = aliresult.optString(0, "");
                        final String orderInfo = aliresult.optString(1, "FAIL");
                        if (orderInfo.equals("FAIL")) {
                            return;
                        } else {
                            myuser.tipText = tipText;
                        }
                        // PayTask.payV2 blocks until the user finishes, so it runs on a new thread
                        // and posts the Map to mHandler. This path stores no out trade number.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(DemoPayActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);

                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                        return;
                    default:
                        // Any unknown reply code is shown as an order error.
                        ToastUtil.showShort("订单异常！");
                }
            }
        }
    };
    /**
     * Only code 24 leads to payment, and only when bookClass is set, so the loadBookDetail path,
     * where bookClass stays null, never reaches genPayReq.
     */
    public Handler payHandler2 = new Handler(Looper.getMainLooper()) {//点击支付时候调用
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 24:
                        WordDetails wd = (WordDetails) msg.obj;
                        if (bookClass != null && wd != null) {
                            // The meaning text is stored as the out trade number for later order
                            // queries, then the request is built and sent. Case -24 toasts and
                            // falls into the empty default.
                            AppPrefs.setOutTradeNo(DemoPayActivity.this, wd.getMeaningText());
                            genPayReq(wd);
                        }
                        return;
                    case -24:
                        ToastUtil.showShort("订单异常！");

                    default:
                }
            }
        }
    };
    /**
     * Reply to queryOrder. Code 37 sets status "1" and opens ActivityMain, finishing this screen,
     * only when a book JSON is stored; every other code shows the error toast.
     */
    public Handler activeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 37) {
                    AppPrefs.setBookStatus(DemoPayActivity.this, "1");
                    ToastUtil.showLong("已成功激活，感谢您的使用！");
                    if (AppPrefs.getBook(DemoPayActivity.this).length() > 0) {
                        Intent i = new Intent(DemoPayActivity.this, ActivityMain.class);
                        startActivity(i);//跳转
                        finish();
                    }
                } else {
                    ToastUtil.showLong("支付返回数据出错，请稍后再试。");
                }
            }
        }
    };
    /**
     * Reply to queryOrderV3 and queryAliOrder. Code 10 always activates and opens ActivityMain;
     * code 108 decides from the trade status and then restarts at LoginActivity.
     */
    public Handler activeHandler3 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 10:
                        AppPrefs.setBookStatus(DemoPayActivity.this, "1");
                        ToastUtil.showLong("已成功激活，感谢您的使用！");
                        Intent i = new Intent(DemoPayActivity.this, ActivityMain.class);
                        startActivity(i);//跳转
                        finish();
                        break;
                    case 108:
                        // Array layout: 0 trade status, 1 a switch int, 2 contact number, 3 detail
                        // text. A null array keeps switchOn at 0.
                        JSONArray result = (JSONArray) msg.obj;
                        String tradeStatus;
                        String contactNumber;
                        String detailText;
                        int levelSwitch;
                        int switchOn = 0;;
                        if (result != null) {
                            tradeStatus=result.optString(0, "");
                            levelSwitch = result.optInt(1,0);
                            contactNumber = result.optString(2, "");
                            detailText = result.optString(3, "");
                            // Any of the three status strings counts as paid; every other value,
                            // "" included, goes to the failure branch.
                            if (tradeStatus.equals("TRADE_SUCCESS") || tradeStatus.equals("TRADE_FINISHED") || tradeStatus.equals("SUCCESS")) {
                                AppPrefs.setBookStatus(DemoPayActivity.this, "1");
                                ToastUtil.showLong("已成功激活，感谢您的使用！");
                                switchOn = 1;
                            }
                        } else {
                            tradeStatus = "";
                            contactNumber = "";
                            detailText = "";
                            levelSwitch = 0;
                        }
                        // On failure a toast shows and login restarts after 2500 ms. On success
                        // the dialog appears only when the switch is 1 and both strings are
                        // non-empty, otherwise login follows after 2000 ms.
                        if(switchOn==0){
                            ToastUtil.showLong("支付出现问题，请稍后再试。");
                            gotoLoginActivity(2500);
                        }else {
                            if(levelSwitch==1 && !TextUtils.isEmpty(contactNumber) && !TextUtils.isEmpty(detailText)){
                                String[] buttonsText = new String[2];
                                buttonsText[0] = "取消";
                                buttonsText[1] = "去商店好评";
                                DialogMaker.showCommonAlertDialog(DemoPayActivity.this, contactNumber, detailText, buttonsText, new DialogMaker.DialogCallBack() {
                                    @Override
                                    public void onButtonClicked(Dialog dialog, int buttonIndex, Object extraData) {
                                        // Button 1 sets the shouldGoLogin flag before opening the
                                        // store comment page, so onResume sends the user to login
                                        // on return. Button 0 and cancel go to login after 1000
                                        // ms.
                                        if (buttonIndex == 1) {
                                            AppPrefs.setShouldGoLogin(DemoPayActivity.this, 1);
                                            AppUtils.openAppMarketComment(DemoPayActivity.this);
                                        } else {
                                            gotoLoginActivity(1000);
                                        }
                                    }
                                    @Override
                                    public void onCancelDialog(Dialog dialog, Object extraData) {
                                        gotoLoginActivity(1000);
                                    }
                                },false,true,null);
                            }else{
                                gotoLoginActivity(2000);
                            }
                        }
                        break;
                    default:
                        ToastUtil.showLong("支付返回数据出错，请稍后再试。");
                }
            }
        }
    };

    /**
     * req must already be filled, as genPayReq does just before calling this; registerApp runs
     * again with the same id as onCreate.
     */
    private void sendPayReq() {
        msgApi.registerApp(AppData.lastKeyword);
        msgApi.sendReq(req);
    }

    /**
     * Copies WordDetails getters into the PayReq fields as written, with a fixed "Sign=WXPay"
     * package value and the example count turned into the timestamp string.
     */
    private void genPayReq(WordDetails wd) {
        req = new PayReq();
        req.appId = wd.getPronunciation();
        req.partnerId = wd.getImageUrl();
        req.prepayId = wd.getTranslation();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = wd.getAudioUrl();
        req.timeStamp = wd.getExampleCount() + "";
        req.sign = wd.getExample();
        sendPayReq();
    }

    /**
     * Same alert with no dismiss listener.
     */
    private static void showAlert(Context ctx, String msg) {
        showAlert(ctx, msg, null);
    }

    private static void showAlert(Context ctx, String msg, DialogInterface.OnDismissListener onDismiss) {
        // A single confirm button with a null listener; AlertDialog buttons dismiss the dialog on
        // their own.
        new AlertDialog.Builder(ctx)
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, null)
                .setOnDismissListener(onDismiss)
                .show();
    }

    /**
     * 原生的app的支付宝渠道接入
     */
    public void payV2(final String orderInfo) {
        // Same worker-thread launch as payHandler case 110, except the raw result Map is logged
        // before being posted to mHandler as SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(DemoPayActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * After the delay it clears the app ads pref, finishes every activity through the application,
     * and starts LoginActivity. The Handler binds to the calling thread's looper, which here is
     * the main thread.
     */
    private void gotoLoginActivity(int delay) {
        new Handler().postDelayed(new Runnable(){
            public void run() {

                AppPrefs.setAppAds(DemoPayActivity.this, "");
                BaseMyApplication.getInstance().finishAllActivities();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            }}, delay);
    }
    /**
     * The back row finishes the screen. With nightMode, bt1 and bt4 are wired to order creation
     * using the stored book id, or greyed when the status is already "1"; without nightMode they
     * are wired later by bookHandler case 106.
     */
    @Override
    public void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (myuser.nightMode) {
            if (AppPrefs.getBookStatus(DemoPayActivity.this).equals("1")) {
                bt1.setBackgroundColor(getResources().getColor(R.color.light_gray));
                bt1.setText("已激活");
                bt4.setVisibility(View.GONE);
            } else {
                bt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApiClient.getInstance(payHandler).createOrderV3(AppPrefs.getUserId(DemoPayActivity.this), AppPrefs.getBookId(DemoPayActivity.this), "127");
                    }
                });

                bt4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApiClient.getInstance(payHandler2).createOrder(AppPrefs.getUserId(DemoPayActivity.this), AppPrefs.getBookId(DemoPayActivity.this), "127");
                    }
                });
            }
        }
    }
    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
    }

    /**
     * Re-checks a pending order each time the screen returns, for example from a payment app, but
     * only once bookClass is set. An active book just stores "1"; otherwise a stored out trade
     * number is queried and routed by the "ali" substring, like bookStatusHander case -14.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (bookClass != null) {
            if(bookClass.isActive()){
                AppPrefs.setBookStatus(DemoPayActivity.this, "1");
            } else if (!AppPrefs.getBookStatus(DemoPayActivity.this).equals("1")) {
                if (AppPrefs.getOutTradeNo(DemoPayActivity.this).length() > 0) {
                    if (AppPrefs.getOutTradeNo(DemoPayActivity.this).contains("ali")) {
                        ApiClient.getInstance(activeHandler3).queryOrderV3(AppPrefs.getUserId(DemoPayActivity.this), bookClass.getId(), "127", AppPrefs.getOutTradeNo(DemoPayActivity.this));
                    } else {
                        ApiClient.getInstance(activeHandler).queryOrder(AppPrefs.getUserId(DemoPayActivity.this), bookClass.getId(), "127", AppPrefs.getOutTradeNo(DemoPayActivity.this));
                    }
                }
            }
        }
        // The flag set by the store comment button in activeHandler3 sends the user to login 1000
        // ms after coming back.
        if(AppPrefs.getShouldGoLogin(this)==1){
            gotoLoginActivity(1000);
        }
    }
    /**
     * Marks the toolbar as the title bar and uses dark status bar text.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar iBar = ImmersionBar.with(this);
        iBar.titleBar(R.id.toolbar);
        iBar.statusBarDarkFont(true);
        iBar.init();
    }
    /**
     * Fills the page on the nightMode path after bookHandler case 1, then asks for the book
     * status, answered by bookStatusHander.
     */
    private void init() {
        buy_tv.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        buy_tv.setBackgroundColor(getResources().getColor(R.color.darker_gray));
        if (bookClass != null) {
            // Null fields become "" or "0" so the parseInt calls and string joins below get
            // values.
            if(bookClass.getGrade()==null){bookClass.setGrade("");}
            if(bookClass.getSemester()==null){bookClass.setSemester("");}
            if(bookClass.getPublisher()==null){bookClass.setPublisher("");}
            if(bookClass.getAd_info()==null){bookClass.setAd_info("");}
            if(bookClass.getDetail()==null){bookClass.setDetail("");}
            if(bookClass.getPrice()==null){bookClass.setPrice("0");}
            if(bookClass.getSale_price()==null){bookClass.setSale_price("0");}
            if(bookClass.getSale_des()!=null){
                sale_des_tv.setText(bookClass.getSale_des()+":");
            }
            tv1.setText(bookClass.getName()+""+"课程");
            tv3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);///中划线（删除线）
            // Cents are split by integer division and a %02d remainder: 2990 gives "29" + "." +
            // "90", and 5 gives "0.05".
            tv3.setText("定价:" + Integer.parseInt(bookClass.getPrice()) / 100 + "." + String.format(Locale.getDefault(), "%02d", Integer.parseInt(bookClass.getPrice()) % 100));
            // indexOf > 0 needs the text after the first character; a match at position 0 takes
            // the else branch.
            if (bookClass.getPublisher() != null && bookClass.getPublisher().indexOf("青少版") > 0) {
                tvfeature3.setText("一年超长使用期，当下购买即刻生效。");
            } else{
                tvfeature3.setText("三年超长使用期，当下购买即刻生效。");
            }
            if (qdprice != null && qdprice.getTagId() != null) {
                // Shows the larger amount: sale 1990 with tag 2990 prints 29.90, and sale 2990
                // with tag 1990 also prints 29.90.
                if (Integer.parseInt(bookClass.getSale_price()) > Integer.parseInt(qdprice.getTagId())) {
                    tv4.setText("" + Integer.parseInt(bookClass.getSale_price()) / 100 + "." + String.format(Locale.getDefault(), "%02d", Integer.parseInt(bookClass.getSale_price()) % 100));
                } else {
                    tv4.setText("" + Integer.parseInt(qdprice.getTagId()) / 100 + "." + String.format(Locale.getDefault(), "%02d", Integer.parseInt(qdprice.getTagId()) % 100));
                }
            }
            tv5.setText(AppData.toSpanned(bookClass.getDetail()));
            ApiClient.getInstance(bookStatusHander).loadBookStatus(AppPrefs.getUserId(DemoPayActivity.this), bookClass.getId());

        }
    }

    /**
     * Registers the WeChat app id, shows the loading dialog that the first reply handler
     * dismisses, and starts one of the two loading paths.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        msgApi.registerApp(AppData.lastKeyword);
        title_tv.setText("APP激活");
        dialog = showWaitDialog("数据加载中...", false, null);
        // INVISIBLE keeps the feature rows' space in the layout until bookHandler case 106 shows
        // them.
        tvfeature1.setVisibility(View.INVISIBLE);
        tvfeature2.setVisibility(View.INVISIBLE);
        tvfeature3.setVisibility(View.INVISIBLE);
        tvfeature4.setVisibility(View.INVISIBLE);
        tvfeature5.setVisibility(View.INVISIBLE);
        if (myuser.nightMode) {
            ApiClient.getInstance(qdpriceHandler).loadQdsPrice();
        } else {
            // Without nightMode, a positive curBookIndex is required; otherwise only a toast shows
            // and no load starts.
            if (myuser.curBookIndex > 0) {
                ApiClient.getInstance(bookHandler).loadBookDetail(String.valueOf(myuser.curBookIndex));
            } else {
                ToastUtil.showShort("书本信息无效，请退出App后重试。");
            }
        }
    }
}
