/*
 * Wraps the app's network calls and reports each outcome as an Android Message sent to one shared
 * Handler, so screens learn results from the message's what code rather than from return values.
 * There are two paths. Many methods fill a plain parameter map and pass it to postRequest, which
 * adds identity fields, a timestamp, a nonce and a signature, sends the map as a single JSON body
 * field, and accepts only replies that echo a matching nonce and a function id in range. The other
 * methods build xUtils RequestParams themselves and parse the raw reply text with JsonUtil in
 * their own callbacks, usually sending a positive code with a parsed model for success and the
 * negated code for an empty or rejected reply. The single instance holds the Handler and the
 * numeric user id, and init resets both on every getInstance call, so init must run before
 * postRequest and replies go to whichever Handler was set last.
 */
package base.app.core.WordGroupItem;

import app.base.common.util.AppUtils;
import app.base.common.util.TokenUtil;
import app.core.main.storybook.WordRecord;
import app.core.data.model.WordEntry.PageItem;
import app.core.main.storybook.WordDetail;
import app.data.content.model.ContentGroup;
import app.data.content.model.ContentStub;
import app.data.content.model.ContentTag;
import com.quaderel.xgnyytbx.ety.Word;
import app.main.core.paydetail.PayDetail;
import core.common.base.model.UnitItem;
import app.lib.common.catalog.TextEntry;
import lib.app.common.pay.PayOrder;
import lib.app.common.purchase.PayChannel;
import lib.app.common.purchase.PayItem;
import lib.app.common.purchase.PayQrInfo;
import lib.app.common.purchase.ProductInfo;
import lib.app.common.purchase.Settings2;
import app.core.main.model.WordDetails;
import app.core.main.dragfill.ExerciseBank;
import app.core.main.dragfill.ExerciseInfo;
import app.core.main.dragfill.DragFillItem;
import app.core.data.model.WordCount;
import app.ui.main.word.ExerciseRecord;
import app.core.data.model.WordEntry;
import app.ui.main.word.Score;
import app.ui.main.word.TextItem;
import app.main.core.UserHelper.AppSettings;
import app.main.core.paylist.PayList;
import common.app.core.util.ToastUtil;
import common.app.core.model.Unit;
import common.data.json.JsonUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.bk.Book;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Keeps no queue of its own: each method starts an independent asynchronous xUtils request and
 * returns at once. Several requests can therefore be in flight together, and their messages reach
 * the Handler in the order the replies finish, not in the order the methods were called. Callers
 * must match results by the message's what value, and on the postRequest path by the echoed
 * function id.
 */
public class ApiClient {
    /**
     * Shared instance, created lazily by getInstance and null before its first call. It is public
     * and static, so other code can reach it directly, but only getInstance also runs init on it.
     */
    public static ApiClient instance;
    /**
     * Target for every result message. The callbacks read it through getHandler when a reply
     * arrives, not when the request starts, so a reply is delivered to whatever Handler is stored
     * at that moment.
     */
    public Handler handler;
    /**
     * Package name sent as appid by postRequest, so it is part of the signed map. It is set once
     * in the constructor and never changed here.
     */
    public String appPackage;
    /**
     * Sent as appversion by postRequest. The constructor stores the number 102013 as decimal text,
     * which is separate from the innerversion string that userLogin and loadServiceCode send.
     */
    public String appVersion;
    /**
     * Numeric user id kept as decimal text. init copies it from AppSettings.pageIndex. postRequest
     * sends it as userid and refuses any function id above 100 while it parses to 0. It must hold
     * digits, because postRequest calls Integer.parseInt on it.
     */
    public String userId;

    /**
     * Creates the instance on first use and calls init on every call, not only the first. Passing
     * a different Handler therefore redirects all later result messages to it, including replies
     * to requests that were sent before the switch. It also reloads the user id each time if
     * pageIndex is not positive.
     */
    public static ApiClient getInstance(Handler handler0) {
        if (instance == null) {
            instance = new ApiClient();
        }
        instance.init(handler0);
        return instance;
    }

    /**
     * Sets only the two fixed identity values. handler and userId stay null until init runs, which
     * getInstance does right after construction. An instance built with new and never initialised
     * cannot use postRequest, because parsing a null userId throws.
     */
    public ApiClient() {
        RequestParams params;
        params = new RequestParams();
        appPackage = "com.quaderel.xgnyytbx";
        appVersion = String.valueOf(102013);
    }

    /**
     * Queries one ALIpay trade through postRequest with function id 115. The book id goes as
     * decimal text and s as the trade number. Because postRequest accepts replies whose echoed id
     * is between the request id and five above it, the handler may see any id from 115 to 120.
     */
    public void queryAliTrade(int i, String s) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("bookid", String.valueOf(i));
        // This is the same fixed market code that most book, payment and login calls in this class
        // send, so a change here would usually have to be repeated in those calls.
        params.put("marketid", "C");
        params.put("tradeno", s);
        postRequest("https://app.studyhub.example/v3/ALIpay/querypay", params, 115, null, "");
    }

    /**
     * Looks up ALIpay purchases by the ALIpay user id s and the auth code s1, sending the device
     * id along with them. It uses function id 125, so replies may arrive as 125 to 130.
     */
    public void queryAliPay(String s, String s1) {
        // This local shadows the userId field. The deviceid parameter gets the application's
        // device id, while postRequest still adds the numeric field value under userid, so both
        // identities go out in one request.
        String userId = BaseMyApplication.getInstance().deviceId;
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("aliuserid", s);
        params.put("authcode", s1);
        params.put("deviceid", userId);
        postRequest("https://app.studyhub.example/v3/ALIpay/findpay", params, 125, null, "");
    }

    /**
     * WXpay counterpart of queryAliTrade. It sends the same three fields to the WXpay querypay
     * endpoint under function id 114, one below the ALIpay query's 115, so the two echo windows
     * overlap on 115 to 119.
     */
    public void queryWxTrade(int i, String s) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("bookid", String.valueOf(i));
        params.put("marketid", "C");
        params.put("tradeno", s);
        postRequest("https://app.studyhub.example/v3/WXpay/querypay", params, 114, null, "");
    }

    /**
     * Sends a WXpay code s together with the device id to the WXpay findpay endpoint under
     * function id 122. It has a single argument, where the ALIpay lookup needs two.
     */
    public void queryWxPay(String s) {
        String userId = BaseMyApplication.getInstance().deviceId;
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("code", s);
        params.put("deviceid", userId);
        postRequest("https://app.studyhub.example/v3/WXpay/findpay", params, 122, null, "");
    }

    /**
     * Uses the same ALIpay querypay endpoint as queryAliTrade but sends only bookid, without
     * marketid or tradeno, and uses function id 108 instead of 115. The handler tells the two
     * replies apart by these ids.
     */
    public void queryAliOrder(int i) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("bookid", String.valueOf(i));
        postRequest("https://app.studyhub.example/v3/ALIpay/querypay", params, 108, null, "");
    }

    /**
     * WXpay form of queryAliOrder. It sends only bookid under function id 107 to the endpoint that
     * queryWxTrade calls with id 114.
     */
    public void queryWxOrder(int i) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("bookid", String.valueOf(i));
        postRequest("https://app.studyhub.example/v3/WXpay/querypay", params, 107, null, "");
    }

    /**
     * Starts a purchase for book s at price s1, sending the device id and system info with it. The
     * integer i chooses the provider. Here the book id arrives already as text, while the pay-code
     * methods take it as an int.
     */
    public void requestPayment(int i, String s, String s1) {
        String userId = BaseMyApplication.getInstance().deviceId;
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("bookid", s);
        params.put("marketid", "C");
        params.put("deviceid", userId);
        params.put("mobileinfo", AppUtils.getSystemInfo());
        // s1 is already a String, so String.valueOf resolves to valueOf(Object). A null price is
        // therefore sent as the four letters null instead of raising an error.
        params.put("saleprice", String.valueOf(s1));
        String uri;
        int funcId;
        // Only the exact value 0 selects WXpay with function id 109. Values such as 1, 2 or -1 all
        // fall through to ALIpay with id 110. Replies may echo up to five ids higher, for example
        // 109 to 114 for WXpay.
        if (i == 0) {
            uri = "https://app.studyhub.example/v3/WXpay/wxreqpay";
            funcId = 109;
        } else {
            uri = "https://app.studyhub.example/v3/ALIpay/alireqpay";
            funcId = 110;
        }
        postRequest(uri, params, funcId, null, "");
    }

    /**
     * Requests a WXpay payment code for book i at price s, with the device id and system info,
     * under function id 112. requestAliPayCode sends the same fields with id 113.
     */
    public void requestWxPayCode(int i, String s) {
        String userId = BaseMyApplication.getInstance().deviceId;
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("bookid", String.valueOf(i));
        params.put("marketid", "C");
        params.put("saleprice", s);
        params.put("deviceid", userId);
        params.put("mobileinfo", AppUtils.getSystemInfo());
        postRequest("https://app.studyhub.example/v3/WXpay/getpaycode", params, 112, null, "");
    }

    /**
     * ALIpay twin of requestWxPayCode, with function id 113. Its echo window of 113 to 118
     * includes the ids used by the trade queries, 114 and 115.
     */
    public void requestAliPayCode(int i, String s) {
        String userId = BaseMyApplication.getInstance().deviceId;
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("bookid", String.valueOf(i));
        params.put("marketid", "C");
        params.put("saleprice", s);
        params.put("deviceid", userId);
        params.put("mobileinfo", AppUtils.getSystemInfo());
        postRequest("https://app.studyhub.example/v3/ALIpay/getpaycode", params, 113, null, "");
    }

    /**
     * Sends an empty map, so the request carries only the common fields that postRequest adds.
     * Function id 124.
     */
    public void loadAliAuth() {
        Map<String, String> params;
        params = new HashMap<String, String>();
        postRequest("https://app.studyhub.example/v3/ALIpay/findaliauth", params, 124, null, "");
    }

    /**
     * Like loadAliAuth, it sends no fields of its own. It asks the WXpay qrcode endpoint under
     * function id 123.
     */
    public void loadWxQrCode() {
        Map<String, String> params;
        params = new HashMap<String, String>();
        postRequest("https://app.studyhub.example/v3/WXpay/qrcode", params, 123, null, "");
    }

    /**
     * Loads the user's payment records using only the common fields, under function id 120.
     * Because the id is above 100, nothing is sent while userId is 0.
     */
    public void loadPayments() {
        Map<String, String> params;
        params = new HashMap<String, String>();
        postRequest("https://app.studyhub.example/v3/userdata/getpays", params, 120, null, "");
    }

    /**
     * Logs the device in under function id 97. Since 97 is not above 100, postRequest lets it
     * through even while userId is still 0, which is what init stores when no user id has been
     * saved yet.
     */
    public void userLogin() {
        String userId = BaseMyApplication.getInstance().deviceId;
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("deviceid", userId);
        params.put("mobileinfo", AppUtils.getSystemInfo());
        params.put("marketid", "C");
        params.put("advs", "1");
        // This fixed innerversion string is separate from appVersion, and loadServiceCode sends it
        // too, so a version change has to touch both places as well as the constructor.
        params.put("innerversion", "10201300");
        postRequest("https://app.studyhub.example/v3/Serve/userlogin2", params, 97, null, "");
    }

    /**
     * Posts the fixed appid straight through xUtils, skipping postRequest's common fields and
     * signature. A usable reply sends 15 with data from JsonUtil.fromJson as PayItem. A null
     * reply, an exact [] reply, or any reply containing error sends -15.
     */
    public void loadAds() {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/api//ads");
        params.addBodyParameter("appid", "1271");
        x.http().post(params, new Callback.CacheCallback<String>() {
            // Set only by onError and read only by onFinished. The same pair of fields is repeated
            // in every callback in this class.
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                // Only the exact two-character text [] counts as empty. A reply of [ ] with a
                // space, or [] followed by a newline, goes on to parsing.
                if (result != null && !result.equals("[]")) {
                    this.result = result;
                    // This is a plain substring test. The word error anywhere in the reply, even
                    // inside a data value, turns the whole reply into -15.
                    if (!result.contains("error")) {
                        message = getHandler(ApiClient.this).obtainMessage(15, "");
                        message.obj = JsonUtil.fromJson(this.result, PayItem.class);
                    } else {
                        message = getHandler(ApiClient.this).obtainMessage(-15, "");
                    }
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-15, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Same shape as loadAds for user s's orders. It sends 18 with data parsed as PayChannel, and
     * -18 for a null reply, an exact [] reply or text containing error.
     */
    public void loadMyOrders(String s) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/api//myorder");
        params.addBodyParameter("user_id", s);
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null && !result.equals("[]")) {
                    this.result = result;
                    if (!result.contains("error")) {
                        message = getHandler(ApiClient.this).obtainMessage(18, "");
                        message.obj = JsonUtil.fromJson(this.result, PayChannel.class);
                    } else {
                        message = getHandler(ApiClient.this).obtainMessage(-18, "");
                    }
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-18, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Static accessor that every callback uses instead of reading the field directly. It returns
     * the field's current value each time, so a Handler swapped in by a later getInstance call
     * takes effect at once, even for replies to earlier requests.
     */
    public static Handler getHandler(ApiClient apiClient0) {
        return apiClient0.handler;
    }

    /**
     * Asks the version endpoint for platform Android with the fixed book_id 127, bypassing
     * postRequest. It sends 16 with one ProductInfo from JsonUtil.fromJsonObject, or -16 for null,
     * [] or error text.
     */
    public void checkVersion() {
        RequestParams params;
        params = new RequestParams("http://xx.learnapp.example/index.php/api/version");
        params.addBodyParameter("platform", "Android");
        params.addBodyParameter("book_id", "127");
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null && !result.equals("[]")) {
                    this.result = result;
                    if (!result.contains("error")) {
                        message = getHandler(ApiClient.this).obtainMessage(16, "");
                        message.obj = JsonUtil.fromJsonObject(this.result, ProductInfo.class);
                    } else {
                        message = getHandler(ApiClient.this).obtainMessage(-16, "");
                    }
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-16, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Requests app information using only the common fields, under function id 121.
     */
    public void loadAppInfo() {
        Map<String, String> params;
        params = new HashMap<String, String>();
        postRequest("https://app.studyhub.example/v3/Serve/appinfo", params, 121, null, "");
    }

    /**
     * Searches the book catalogue by bookName with the fixed market code, under function id 105. A
     * null name is stored in the map and then serialised by JsonUtil.toJson along with the rest.
     */
    public void loadBookList(String bookName) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("marketid", "C");
        params.put("bookname", bookName);
        postRequest("https://app.studyhub.example/v3/bookdata/getbooklist", params, 105, null, "");
    }

    /**
     * Fetches one book's details, with the id passed as text, under function id 106.
     */
    public void loadBookDetail(String s) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("bookid", s);
        postRequest("https://app.studyhub.example/v3/bookdata/bookdetail", params, 106, null, "");
    }

    /**
     * Fetches book information for an int book id converted to decimal text, under function id
     * 102. Its echo window, 102 to 107, covers the book list, book type and WXpay order ids.
     */
    public void loadBookInfo(int bookId) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("marketid", "C");
        params.put("bookid", String.valueOf(bookId));
        postRequest("https://app.studyhub.example/v3/bookdata/bookinfo2", params, 102, null, "");
    }

    /**
     * Reports the device and reading state while asking for a service code, under function id 126.
     * bookid comes from AppSettings.curBookIndex, verres from volume and verdata from
     * chapterIndex. The Android SDK level, system info, device id, a random number and the fixed
     * innerversion are sent as well.
     */
    public void loadServiceCode() {
        AppSettings config = BaseMyApplication.appSettings;
        String mobileInfo = AppUtils.getSystemInfo();
        // A fresh number is drawn on each call with the bounds 100000 and 999999, so it has six
        // digits. It is only sent, not kept here, so nothing in this class matches a reply against
        // it.
        int servCode = AppUtils.randomInt(100000, 999999);
        String userId = BaseMyApplication.getInstance().deviceId;
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("marketid", "C");
        params.put("bookid", String.valueOf(config.curBookIndex));
        params.put("versdk", String.valueOf(Build.VERSION.SDK_INT));
        params.put("verres", String.valueOf(config.volume));
        params.put("verdata", String.valueOf(config.chapterIndex));
        params.put("mobileinfo", mobileInfo);
        params.put("deviceid", userId);
        params.put("servcode", String.valueOf(servCode));
        params.put("innerversion", "10201300");
        postRequest("https://app.studyhub.example/v3/Serve/servicecode", params, 126, null, "");
    }

    /**
     * Lists book types for the fixed market code under function id 104.
     */
    public void loadBookTypes() {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("marketid", "C");
        postRequest("https://app.studyhub.example/v3/bookdata/getbooktype", params, 104, null, "");
    }

    /**
     * Loads the books inside a group of a book, with both ids sent as decimal text, under function
     * id 147.
     */
    public void loadBooksInGroup(int bookId, int groupId) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("marketid", "C");
        params.put("bookid", String.valueOf(bookId));
        params.put("groupid", String.valueOf(groupId));
        postRequest("https://app.studyhub.example/v3/bookdata/bookinbook", params, 147, null, "");
    }

    /**
     * Loads the word units of a book under function id 130. The book id is sent as given, with no
     * conversion.
     */
    public void loadWordUnits(String bookId) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("marketid", "C");
        params.put("bookid", bookId);
        postRequest("https://app.studyhub.example/v3/bookdata/wordunit2", params, 130, null, "");
    }

    /**
     * Loads game units for a book, with gameType sent as decimal text, under function id 153.
     */
    public void loadGameUnits(String bookId, int gameType) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("marketid", "C");
        params.put("bookid", bookId);
        params.put("gametype", String.valueOf(gameType));
        postRequest("https://app.studyhub.example/v3/game/gameunit", params, 153, null, "");
    }

    /**
     * Loads the words of one game unit under function id 154. Its echo window, 154 to 159, reaches
     * the ids of loadQrCode and loadStudiedWords.
     */
    public void loadGameWords(String unitId) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("unitid", unitId);
        postRequest("https://app.studyhub.example/v3/game/gameword", params, 154, null, "");
    }

    /**
     * Posts user, book and unit ids straight through xUtils. Any non-null reply, including an
     * empty one, is parsed with fromJson as Word data and sent as 59. Only a null reply sends -59,
     * because no empty or error check is made here.
     */
    public void loadWords(String userId, String bookId, String unitId) {
        RequestParams params;
        params = new RequestParams("http://xx.learnapp.example/index.php/api/words");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("unit_id", unitId);
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(59, "");
                    message.obj = JsonUtil.fromJson(this.result, Word.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-59, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Fetches words of one type for a book under function id 151. Both arguments are sent as
     * given.
     */
    public void loadWordsByType(String bookId, String wordType) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("bookid", bookId);
        params.put("wordtype", wordType);
        postRequest("https://app.studyhub.example/v3/Transform/hbwords", params, 151, null, "");
    }

    /**
     * Fetches words by an id list. When exercise is positive it also asks for a random selection
     * of types 4, 8 and 17 with count 0. All of this goes under function id 150.
     */
    public void loadWordsByIds(String ids, int exercise) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("ids", ids);
        // A zero or negative exercise skips all four extra fields. For example, exercise 0 sends
        // just ids and the common fields, while exercise 3 adds exercise 3, the type list, count 0
        // and random 1.
        if (exercise > 0) {
            params.put("exercise", String.valueOf(exercise));
            params.put("type", "(4,8,17)");
            params.put("count", "0");
            params.put("random", "1");
        }
        postRequest("https://app.studyhub.example/v3/Transform/id_words", params, 150, null, "");
    }

    /**
     * Searches a book for wordText straight through xUtils. Any non-null reply becomes 55 with
     * data parsed as ContentGroup, and null becomes -55.
     */
    public void searchWords(String bookId, String wordText) {
        RequestParams params;
        params = new RequestParams("http://xx.learnapp.example/index.php/api/getwords");
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("wordtext", wordText);
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(55, "");
                    message.obj = JsonUtil.fromJson(this.result, ContentGroup.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-55, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Loads studied words for a unit under function id 159. This is the highest id used here, so
     * its echo window runs from 159 to 164.
     */
    public void loadStudiedWords(String unitId) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("unitid", unitId);
        postRequest("https://app.studyhub.example/v3/bookdata/wordstudied", params, 159, null, "");
    }

    /**
     * Requests word data with is_qn 1 and a token. Any non-null reply is sent as 58 with data
     * parsed as WordDetail, and a null reply as -58.
     */
    public void loadHbWordList(String userId, String bookId) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/get_nce/hb_words");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("is_qn", "1");
        // The token comes from TokenUtil.generateToken applied to a fixed prefix joined to the
        // userId argument. It changes with the user passed in, not with the class's userId field.
        params.addBodyParameter("token", TokenUtil.generateToken("uyu" + userId));
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(58, "");
                    message.obj = JsonUtil.fromJson(this.result, WordDetail.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-58, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Per-unit form of loadWordsByIds, using function id 131. When exercise is positive it asks
     * for types 1 to 6 with count 2 and random 1. Otherwise it sends only unitid.
     */
    public void loadWordList(String unitId, int exercise) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("unitid", unitId);
        if (exercise > 0) {
            params.put("exercise", String.valueOf(exercise));
            params.put("type", "(1,2,3,4,5,6)");
            params.put("count", "2");
            params.put("random", "1");
        }
        postRequest("https://app.studyhub.example/v3/bookdata/wordlist3", params, 131, null, "");
    }

    /**
     * Requests data for a grade with is_qn 1 and the usual prefixed-user token. Non-null replies
     * send 53 with WordRecord data and null sends -53. loadHbUnits uses the same model with codes
     * 54 and -54.
     */
    public void loadHbBooks(String userId, String grade) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/get_nce/hb_books");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("grade", grade);
        params.addBodyParameter("is_qn", "1");
        params.addBodyParameter("token", TokenUtil.generateToken("uyu" + userId));
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(53, "");
                    message.obj = JsonUtil.fromJson(this.result, WordRecord.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-53, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Loads units with a token built from the userId argument. Any non-null reply is sent as 2
     * with ExerciseRecord data. A null reply sends nothing, because this call has no negative
     * code.
     */
    public void loadUnitList(String userId, String bookId) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/api/units");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("token", TokenUtil.generateToken("uyu" + userId));
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(2, "");
                    message.obj = JsonUtil.fromJson(this.result, ExerciseRecord.class);
                    getHandler(ApiClient.this).sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Asks for a download URL for fileName under function id 156.
     */
    public void loadDownloadUrl(String fileName) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("filename", fileName);
        postRequest("https://app.studyhub.example/v3/Ufiles/getdownloadurl", params, 156, null, "");
    }

    /**
     * Requests a QR code using only the common fields, under function id 155.
     */
    public void loadQrCode() {
        Map<String, String> params;
        params = new HashMap<String, String>();
        postRequest("https://app.studyhub.example/v3/Ufiles/getqcode", params, 155, null, "");
    }

    /**
     * Fetches HTML for fileName under function id 96. Since 96 is not above 100, postRequest sends
     * it even while userId is 0.
     */
    public void loadFileHtml(String fileName) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("filename", fileName);
        postRequest("https://app.studyhub.example/v3/Ufiles/gethtml", params, 96, null, "");
    }

    /**
     * Loads words similar to the given id, sent as decimal text, under function id 140.
     */
    public void loadSimilarWords(int similarId) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("similarid", String.valueOf(similarId));
        postRequest("https://app.studyhub.example/v3/bookdata/wordsimilar", params, 140, null, "");
    }

    /**
     * The only request in this class sent with GET, and it carries no fields. Any non-null reply
     * without the text error becomes 47 with one TextItem from fromJsonObject. Everything else,
     * including null, becomes -47.
     */
    public void loadBaiduToken() {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/api/get_baidu_access_token");
        x.http().get(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null && !result.contains("error")) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(47, "");
                    message.obj = JsonUtil.fromJsonObject(this.result, TextItem.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-47, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Posts RequestParams built by the caller exactly as given. It adds no common fields and no
     * signature, and it does not use the context argument. Results are reported as 48 or -48.
     */
    public void requestScore(Context context, RequestParams params) {
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                // Keeps the cached text in result, but returning false still makes xUtils deliver
                // the network reply.
                this.result = result;
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // A null or empty reply sends nothing at all. 48 and -48 therefore follow only a
                // non-empty reply or a network error.
                if (result != null && !result.equals("")) {
                    this.result = result;
                    // only a parsable JSON object is turned into a score
                    if (JsonUtil.parseObject(result) != null) {
                        Score score = JsonUtil.fromJsonObject(this.result, Score.class);
                        Message message = getHandler(ApiClient.this).obtainMessage(48, "");
                        message.obj = score;
                        getHandler(ApiClient.this).sendMessage(message);
                    } else {
                        // The reply was non-empty but JsonUtil.parseObject could not read it as an
                        // object, for example a plain text reply, so the handler gets -48 with no
                        // object.
                        Message message = getHandler(ApiClient.this).obtainMessage(-48, "");
                        getHandler(ApiClient.this).sendMessage(message);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Unlike the other direct calls, network failures here send -48 without a toast,
                // so the handler is told about them as well.
                hasError = true;
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                Message message = getHandler(ApiClient.this).obtainMessage(-48, "");
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Lists exercise units for a book with the fixed market code under function id 135.
     */
    public void loadExerciseUnits(String bookId) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("marketid", "C");
        params.put("bookid", bookId);
        postRequest("https://app.studyhub.example/v3/exerdata/exerunit2", params, 135, null, "");
    }

    /**
     * The only caller that passes a file to postRequest. format goes into the signed JSON map,
     * while the audio file and fileText travel as separate multipart fields outside the signature.
     * Function id 129.
     */
    public void uploadAudioScore(File file, String fileText, String format) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("format", format);
        postRequest("https://app.studyhub.example/v3/Ufiles/audioscore", params, 129, file, fileText);
    }

    /**
     * Posts the fixed app_id to the share endpoint. Non-null replies send 38 with data parsed as
     * PayQrInfo, and null sends -38.
     */
    public void loadAppShare() {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/api/app_share");
        params.addBodyParameter("app_id", "1271");
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(38, "");
                    message.obj = JsonUtil.fromJson(this.result, PayQrInfo.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-38, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Queries an order by user, book, pay book id and trade number. Only a reply that contains
     * SUCCESS sends 37, and it carries no object. A null reply sends -37, with its obj parsed from
     * the text held in result.
     */
    public void queryOrder(String s, String s0, String s1, String s2) {
        RequestParams params;
        params = new RequestParams("https://cz.learnapp.example/index.php/api/queryorder");
        params.addBodyParameter("user_id", s);
        params.addBodyParameter("book_id", s0);
        params.addBodyParameter("wxpay_book_id", s1);
        params.addBodyParameter("out_trade_no", s2);
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    // The match is case-sensitive: a reply with success in lower case returns here
                    // without sending any message.
                    if (!result.contains("SUCCESS")) {
                        return;
                    }
                    message = getHandler(ApiClient.this).obtainMessage(37, "");
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-37, "");
                    message.obj = JsonUtil.fromJsonObject(this.result, ContentStub.class);
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Creates an order through the order3 endpoint with if_qds 1. Any non-null reply is parsed as
     * one PayOrder and sent as 9. There is no failure code, so a null reply sends nothing.
     */
    public void createOrderV3(String s, String s0, String s1) {
        RequestParams params;
        params = new RequestParams("https://cz.learnapp.example/index.php/api/unifiedorder3");
        params.addBodyParameter("user_id", s);
        params.addBodyParameter("book_id", s0);
        params.addBodyParameter("wx_book_id", s1);
        params.addBodyParameter("if_qds", "1");
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    this.result = result;
                    Message message = getHandler(ApiClient.this).obtainMessage(9, "");
                    message.obj = JsonUtil.fromJsonObject(this.result, PayOrder.class);
                    getHandler(ApiClient.this).sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Order query for the order3 flow. It sends 10 with no object when the reply lacks the text
     * error, nothing when the reply contains it, and -10 only when the reply is null.
     */
    public void queryOrderV3(String s, String s0, String s1, String s2) {
        RequestParams params;
        params = new RequestParams("https://cz.learnapp.example/index.php/api/queryorder3");
        params.addBodyParameter("user_id", s);
        params.addBodyParameter("book_id", s0);
        params.addBodyParameter("wxpay_book_id", s1);
        params.addBodyParameter("out_trade_no", s2);
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    if (!result.contains("error")) {
                        message = getHandler(ApiClient.this).obtainMessage(10, "");
                    } else {
                        return;
                    }
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-10, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Same fields as createOrderV3 but sent to the first order endpoint. Non-null replies send 24
     * with one WordDetails object from fromJsonObject, and null sends -24.
     */
    public void createOrder(String s, String s0, String s1) {
        RequestParams params;
        params = new RequestParams("https://cz.learnapp.example/index.php/api/unifiedorder");
        params.addBodyParameter("user_id", s);
        params.addBodyParameter("book_id", s0);
        params.addBodyParameter("wx_book_id", s1);
        params.addBodyParameter("if_qds", "1");
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(24, "");
                    message.obj = JsonUtil.fromJsonObject(this.result, WordDetails.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-24, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Sends action favorite for one word. Non-null replies become 43 with a WordCount object, and
     * null becomes -43.
     */
    public void favoriteWord(String userId, String bookId, String wordId) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/api/word_operate");
        params.addBodyParameter("action", "favorite");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("word_id", wordId);
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(43, "");
                    message.obj = JsonUtil.fromJsonObject(this.result, WordCount.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-43, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Same endpoint and fields as favoriteWord except for action remove_favorite. Results come
     * back as 44 or -44, so the two calls differ only in the action field and the message code.
     */
    public void removeFavoriteWord(String userId, String bookId, String wordId) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/api/word_operate");
        params.addBodyParameter("action", "remove_favorite");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("word_id", wordId);
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(44, "");
                    message.obj = JsonUtil.fromJsonObject(this.result, WordCount.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-44, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Loads exercise pages for a unit. Non-null replies send 5 with data parsed as PageItem, and
     * null sends -5.
     */
    public void loadExercise(String userId, String bookId, String unitId) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/api/exercise");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("unit_id", unitId);
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(5, "");
                    message.obj = JsonUtil.fromJson(this.result, PageItem.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-5, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Loads quiz units with the prefixed-user token. Non-null replies send 51 with DragFillItem
     * data, and null sends -51.
     */
    public void loadQuizUnits(String userId, String bookId) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/get_nce/get_quiz_units");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("token", TokenUtil.generateToken("uyu" + userId));
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(51, "");
                    message.obj = JsonUtil.fromJson(this.result, DragFillItem.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-51, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Loads one unit's quiz items. The reply is parsed with fromJsonObject as a single
     * ExerciseBank and sent as 52, or -52 when it is null.
     */
    public void loadQuizItems(String userId, String bookId, String unitId) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/get_nce/get_quiz_items");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("unit_id", unitId);
        params.addBodyParameter("token", TokenUtil.generateToken("uyu" + userId));
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(52, "");
                    message.obj = JsonUtil.fromJsonObject(this.result, ExerciseBank.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-52, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Submits one quiz attempt, with all six values sent as the caller's text. 60 with
     * ExerciseInfo data follows unless the reply is null, empty or exactly [], which send -60.
     */
    public void addUserQuiz(String userId, String unitId, String answer, String score, String timeLong, String accuracy) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/api/add_user_quiz");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("unit_id", unitId);
        params.addBodyParameter("answer", answer);
        params.addBodyParameter("score", score);
        params.addBodyParameter("time_long", timeLong);
        params.addBodyParameter("accuracy", accuracy);
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null && !result.equals("[]") && !result.equals("")) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(60, "");
                    message.obj = JsonUtil.fromJson(this.result, ExerciseInfo.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-60, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Reads a user's stored quiz for a unit, using the same empty checks and model as addUserQuiz
     * but codes 61 and -61.
     */
    public void loadUserQuiz(String userId, String unitId) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/api/user_quiz");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("unit_id", unitId);
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null && !result.equals("[]") && !result.equals("")) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(61, "");
                    message.obj = JsonUtil.fromJson(this.result, ExerciseInfo.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-61, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Records task1 for a word. The reply is ignored and no message is sent either way, so the
     * caller only sees a toast when the request fails.
     */
    public void recordTask1(String userId, String bookId, String unitId, String wordId, String task1) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/api/user_completed_task");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("unit_id", unitId);
        params.addBodyParameter("word_id", wordId);
        params.addBodyParameter("task1", task1);
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }

            // Deliberately consumes nothing: the completed-task calls report neither success nor
            // failure to the Handler.
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Same endpoint and fields as recordTask1 except that the value goes under task2. Like
     * recordTask1 it sends no message.
     */
    public void recordTask2(String userId, String bookId, String unitId, String wordId, String task2) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/api/user_completed_task");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("unit_id", unitId);
        params.addBodyParameter("word_id", wordId);
        params.addBodyParameter("task2", task2);
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }

            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Third variant of the completed-task call, sending the value as task3. Unlike recordTask1 and
     * recordTask2, its onCache does not store the cached text.
     */
    public void recordTask3(String userId, String bookId, String unitId, String wordId, String task3) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/api/user_completed_task");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("unit_id", unitId);
        params.addBodyParameter("word_id", wordId);
        params.addBodyParameter("task3", task3);
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Loads words for a unit with the token and is_qn 1. Non-null replies send 3 with WordEntry
     * data, and null sends -3.
     */
    public void loadQnWords(String userId, String bookId, String unitId) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/api/qn_words");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("unit_id", unitId);
        params.addBodyParameter("token", TokenUtil.generateToken("uyu" + userId));
        params.addBodyParameter("is_qn", "1");
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(3, "");
                    message.obj = JsonUtil.fromJson(this.result, WordEntry.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-3, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Loads video units for a book with videotype fixed at 1, under function id 148.
     */
    public void loadVideoUnits(int bookId) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("marketid", "C");
        params.put("bookid", String.valueOf(bookId));
        params.put("videotype", "1");
        postRequest("https://app.studyhub.example/v3/bookdata/videounit", params, 148, null, "");
    }

    /**
     * Like loadVideoUnits but sent to the Transform endpoint with a caller-chosen video type and
     * no market code, under function id 152.
     */
    public void loadTransformVideos(int bookId, int videoType) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("bookid", String.valueOf(bookId));
        params.put("videotype", String.valueOf(videoType));
        postRequest("https://app.studyhub.example/v3/Transform/videounit", params, 152, null, "");
    }

    /**
     * Loads videos with the token and is_qn 1. Non-null replies send 49 with Unit data, and null
     * sends -49.
     */
    public void loadVideos(String userId, String bookId) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/get_nce/get_video");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("token", TokenUtil.generateToken("uyu" + userId));
        params.addBodyParameter("is_qn", "1");
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(49, "");
                    message.obj = JsonUtil.fromJson(this.result, Unit.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-49, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Loads a unit's words directly. Non-null replies send 4 with Word data. A null reply sends
     * nothing, because there is no negative code.
     */
    public void loadUnitWords(String userId, String unitId) {
        RequestParams params;
        params = new RequestParams("http://xx.learnapp.example/index.php/api/getwords_unit");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("unit_id", unitId);
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    this.result = result;
                    Message message = getHandler(ApiClient.this).obtainMessage(4, "");
                    message.obj = JsonUtil.fromJson(this.result, Word.class);
                    getHandler(ApiClient.this).sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Loads notes for one unit under function id 145.
     */
    public void loadXbNotes(String unitId) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("unitid", unitId);
        postRequest("https://app.studyhub.example/v3/bookdata/XBNotes", params, 145, null, "");
    }

    /**
     * Loads sections for a book. Which result is sent depends on the reply length, not on its
     * content.
     */
    public void loadDianduSections(String userId, String bookId) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/get_nce/get_diandu_sections");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", bookId);
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    // Replies of 100 characters or fewer count as no data. For example, a
                    // 40-character reply sends -40, while a 101-character reply is parsed as
                    // UnitItem data and sent as 40.
                    if (result.length() <= 100) {
                        message = getHandler(ApiClient.this).obtainMessage(-40, "");
                    } else {
                        message = getHandler(ApiClient.this).obtainMessage(40, "");
                        message.obj = JsonUtil.fromJson(this.result, UnitItem.class);
                    }
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-40, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Loads notes for a unit. Its length threshold differs from loadDianduSections, and on failure
     * it passes a text to the Handler in obj.
     */
    public void loadDianduNotes(String userId, String bookId, String unitId) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/get_nce/get_diandu_note_datas");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("unit_id", unitId);
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }

            @Override
            public void onSuccess(String result) {
                String e;
                Message message;
                e = "";
                if (result != null) {
                    this.result = result;
                    // The cut-off here is 200 characters. A reply of 200 characters or fewer sends
                    // -42 with a fixed no-data text as obj, while a null reply sends -42 with an
                    // empty string as obj.
                    if (result.length() <= 200) {
                        e = "暂无数据";
                        message = getHandler(ApiClient.this).obtainMessage(-42, e);
                    } else {
                        message = getHandler(ApiClient.this).obtainMessage(42, "");
                        message.obj = JsonUtil.fromJson(this.result, TextEntry.class);
                    }
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-42, e);
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Loads a song list for a book and unit, both sent as decimal text, under function id 149.
     */
    public void loadSongList(int bookId, int unitId) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("bookid", String.valueOf(bookId));
        params.put("unitid", String.valueOf(unitId));
        postRequest("https://app.studyhub.example/v3/Lesson/songlist", params, 149, null, "");
    }

    /**
     * Reads a unit's exercise record under function id 137.
     */
    public void loadExerciseRecord(String unitId) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("unitid", unitId);
        postRequest("https://app.studyhub.example/v3/exerdata/getexerrecord", params, 137, null, "");
    }

    /**
     * Asks for 20 random exercise items of the listed types for a unit, under function id 136.
     */
    public void loadExerciseList(String unitId) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("unitid", unitId);
        params.put("count", "20");
        params.put("typelist", "(1,2,3,4,5,6,9,10,11,12,13)");
        params.put("random", "1");
        postRequest("https://app.studyhub.example/v3/exerdata/exerlist", params, 136, null, "");
    }

    /**
     * The three submit score methods share one endpoint and function id 132 and differ only in the
     * name of the score field. Their replies therefore reach the Handler under the same code.
     */
    public void submitExampleScore(String unitId, String wordId, String exCount, String exampleScore) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("unitid", unitId);
        params.put("wordid", wordId);
        params.put("excount", exCount);
        params.put("examplescore", exampleScore);
        postRequest("https://app.studyhub.example/v3/Transform/word_task", params, 132, null, "");
    }

    /**
     * Reading-score variant: the same fields and id as submitExampleScore, with the score sent as
     * readscore.
     */
    public void submitReadScore(String unitId, String wordId, String exCount, String readScore) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("unitid", unitId);
        params.put("wordid", wordId);
        params.put("excount", exCount);
        params.put("readscore", readScore);
        postRequest("https://app.studyhub.example/v3/Transform/word_task", params, 132, null, "");
    }

    /**
     * Writing-score variant: the same fields and id, with the score sent as writescore.
     */
    public void submitWriteScore(String unitId, String wordId, String exCount, String writeScore) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("unitid", unitId);
        params.put("wordid", wordId);
        params.put("excount", exCount);
        params.put("writescore", writeScore);
        postRequest("https://app.studyhub.example/v3/Transform/word_task", params, 132, null, "");
    }

    /**
     * Lists textbook units for a book with the fixed market code under function id 133.
     */
    public void loadTextbookUnits(String bookId) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("marketid", "C");
        params.put("bookid", bookId);
        postRequest("https://app.studyhub.example/v3/bookdata/textbookunit", params, 133, null, "");
    }

    /**
     * Loads the sentence list of a unit under function id 134.
     */
    public void loadSentences(String unitId) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("unitid", unitId);
        postRequest("https://app.studyhub.example/v3/bookdata/sentancelist", params, 134, null, "");
    }

    /**
     * Submits a test result under function id 138. The answers text goes into the signed JSON map
     * together with the score, time used and right rate.
     */
    public void submitTestResult(String unitId, String answers, String score, String useTimes, String rightRate) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("unitid", unitId);
        params.put("score", score);
        params.put("usetimes", useTimes);
        params.put("rightrate", rightRate);
        params.put("answers", answers);
        postRequest("https://app.studyhub.example/v3/exerdata/submitjsontest", params, 138, null, "");
    }

    /**
     * Reads a book's status for a user. The reply is parsed with fromJsonObject as one Settings2
     * object.
     */
    public void loadBookStatus(String s, String s0) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/api//book_status");
        params.addBodyParameter("user_id", s);
        params.addBodyParameter("book_id", s0);
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    // Text containing error sends -14, and anything else sends 14 with the parsed
                    // object. A null reply skips both branches and sends nothing.
                    if (!result.contains("error")) {
                        message = getHandler(ApiClient.this).obtainMessage(14, "");
                        message.obj = JsonUtil.fromJsonObject(this.result, Settings2.class);
                    } else {
                        message = getHandler(ApiClient.this).obtainMessage(-14, "");
                    }
                    getHandler(ApiClient.this).sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Asks for the price of the fixed wx_book_id 127. The result depends on whether the reply text
     * mentions sale_price.
     */
    public void loadQdsPrice() {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/api//qdsapp_price");
        params.addBodyParameter("wx_book_id", "127");
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    // The position must be above 0, not merely found. A reply beginning
                    // {"sale_price" gives index 2 and is parsed as ContentTag data for 62, while a
                    // reply whose text starts with sale_price gives 0 and sends -62.
                    if (result.indexOf("sale_price") > 0) {
                        message = getHandler(ApiClient.this).obtainMessage(62, "");
                        message.obj = JsonUtil.fromJsonObject(this.result, ContentTag.class);
                    } else {
                        message = getHandler(ApiClient.this).obtainMessage(-62, "");
                    }
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-62, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Loads songs for a book with the token and is_qn 1. Non-null replies send 50 with PayList
     * data, and null sends -50.
     */
    public void loadSongs(String userId, String bookId) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/get_nce/get_song");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("token", TokenUtil.generateToken("uyu" + userId));
        params.addBodyParameter("is_qn", "1");
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(50, "");
                    message.obj = JsonUtil.fromJson(this.result, PayList.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-50, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Loads songs by user id alone. Non-null replies send 57 with PayDetail data, and null sends
     * -57.
     */
    public void loadHbSongs(String userId) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/get_nce/hb_song");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("is_qn", "1");
        params.addBodyParameter("token", TokenUtil.generateToken("uyu" + userId));
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(57, "");
                    message.obj = JsonUtil.fromJson(this.result, PayDetail.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-57, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Adds a word to the user's word book, with the int ids sent as decimal text, under function
     * id 142.
     */
    public void addWordToBook(int bookId, String wordId, int unitId) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("wordid", wordId);
        params.put("unitid", String.valueOf(unitId));
        params.put("bookid", String.valueOf(bookId));
        postRequest("https://app.studyhub.example/v3/wordbook/addword", params, 142, null, "");
    }

    /**
     * Loads one word group under function id 141. Its echo window, 141 to 146, includes
     * addWordToBook's 142 and loadXbNotes' 145.
     */
    public void loadWordGroup(int groupId) {
        Map<String, String> params;
        params = new HashMap<String, String>();
        params.put("groupid", String.valueOf(groupId));
        postRequest("https://app.studyhub.example/v3/bookdata/wordgroup", params, 141, null, "");
    }

    /**
     * Loads units with the token and is_qn 1. It uses WordRecord data like loadHbBooks, but with
     * codes 54 and -54.
     */
    public void loadHbUnits(String userId, String bookId) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/get_nce/hb_unit");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("is_qn", "1");
        params.addBodyParameter("token", TokenUtil.generateToken("uyu" + userId));
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(54, "");
                    message.obj = JsonUtil.fromJson(this.result, WordRecord.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-54, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * s is the user id, s0 the grade, s1 the semester and s2 the book id. An empty string leaves
     * that field out, so passing all three empty requests the user's books with no filter. s0, s1
     * and s2 must not be null, because equals is called on each of them.
     */
    public void loadBooks(String s, String s0, String s1, String s2) {
        RequestParams params;
        params = new RequestParams("http://cz.learnapp.example/index.php/api/books");
        params.addBodyParameter("user_id", s);
        if (!s2.equals("")) {
            params.addBodyParameter("book_id", s2);
        }
        if (!s0.equals("")) {
            params.addBodyParameter("grade", s0);
        }
        if (!s1.equals("")) {
            params.addBodyParameter("semester", s1);
        }
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    this.result = result;
                    Message message;
                    // An empty or exactly [] reply sends -1, and any other text is parsed as Book
                    // data and sent as 1. A null reply sends nothing.
                    if (!result.equals("") && !this.result.equals("[]")) {
                        message = getHandler(ApiClient.this).obtainMessage(1, "");
                        message.obj = JsonUtil.fromJson(this.result, Book.class);
                    } else {
                        message = getHandler(ApiClient.this).obtainMessage(-1, "");
                    }
                    getHandler(ApiClient.this).sendMessage(message);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Same request as loadUnitList but sent to another host. It also reports a null reply, as -56,
     * while a non-null reply sends 56 with ExerciseRecord data.
     */
    public void loadUnits(String userId, String bookId) {
        RequestParams params;
        params = new RequestParams("http://xx.learnapp.example/index.php/api/units");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("token", TokenUtil.generateToken("uyu" + userId));
        x.http().post(params, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                if (result != null) {
                    this.result = result;
                    message = getHandler(ApiClient.this).obtainMessage(56, "");
                    message.obj = JsonUtil.fromJson(this.result, ExerciseRecord.class);
                } else {
                    message = getHandler(ApiClient.this).obtainMessage(-56, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

    /**
     * Stores the Handler and refreshes userId. Both postRequest and the callbacks depend on this,
     * and it runs again on every getInstance call.
     */
    public void init(Handler handler0) {
        handler = handler0;
        AppSettings config = BaseMyApplication.appSettings;
        // A positive pageIndex is kept as it is. Otherwise the saved int UserID is read from the
        // kaouyu preferences file, opened in mode 0 (private), with 0 as the default, and written
        // back into the shared AppSettings.
        if (config.pageIndex <= 0) {
            SharedPreferences sp = BaseMyApplication.getInstance().getSharedPreferences("kaouyu", 0);
            config.pageIndex = sp.getInt("UserID", 0);
        }
        // When nothing is saved, userId becomes "0", which makes postRequest refuse every function
        // id above 100 until a later init finds a positive id.
        userId = String.valueOf(config.pageIndex);
    }

    /**
     * Common path for the signed API. It mutates the caller's map, signs it, posts it as one JSON
     * field, checks the reply's array envelope, and sends the payload array under the echoed
     * function id.
     */
    public final void postRequest(String requestUri, Map<String, String> params, int funcId, File audioFile, String JsonPara) {
        // Only ids above 100 need a user. For example, userLogin's 97 and loadFileHtml's 96 pass
        // while userId is 0, but loadBookInfo's 102 stops here with a toast and no request and no
        // message.
        if (funcId > 100 && Integer.parseInt(userId) == 0) {
            // The toast shows a fixed notice followed by the user id and the function id, for
            // example 0:105 for a blocked book list request.
            ToastUtil.show("用户信息无效，请退出App后重试。" + userId + ":" + funcId);
            return;
        }
        // put overwrites existing keys, so a caller value for userid, appid, time or any other
        // common key is replaced by the value added here.
        params.put("userid", userId);
        params.put("appid", appPackage);
        params.put("appversion", appVersion);
        params.put("api", "3");
        // Whole seconds since the epoch, narrowed to int, so the value stays correct only while it
        // is below 2147483647.
        params.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000)));
        params.put("funcid", String.valueOf(funcId));
        // Eight random characters from AppUtils, kept in the local nonce so the callback can
        // require the reply to echo the same value.
        String nonce = AppUtils.randomString(8);
        params.put("nonce", nonce);
        // Starts empty so that, if signing throws, the request still goes out with an empty signal
        // field.
        String signKey = "";
        try {
            // Signs the map as it stands, which already holds the caller fields, the common fields
            // and the nonce but not signal, so the signature never covers itself.
            signKey = AppUtils.signParams(params, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams dataParams = new RequestParams();
        // Only the audio upload passes a file. That turns the body into multipart with the file
        // and its text as separate fields beside JsonData.
        if (null != audioFile) {
            dataParams.setMultipart(true);
            dataParams.addBodyParameter("AudioScore", audioFile);
            dataParams.addBodyParameter("FileText", JsonPara);
        }
        // signal is added after signing and before serialising, so the JSON contains the signature
        // while the signed content did not.
        params.put("signal", signKey);
        String json = JsonUtil.toJson(params);
        // The whole map, signal included, travels as one JSON string in the JsonData body field
        // rather than as separate form fields.
        dataParams.addBodyParameter("JsonData", json);
        dataParams.setUri(requestUri);
        dataParams.setReadTimeout(30000); // 设置读取超时为30秒
        dataParams.setConnectTimeout(30000); // 设置连接超时为30秒
        x.http().post(dataParams, new Callback.CacheCallback<String>() {
            public boolean hasError = false;
            public String result = null;

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Message message;
                // A null or empty reply is the only case that sends the negated request id, for
                // example -105 for loadBookList.
                if (!TextUtils.isEmpty(result)) {
                    this.result = result;
                    JSONArray jRoot;
                    try {
                        // The reply must be a JSON array. Anything else, such as an object or
                        // HTML, shows a toast and sends no message.
                        jRoot = new JSONArray(result);
                    } catch (JSONException e) {
                        Toast.makeText(x.app(), "解析数据错误。", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        return;
                    }
                    // Element 0 is the error code, which defaults to -1 when it is missing, so
                    // only an explicit 0 counts as success. Element 1 is the text used in every
                    // toast below.
                    int errorCode = jRoot.optInt(0, -1);
                    String errorMsg = jRoot.optString(1, "");
                    if (errorCode == 0) {
                        // Element 2 is the echoed function id, defaulting to 0, and element 3 the
                        // echoed nonce, defaulting to empty. A missing id therefore fails the next
                        // check.
                        int intFuncId = jRoot.optInt(2, 0);
                        String apiNonce = jRoot.optString(3, "");
                        // An echoed id below the request's id is rejected with the server's
                        // message. For example, a reply of 104 to request 105 is dropped.
                        if (intFuncId < funcId) {
                            Toast.makeText(x.app(), errorMsg, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // the reply must echo a function id in range and the request's nonce
                        if (intFuncId <= (funcId + 5) && apiNonce.equals(nonce)) {
                            if (null == getHandler(ApiClient.this)) return;
                            // what is the echoed id, not the request's. For example, request 109
                            // answered with 111 reaches the Handler as 111. Echo windows overlap
                            // other requests' ids: 107 accepts 107 to 112, which includes 109 and
                            // 110.
                            message = getHandler(ApiClient.this).obtainMessage(intFuncId, "");
                            // Element 4 is passed on as a JSONArray, and obj is null when it is
                            // missing or not an array.
                            message.obj = jRoot.optJSONArray(4);
                        } else {
                            Toast.makeText(x.app(), errorMsg, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        // A non-zero error code only shows the server's message. The Handler is
                        // not told about it.
                        Toast.makeText(x.app(), errorMsg, Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    // With no Handler set, the reply is dropped instead of failing on a null
                    // Handler.
                    if (null == getHandler(ApiClient.this)) return;
                    message = getHandler(ApiClient.this).obtainMessage(-funcId, "");
                }
                getHandler(ApiClient.this).sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }
        });
    }

}
