/*
 * Shows one video item taken from AppData.themeConfig, with a play surface one third of the screen
 * width tall and a button that hands playback to FilmPlayOnActivity. initData first looks for a
 * cached copy named cachePath + curBookIndex + "_" + description and plays it. Otherwise, when the
 * item's detail holder is null, it downloads from a fixed media base URL (when myuser.nightMode is
 * set) or from the item's price value, then plays the saved file once the download succeeds. If
 * the download fails or is cancelled, the callbacks fall back to another source. The prepared
 * listener loads the video paused with its controls shown.
 */
package com.quaderel.xgnyytbx.tyao;

import app.data.common.AppData;
import app.main.core.paydetail.PayDetail;
import com.gyf.immersionbar.ImmersionBar;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.FilmPlayOnActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tongyao_detail_activity)
public class ActivityTongyaoDetail extends BaseActivity {

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.qp_bt)
    private Button qp_bt;

    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    @ViewInject(R.id.video_view)
    public VideoView videoView;

    public MediaController controller;
    /**
     * Set in initData from AppData.themeConfig. The download callbacks and the fullscreen button
     * dereference it, so they rely on that value being non-null.
     */
    private PayDetail tongyao;
    private static final PriorityExecutor DOWNLOAD_EXECUTOR = new PriorityExecutor(2, true);

    /**
     * Saves to exactly fileName (no auto rename) and resumes a partial download (auto resume), so
     * a repeat call continues the same file. The request runs on a two-thread executor shared by
     * every download, and the shared dialog field is closed on success, error and cancel.
     */
    private void downloadFile(String downloadUrl, final String fileName) {
        // The wait dialog is kept in the dialog field rather than a local, so each callback below
        // can close it.
        dialog = showWaitDialog("数据加载中...", false, null);

        RequestParams params = new RequestParams(downloadUrl);
        params.setSaveFilePath(fileName);
        Log.e("setSaveFilePath", "onSuccess==" +fileName);
        params.setCancelFast(true);
        params.setAutoRename(false);
        params.setAutoResume(true);
        params.setExecutor(DOWNLOAD_EXECUTOR);
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(File file) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.e("TAG", "onSuccess==" +file.toString());
                // Hands the downloaded file to the VideoView. The prepared listener registered in
                // initData then loads it paused with the controller shown.
                videoView.setVideoPath(file.getPath());
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (tongyao.getDetailHolder() != null) {
                   tongyao.getDetailHolder().getSlot();
                   throw null;
                } else {
                    // The fallback streams in nightMode straight from the media base URL.
                    // Otherwise it plays the cache file if that exists, and if not, the URL the
                    // proxy returns for price + "&filename=" + description. The empty if-branch
                    // keeps path unchanged when the file is there. For example, with curBookIndex
                    // 3 and description a.mp4, the cache path ends in 3_a.mp4.
                    if (myuser.nightMode) {
                        videoView.setVideoPath("http://media.example/upload/diandu/mp4/" + tongyao.getDescription());
                    } else {
                        String path = BaseMyApplication.cachePath + myuser.curBookIndex + "_" + tongyao.getDescription();
                        File videoFile = new File(path);
                        if (videoFile.exists()) {
                        } else {
                            path = BaseMyApplication.getProxy().getProxyUrl(tongyao.price + "&filename=" + tongyao.getDescription());
                        }
                        videoView.setVideoPath(path);
                    }
                }

            }

            @Override
            public void onCancelled(CancelledException e) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (tongyao.getDetailHolder() != null) {
                    tongyao.getDetailHolder().getSlot();
                    throw null;

                } else {
                    // Uses the same fallback as onError, so a cancelled download still ends with a
                    // video source set.
                    if (myuser.nightMode) {
                        videoView.setVideoPath("http://media.example/upload/diandu/mp4/" + tongyao.getDescription());
                    } else {
                        String path = BaseMyApplication.cachePath + myuser.curBookIndex + "_" + tongyao.getDescription();
                        File videoFile = new File(path);
                        if (videoFile.exists()) {
                        } else {
                            path = BaseMyApplication.getProxy().getProxyUrl(tongyao.price + "&filename=" + tongyao.getDescription());
                        }
                        videoView.setVideoPath(path);
                    }
                }


            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.titleBar(R.id.toolbar);
        mImmersionBar.statusBarDarkFont(true);
        mImmersionBar.init();
    }

    @Override
    public void initData() {
        tongyao = AppData.themeConfig;
        if (tongyao != null) {
            title_tv.setText(tongyao.getName());
            controller = new MediaController(this);
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            // The cache name joins cachePath, curBookIndex, "_" and description, so the same
            // description under another book index is a different file.
            File videoFile = new File(BaseMyApplication.cachePath + myuser.curBookIndex + "_" + tongyao.getDescription());
            String fileName="";
            if (videoFile.exists()) {
                videoView.setVideoPath(videoFile.getPath());
            } else {
                if (tongyao.getDetailHolder() != null) {
                   tongyao.getDetailHolder().getSlot();
                   throw null;

                } else {
                    String urlStr1;
                    // In nightMode the download is saved under the app's files directory, which is
                    // also the first place the fullscreen button looks. Otherwise it goes to the
                    // cache path checked above, so the next visit plays it without downloading.
                    if (myuser.nightMode) {
                        //本地视频
                        urlStr1 = "http://media.example/upload/diandu/mp4/" + tongyao.getDescription();
                        fileName = getApplicationContext().getFilesDir()+"/"+tongyao.getDescription();
                    } else {
                        //下载在线资源
                        urlStr1 = tongyao.price;
                        fileName = BaseMyApplication.cachePath + myuser.curBookIndex + "_" + tongyao.getDescription();
                    }
                    downloadFile(urlStr1, fileName);
                }
            }

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Calling start, requestFocus and pause in a row leaves the video loaded and
                    // paused at its start, with the controller visible. The seek listener then
                    // resumes playback after every completed seek, so seeking with the
                    // controller's bar also starts playback.
                    videoView.start();
                    videoView.requestFocus();
                    videoView.pause();
                    controller.show();
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            videoView.start();
                        }
                    });
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion only the controller is shown; playback is not restarted.
                    controller.show();
                }
            });
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The resize is posted, so it runs after onCreate returns. Integer division sets the
        // height: a screenWidth of 1080 gives 1080 / 3 = 360 pixels, and 1000 gives 333.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                float density = getResources().getDisplayMetrics().density;
                int screenWidth =BaseMyApplication.getInstance().screenWidth;
                //截取屏幕比例
                final int picHeight = screenWidth / 3;
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                layoutParams.height = picHeight;
                videoView.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void setListener() {
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        qp_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the inline player and passes its current position in milliseconds under
                // "time" along with the title and url.
                videoView.pause();
                Intent intent = new Intent(ActivityTongyaoDetail.this, FilmPlayOnActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", tongyao.getName());
                // The fullscreen source is chosen in order: first the copy in the app's files
                // directory (where a nightMode download is saved), then the remote base URL in
                // nightMode, otherwise the cache file or the proxy URL, as in the download
                // fallback.
                File videoFile = new File(getApplicationContext().getFilesDir() + "/" + tongyao.getDescription());
                if (videoFile.exists()) {
                    bundle.putString("url", videoFile.getPath());
                } else {
                    String path;
                    if (myuser.nightMode) {
                        path = "http://media.example/upload/diandu/mp4/" + tongyao.getDescription();
                        bundle.putString("url", path);
                    } else {
                        path = BaseMyApplication.cachePath + myuser.curBookIndex + "_" + tongyao.getDescription();
                        File videoFile1 = new File(path);
                        if (videoFile1.exists()) {
                        } else {
                            path = BaseMyApplication.getProxy().getProxyUrl(tongyao.price + "&filename=" + tongyao.getDescription());
                        }
                        bundle.putString("url", path);
                    }
                }
                bundle.putInt("time", videoView.getCurrentPosition());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
