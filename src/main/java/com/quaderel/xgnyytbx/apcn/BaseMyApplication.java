/*
 * Sets up process-wide state at start-up: it initialises xUtils and wraps its HTTP manager so
 * every request URL passes through rebase, creates the shared settings and user objects, and
 * points all the folder fields at one cache folder. Activities register through BaseActivity, and
 * exit, clearLoginData, logout and exitApp each finish every registered activity, exitApp also
 * ending the process. getProxy builds the media proxy on first use from the stored instance, so it
 * needs onCreate to have run.
 */
package com.quaderel.xgnyytbx.apcn;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import app.main.core.UserHelper.AppSettings;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The application: xUtils set-up, the shared user objects, the cache folder, the media proxy and
 * the list of open activities that the exit methods finish.
 */
public class BaseMyApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null before then.
     */
    private static BaseMyApplication instance;
    private static HttpProxyCacheServer proxy;

    public static AppSettings appSettings;
    public static NewUserInfo m_User;
    /**
     * Created once for the process and shared by every screen that reads the payment state.
     */
    public static PayOrder payOrder = new PayOrder();
    public static String signKey = "xgnyytbx";

    /** Cache folder under getFilesDir(); every name below is the same folder, ending in "/". */
    public static String cacheDir;
    public static String cachePath;
    public static String downloadDir;
    public static String fileDir;
    public static String mediaDir;
    public static String downloadPath;
    public static String audioDir;
    public static String localFilePath;
    public static String upLoadRecordCacheDir;
    public static String audioCachePath;
    public static String audioCacheDir;
    public static String resourcePath;
    public static String storageDir;
    public static String videoDir;
    public static String cachePrefix;
    public static String imageCachePath;
    public static String audioDirPath;
    public static String LOCAL_AUDIO_ROOT_URL;

    public String deviceId;
    public int screenWidth;
    public int screenHeight;

    private final List<Activity> activityList = new ArrayList<>();

    /** The WeChat order waiting for confirmation. */
    public static class PayOrder {
        public boolean confirmed;
        public int orderId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        // The check keeps the wrapper from wrapping itself if the current manager is already a
        // RebaseHttpManager.
        if (!(x.http() instanceof RebaseHttpManager)) {
            x.Ext.setHttpManager(new RebaseHttpManager(x.http()));
        }
        appSettings = AppSettings.getInstance();
        m_User = NewUserInfo.getInstance();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Measured once at start-up and not refreshed here when the screen rotates.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // mkdirs does nothing when the folder already exists, so repeated starts keep its
        // contents.
        File dir = new File(getFilesDir(), "cache");
        dir.mkdirs();
        String path = dir.getAbsolutePath() + "/";
        // Chained assignments give every field the same string, so any of them joined with a file
        // name lands in this folder.
        cacheDir = cachePath = downloadDir = fileDir = mediaDir = downloadPath = audioDir = path;
        localFilePath = upLoadRecordCacheDir = audioCachePath = audioCacheDir = resourcePath = path;
        storageDir = videoDir = cachePrefix = imageCachePath = audioDirPath = LOCAL_AUDIO_ROOT_URL = path;
    }

    public static BaseMyApplication getInstance() {
        return instance;
    }

    public static HttpProxyCacheServer getProxy() {
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(instance);
        }
        return proxy;
    }

    /**
     * Server setting (system property "app.server", e.g. http://127.0.0.1:8089), read on each call.
     * Empty keeps every hard-coded URL; otherwise scheme and host are replaced by it and the old
     * host becomes the first path segment. A URL already on it (e.g. from getProxyUrl, then
     * fetched) is left as it is.
     */
    public static String rebase(String u) {
        String serverBase = System.getProperty("app.server", "");
        if (serverBase.isEmpty() || u == null || u.startsWith(serverBase + "/")) {
            return u;
        }
        return u.replaceFirst("^https?://", serverBase + "/");
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public void finishAllActivities() {
        // A copy is walked so that removeActivity, called from an activity's onDestroy, cannot
        // change the list being iterated.
        for (Activity activity : new ArrayList<>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once; later onDestroy calls then find nothing to remove.
        activityList.clear();
    }

    public void exit() {
        finishAllActivities();
    }

    public void clearLoginData() {
        finishAllActivities();
    }

    public void exitApp() {
        finishAllActivities();
        // Ends the process right after asking every screen to finish.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Closes every screen; BookDetailActivity opens LoginActivity right after it. */
    public void logout() {
        finishAllActivities();
    }

    /** Sends every xUtils request (both API families, downloads, images) through rebase(). */
    static class RebaseHttpManager implements HttpManager {
        private final HttpManager base;

        RebaseHttpManager(HttpManager base) {
            this.base = base;
        }

        /**
         * Changes the given params in place and returns the same object, so the caller's
         * RequestParams also carries the new URI.
         */
        private static RequestParams rebased(RequestParams params) {
            params.setUri(rebase(params.getUri()));
            return params;
        }

        /**
         * Every method passes the rebased params to the wrapped manager and returns its result
         * unchanged.
         */
        @Override
        public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
            return base.get(rebased(params), callback);
        }

        @Override
        public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
            return base.post(rebased(params), callback);
        }

        @Override
        public <T> Callback.Cancelable request(HttpMethod method, RequestParams params, Callback.CommonCallback<T> callback) {
            return base.request(method, rebased(params), callback);
        }

        @Override
        public <T> T getSync(RequestParams params, Class<T> resultType) throws Throwable {
            return base.getSync(rebased(params), resultType);
        }

        @Override
        public <T> T postSync(RequestParams params, Class<T> resultType) throws Throwable {
            return base.postSync(rebased(params), resultType);
        }

        @Override
        public <T> T requestSync(HttpMethod method, RequestParams params, Class<T> resultType) throws Throwable {
            return base.requestSync(method, rebased(params), resultType);
        }

        @Override
        public <T> T requestSync(HttpMethod method, RequestParams params, Callback.TypedCallback<T> callback) throws Throwable {
            return base.requestSync(method, rebased(params), callback);
        }
    }
}
