/*
 * Base class for the app's screens. onCreate registers the activity with the application, injects
 * the xUtils views, then calls initImmersionBar, initData, initView and setListener in that order,
 * so subclasses find their annotated fields filled in every hook. Permission requests are keyed by
 * request code and answered through either of two callback types. Short raw sounds share one
 * MediaPlayer, which is released in onDestroy.
 */
package com.quaderel.xgnyytbx;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.base.common.util.AppPrefs;
import app.main.core.UserHelper.AppSettings;

import com.gyf.immersionbar.ImmersionBar;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.vw.DialogMaker;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

/**
 * 所有 Activity的基类
 */
public class BaseActivity extends FragmentActivity {
    public AppSettings myuser;
    protected Dialog dialog;
    private MediaPlayer audioPlayer;
    /**
     * Callbacks waiting for the system's answer, keyed by request code; a second request with the
     * same code replaces the earlier callback.
     */
    private final Map<Integer, Object> permissionCallbacks = new HashMap<>();

    public interface PermissionCallback {
        void onPermissionResult(int requestCode, int[] grantResults);
    }

    public interface AndroidBasePermissionListener {
        void permissionResult(int requestCode, int[] grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the field already holds the shared settings while the
        // superclass call runs.
        myuser = BaseMyApplication.appSettings;
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy; the application's exit methods finish every
        // activity on this list.
        BaseMyApplication.getInstance().addActivity(this);
        // Must come before the hooks below, which read the annotated fields.
        x.view().inject(this);
        initImmersionBar();
        initData();
        initView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        BaseMyApplication.getInstance().removeActivity(this);
        // The player holds native resources; clearing the field means a later sound would build a
        // fresh player.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化数据
     */
    public void initData() {
    }

    /**
     * 初始化View
     */
    public void initView() {
    }

    /**
     * 设置Listener
     */
    public void setListener() {
    }

    public void initImmersionBar() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .init();
    }

    /**
     * While a dialog is showing it is returned unchanged, so a new msg passed meanwhile is not
     * shown; a new dialog is made only when none is showing.
     */
    public Dialog showWaitDialog(String msg, boolean cancel, Object obj) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogMaker.showCommenWaitDialog(this, msg, null, cancel, obj);
        }
        return dialog;
    }

    public void requestPermission(int requestCode, PermissionCallback callback, String... permissions) {
        askPermission(requestCode, callback, permissions);
    }

    public void requestPermission(int requestCode, AndroidBasePermissionListener listener, String... permissions) {
        askPermission(requestCode, listener, permissions);
    }

    /** Permissions already granted answer at once; otherwise the system is asked. */
    private void askPermission(int requestCode, Object callback, String[] permissions) {
        boolean granted = true;
        // Every permission is checked; any single one not granted sends the whole set to the
        // system.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            int[] results = new int[permissions.length]; // all PERMISSION_GRANTED (0)
            deliverPermissionResult(callback, requestCode, results);
            return;
        }
        // The callback is stored before the request, so the answer in onRequestPermissionsResult
        // can find it by code.
        permissionCallbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Removal makes each stored callback fire at most once; answers for codes with no entry
        // are ignored.
        Object callback = permissionCallbacks.remove(requestCode);
        if (callback != null) {
            deliverPermissionResult(callback, requestCode, grantResults);
        }
    }

    private static void deliverPermissionResult(Object callback, int requestCode, int[] grantResults) {
        // A callback of any other type receives nothing.
        if (callback instanceof PermissionCallback) {
            ((PermissionCallback) callback).onPermissionResult(requestCode, grantResults);
        } else if (callback instanceof AndroidBasePermissionListener) {
            ((AndroidBasePermissionListener) callback).permissionResult(requestCode, grantResults);
        }
    }

    public void playRightAudio() {
        playRawAudio(R.raw.correct);
    }

    public void playErrorAudio() {
        playRawAudio(R.raw.error);
    }

    public void playWellAudio() {
        playRawAudio(R.raw.two);
    }

    private void playRawAudio(int resId) {
        // The sound is skipped when the stored setting is "1".
        if ("1".equals(AppPrefs.getAppShengyin(this))) {
            return;
        }
        // One player is made on first use and reused; reset below stops any sound still playing,
        // so a new sound cuts off the previous one.
        if (audioPlayer == null) {
            audioPlayer = new MediaPlayer();
        }
        // The raw resource is a slice of the package file, so its offset and length are passed
        // with the descriptor.
        AssetFileDescriptor fileDescriptor = getResources().openRawResourceFd(resId);
        try {
            audioPlayer.reset();
            audioPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            audioPlayer.prepare();
            fileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        audioPlayer.start();
    }
}
