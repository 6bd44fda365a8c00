/*
 * Decides where the app goes at start-up, based on an agreement flag, the current book and an
 * update check. initData and the accept button show the agreement panel or ask ApiClient for the
 * book's details, with bookHandler as the reply handler. The reply is stored in AppPrefs and drawn
 * as a book card, and popUpdateDlg then either opens an update dialog or opens ActivityMain after
 * a delay. Choosing the in-app update chains geturlHandler, then downloadFileApk, then installApk.
 * The handlers tell replies apart by Message.what codes and share the book, xieyi, m_updatebar and
 * inherited dialog fields.
 */
package com.quaderel.xgnyytbx;

import app.data.common.AppData;
import app.base.common.util.AppPrefs;
import app.base.common.util.DownloadTask;
import app.base.common.util.AppUtils;
import base.app.core.WordGroupItem.ApiClient;
import lib.app.base.dialog.ConfirmDialog;
import common.app.core.util.ToastUtil;
import lib.app.common.purchase.ProductInfo;
import lib.app.common.purchase.Settings2;
import com.gyf.immersionbar.ImmersionBar;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.bk.Book;
import com.quaderel.xgnyytbx.bk.BookActivity;
import com.quaderel.xgnyytbx.myu.ActivityXieyiMyUser;
import com.quaderel.xgnyytbx.myu.UserYinsiActivity;

import java.io.File;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import common.data.json.JsonUtil;

/**
 * xUtils sets the layout from this ContentView annotation and fills each ViewInject field below
 * with the view of that id.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    /**
     * Public and static so other classes can reach the WeChat API object; onCreate replaces it
     * each time this activity is created.
     */
    public static IWXAPI WXapi;
    /**
     * Radio image that shows the agreement state: radio while xieyi is 0 and radio2 once it is 1.
     */
    @ViewInject(R.id.iv1)
    private ImageView iv1;
    @ViewInject(R.id.ty_bt)
    private Button ty_bt;
    @ViewInject(R.id.bty_bt)
    private Button bty_bt;
    @ViewInject(R.id.xieyi_tv)
    private TextView xieyi_tv;
    @ViewInject(R.id.xieyi2_tv)
    private TextView xieyi2_tv;
    @ViewInject(R.id.xieyi3_tv)
    private TextView xieyi3_tv;
    @ViewInject(R.id.xieyi4_tv)
    private TextView xieyi4_tv;
    /**
     * Agreement panel; it is shown and brought to the front only while the stored agreement value
     * is 0.
     */
    @ViewInject(R.id.xieyi_rl)
    private RelativeLayout xieyi_rl;
    /**
     * Book card; it becomes visible only after book data has been received.
     */
    @ViewInject(R.id.book_ll)
    private LinearLayout book_ll;
    @ViewInject(R.id.book_img)
    private ImageView book_img;
    @ViewInject(R.id.book_tv)
    private TextView book_tv;
    @ViewInject(R.id.book_tv2)
    private TextView book_tv2;
    /**
     * Filled in by bookHandler; bookStatusHander reads it, so it must already be set before a 14
     * or -14 message arrives.
     */
    private Book book;
    /**
     * Built in onCreate and passed to every x.image().bind call in this class.
     */
    private ImageOptions imageOptions;
    /**
     * 0 means not accepted and 1 means accepted. Only ty_bt writes the value back to AppPrefs;
     * tapping iv1 changes just this field and the image.
     */
    private int xieyi = 0;//协议
    /**
     * Created only when popUpdateDlg builds its dialog. The download listener writes progress to
     * it, so a download must not start before that dialog exists.
     */
    private ProgressBar m_updatebar;
    /**
     * Runs on the main looper because it touches views. what 102 carries the book details as a
     * JSONArray, and any other what sends the user to BookActivity.
     */
    public Handler bookHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 102) {
                    // The reply is read as a positional array, so the server's field order and
                    // this code's indexes must match.
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    if (jsonArray != null) {
                        // Each optInt or optString falls back to 0 or "" when an index is missing.
                        // Indexes 21 and 30 to 32 are never read here.
                        int fullUserId = jsonArray.optInt(0, 0);
                        int hasDiandu = jsonArray.optInt(1, 0);
                        int hasSpoken = jsonArray.optInt(2, 0);
                        int hasTextbook = jsonArray.optInt(3, 0);
                        int hasExercise = jsonArray.optInt(4, 0);
                        int hasNotes = jsonArray.optInt(5, 0);
                        int hasTest = jsonArray.optInt(6, 0);
                        int hasTeacher = jsonArray.optInt(7, 0);
                        int ifCert = jsonArray.optInt(8, 0);
                        int hasSong = jsonArray.optInt(9, 0);
                        int hasVideo = jsonArray.optInt(10, 0);
                        int hasExer = jsonArray.optInt(11, 0);
                        int hasUnit = jsonArray.optInt(12, 0);
                        int hasYinbiao = jsonArray.optInt(13, 0);
                        int hasSingle = jsonArray.optInt(14, 0);
                        int hasWord = jsonArray.optInt(15, 0);
                        int hasHuiben = jsonArray.optInt(16, 0);
                        int hasYw = jsonArray.optInt(17, 0);
                        int hasSt = jsonArray.optInt(18, 0);
                        int hasWp = jsonArray.optInt(19, 0);
                        int unitNum = jsonArray.optInt(20, 0);
                        String name = jsonArray.optString(22, "");
                        String grade = jsonArray.optString(23, "");
                        String photo = jsonArray.optString(24, "");
                        String photourl = jsonArray.optString(25, "");
                        int price = jsonArray.optInt(26, 0);
                        int sale_price = jsonArray.optInt(27, 0);
                        String ad_info = jsonArray.optString(28, "");
                        String detail = jsonArray.optString(29, "");
                        // The activation status is read from index 33, away from the other flags.
                        int status = jsonArray.optInt(33, 0);//是否激活
                        // The id comes from myuser.curBookIndex, not from the array, so the stored
                        // book id always equals the index that was requested.
                        book = new Book();
                        book.setId(String.valueOf(myuser.curBookIndex));
                        book.setGrade(grade);
                        book.setSemester("");
                        book.setName(name);
                        book.setPhoto(photo);
                        book.setPrice(String.valueOf(price));
                        book.setSale_price(String.valueOf(sale_price));
                        book.setAd_info(ad_info);
                        book.setDetail(detail);
                        // Each flag is squeezed to "1" when positive. For example, a status of 5
                        // is stored as "1" and 0 stays "0", while a negative value keeps its own
                        // digits.
                        if (status > 0) {
                            status = 1;
                        }
                        book.setStatus(String.valueOf(status));
                        if (hasTextbook > 0) {
                            hasTextbook = 1;
                        }
                        book.has_textbook = String.valueOf(hasTextbook);
                        if (hasDiandu > 0) {
                            hasDiandu = 1;
                        }
                        book.setHas_diandu(String.valueOf(hasDiandu));
                        if (hasExer > 0) {
                            hasExer = 1;
                        }
                        book.has_exer = String.valueOf(hasExer);
                        book.photourl = photourl;
                        // Active is worked out from the status after it has been squeezed, so it
                        // matches the "1" or "0" saved by setBookStatus below.
                        book.setActive(status > 0);
                        if (hasSpoken > 0) {
                            hasSpoken = 1;
                        }
                        book.has_spoken = String.valueOf(hasSpoken);
                        if (hasNotes > 0) {
                            hasNotes = 1;
                        }
                        book.has_notes = String.valueOf(hasNotes);
                        if (hasVideo > 0) {
                            hasVideo = 1;
                        }
                        book.setHas_video(String.valueOf(hasVideo));
                        if (hasSong > 0) {
                            hasSong = 1;
                        }
                        book.setHas_song(String.valueOf(hasSong));
                        if (hasYinbiao > 0) {
                            hasYinbiao = 1;
                        }
                        book.setHas_yinbiao(String.valueOf(hasYinbiao));
                        if (hasHuiben > 0) {
                            hasHuiben = 1;
                        }
                        book.setHas_huiben(String.valueOf(hasHuiben));
                        // All three prefs are saved before any view work, so the book id, the book
                        // JSON and the status are stored even if drawing fails.
                        AppPrefs.setBookId(LoginActivity.this, book.getId());
                        AppPrefs.setBook(LoginActivity.this, JsonUtil.toJson(book));
                        AppPrefs.setBookStatus(LoginActivity.this, book.isActive() ? "1" : "0");

                        LoginActivity.this.book_ll.setVisibility(View.VISIBLE);
                        // Cached cover path. For example, index 12 with photo a.jpg gives
                        // imageCachePath + "12_a.jpg". If that file exists it is shown directly;
                        // otherwise the image loads through the proxy URL built from photourl plus
                        // "&filename=" and the photo name.
                        String fileName = BaseMyApplication.imageCachePath + myuser.curBookIndex + "_" + book.getPhoto();
                        File tempFile = new File(fileName);
                        String url = tempFile.exists() ? fileName : BaseMyApplication.getProxy().getProxyUrl(book.photourl + "&filename=" + book.getPhoto());
                        x.image().bind(LoginActivity.this.book_img, url, imageOptions, null);
                        LoginActivity.this.book_tv.setText(book.getName());
                        LoginActivity.this.book_tv2.setText(book.getGrade() + " " + book.getSemester());
                        // The next step is decided only after the card has been drawn: an update
                        // dialog or a delayed move to ActivityMain.
                        popUpdateDlg();
                    } else {
                        // With a null array the activity shows a toast and stays here, with no
                        // navigation.
                        ToastUtil.show("获取book信息失败！");
                    }
                } else {
                    // Any reply code other than 102 counts as failure and sends the user to pick a
                    // book.
                    Intent intent = new Intent(getApplicationContext(), BookActivity.class);
                    startActivity(intent);
                    LoginActivity.this.finish();
                }
            }
        }
    };
    /**
     * Built without a Looper, so it is bound to the thread that creates the activity. Code 14
     * carries a Settings2 result and -14 means the call failed. Both cases draw the card and then
     * start a version check.
     */
    public Handler bookStatusHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 14:
                        Settings2 settings2 = (Settings2) msg.obj;
                        // The book counts as active when the result reports success or when
                        // AppPrefs says ifFree is 1. A null result falls through to the ifFree
                        // test.
                        if ((settings2 != null && settings2.isSuccess()) || AppPrefs.getIfFree(LoginActivity.this) == 1) {
                            AppPrefs.setBookStatus(LoginActivity.this, "1");
                        } else {
                            AppPrefs.setBookStatus(LoginActivity.this, "0");
                        }
                        // The same card is drawn in both branches; only the saved status differs.
                        LoginActivity.this.book_ll.setVisibility(View.VISIBLE);
                        AppPrefs.setBook(LoginActivity.this, JsonUtil.toJson(book));
                        AppPrefs.setBookId(LoginActivity.this.getBaseContext(), book.getId());
                        // Unlike bookHandler, the cover is loaded from a fixed base URL plus the
                        // photo name, with no check of the local cache.
                        x.image().bind(LoginActivity.this.book_img, "http://cdn.example/upload/book/" + book.getPhoto(), imageOptions, null);
                        // Here the first line shows grade and semester and the second shows the
                        // publisher, where bookHandler shows the name and the grade.
                        LoginActivity.this.book_tv.setText(book.getGrade() + " " + book.getSemester());
                        LoginActivity.this.book_tv2.setText(book.getPublisher());
                        // Hands the next step to versionHandler, which always ends by opening
                        // ActivityMain or showing an update prompt.
                        ApiClient.getInstance(versionHandler).checkVersion();
                        break;
                    case -14:
                        if (AppPrefs.getIfFree(LoginActivity.this) == 1) {
                            AppPrefs.setBookStatus(LoginActivity.this, "1");
                        } else {
                            AppPrefs.setBookStatus(LoginActivity.this, "0");
                        }
                        LoginActivity.this.book_ll.setVisibility(View.VISIBLE);
                        AppPrefs.setBook(LoginActivity.this, JsonUtil.toJson(book));
                        AppPrefs.setBookId(LoginActivity.this.getBaseContext(), book.getId());
                        x.image().bind(LoginActivity.this.book_img, "http://cdn.example/upload/book/" + book.getPhoto(), imageOptions, null);
                        LoginActivity.this.book_tv.setText(book.getGrade() + " " + book.getSemester());
                        LoginActivity.this.book_tv2.setText(book.getPublisher());
                        ApiClient.getInstance(versionHandler).checkVersion();
                        break;
                }
            }
        }
    };
    /**
     * Code 16 carries a ProductInfo whose id is compared with this app's version code; -16 means
     * the check failed.
     */
    public Handler versionHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 16:
                        final ProductInfo productInfo = (ProductInfo) msg.obj;
                        // An update is offered only when the id is strictly greater than the
                        // installed version code. For example, id 35 against version 34 shows the
                        // dialog, while id 34 or a null id goes on to ActivityMain after 2 s.
                        if (productInfo != null && productInfo.getId() != null && productInfo.getId() > AppUtils.getAppVersionCode(getBaseContext(), getPackageName())) {
                            {    //弹出更新提示
                                ConfirmDialog.create(
                                        LoginActivity.this,
                                        "新版本更新",
                                        productInfo.getName(),
                                        null,
                                        "马上更新",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                //这里调用浏览器更新
                                                if (productInfo.getCode() != null && !productInfo.getCode().equals("")) {
                                                    Uri uri = Uri.parse(productInfo.getCode());
                                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                    startActivity(it);
                                                } else {
                                                    // With no URL, the Update button does what Cancel
                                                    // does: it opens ActivityMain after 2 s.
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
                                                            startActivity(intent);
                                                            LoginActivity.this.finish();
                                                        }
                                                    }, 2000);
                                                }
                                                // Dismissed after either branch; the delayed
                                                // navigation still runs because it was already
                                                // posted.
                                                dialog.dismiss();
                                            }
                                        },
                                        "取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Cancel closes the dialog and opens ActivityMain
                                                // after a 2000 ms delay.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
                                                        startActivity(intent);
                                                        LoginActivity.this.finish();
                                                    }
                                                }, 2000);
                                            }
                                        }
                                ).show();
                            }
                            // Returning here stops the fallback navigation below from being
                            // scheduled while the dialog is open.
                            return;
                        }

                        // No update is needed, so ActivityMain opens after 2000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
                                startActivity(intent);
                                LoginActivity.this.finish();
                            }
                        }, 2000);
                        break;
                    // A failed version check does not block start-up; it takes the same 2 s path
                    // to ActivityMain.
                    case -16:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
                                startActivity(intent);
                                LoginActivity.this.finish();
                            }
                        }, 2000);
                        break;
                }
            }
        }
    };
    /**
     * Reply to loadDownloadUrl. Code 156 carries the download URL at index 0, and every failure
     * closes the update dialog and goes to ActivityMain.
     */
    public Handler geturlHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 156) {
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    if (jsonArray != null) {
                        String url = jsonArray.optString(0, "");
                        if (!TextUtils.isEmpty(url)) {
                            // The file is saved in the app's own external Download directory,
                            // which is created if missing; if it cannot be created the update is
                            // dropped.
                            File file = getExternalFilesDir("Download");
                            if (!file.exists() && !file.mkdirs()) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                goMain();
                                return;
                            }
                            // The file name is myuser.bookName. installApk rebuilds this same
                            // path, so both places must keep using the same name.
                            file = new File(file, myuser.bookName);
                            downloadFileApk(url, file.getAbsolutePath());
                        } else {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            goMain();
                        }
                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        goMain();
                    }
                }
            }
        }
    };

    /**
     * Downloads url to apkPath on a background task. onResult succeeds only when the path it gets
     * back equals apkPath and that file exists; every other outcome closes the dialog and goes to
     * ActivityMain.
     */
    private void downloadFileApk(String url, final String apkPath) {
        DownloadTask task = new DownloadTask(new DownloadTask.DownloadListener() {
            @Override
            public void onResult(String paths) {
                if (apkPath.equals(paths)) {
                    File file = new File(apkPath);
                    if (file.exists()) {
                        // Fills the bar, which popUpdateDlg gave a maximum of 100.
                        m_updatebar.setProgress(100);
                        int sdkInt = Build.VERSION.SDK_INT;
                        // The install-permission check runs only on API 26 to 29; from API 30 on,
                        // and below 26, installApk is called directly. The reply uses request code
                        // 2, and a grant result of 0 is PackageManager.PERMISSION_GRANTED.
                        if (sdkInt >= Build.VERSION_CODES.O && sdkInt < 30 && !getPackageManager().canRequestPackageInstalls()) {   //true if the app has been granted this permission
                            requestPermission(2, new PermissionCallback() {
                                @Override
                                public void onPermissionResult(int requestCode, int[] grantResults) {
                                    if (requestCode == 2) {
                                        if (grantResults.length > 0 && grantResults[0] == 0) {
                                            installApk();
                                        } else {
                                            // When permission is refused, only a toast is shown
                                            // and the dialog stays open.
                                            Toast.makeText(LoginActivity.this, "没有安装权限，无法更新App。", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }, Manifest.permission.REQUEST_INSTALL_PACKAGES);
                        } else {
                            installApk();
                        }
                        // This return keeps the success path from falling through to goMain.
                        return;
                    }
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                goMain();

            }

            @Override
            public void onProgress(Integer... values) {

                // The first value is used as the progress, on the same 0 to 100 scale as setMax.
                m_updatebar.setProgress(values[0]);
            }
        });
        // Each call makes a new cached thread pool. The URL and target path are passed to the task
        // as its two parameters, in that order.
        task.executeOnExecutor(Executors.newCachedThreadPool(), url, apkPath);
    }

    /**
     * Opens ActivityMain at once, with no delay, and closes this screen; the failure paths of the
     * update flow use it.
     */
    private void goMain() {
        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
        startActivity(intent);
        finish();
    }

    private void installApk() {
        File file = getExternalFilesDir("Download");
        file = new File(file, myuser.bookName);
        Uri uri = null;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.M) {
            uri = Uri.parse("file://" + file.getAbsolutePath());
        } else if (sdkInt < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            // This authority must match the FileProvider declared in the app manifest, or
            // getUriForFile throws.
            uri = FileProvider.getUriForFile(LoginActivity.this, "com.quaderel.xgnyytbx.fileprovider", file);
            // The grant flags let the installer read the content URI, which it could not open
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        if (uri != null) {
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
            // 3秒后结束当前进程
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Ends the app's own process 3000 ms after the installer is launched.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 3000);
        }
    }

    /**
     * A positive myuser.fontSize shows an update dialog with three choices; otherwise ActivityMain
     * opens after 2 s. The dialog is stored in the inherited dialog field, which the download
     * handlers later dismiss.
     */
    private void popUpdateDlg() {
        if (myuser.fontSize > 0) {
            View view = View.inflate(LoginActivity.this, R.layout.view_progress, null);
            m_updatebar = view.findViewById(R.id.progressBar);
            m_updatebar.setMax(100);
            TextView tv = view.findViewById(R.id.tvDetail);
            // The text under the progress bar comes from myuser.themeName.
            tv.setText(myuser.themeName);
            dialog = ConfirmDialog.createDialog(
                    LoginActivity.this,
                    "新版本更新",
                    null,
                    view,
                    "本地更新",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Asks for the download URL, with the reply going to geturlHandler.
                            // This listener does not dismiss the dialog itself, so the dialog's
                            // progress bar can show the download.
                            ApiClient.getInstance(geturlHandler).loadDownloadUrl(myuser.bookName);
                        }
                    },
                    "浏览器更新",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens a fixed web page in the browser, then finishes this screen and
                            // exits the whole app.
                            Uri uri = Uri.parse("https://app.example/Ufiles/wxlink?appid=com.quaderel.xgnyytbx&source=com.quaderel.xgnyytbx");
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                            dialog.dismiss();
                            LoginActivity.this.finish();
                            BaseMyApplication.getInstance().exitApp();
                        }
                    },
                    "取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // After a 1 s delay, a myuser.fontSize of exactly 2 exits the
                                    // app on Cancel; any other positive value goes on to
                                    // ActivityMain.
                                    if (myuser.fontSize == 2) {
                                        LoginActivity.this.finish();
                                        BaseMyApplication.getInstance().exitApp();
                                    } else {
                                        goMain();
                                    }
                                }
                            }, 1000);
                        }
                    },
                    true,
                    false
            );
            dialog.show();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
                    startActivity(intent);
                    LoginActivity.this.finish();
                }
            }, 2000);
        }
    }

    /**
     * Clears the ShouldGoLogin pref, then reads the saved agreement value. If it is 0 the panel is
     * shown and the flow waits for ty_bt; otherwise it goes straight to the book lookup.
     */
    @Override
    public void initData() {
        super.initData();
        AppPrefs.setShouldGoLogin(this, 0);
        xieyi = AppPrefs.getXieyi(this);
        if (xieyi == 0) {
            iv1.setImageResource(R.mipmap.radio);
            xieyi_rl.setVisibility(View.VISIBLE);
            xieyi_rl.bringToFront();
        } else {
            xieyi_rl.setVisibility(View.GONE);
            iv1.setImageResource(R.mipmap.radio2);
            // A positive curBookIndex loads that book's details. Zero or a negative value opens
            // BookActivity and closes this screen. ty_bt uses the same branch.
            if (myuser.curBookIndex > 0) {
                ApiClient.getInstance(bookHandler).loadBookInfo(myuser.curBookIndex);
            } else {
                Intent intent = new Intent(getApplicationContext(), BookActivity.class);
                startActivity(intent);
                LoginActivity.this.finish();
            }
        }
    }

    @Override
    public void initImmersionBar() {
        // Pads the bar for the toolbar view and uses dark status-bar icons.
        ImmersionBar immersionBar = ImmersionBar.with(LoginActivity.this);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void initView() {
        super.initView();
    }

    /**
     * Request code 2 is also the code used for the install permission. A RESULT_OK result on it
     * starts the install, and any other result only shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                installApk();
            } else {
                Toast.makeText(this, "获取权限失败，无法更新。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppData.lastKeyword is passed as the WeChat app id with signature checking off, and the
        // same value is then registered.
        WXapi = WXAPIFactory.createWXAPI(this, AppData.lastKeyword, false);
        WXapi.registerApp(AppData.lastKeyword);//将该app注册到微信
        // Covers are stretched to fill the view, and the launcher icon is shown if loading fails.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
    }

    @Override
    public void setListener() {
        super.setListener();
        // xieyi_tv and xieyi3_tv open the same screen, and xieyi2_tv and xieyi4_tv open another,
        // so each document can be reached from two places.
        xieyi_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), UserYinsiActivity.class);
                startActivity(intent);
            }
        });
        xieyi3_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserYinsiActivity.class);
                startActivity(intent);
            }
        });
        // Flips only the in-memory flag and the image; nothing is saved and no navigation starts,
        // so only ty_bt moves the flow forward.
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (xieyi == 0) {
                    iv1.setImageResource(R.mipmap.radio2);
                    xieyi = 1;
                } else {
                    iv1.setImageResource(R.mipmap.radio);
                    xieyi = 0;
                }
            }
        });
        // Accepting always sets the flag to 1, whatever iv1 showed, saves it so initData skips the
        // panel on later launches, and then runs the same book check as initData.
        ty_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv1.setImageResource(R.mipmap.radio2);
                xieyi = 1;
                AppPrefs.setXieyi(LoginActivity.this, 1);
                xieyi_rl.setVisibility(View.GONE);
                if (myuser.curBookIndex > 0) {
                    ApiClient.getInstance(bookHandler).loadBookInfo(myuser.curBookIndex);
                } else {
                    Intent intent = new Intent(getApplicationContext(), BookActivity.class);
                    startActivity(intent);
                    LoginActivity.this.finish();
                }
            }
        });
        xieyi2_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), ActivityXieyiMyUser.class);
                startActivity(intent);
            }
        });
        xieyi4_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), ActivityXieyiMyUser.class);
                startActivity(intent);
            }
        });
        // Refusing shows a long toast, then finishes this screen and exits the whole app.
        bty_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showLong("您将无法继续使用本软件！");
                LoginActivity.this.finish();
                BaseMyApplication.getInstance().exitApp();
            }
        });
    }
}
