/*
 * Plays one lesson's video above a list of its timed sentences, and lets the user record, score
 * and replay their own reading of each sentence. initData picks the lesson from
 * AppData.selectedUnit using the "videoindex" extra. It plays a local copy of the video if one
 * exists, otherwise downloads it, and once prepared starts a 300 ms poller that highlights the
 * sentence whose time window covers the playback position. A record tap asks for the microphone
 * permission and then calls startRecord; the finished WAV is played back and sent to stt, whose
 * result reaches sttHandler and becomes the sentence's score. now_playing_index is the shared
 * cursor that the poller, the taps, recording, scoring and both audio players read and write, so
 * it must point at a sentence before startRecord or stt run.
 */
package com.quaderel.xgnyytbx.vd;

import common.app.core.util.ToastUtil;
import app.ui.main.word.Score;
import app.ui.main.word.CountdownTimer;
import app.data.common.AppData;
import base.app.core.WordGroupItem.ApiClient;
import app.base.common.util.AudioRecorder;
import app.base.common.util.AppUtils;
import common.app.core.adapter.BaseListAdapter;
import common.app.core.model.Unit;
import common.app.core.model.Unit.Lesson.Video;
import com.gyf.immersionbar.ImmersionBar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.FilmPlayOnActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is bound through the xUtils ContentView annotation, and every ViewInject field below
 * names a view id inside that layout.
 */
@ContentView(R.layout.dialog_detail_activity)
public class ActivityVidDil extends BaseActivity{


    /**
     * Sentence rows sit inside scrollView under the video; initData binds the adapter that is kept
     * in listViewAdapter.
     */
    @ViewInject(R.id.listview)
    public ListViewForScrollView listview;

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    @ViewInject(R.id.video_view)
    public VideoView videoView;
    /**
     * Created in initData and anchored to videoView; it is shown again when the video is prepared
     * and when playback completes.
     */
    public MediaController controller;
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    @ViewInject(R.id.qp_bt)
    private Button qp_bt;

    @ViewInject(R.id.play_all_bt)
    private Button play_all_bt;

    /**
     * The adapter bound last in initData; every notifyDataSetChanged call in this class goes
     * through it, so the poller and the player callbacks rely on initData having assigned it.
     */
    private SentenceAdapter listViewAdapter;

    /**
     * Index into sectionsBean.getVideos() of the current sentence, or -1 for none; the adapter
     * draws the row with this index as the highlighted one.
     */
    private int now_playing_index = -1;
    /**
     * Position reached in the play-all sequence, or -1 when no sequence is pending; it is kept
     * when play-all is stopped, so the next start resumes from that sentence.
     */
    private int now_playing_recorded_index = -1;
    /**
     * True while the play-all sequence runs; it gates the mediaPlayer2 callbacks and makes the hf
     * and record taps do nothing.
     */
    private boolean is_playing_all_recorded;

    /**
     * One player reused through reset() for every replay of a single recording; onDestroy releases
     * it.
     */
    private MediaPlayer mPlayer;

    /**
     * Created in a field initializer, so it posts to the looper of the thread that constructs the
     * activity; the poller below runs on it.
     */
    private final Handler handler = new Handler();
    /**
     * Poller that maps the video position to a sentence; onPrepared posts it, and it keeps
     * reposting itself until onDestroy removes it.
     */
    private final Runnable run = new Runnable() {
        int position;
        @Override
        public void run() {
            // 获得当前播放位置
             position = videoView.getCurrentPosition();

            // 视频总时长
            int duration = videoView.getDuration();

            // A position of 0 is skipped, so nothing is selected before playback has moved.
            if (sectionsBean.getVideos() != null && position != 0) {

                if (videoView != null && videoView.isPlaying()) {
                    // Start and end times are in seconds and are scaled to milliseconds, e.g.
                    // start 1.5 and end 3.2 give the window 1500 to 3200 ms, which a position of
                    // 2000 falls into. The first matching sentence wins; in a gap between windows
                    // the previous selection stays.
                    for (int i = 0; i < sectionsBean.getVideos().size(); i++) {
                        Video  sentenceBean = sectionsBean.getVideos().get(i);
                        double start = sentenceBean.getStartTime() * 1000.0;

                        if (position >= start && position < sentenceBean.getEndTime() * 1000.0) {
                            now_playing_index = i;
                            sectionsBean.getVideos().get(now_playing_index).setSelected(true);
                            // Clears every other row so that exactly one sentence is flagged as
                            // selected after a match.
                            for (int j=0;j<sectionsBean.getVideos().size();j++){
                                if(j!=now_playing_index){
                                    sectionsBean.getVideos().get(j).setSelected(false);
                                }
                            }
                            listViewAdapter.notifyDataSetChanged();

                            break;
                        }
                    }
                }
            }
            // Reposts even while the video is paused, so highlighting resumes as soon as playback
            // continues.
            handler.postDelayed(run, 300);
        }
    };

    /**
     * Lesson index taken from the "videoindex" extra; Bundle.getInt gives 0 when the key is
     * absent.
     */
    private int videoindex;
    @Override
    public void initView() {

    }

    private Unit videoItem;
    private Unit.Lesson sectionsBean;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // videoindex is filled before super.onCreate, and initData later uses it to pick the
        // lesson out of the unit.
        videoindex=0;
        Intent intent = getIntent();
        if(intent!=null){
            Bundle bundle = intent.getExtras();
            videoindex = bundle.getInt("videoindex");
        }
        super.onCreate(savedInstanceState);

        // Deferred with post so that the layout params exist; the height becomes a third of
        // screenHeight, e.g. 1920 gives 640 px.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                float density = getResources().getDisplayMetrics().density;
                int height = BaseMyApplication.getInstance().screenHeight / 3;
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                layoutParams.height = height;
                videoView.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void initData() {
        // Nothing is set up unless the selected unit has lessons; the sectionsBean check below
        // then finishes the activity.
        videoItem = AppData.selectedUnit;
        if(videoItem!=null&&videoItem.getLessons()!=null){

            title_tv.setText(videoItem.getTitle());
            sectionsBean = videoItem.getLessons().get(videoindex);

            // 媒体控制器
            controller = new MediaController(this);
            controller.setAnchorView(videoView);

            // 给视频添加默认的控制器
            videoView.setMediaController(controller);

            // Local copy path: downloadDir + curBookIndex + "_" + subtitle; for example, book
            // index 3 and subtitle "u1.mp4" give downloadDir + "3_u1.mp4".
            File file =new File(BaseMyApplication.downloadDir+myuser.curBookIndex+"_"+(sectionsBean.getSubtitle()));
            if(file.exists()){
                videoView.setVideoPath(file.getPath());
            }else {
                if(sectionsBean.getAlternate()!=null){
                    sectionsBean.getAlternate().execute();
                    throw new NullPointerException();
                }else {
                    // With no local copy, the video is downloaded. When myuser.nightMode is set,
                    // the file is fetched from the fixed host into the app files directory, which
                    // the full-screen button checks first; otherwise it is fetched from coverUrl
                    // into the same downloadDir path tested above.
                    String vUrl;
                    if(myuser.nightMode){
                        vUrl  = "http://cdn.lessons.example/upload/diandu/mp4/"+(sectionsBean.getSubtitle());
                        downloadFile(vUrl, getApplicationContext().getFilesDir()+"/"+sectionsBean.getSubtitle());
                    }else {
                        vUrl = sectionsBean.coverUrl;
                        downloadFile( vUrl, BaseMyApplication.downloadDir+myuser.curBookIndex+"_"+(sectionsBean.getSubtitle()) );
                    }
                }
            }

            // onPrepared fires after every setVideoPath, whether the path is the local file or the
            // downloaded one.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                // 当视频准备好的时候
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // 开始播放视频
                    videoView.start();
                    // Calling start then pause leaves the video paused at its start with the
                    // controller visible, instead of playing at once.
                    videoView.requestFocus();
                    videoView.pause();
                    controller.show();

                    scrollView.scrollTo(0,0);
                    // Starts the highlight poller once a video is ready.
                    handler.post(run);

                    // Each seekTo, such as the one a sentence play-icon tap makes, resumes
                    // playback when the seek finishes.
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            videoView.start();
                        }
                    });
                }
            });

            // On completion, clears the highlight and resets now_playing_index to -1 so that no
            // row stays highlighted.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    controller.show();
                    if (now_playing_index != -1) {
                        sectionsBean.getVideos().get(now_playing_index).setSelected(false);
                    }
                    now_playing_index = -1;
                    listViewAdapter.notifyDataSetChanged();
                }
            });

            if (sectionsBean.getVideos() != null && sectionsBean.getVideos().size() > 0) {
                listview.setAdapter(new SentenceAdapter(getBaseContext(),sectionsBean.getVideos()));
            }
        }
        // Leaves when no lesson was resolved; the return keeps the adapter from being built over a
        // null lesson.
        if(sectionsBean==null){
            finish();
            return;
        }
        listViewAdapter = new SentenceAdapter(ActivityVidDil.this,sectionsBean.getVideos());
        listview.setAdapter(listViewAdapter);
    }

    private static final PriorityExecutor DOWNLOAD_EXECUTOR = new PriorityExecutor(2, true);

    /**
     * Shows a wait dialog and saves url to pathString through xUtils. On success the saved file
     * becomes the video path; on error or cancel a streaming or local path is used instead.
     */
    private void downloadFile(String url, final String pathString) {

        dialog = showWaitDialog("数据加载中...", false,null);

        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(pathString);

        Log.e("setSaveFilePath","onSuccess=="+pathString);
        // With auto-rename off, the saved file keeps exactly pathString, which the exists() checks
        // elsewhere look for. Auto-resume continues a partial file.
        params.setCancelFast(true);
        params.setAutoRename(false);
        params.setAutoResume(true);
        // Downloads run on a priority executor with two threads, shared by every download.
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

            // Dismisses the dialog and plays the saved file; setVideoPath leads to the onPrepared
            // listener set in initData.
            @Override
            public void onSuccess(File result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.e("TAG", "onSuccess==" + result.toString());
                videoView.setVideoPath(result.getPath());

            }

            // Fallback order: when nightMode is set, the fixed remote URL; otherwise the
            // downloadDir copy if it now exists, else a proxy URL built from coverUrl +
            // "&filename=" + subtitle.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if(sectionsBean.getAlternate()!=null){
                    sectionsBean.getAlternate().execute();
                    throw new NullPointerException();
                }else {
                    String vUrl = "";
                    if(myuser.nightMode){
                        vUrl  = "http://cdn.lessons.example/upload/diandu/mp4/"+(sectionsBean.getSubtitle());
                    }else {
                        if( new File(BaseMyApplication.downloadDir+myuser.curBookIndex+"_"+(sectionsBean.getSubtitle())).exists()){
                            vUrl = BaseMyApplication.downloadDir+myuser.curBookIndex+"_"+(sectionsBean.getSubtitle());
                        }else {
                            vUrl = BaseMyApplication.getProxy().getProxyUrl(sectionsBean.coverUrl+"&filename="+(sectionsBean.getSubtitle()));
                        }
                    }
                    videoView.setVideoPath(vUrl);
                }

            }

            // Same fallback as onError, so a cancelled download still ends with a playable path.
            @Override
            public void onCancelled(CancelledException cex) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if(sectionsBean.getAlternate()!=null){
                    sectionsBean.getAlternate().execute();
                    throw new NullPointerException();
                }else {
                    String vUrl = "";
                    if(myuser.nightMode){
                        vUrl  = "http://cdn.lessons.example/upload/diandu/mp4/"+(sectionsBean.getSubtitle());
                    }else {
                        if( new File(BaseMyApplication.downloadDir+myuser.curBookIndex+"_"+(sectionsBean.getSubtitle())).exists()){
                            vUrl = BaseMyApplication.downloadDir+myuser.curBookIndex+"_"+(sectionsBean.getSubtitle());
                        }else {
                            vUrl = BaseMyApplication.getProxy().getProxyUrl(sectionsBean.coverUrl+"&filename="+(sectionsBean.getSubtitle()));
                        }
                    }
                    videoView.setVideoPath(vUrl);

                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Lays the toolbar out below the status bar and asks for dark status-bar icons; init() applies
     * the settings.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar statusBar = ImmersionBar.with(this);
        statusBar.titleBar(R.id.toolbar);
        statusBar.statusBarDarkFont(true);
        statusBar.init();

    }

    /**
     * Frees the recorder, the countdown, both players and the poller; removing run stops the 300
     * ms loop that would otherwise keep touching videoView after destruction.
     */
    @Override
    public void onDestroy() {
        resetRecording();
        if (mAudioTimeLabelUpdater != null) {
            mAudioTimeLabelUpdater.cancel();
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mediaPlayer2 != null) {
            mediaPlayer2.release();
            mediaPlayer2 = null;
        }
        handler.removeCallbacks(run);
        super.onDestroy();
    }

    @Override
    public void setListener() {

        // Play-all starts only when every sentence isScored(); for example, with 5 sentences and 4
        // scored it only shows a toast. An empty list counts as all recorded.
        play_all_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean is_recorded_all = true;
                for (int i=0;i<sectionsBean.getVideos().size();i++){
                    if(sectionsBean.getVideos().get(i).isScored()==false){
                        is_recorded_all=false;
                    }
                }
                if(is_recorded_all){
                    // Start path: pauses the video and any single replay, clears the highlight
                    // cursor, and begins the sequence.
                    if (!is_playing_all_recorded) {
                        if (videoView != null && videoView.isPlaying()) {
                            videoView.pause();
                        }
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            mPlayer.pause();
                        }
                        now_playing_index = -1;
                        playAllRecord();
                        play_all_bt.setText("停止播放录音");
                        is_playing_all_recorded = true;
                    } else {
                        // Stop path: pauses mediaPlayer2 and clears the playing flag of the
                        // current row, leaving now_playing_recorded_index for the next start.
                        if (mediaPlayer2 != null) {
                            mediaPlayer2.pause();
                            is_playing_all_recorded = false;
                            play_all_bt.setText("播放全部录音");
                            if(now_playing_recorded_index!=-1) {
                                sectionsBean.getVideos().get(now_playing_recorded_index).setPlaying(false);
                                listViewAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }else{
                    ToastUtil.show("未完成所有录音!");
                }
            }
        });

        // Opens FilmPlayOnActivity with the title, a video path and the current position in
        // milliseconds. The path is the app files copy if present; otherwise, when nightMode is
        // set, the remote URL; otherwise the downloadDir copy, or the proxy URL.
        qp_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.pause();
                Intent intent = new  Intent(ActivityVidDil.this, FilmPlayOnActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title",videoItem.getTitle());

                String vUrl = "";
                if(new File((getApplicationContext().getFilesDir()+"/"+sectionsBean.getSubtitle())).exists()){
                    vUrl = (getApplicationContext().getFilesDir()+"/"+sectionsBean.getSubtitle());
                }else {
                    if(myuser.nightMode){
                        if(sectionsBean.getAlternate()!=null){
                            sectionsBean.getAlternate().execute();
                            throw new NullPointerException();
                        }
                        vUrl  = "http://cdn.lessons.example/upload/diandu/mp4/"+(sectionsBean.getSubtitle());
                    }else {
                        if( new File(BaseMyApplication.downloadDir+myuser.curBookIndex+"_"+(sectionsBean.getSubtitle())).exists()){
                            vUrl = BaseMyApplication.downloadDir+myuser.curBookIndex+"_"+(sectionsBean.getSubtitle());
                        }else {
                            vUrl = BaseMyApplication.getProxy().getProxyUrl(sectionsBean.coverUrl+"&filename="+(sectionsBean.getSubtitle()));
                        }
                    }
                }
                bundle.putString("url", vUrl);

                int time = videoView.getCurrentPosition();
                bundle.putInt("time",time);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Replays a just-finished recording. The first call creates mPlayer and prepares it
     * synchronously. Later calls clear every row's playing flag, reset the player and prepare it
     * asynchronously, starting it in onPrepared.
     */
    private void play(String path) {

        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(path);
                mPlayer.prepare();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPlayer.start();

                    }
                });
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            for (int i=0;i<sectionsBean.getVideos().size();i++){
                sectionsBean.getVideos().get(i).setPlaying(false);
            }
            listViewAdapter.notifyDataSetChanged();
            mPlayer.reset();
            try {
                mPlayer.setDataSource(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();

                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });
        }

    }

    /**
     * Replay used by the hf icon. It clears all playing flags, then sets the flag for
     * now_playing_index when playback starts and clears it on completion. The callbacks read
     * now_playing_index when they fire, not when play2 is called.
     */
    private void play2(String path) {
        for (int i=0;i<sectionsBean.getVideos().size();i++){
            sectionsBean.getVideos().get(i).setPlaying(false);
        }

        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            try {

                mPlayer.setDataSource(path);
                mPlayer.prepare();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPlayer.start();
                        sectionsBean.getVideos().get(now_playing_index).setPlaying(true);
                        listViewAdapter.notifyDataSetChanged();
                    }
                });
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        sectionsBean.getVideos().get(now_playing_index).setPlaying(false);
                        listViewAdapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mPlayer.reset();
            try {
                mPlayer.setDataSource(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    sectionsBean.getVideos().get(now_playing_index).setPlaying(true);
                    listViewAdapter.notifyDataSetChanged();
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    sectionsBean.getVideos().get(now_playing_index).setPlaying(false);
                    listViewAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Separate player for the play-all sequence, so stopping it does not disturb mPlayer.
     */
    private MediaPlayer mediaPlayer2;

    /**
     * Plays the recording at now_playing_recorded_index. Each completion advances the index and
     * calls this method again, which reuses mediaPlayer2 through reset() and prepareAsync(). With
     * 3 sentences the order is 0, 1, 2; after 2 the button text, the flag and both indices are
     * reset.
     */
    private void playAllRecord() {

        if (mediaPlayer2 == null) {
            mediaPlayer2 = new MediaPlayer();
            try {
                // A sequence starting from -1 begins at the first sentence and moves the highlight
                // there.
                if (now_playing_recorded_index == -1) {
                    now_playing_recorded_index = 0;
                    now_playing_index = 0;
                }
                mediaPlayer2.setDataSource(sectionsBean.getVideos().get(now_playing_recorded_index).getAudioPath());
                mediaPlayer2.prepare();
                mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Playback begins only if play-all is still on when preparation ends, so a
                        // stop pressed meanwhile wins.
                        if (is_playing_all_recorded) {
                            mediaPlayer2.start();
                            play_all_bt.setText("停止全部录音");
                            is_playing_all_recorded = true;
                            now_playing_index = now_playing_recorded_index;
                            sectionsBean.getVideos().get(now_playing_recorded_index).setPlaying(true);
                            listViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
                mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (is_playing_all_recorded) {
                            now_playing_index = now_playing_recorded_index;
                            sectionsBean.getVideos().get(now_playing_recorded_index).setPlaying(false);
                            listViewAdapter.notifyDataSetChanged();
                            // Stops at size - 1; otherwise it moves to the next sentence.
                            if (now_playing_recorded_index < sectionsBean.getVideos().size() - 1) {
                                now_playing_recorded_index++;
                                playAllRecord();
                            } else {
                                play_all_bt.setText("播放全部录音");
                                is_playing_all_recorded = false;
                                now_playing_index = -1;
                                now_playing_recorded_index = -1;
                                listViewAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // Reuse path: reset() is required before setDataSource can be called again on the same
            // player.
            mediaPlayer2.reset();
            try {
                if (now_playing_recorded_index == -1) {
                    now_playing_recorded_index = 0;
                }
                mediaPlayer2.setDataSource(sectionsBean.getVideos().get(now_playing_recorded_index).getAudioPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer2.prepareAsync();
            mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (is_playing_all_recorded) {
                        mediaPlayer2.start();
                        play_all_bt.setText("停止全部录音");
                        now_playing_index = now_playing_recorded_index;
                        sectionsBean.getVideos().get(now_playing_recorded_index).setPlaying(true);
                        listViewAdapter.notifyDataSetChanged();
                    }
                }
            });
            mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (is_playing_all_recorded) {
                        now_playing_index = now_playing_recorded_index;
                        sectionsBean.getVideos().get(now_playing_recorded_index).setPlaying(false);
                        listViewAdapter.notifyDataSetChanged();
                        if (now_playing_recorded_index < sectionsBean.getVideos().size() - 1) {
                            now_playing_recorded_index++;
                            playAllRecord();
                        } else {
                            play_all_bt.setText("播放全部录音");
                            is_playing_all_recorded = false;
                            now_playing_index = -1;
                            now_playing_recorded_index = -1;
                            listViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

    }

    /**
     * Holds the row's views, created once per inflated row and stored as its tag so that recycled
     * rows skip findViewById.
     */
    public static class ViewHolder {
        public final ImageView playIcon, recordIcon, score1Icon, score2Icon, score4Icon, score5Icon, score6Icon, hfIcon;
        public final TextView nameText, descText;
        public final LinearLayout scoreLayout;

        public ViewHolder(TextView nameText, TextView descText,
                          ImageView score1Icon,
                          ImageView score2Icon,
                          ImageView score4Icon,
                          ImageView score5Icon,
                          ImageView score6Icon,
                          ImageView hfIcon,
                          LinearLayout scoreLayout,
                          ImageView playIcon,
                          ImageView recordIcon
        ) {
            this.nameText = nameText;
            this.descText = descText;
            this.score1Icon = score1Icon;
            this.score2Icon = score2Icon;
            this.score4Icon = score4Icon;
            this.score5Icon = score5Icon;
            this.score6Icon = score6Icon;
            this.hfIcon = hfIcon;
            this.scoreLayout = scoreLayout;
            this.playIcon = playIcon;
            this.recordIcon = recordIcon;

        }

        public static ImageView getPlayIcon(ViewHolder viewHolder) {
            return viewHolder.playIcon;
        }

        public static ImageView getHfIcon(ViewHolder viewHolder) {
            return viewHolder.hfIcon;
        }

        public static LinearLayout getScoreLayout(ViewHolder viewHolder) {
            return viewHolder.scoreLayout;
        }

        public static ImageView getScore6Icon(ViewHolder viewHolder) {
            return viewHolder.score6Icon;
        }

        public static TextView getNameText(ViewHolder viewHolder) {
            return viewHolder.nameText;
        }

        public static ImageView getScore2Icon(ViewHolder viewHolder) {
            return viewHolder.score2Icon;
        }

        public static ImageView getScore1Icon(ViewHolder viewHolder) {
            return viewHolder.score1Icon;
        }

        public static ImageView getScore5Icon(ViewHolder viewHolder) {
            return viewHolder.score5Icon;
        }

        public static ImageView getScore4Icon(ViewHolder viewHolder) {
            return viewHolder.score4Icon;
        }

        public static ImageView getRecordIcon(ViewHolder viewHolder) {
            return viewHolder.recordIcon;
        }

        public static TextView getDescText(ViewHolder viewHolder) {
            return viewHolder.descText;
        }

    }

    /**
     * The recorder for the recording in progress, the one-second ticker that limits its length,
     * and the number of ticks left.
     */
    private AudioRecorder m_wavRecorder;
    private CountdownTimer mAudioTimeLabelUpdater;
    private int mRecordTimeInterval;

    /**
     * Releases and forgets the recorder; safe to call when none exists.
     */
    private void resetRecording() {
        if (m_wavRecorder != null) {

            m_wavRecorder.release();
            m_wavRecorder = null;

        }
    }

    /**
     * Toggles recording for the sentence at now_playing_index. If the recorder is running it stops
     * it, which leads to onComplete; otherwise it starts a new time-limited recording. With no
     * current sentence it only shows a toast.
     */
    public void startRecord() {
        if (now_playing_index != -1&&sectionsBean.getVideos().get(now_playing_index) != null) {

            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            // Marks the sentence unscored, which hides its score row and blocks play-all until a
            // new score arrives.
            sectionsBean.getVideos().get(now_playing_index).setScored(false);

            if (m_wavRecorder != null&&m_wavRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                mAudioTimeLabelUpdater.cancel();
                sectionsBean.getVideos().get(now_playing_index).setRecording(false);
                listViewAdapter.notifyDataSetChanged();
                m_wavRecorder.stopRecord();

            } else {
                resetRecording();
                // The time limit grows with the length of the getUrl() text, which the list shows
                // as the sentence and stt sends as the text. For example, 30 characters give 30/6
                // + 2 = 7.
                mRecordTimeInterval = ((sectionsBean.getVideos().get(now_playing_index)).getUrl().length()/6)+2;
                m_wavRecorder = AudioRecorder.getInstance();

                long timeMillis = new Date().getTime();
                String sysTime = String.valueOf(timeMillis);
                String recordPath = BaseMyApplication.getInstance().getFilesDir().getAbsolutePath() + "/tbx_dialog/";
                File recordDir = new File(recordPath);
                if (!recordDir.exists()) {
                    recordDir.mkdirs();
                }
                // Each recording is named by the current time in milliseconds under
                // filesDir/tbx_dialog; onComplete expects the raw data at that path + "_out.pcm"
                // and writes that path + ".wav".
                final String filePath = recordDir.getAbsolutePath() + "/" +sysTime;

                m_wavRecorder.init(BaseMyApplication.getInstance(), filePath, new AudioRecorder.OnCompleteListener() {

                    @Override
                    public void onComplete() {
                        String filePathTmp = filePath + "_out.pcm";
                        final String audioPath = filePath + ".wav";
                        // audio_path is set here, before stt runs, because stt copies it onto the
                        // sentence.
                        audio_path = audioPath;
                        AppUtils.pcmToWav(filePathTmp, audioPath, true);

                        // UI 操作需要调回主线程...
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only an existing WAV is replayed and scored; the recorder is
                                // released either way.
                                File wavFile = new File(audioPath);
                                if (wavFile.exists()) {
                                    play(audio_path);

                                    if (now_playing_index != -1) {
                                        stt(wavFile, sectionsBean.getVideos().get(now_playing_index).getUrl());
                                    }
                                }
                                resetRecording();
                            }
                        });
                    }
                });
                m_wavRecorder.startRecord(null);
                sectionsBean.getVideos().get(now_playing_index).setRecording(true);
                listViewAdapter.notifyDataSetChanged();

                // 启动计时器
                mAudioTimeLabelUpdater = new CountdownTimer(1000L, new CountdownTimer.TimerCallback() {
                    @Override
                    public void onTick() {
                        // Post-decrement returns the value before the step. With a limit of 7,
                        // ticks see 7 down to 0 and the ninth tick sees -1 and stops the
                        // recording.
                        int tickCount = mRecordTimeInterval--;
                        if (tickCount == -1) {
                            if (m_wavRecorder != null) {

                                try {
                                    if (m_wavRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                                        sectionsBean.getVideos().get(now_playing_index).setRecording(false);
                                        listViewAdapter.notifyDataSetChanged();
                                        mAudioTimeLabelUpdater.cancel();
                                        m_wavRecorder.stopRecord();
                                    }
                                }catch (IllegalStateException e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

            }

        } else {
            ToastUtil.show( "请选择要复读的句子！");
        }
    }

    /**
     * Runs on the main looper, so it can update rows directly, and applies the score to the
     * sentence at now_playing_index.
     */
    public Handler sttHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            int score = 0;
            // 129 携带 JSONArray 评分结果，48 携带 Score 对象，其余视为失败
            switch (msg.what) {
                case 129:
                    JSONArray arraySTT = (JSONArray) msg.obj;
                    // A missing first entry defaults to "0". Scores are floored, and anything
                    // under 20 becomes 21: "57.8" gives 57, while "12.4" gives 12 and then 21. The
                    // value 19 is therefore set only by the failure branch.
                    String json = arraySTT.optString(0, "0");
                    float num = Float.parseFloat(json);
                    score = (int) Math.floor(num);
                    if (score < 20) {
                        score = 21;
                    }
                    sectionsBean.getVideos().get(now_playing_index).setScore(score);
                    break;
                case 48:
                    Score info = (Score) msg.obj;
                    score = (int) Math.floor(info.getScore());
                    if (score < 20) {
                        score = 21;
                    }
                    sectionsBean.getVideos().get(now_playing_index).setScore(score);
                    break;
                default:
                    sectionsBean.getVideos().get(now_playing_index).setScore(19);
                    break;
            }
            // Marks the sentence scored whatever the outcome, so the row shows a score and
            // play-all can count it.
            sectionsBean.getVideos().get(now_playing_index).setScored(true);
            listViewAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Shows a cancelable wait dialog and sends the recording with its text for scoring; the result
     * arrives later on sttHandler. When nightMode is set, a multipart request goes to the fixed
     * host; otherwise ApiClient uploads the file with format "pcm".
     */
    public void stt(File file, String text) {
        dialog = showWaitDialog("评分中...", true,null);

        if(myuser.nightMode){
            RequestParams params = new RequestParams();
            params.setMultipart(true);
            params.setUri("http://api.lessons.example/index.php/api/stt");
            params.addBodyParameter("audio", file);
            params.addBodyParameter("text", text);
            params.addBodyParameter("format", "amr");
            ApiClient.getInstance(sttHandler).requestScore(ActivityVidDil.this, params);
        }else {
            ApiClient.getInstance(sttHandler).uploadAudioScore(file, text, "pcm");
        }

        // Stored right away rather than on the result, so the adapter's score row, which needs
        // audioPath, a score and isScored, appears once sttHandler sets the rest.
        sectionsBean.getVideos().get(now_playing_index).setAudioPath(audio_path);

    }

    /**
     * WAV path of the latest finished recording.
     */
    private String audio_path;

    /**
     * Draws one row per sentence and wires its play, record and hf icons to the activity's players
     * and recorder.
     */
    public class SentenceAdapter extends BaseListAdapter<Video> {

        public SentenceAdapter(Context context, List<Video> sentenceList) {
            super(context, sentenceList);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            final Video sentence;
            if (convertView == null) {

                // Inflated without a parent; the ViewHolder is attached as the tag so that
                // recycled rows reuse it.
                convertView = inflater.inflate(R.layout.dialog_item, null);

                TextView nameText = (TextView) convertView.findViewById(R.id.tv1);
                TextView descText = (TextView) convertView.findViewById(R.id.tv2);
                ImageView score1Icon = (ImageView) convertView.findViewById(R.id.iv_s1);
                ImageView score2Icon = (ImageView) convertView.findViewById(R.id.iv_s2);
                ImageView score4Icon = (ImageView) convertView.findViewById(R.id.iv_s4);
                ImageView score5Icon = (ImageView) convertView.findViewById(R.id.iv_s5);
                ImageView score6Icon = (ImageView) convertView.findViewById(R.id.iv_s6);
                ImageView hfIcon = (ImageView) convertView.findViewById(R.id.hf_iv);
                LinearLayout scoreLayout = (LinearLayout) convertView.findViewById(R.id.score_ll);
                ImageView playsIcon = (ImageView) convertView.findViewById(R.id.plays_iv);
                ImageView recordIcon = (ImageView) convertView.findViewById(R.id.record_iv);

                viewHolder = new ViewHolder(nameText, descText, score1Icon,score2Icon,score4Icon,score5Icon,score6Icon, hfIcon, scoreLayout, playsIcon,recordIcon);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            sentence = items.get(position);
            ViewHolder.getNameText(viewHolder).setText(sentence.getUrl());

            ViewHolder.getDescText(viewHolder).setText(sentence.getCaption());

            if(sentence.isSelected()){
                ViewHolder.getPlayIcon(viewHolder).setImageResource(R.mipmap.icon_play);
                ViewHolder.getNameText(viewHolder).setTextColor(Color.parseColor("#FE825A"));
            }else {
                ViewHolder.getPlayIcon(viewHolder).setImageResource(R.mipmap.role_play0);
                ViewHolder.getNameText(viewHolder).setTextColor(Color.parseColor("#000000"));
            }

            // This block sets the final icon and colour: the row matching now_playing_index is
            // orange with icon_play, and every other row is black with role_play0.
            if (now_playing_index == position) {
                ViewHolder.getPlayIcon(viewHolder).setImageResource(R.mipmap.icon_play);
                ViewHolder.getNameText(viewHolder).setTextColor(Color.parseColor("#FE825A"));

            } else {
                ViewHolder.getPlayIcon(viewHolder).setImageResource(R.mipmap.role_play0);
                ViewHolder.getNameText(viewHolder).setTextColor(Color.parseColor("#000000"));
            }

            // A recording row shows icon_play on its record icon and hides the hf icon.
            if (sentence.isRecording()) {
                ViewHolder.getRecordIcon(viewHolder).setImageResource(R.mipmap.icon_play);
                ViewHolder.getHfIcon(viewHolder).setVisibility(View.GONE);
            } else {
                ViewHolder.getRecordIcon(viewHolder).setImageResource(R.mipmap.role_record0);
            }

            // Scores show only when audioPath, score and isScored are all set. Icons 4, 5 and 6
            // show for 80 or more, icons 4, 5 and 1 for 60 to 79, and icons 4, 1 and 2 below 60,
            // which includes the failure value 19. For example, 75 shows icons 4, 5 and 1.
            if (sentence.getAudioPath() != null&&sentence.getScore()!=null&&sentence.isScored()) {
                ViewHolder.getScore1Icon(viewHolder).setVisibility(View.GONE);
                ViewHolder.getScore2Icon(viewHolder).setVisibility(View.GONE);
                ViewHolder.getScore4Icon(viewHolder).setVisibility(View.GONE);
                ViewHolder.getScore5Icon(viewHolder).setVisibility(View.GONE);
                ViewHolder.getScore6Icon(viewHolder).setVisibility(View.GONE);

                if (sentence.getScore() >= 80) {
                    ViewHolder.getScore4Icon(viewHolder).setVisibility(View.VISIBLE);
                    ViewHolder.getScore5Icon(viewHolder).setVisibility(View.VISIBLE);
                    ViewHolder.getScore6Icon(viewHolder).setVisibility(View.VISIBLE);

                } else if (sentence.getScore() >= 60 && sentence.getScore() < 80) {
                    ViewHolder.getScore4Icon(viewHolder).setVisibility(View.VISIBLE);
                    ViewHolder.getScore5Icon(viewHolder).setVisibility(View.VISIBLE);
                    ViewHolder.getScore1Icon(viewHolder).setVisibility(View.VISIBLE);

                }else {
                    ViewHolder.getScore4Icon(viewHolder).setVisibility(View.VISIBLE);
                    ViewHolder.getScore1Icon(viewHolder).setVisibility(View.VISIBLE);
                    ViewHolder.getScore2Icon(viewHolder).setVisibility(View.VISIBLE);
                }

                ViewHolder.getScoreLayout(viewHolder).setVisibility(View.VISIBLE);
                ViewHolder.getHfIcon(viewHolder).setVisibility(View.VISIBLE);
                // The hf icon shows icon_play while this row's recording is being replayed.
                if(sentence.isPlaying()){
                    ViewHolder.getHfIcon(viewHolder).setImageResource(R.mipmap.icon_play);
                }else {
                    ViewHolder.getHfIcon(viewHolder).setImageResource(R.mipmap.role_hf0);
                }
                // hf tap: ignored while play-all runs; otherwise it pauses the video, makes this
                // row the only selected one and replays its recording through play2.
                ViewHolder.getHfIcon(viewHolder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean blunt = false;

                        if(is_playing_all_recorded){

                        }else {
                            // The tap is refused while any other sentence reports isRecording()
                            // or isPlaying(), so only one sentence's audio is active at a time.
                            for (int i=0;i<sectionsBean.getVideos().size();i++){
                                if(i!=position&&(sectionsBean.getVideos().get(i).isRecording()||sectionsBean.getVideos().get(i).isPlaying())){
                                    blunt = true;
                                    break;
                                }
                            }
                            if(!blunt){
                                if (videoView != null && videoView.isPlaying()) {
                                    videoView.pause();
                                }
                                sentence.setSelected(true);
                                now_playing_index = position;
                                for (int i=0;i<sectionsBean.getVideos().size();i++){
                                    if(i!=now_playing_index){
                                        sectionsBean.getVideos().get(i).setSelected(false);
                                    }
                                }

                                play2(sentence.getAudioPath());
                            }
                        }
                    }
                });
            } else {
                // Unscored rows hide the score row and the hf icon.
                ViewHolder.getScore1Icon(viewHolder).setVisibility(View.INVISIBLE);
                ViewHolder.getScore2Icon(viewHolder).setVisibility(View.INVISIBLE);
                ViewHolder.getScore4Icon(viewHolder).setVisibility(View.INVISIBLE);
                ViewHolder.getScore5Icon(viewHolder).setVisibility(View.INVISIBLE);
                ViewHolder.getScore6Icon(viewHolder).setVisibility(View.INVISIBLE);
                ViewHolder.getScoreLayout(viewHolder).setVisibility(View.GONE);
                ViewHolder.getHfIcon(viewHolder).setVisibility(View.GONE);
            }

            // Play tap: pauses the video, points now_playing_index here and seeks to the sentence
            // start; the seek-complete listener then resumes playback. A start of 2.35 s seeks to
            // 2350 ms, and intValue truncates any fraction. Other rows keep their selected flag
            // until the poller matches this window.
            ViewHolder.getPlayIcon(viewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(videoView!=null&&videoView.isPlaying()){
                        videoView.pause();
                    }
                    now_playing_index = position;
                    Log.e("ssss",(Double.valueOf(sentence.getStartTime()*1000).intValue())+"____");
                    videoView.seekTo((Double.valueOf(sentence.getStartTime()*1000)).intValue());

                    sentence.setSelected(true);
                    listViewAdapter.notifyDataSetChanged();
                }
            });

            // Record tap: the same play-all and busy checks as hf, but a second tap on the row
            // being recorded passes the check, since its own index is skipped, and startRecord
            // then stops the recording. Recording starts only after RECORD_AUDIO is granted under
            // request code 1; a denial shows a toast.
            ViewHolder.getRecordIcon(viewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean blunt = false;

                    if(is_playing_all_recorded){

                    }else {
                        for (int i=0;i<sectionsBean.getVideos().size();i++){
                            if(i!=position&&(sectionsBean.getVideos().get(i).isRecording()||sectionsBean.getVideos().get(i).isPlaying())){
                                blunt = true;
                                break;
                            }
                        }
                        if(!blunt){
                            sentence.setSelected(true);
                            now_playing_index = position;
                            for (int i=0;i<sectionsBean.getVideos().size();i++){
                                if(i!=now_playing_index){
                                    sectionsBean.getVideos().get(i).setSelected(false);
                                }
                            }

                            requestPermission(1, new BaseActivity.PermissionCallback() {
                                @Override
                                public void onPermissionResult(int requestCode, int[] grantResults) {
                                    if (requestCode == 1) {
                                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                                            startRecord();
                                        } else {
                                            Toast.makeText(ActivityVidDil.this, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }, "android.permission.RECORD_AUDIO");

                        }
                    }
                }
            });

            // Every listener above is set again on each bind, so a recycled row always acts on its
            // current position.
            return convertView;
        }

    }
}
