/*
 * Base class for the app's fragments: xUtils binds the `@ViewInject` fields, then `onViewCreated`
 * sets the toolbar as the title bar and calls `initData`, `initView` and `setListener` in that
 * order for subclasses to override. It keeps one dialog slot shared by the alert and wait dialog
 * helpers. A `MediaPlayer` is created in `onAttach`, used by the play methods for short raw sound
 * clips when a preference allows it, and released in `onDetach`. `myuser` is copied from
 * `BaseMyApplication.m_User` on attach and again whenever the visibility hint changes.
 */
package com.quaderel.xgnyytbx.fgt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.apcn.NewUserInfo;
import app.base.common.util.AppPrefs;
import com.quaderel.xgnyytbx.vw.DialogMaker;

import java.io.IOException;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 所有 Fragment的基类
 */
public abstract class BaseFragment extends SimpleImmersionFragment {
    @ViewInject(R.id.toolbar)
    Toolbar toolbar;
    /**
     * One dialog slot shared by every show method; it is replaced only when nothing is showing, so
     * at most one dialog is tracked at a time.
     */
    protected Dialog dialog;
    /**
     * Exists only between onAttach and onDetach; the play methods rely on being called inside that
     * window.
     */
    private MediaPlayer audioPlayer;
    protected Activity mActivity;
    protected View mRootView;
    /**
     * Set when onCreateView ran the injection, so onViewCreated does not bind the fields a second
     * time.
     */
    private boolean injected = false;
    public NewUserInfo myuser;

    @Override
    public void onAttach(final Context context) {
        myuser = BaseMyApplication.m_User;
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        mActivity = (Activity) context;
        audioPlayer = new MediaPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        injected = true;
        // xUtils inflates the layout named by the subclass's @ContentView annotation, binds the
        // @ViewInject fields and returns the root view.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Still false only if a subclass built its own view without calling this onCreateView; in
        // that case the fields are bound against the view it returned.
        if (!injected) {
            x.view().inject(this, this.getView());
        }
        // Injection has already run at this point, so toolbar and the subclass fields are set
        // before the three hooks read them.
        ImmersionBar.setTitleBar(mActivity, toolbar);
        initData();
        initView();
        setListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 初始化View
     */
    protected void initView() {
    }

    /**
     * 设置Listener
     */
    protected void setListener() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        myuser = BaseMyApplication.m_User;
        super.setUserVisibleHint(isVisibleToUser);
    }

    public Dialog showAlertDialog(String title, String msg, String[] buttons,
                                  DialogMaker.DialogCallBack dcb, boolean bIsSetUserDefineView, boolean bCancelable,
                                  Object obj) {
        // If a dialog is already showing, it is returned unchanged and the new title, message and
        // buttons are ignored.
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogMaker.showCommonAlertDialog(mActivity, title, msg, buttons, dcb,
                    bIsSetUserDefineView, bCancelable, obj);
        }
        return dialog;
    }

    public Dialog showWaitDialog(String msg, boolean cancel, Object obj) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogMaker.showCommenWaitDialog(mActivity, msg, null, cancel, obj);
        }
        return dialog;
    }

    /**
     * Same as showWaitDialog, but the dialog is built on the caller's context instead of
     * mActivity.
     */
    public Dialog showWaitDialog2(Context ctx, String msg, boolean cancel, Object obj) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogMaker.showCommenWaitDialog(ctx, msg, null, cancel, obj);
        }
        return dialog;
    }

    /**
     * Uses find() rather than matches(), so a single character in the range anywhere is enough;
     * for example "ab" plus one such character returns true. A null argument throws from
     * matcher().
     */
    public static boolean isChinese(String strName) {
        return Pattern.compile("[\u4e00-\u9fa5]").matcher(strName).find();
    }

    public void playTwoAudio() {
        // The clip plays only when the stored preference is anything other than "1"; equals is
        // called on the returned value.
        if (!AppPrefs.getAppShengyin(mActivity).equals("1")) {
            AssetFileDescriptor fileDescriptor = this.getResources().openRawResourceFd(R.raw.two);
            try {
                // The shared player is reset, given the new source, prepared synchronously and
                // then started; reset lets a clip replace one that is still playing. The
                // descriptor is closed once prepare has returned.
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

    /**
     * Same steps as playTwoAudio, using the correct clip.
     */
    public void playRightAudio() {
        if (!AppPrefs.getAppShengyin(mActivity).equals("1")) {
            AssetFileDescriptor fileDescriptor = this.getResources().openRawResourceFd(R.raw.correct);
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

    /**
     * Same steps as playTwoAudio, using the error clip.
     */
    public void playErrorAudio() {
        if (!AppPrefs.getAppShengyin(mActivity).equals("1")) {
            AssetFileDescriptor fileDescriptor = this.getResources().openRawResourceFd(R.raw.error);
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

    /**
     * Same steps as playTwoAudio, using the one clip.
     */
    public void playOneAudio() {
        if (!AppPrefs.getAppShengyin(mActivity).equals("1")) {
            AssetFileDescriptor fileDescriptor = this.getResources().openRawResourceFd(R.raw.one);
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


    /**
     * The reference is kept after dismissing, so the next show call sees a dialog that is not
     * showing and creates a new one.
     */
    public void dismissDialog(){
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void initImmersionBar() {
        // Turns on ImmersionBar's soft-keyboard handling for this fragment.
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .init();
    }

    @Override
    public void onDetach() {
        // The null check makes a repeated onDetach harmless; a new player is made only on the next
        // onAttach.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        super.onDetach();
    }
}
