/*
 * Shows one item of the bookmarked list: its video plays in a VideoView while a list below shows
 * the item's options as sentences, and a 300 ms poll matches the playback position against each
 * option's time range to highlight the current sentence. For each sentence the user can record
 * their voice; the take stops on a second tap or after a countdown, is converted from PCM to WAV,
 * played back, and sent off for scoring, and the score decides which star views the row shows. The
 * video poll, the record and playback buttons, the score handler and the play-all chain all read
 * and write now_playing_index and the flags on the shared option list, and every change is
 * followed by notifyDataSetChanged on listViewAdapter. initData reads songindex, which onCreate
 * assigns before it calls super.onCreate.
 */
package com.quaderel.xgnyytbx.sg;

import common.app.core.util.ToastUtil;
import app.ui.main.word.Score;
import app.base.common.util.AudioRecorder;
import app.base.common.util.AppUtils;
import app.ui.main.word.CountdownTimer;
import app.data.common.AppData;
import app.main.core.paylist.PayList;
import app.main.core.paylist.PayList.PayItem;
import app.main.core.paylist.PayList.PayItem.PayItemOption;
import base.app.core.WordGroupItem.ApiClient;
import common.app.core.adapter.BaseListAdapter;
import com.gyf.immersionbar.ImmersionBar;

import android.Manifest;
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

import org.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 使用listview
 */
@ContentView(value = R.layout.dialog_detail_activity)
public class ActivitySongDetail extends BaseActivity {

    /**
     * These views are filled in by the xUtils ViewInject annotation from the layout named in
     * ContentView. They are null until that injection has run.
     */
    @org.xutils.view.annotation.ViewInject(value = R.id.listview)
    public ListViewForScrollView listview;

    @org.xutils.view.annotation.ViewInject(value = R.id.left_ll)
    public LinearLayout left_ll;

    @org.xutils.view.annotation.ViewInject(value = R.id.title_tv)
    public TextView title_tv;

    @org.xutils.view.annotation.ViewInject(value = R.id.video_view)
    public VideoView videoView;


    @org.xutils.view.annotation.ViewInject(value = R.id.play_all_bt)
    private Button play_all_bt;


    @org.xutils.view.annotation.ViewInject(value = R.id.qp_bt)
    private Button qp_bt;

    @org.xutils.view.annotation.ViewInject(value = R.id.scrollView)
    private ScrollView scrollView;

    /**
     * Adapter kept for refreshes. It is assigned at the end of initData, and every listener, media
     * callback and the score handler call notifyDataSetChanged on it.
     */
    private RecordListAdapter listViewAdapter;
    /**
     * Index into songItem.getItems(). It comes from the "songindex" intent extra and defaults to
     * 0.
     */
    private int songindex;
    /**
     * The item on screen. Its getOptions() list is the shared model: enabled marks the highlighted
     * sentence, visible a recording in progress, selected a received score, and checked a playing
     * recording.
     */
    private PayItem sectionsBean;
    private PayList songItem;
    @Override
    public void initData() {
        // If the config or its item list is null, nothing below runs and sectionsBean stays null.
        songItem = AppData.bookmarkConfig;
        if (songItem != null && songItem.getItems() != null) {

            title_tv.setText(songItem.getListTitle());
            // An index outside the item list throws here.
            sectionsBean = (PayItem) songItem.getItems().get(songindex);
            // The controller is anchored to the video view so its seek bar overlays the video. The
            // completion listener below calls show on it again.
            controller = new MediaController(this);
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            String file_name;
            // Cached copy path: cache directory + curBookIndex + "_" + code. For book index 3 and
            // code "a1" it becomes cacheDir + "3_a1". If the file exists it plays directly, with
            // no download.
            File file = new File(BaseMyApplication.upLoadRecordCacheDir + myuser.curBookIndex + "_" + sectionsBean.getCode());
            if (file.exists())
                videoView.setVideoPath(file.getPath());
            else {
                if (sectionsBean.getSlotHolder() != null) {
                    sectionsBean.getSlotHolder().getSlot();
                    throw null;
                } else {
                    String save_path;
                    // The two branches differ in both source and target. This branch downloads a
                    // URL built from the code into the app files directory, and the other
                    // downloads sectionsBean.subtitle into the cache path checked above. The
                    // fullscreen button looks in the files directory first.
                    if (myuser.nightMode) {
                        file_name = "http://media.server.example/upload/diandu/" + "mp4/" + sectionsBean.getCode();
                        save_path = getApplicationContext().getFilesDir() + "/" + sectionsBean.getCode();
                    } else {
                        file_name = sectionsBean.subtitle;
                        save_path = BaseMyApplication.upLoadRecordCacheDir + myuser.curBookIndex + "_" + sectionsBean.getCode();
                    }
                    // downloadFile shows a wait dialog and sets the video path itself, either when
                    // the download succeeds or through the streaming fallback.
                    downloadFile(file_name, save_path);
                }
            }
            // Starting and then pausing at once leaves the prepared video paused at its start with
            // the controller visible, so playback waits for the user. The same callback starts the
            // 300 ms sentence poll.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoView.start();
                    videoView.requestFocus();
                    videoView.pause();
                    controller.show();
                    scrollView.scrollTo(0, 0);
                    handler.post(run);
                    // Once a seek completes, playback restarts. Dragging the controller's seek bar
                    // while paused therefore also resumes the video.
                    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                        @Override
                        public void onSeekComplete(MediaPlayer arg0) {
                            videoView.start();
                        }
                    });
                }
            });
            // At the end of the video the highlighted sentence loses its enabled flag and
            // now_playing_index goes back to -1, so no row stays marked as current.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                    controller.show();
                    if (now_playing_index != -1)
                        sectionsBean.getOptions().get(now_playing_index).setEnabled(false);
                    now_playing_index = -1;
                    listViewAdapter.notifyDataSetChanged();
                }
            });

            if (sectionsBean.getOptions() != null && sectionsBean.getOptions().size() > 0)
                listview.setAdapter(new RecordListAdapter(getBaseContext(), sectionsBean.getOptions()));
            // This instance is the one stored in listViewAdapter and used by all later refreshes.
            // It is set as the list adapter last, so it replaces any adapter set just before.
            listViewAdapter = new RecordListAdapter(this, sectionsBean.getOptions());
            listview.setAdapter(listViewAdapter);
        }
    }

    /**
     * Static, so every instance of this screen shares the same download pool of size 2.
     */
    private static final PriorityExecutor DOWNLOAD_EXECUTOR = new PriorityExecutor(2, true);

    /**
     * Downloads url to strPath with resume enabled and no renaming, and dismisses the wait dialog
     * when the request succeeds, fails or is cancelled. On success the saved file becomes the
     * video source. On error or cancel the video streams instead.
     */
    private void downloadFile(String url, String strPath) {
        dialog = showWaitDialog("数据加载中...", false, null);

        RequestParams params = new RequestParams(url);

        params.setSaveFilePath(strPath);
        Log.e("setSaveFilePath", "onSuccess==" + strPath);
        params.setCancelFast(true);   //是否强制取消
        params.setAutoRename(false);   //是否根据头信息自动命名文件
        params.setAutoResume(true);    //是否支持断点续传
        params.setExecutor(DOWNLOAD_EXECUTOR); //自定义线程池

        // The three fallback paths mirror initData's source choice, so the video still gets a
        // source when the download does not finish.
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (sectionsBean.getSlotHolder() != null) {
                    sectionsBean.getSlotHolder().getSlot();
                    throw null;
                } else {
                    if (myuser.nightMode)
                        videoView.setVideoPath("http://media.server.example/upload/diandu/" + "mp4/" + sectionsBean.getCode());
                    else {
                        // Before the proxy is used, the cache path is checked again, since a copy
                        // may already exist there.
                        String path = BaseMyApplication.upLoadRecordCacheDir + myuser.curBookIndex + "_" + sectionsBean.getCode();
                        if (!new File(path).exists()) {
                            // The proxy gets the subtitle URL with "&filename=" and the code
                            // appended. For code "a1" the suffix is "&filename=a1".
                            path = BaseMyApplication.getProxy().getProxyUrl(sectionsBean.subtitle + "&filename=" + sectionsBean.getCode());
                        }
                        videoView.setVideoPath(path);
                    }
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (sectionsBean.getSlotHolder() != null) {
                    sectionsBean.getSlotHolder().getSlot();
                    throw null;
                } else {
                    if (myuser.nightMode)
                        videoView.setVideoPath("http://media.server.example/upload/diandu/" + "mp4/" + sectionsBean.getCode());
                    else {
                        String path = BaseMyApplication.upLoadRecordCacheDir + myuser.curBookIndex + "_" + sectionsBean.getCode();
                        if (!new File(path).exists()) {
                            path = BaseMyApplication.getProxy().getProxyUrl(sectionsBean.subtitle + "&filename=" + sectionsBean.getCode());
                        }
                        videoView.setVideoPath(path);
                    }
                }
            }

            // The progress and lifecycle callbacks do nothing. Only success, error and cancel
            // dismiss the dialog.
            @Override
            public void onFinished() {
            }

            @Override
            public void onLoading(long arg0, long arg1, boolean arg2) {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onSuccess(File file) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.e("TAG", "onSuccess==" + file.toString());

                // Switching the path prepares the video again, so the prepared listener from
                // initData pauses it at the start and restarts the poll.
                videoView.setVideoPath(file.getPath());
            }

            @Override
            public void onWaiting() {
            }
        });
    }

    /**
     * Player for the user's own recordings: play uses it for a fresh take and play2 for a saved
     * one. It is created once and later reused through reset.
     */
    private MediaPlayer mPlayer;

    /**
     * On the first call this creates the player and prepares it synchronously. Later calls clear
     * every row's checked flag, reset the player, load the new path and prepare it asynchronously,
     * and the prepared listener then starts playback.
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
            // Clearing checked removes the playback icon from every row, because this path plays a
            // fresh take that no row is marked for.
            for (int i = 0; i < sectionsBean.getOptions().size(); i++) {
                sectionsBean.getOptions().get(i).setChecked(false);
            }
            listViewAdapter.notifyDataSetChanged();

            // reset returns the player to its idle state, which is required before setDataSource
            // can be called again.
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
                    mPlayer.start();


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
     * Same two paths as play, but the checked flags are cleared on every call, and the prepared
     * and completion callbacks set and clear checked on the row at now_playing_index. That index
     * is read when each callback runs, not when play2 was called.
     */
    private void play2(String path) {
        for (int i = 0; i < sectionsBean.getOptions().size(); i++) {
            sectionsBean.getOptions().get(i).setChecked(false);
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
                        sectionsBean.getOptions().get(now_playing_index).setChecked(true);
                        listViewAdapter.notifyDataSetChanged();

                    }

                });

                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        sectionsBean.getOptions().get(now_playing_index).setChecked(false);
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
                    mPlayer.start();
                    sectionsBean.getOptions().get(now_playing_index).setChecked(true);
                    listViewAdapter.notifyDataSetChanged();

                }

            });

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    sectionsBean.getOptions().get(now_playing_index).setChecked(false);
                    listViewAdapter.notifyDataSetChanged();

                }

            });

        }

    }

    /**
     * Releases the recorder and drops the reference, so the next startRecord takes the start
     * branch. It runs before a new take, after a finished take has been converted, before the
     * fullscreen screen opens, and in onDestroy.
     */
    private void resetRecording() {
        if (m_wavRecorder != null) {
            m_wavRecorder.release();
            m_wavRecorder = null;
        }
    }

    /**
     * Binds each option to a row: label and hint text, a play icon for the current sentence, a
     * record button, and for scored rows the star views plus a button that replays the saved take.
     * The click listeners are attached again on each bind, so they capture the current position
     * and item.
     */
    public class RecordListAdapter extends BaseListAdapter<PayItemOption> {

        public RecordListAdapter(Context context, ArrayList<PayList.PayItem.PayItemOption> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions. The option list is never reordered in this class.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ItemViewHolder holder;
            PayItemOption item;
            // Holder pattern: views are looked up once per inflated row and cached in the tag,
            // then reused for recycled rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_item, null);
                TextView tv1 = convertView.findViewById(R.id.tv1);
                TextView tv2 = convertView.findViewById(R.id.tv2);
                ImageView iv_s1 = convertView.findViewById(R.id.iv_s1);
                ImageView iv_s2 = convertView.findViewById(R.id.iv_s2);
                // Holder slots three to five take the views whose ids are iv_s4, iv_s5 and iv_s6.
                ImageView iv_s3 = convertView.findViewById(R.id.iv_s4);
                ImageView iv_s4 = convertView.findViewById(R.id.iv_s5);
                ImageView iv_s5 = convertView.findViewById(R.id.iv_s6);
                ImageView hf_iv = convertView.findViewById(R.id.hf_iv);
                LinearLayout score_ll = convertView.findViewById(R.id.score_ll);
                ImageView plays_iv = convertView.findViewById(R.id.plays_iv);
                ImageView record_iv = convertView.findViewById(R.id.record_iv);

                // Constructor order maps iv_s1 to scoreStar3, iv_s2 to scoreStar4, the iv_s4 view
                // to scoreStar1, the iv_s5 view to scoreStar2 and the iv_s6 view to scoreStar5.
                // The star branches below refer to these holder names.
                holder = new ItemViewHolder(tv1, tv2, iv_s1, iv_s2, iv_s3, iv_s4, iv_s5,
                        hf_iv, score_ll, plays_iv, record_iv);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            item = dataList.get(position);

            holder.getTitleText().setText(item.getLabel());
            holder.getSubtitleText().setText(item.getHint());
            if (item.isEnabled()) {
                holder.getPlaysIcon().setImageResource(R.mipmap.icon_play);
                holder.getTitleText().setTextColor(Color.parseColor("#FE825A"));
            } else {
                holder.getPlaysIcon().setImageResource(R.mipmap.role_play0);
                holder.getTitleText().setTextColor(Color.parseColor("#000000"));
            }
            // These calls set the same icon and title colour as the enabled block above and run
            // after it. What a row finally shows therefore depends on whether its position equals
            // now_playing_index: orange title and play icon if so, black title and idle icon
            // otherwise.
            if (now_playing_index == position) {
                holder.getPlaysIcon().setImageResource(R.mipmap.icon_play);
                holder.getTitleText().setTextColor(Color.parseColor("#FE825A"));
            } else {
                holder.getPlaysIcon().setImageResource(R.mipmap.role_play0);
                holder.getTitleText().setTextColor(Color.parseColor("#000000"));
            }
            // visible is set while this row is recording. The record button then shows the play
            // icon and the replay button is hidden, though the scored branch below can make it
            // visible again.
            if (item.isVisible()) {
                holder.getRecordIcon().setImageResource(R.mipmap.icon_play);
                holder.getHfIcon().setVisibility(View.GONE);
            } else
                holder.getRecordIcon().setImageResource(R.mipmap.role_record0);
            // A row counts as scored when it has a recording path (value), a score (sortOrder) and
            // selected set. All five star views are hidden first, and then exactly three are
            // shown.
            if (item.getValue() != null && item.getSortOrder() != null && item.isSelected()) {
                holder.getScoreStar3().setVisibility(View.GONE);
                holder.getScoreStar4().setVisibility(View.GONE);
                holder.getScoreStar1().setVisibility(View.GONE);
                holder.getScoreStar2().setVisibility(View.GONE);
                holder.getScoreStar5().setVisibility(View.GONE);
                // The score bands pick the views. A score of 85 shows scoreStar1, 2 and 5. A score
                // of 72 falls in the 60 to 79 band and shows scoreStar1, 2 and 3. A score of 21 or
                // the error score 19 shows scoreStar1, 3 and 4.
                if (item.getSortOrder() >= 80) {
                    holder.getScoreStar1().setVisibility(View.VISIBLE);
                    holder.getScoreStar2().setVisibility(View.VISIBLE);
                    holder.getScoreStar5().setVisibility(View.VISIBLE);
                } else if (item.getSortOrder() >= 60 && item.getSortOrder() < 80) {
                    holder.getScoreStar1().setVisibility(View.VISIBLE);
                    holder.getScoreStar2().setVisibility(View.VISIBLE);
                    holder.getScoreStar3().setVisibility(View.VISIBLE);
                } else {
                    item.getSortOrder();
                    holder.getScoreStar1().setVisibility(View.VISIBLE);
                    holder.getScoreStar3().setVisibility(View.VISIBLE);
                    holder.getScoreStar4().setVisibility(View.VISIBLE);
                }
                holder.getScoreLayout().setVisibility(View.VISIBLE);
                holder.getHfIcon().setVisibility(View.VISIBLE);
                // checked is set by play2 while this row's saved take plays, so the replay button
                // then shows the play icon.
                if (item.isChecked()) {
                    holder.getHfIcon().setImageResource(R.mipmap.icon_play);
                } else {
                    holder.getHfIcon().setImageResource(R.mipmap.role_hf0);
                }
                holder.getHfIcon().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replay is ignored while play-all runs, or while any other row is
                        // recording (visible) or playing back (checked). Otherwise the video is
                        // paused, this row becomes the current and only enabled row, and its saved
                        // take is played.
                        if (!is_playing_all_recorded) {
                            boolean isOtherPlaying = false;
                            for (int i = 0; i < sectionsBean.getOptions().size(); i++) {
                                if (i != position && (sectionsBean.getOptions().get(i).isVisible() || sectionsBean.getOptions().get(i).isChecked())) {
                                    isOtherPlaying = true;
                                    break;
                                }
                            }
                            if (!isOtherPlaying) {
                                if (videoView != null && videoView.isPlaying()) {
                                    videoView.pause();
                                }
                                item.setEnabled(true);
                                now_playing_index = position;
                                for (int i = 0; i < sectionsBean.getOptions().size(); i++) {
                                    if (i != now_playing_index)
                                        sectionsBean.getOptions().get(i).setEnabled(false);
                                }
                                play2(item.getValue());
                            }
                        }
                    }
                });
            } else {
                // Unscored rows hide the stars with INVISIBLE but remove the score layout and the
                // replay button with GONE.
                holder.getScoreStar3().setVisibility(View.INVISIBLE);
                holder.getScoreStar4().setVisibility(View.INVISIBLE);
                holder.getScoreStar1().setVisibility(View.INVISIBLE);
                holder.getScoreStar2().setVisibility(View.INVISIBLE);
                holder.getScoreStar5().setVisibility(View.INVISIBLE);
                holder.getScoreLayout().setVisibility(View.GONE);
                holder.getHfIcon().setVisibility(View.GONE);
            }
            holder.getRecordIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same guard as replay. The row's own visible flag is excluded by i !=
                    // position, so a second tap on the row that is recording gets through, and
                    // startRecord then stops the take.
                    if (!is_playing_all_recorded) {
                        boolean isOtherPlaying = false;
                        for (int i = 0; i < sectionsBean.getOptions().size(); i++) {
                            if (i != position && (sectionsBean.getOptions().get(i).isVisible() || sectionsBean.getOptions().get(i).isChecked())) {
                                isOtherPlaying = true;
                                break;
                            }
                        }
                        if (isOtherPlaying) {
                            //存在其它录音行为
                        } else {
                            item.setEnabled(true);
                            now_playing_index = position;
                            for (int i = 0; i < sectionsBean.getOptions().size(); i++) {
                                if (i != now_playing_index)
                                    sectionsBean.getOptions().get(i).setEnabled(false);
                            }
                            // Microphone permission is requested with code 1 on each tap. Only a
                            // grant for that code starts or stops recording, and a denial shows a
                            // toast.
                            requestPermission(1, new PermissionCallback() {
                                @Override
                                public void onPermissionResult(int requestCode, int[] grantResults) {
                                    if (requestCode == 1) {
                                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                            startRecord();

                                        } else {
                                            Toast.makeText(ActivitySongDetail.this, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }, Manifest.permission.RECORD_AUDIO);
                        }
                    }
                }
            });

            return convertView;
        }

    }

    private String record_path;
    /**
     * -1 means no current sentence. The video poll, both buttons in each row, play-all and
     * sttHandler all read and write this index, so a score arriving while the video moves on is
     * stored on whatever row is current at that moment.
     */
    private int now_playing_index = -1;

    @Override
    public void setListener() {

        play_all_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play-all needs every option to be scored (selected). An empty option list passes
                // this check, because the loop never clears the flag.
                boolean allRecorded = true;
                for (int i = 0; i < sectionsBean.getOptions().size(); i++) {
                    if (!sectionsBean.getOptions().get(i).isSelected()) {
                        allRecorded = false;
                    }
                }
                if (allRecorded) {
                    // Starting pauses the video and the single-take player and clears the current
                    // row. is_playing_all_recorded is set after playAllRecord returns, but the
                    // prepared callbacks that check it are queued on this thread's looper, so they
                    // see true.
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
                        // Stopping pauses the chain but keeps now_playing_recorded_index. The next
                        // start therefore replays from that row instead of from the first.
                        if (mediaPlayer2 != null) {
                            mediaPlayer2.pause();
                            play_all_bt.setText("播放全部录音");
                            is_playing_all_recorded = false;
                            if (now_playing_recorded_index != -1) {
                                sectionsBean.getOptions().get(now_playing_recorded_index).setChecked(false);
                                listViewAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    ToastUtil.showToast2("未完成所有录音!");
                }
            }
        });

        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Pauses both players, releases the recorder and opens FilmPlayOnActivity with the title,
        // a source URL and the current position in milliseconds, so playback can continue from
        // there.
        qp_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null && videoView.isPlaying())
                    videoView.pause();
                if (mPlayer != null && mPlayer.isPlaying())
                    mPlayer.pause();
                resetRecording();
                Intent intent = new Intent(ActivitySongDetail.this, FilmPlayOnActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("title", sectionsBean.getTitle());
                // Source order: a copy in the files directory, else the remote URL when nightMode
                // is set, else the cache copy, else the proxy URL built the same way as in
                // downloadFile.
                File file = new File(getApplicationContext().getFilesDir() + "/" + sectionsBean.getCode());
                String url;
                if (file.exists()) {
                    url = file.getPath();
                } else {
                    if (myuser.nightMode) {
                        url = "http://media.server.example/upload/diandu/" + "mp4/" + sectionsBean.getCode();
                    } else {
                        url = BaseMyApplication.upLoadRecordCacheDir + myuser.curBookIndex + "_" + sectionsBean.getCode();
                        if (!new File(url).exists()) {
                            url = BaseMyApplication.getProxy().getProxyUrl(sectionsBean.subtitle + "&filename=" + sectionsBean.getCode());
                        }
                    }
                }
                bundle.putString("url", url);
                bundle.putInt("time", videoView.getCurrentPosition());
                intent.putExtras(bundle);
                ActivitySongDetail.this.startActivity(intent);
            }
        });
    }

    /**
     * Plain holder of one row's views. The holder names do not follow the view ids; the
     * constructor call in getView gives the mapping.
     */
    public static class ItemViewHolder {
        private final TextView titleText, subtitleText;
        private final ImageView scoreStar3, scoreStar4, scoreStar1, scoreStar2, scoreStar5, hfIcon, playsIcon, recordIcon;
        private final LinearLayout scoreLayout;

        public ItemViewHolder(TextView titleText, TextView subtitleText,
                              ImageView scoreStar3, ImageView scoreStar4, ImageView scoreStar1,
                              ImageView scoreStar2, ImageView scoreStar5, ImageView hfIcon,
                              LinearLayout scoreLayout, ImageView playsIcon, ImageView recordIcon) {
            this.titleText = titleText;
            this.subtitleText = subtitleText;
            this.scoreStar3 = scoreStar3;
            this.scoreStar4 = scoreStar4;
            this.scoreStar1 = scoreStar1;
            this.scoreStar2 = scoreStar2;
            this.scoreStar5 = scoreStar5;
            this.hfIcon = hfIcon;
            this.scoreLayout = scoreLayout;
            this.playsIcon = playsIcon;
            this.recordIcon = recordIcon;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public TextView getSubtitleText() {
            return subtitleText;
        }

        public ImageView getScoreStar3() {
            return scoreStar3;
        }

        public ImageView getScoreStar4() {
            return scoreStar4;
        }

        public ImageView getScoreStar1() {
            return scoreStar1;
        }

        public ImageView getScoreStar2() {
            return scoreStar2;
        }

        public ImageView getScoreStar5() {
            return scoreStar5;
        }

        public ImageView getHfIcon() {
            return hfIcon;
        }

        public LinearLayout getScoreLayout() {
            return scoreLayout;
        }

        public ImageView getPlaysIcon() {
            return playsIcon;
        }

        public ImageView getRecordIcon() {
            return recordIcon;
        }
    }

    /**
     * Ticks once per second while a take records and stops the take when the countdown runs out.
     */
    private CountdownTimer mAudioTimeLabelUpdater;
    private AudioRecorder m_wavRecorder;
    /**
     * Seconds left in the current take. It is decremented on each tick.
     */
    private int mRecordTimeInterval;

    /**
     * Toggles recording for the row at now_playing_index. If the recorder is running, it stops the
     * take; otherwise it starts a new one. Both paths pause the video and the single-take player
     * and clear the row's score flag first.
     */
    public void startRecord() {
        if (now_playing_index != -1 && sectionsBean.getOptions().get(now_playing_index) != null) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            sectionsBean.getOptions().get(now_playing_index).setSelected(false);
            // Stopping cancels the countdown and clears visible. The WAV conversion and scoring
            // then run in the recorder's completion listener.
            if (m_wavRecorder != null && m_wavRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                mAudioTimeLabelUpdater.cancel();
                sectionsBean.getOptions().get(now_playing_index).setVisible(false);
                listViewAdapter.notifyDataSetChanged();
                m_wavRecorder.stopRecord();
            } else {

                resetRecording();
                // Length depends on the label: label length / 6 + 2 seconds. A 30-character label
                // gives 30 / 6 + 2 = 7.
                mRecordTimeInterval = sectionsBean.getOptions().get(now_playing_index).getLabel().length() / 6 + 2;
                m_wavRecorder = AudioRecorder.getInstance();
                // The file name is the current time in milliseconds, so takes do not overwrite
                // each other. The directory is created if missing.
                String file_name = String.valueOf(new Date().getTime());
                String mFilePath = BaseMyApplication.getInstance().getFilesDir().getAbsolutePath() + "/tbx_dialog/";
                File album_cache_catalog = new File(mFilePath);
                if (!album_cache_catalog.exists()) {
                    album_cache_catalog.mkdirs();
                }
                String basePath = album_cache_catalog.getAbsolutePath() + "/" + file_name;
                // The recorder writes basePath + "_out.pcm", and the listener converts it into
                // basePath + ".wav". The UI steps are posted with runOnUiThread so the players,
                // the list and the dialog are touched on the main thread.
                m_wavRecorder.init(BaseMyApplication.getInstance(), basePath, new AudioRecorder.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        String inFile = basePath + "_out.pcm";
                        String outFile = basePath + ".wav";
                        audio_path = outFile;
                        AppUtils.pcmToWav(inFile, outFile, true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                File wav_file = new File(outFile);
                                if (wav_file.exists()) {

                                    // The fresh take is played at once and then sent for scoring.
                                    // The recorder is released afterwards even when the WAV file
                                    // is missing.
                                    play(audio_path);
                                    if (now_playing_index != -1)
                                        stt(wav_file, sectionsBean.getOptions().get(now_playing_index).getLabel());
                                }
                                resetRecording();
                            }
                        });
                    }
                });
                m_wavRecorder.startRecord(null);

                // visible marks the recording row, which blocks the replay and record buttons on
                // every other row until the take stops.
                sectionsBean.getOptions().get(now_playing_index).setVisible(true);
                listViewAdapter.notifyDataSetChanged();
                mAudioTimeLabelUpdater = new CountdownTimer(1000, new CountdownTimer.TimerCallback() {
                    @Override
                    public void onTick() {
                        // Post-decrement: the take stops on the tick where the old value is -1.
                        // With an interval of 7 the ticks see 7, 6, ..., 0 and then -1, so it
                        // stops on tick 9, that is, interval + 2.
                        int t = mRecordTimeInterval--;
                        if (t == -1) {
                            if (m_wavRecorder != null) {
                                try {
                                    if (m_wavRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                                        sectionsBean.getOptions().get(now_playing_index).setVisible(false);
                                        listViewAdapter.notifyDataSetChanged();
                                        mAudioTimeLabelUpdater.cancel();
                                        m_wavRecorder.stopRecord();
                                    }
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

            }

        } else {
            // Reached when no row is current, for example before the video has highlighted a
            // sentence.
            ToastUtil.showToast2("请选择要复读的句子！");
        }

    }

    /**
     * True while the play-all chain runs. The chain's callbacks check it, so clearing it stops the
     * chain from advancing.
     */
    private boolean is_playing_all_recorded;
    /**
     * Separate player for play-all, so the chain does not disturb mPlayer.
     */
    private MediaPlayer mediaPlayer2;
    /**
     * Row the chain is on, or -1 when idle.
     */
    private int now_playing_recorded_index = -1;

    /**
     * Plays the saved take of the row at now_playing_recorded_index, starting at row 0 when idle.
     * On completion it unchecks that row, moves to the next one and calls itself again. With three
     * options it plays rows 0, 1 and 2, and after row 2 both indexes go back to -1 and the button
     * label is restored.
     */
    private void playAllRecord() {
        if (mediaPlayer2 == null) {
            mediaPlayer2 = new MediaPlayer();
            try {
                // Only the first-creation path sets now_playing_index here. The prepared callbacks
                // of both paths set it again before the row is marked checked.
                if (now_playing_recorded_index == -1) {
                    now_playing_recorded_index = 0;
                    now_playing_index = now_playing_recorded_index;
                }
                mediaPlayer2.setDataSource(sectionsBean.getOptions().get(now_playing_recorded_index).getValue());
                mediaPlayer2.prepare();
                mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Guard so a stop during preparation does not start playback.
                        if (is_playing_all_recorded) {
                            mediaPlayer2.start();
                            play_all_bt.setText("停止全部录音");
                            is_playing_all_recorded = true;
                            now_playing_index = now_playing_recorded_index;
                            sectionsBean.getOptions().get(now_playing_recorded_index).setChecked(true);
                            listViewAdapter.notifyDataSetChanged();
                        }
                    }

                });
                mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        if (is_playing_all_recorded) {
                            now_playing_index = now_playing_recorded_index;
                            sectionsBean.getOptions().get(now_playing_recorded_index).setChecked(false);
                            listViewAdapter.notifyDataSetChanged();
                            if (now_playing_recorded_index < sectionsBean.getOptions().size() - 1) {
                                now_playing_recorded_index = now_playing_recorded_index + 1;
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
            // Later rows reuse the player: reset, load the next path, then prepare asynchronously.
            mediaPlayer2.reset();
            try {
                if (now_playing_recorded_index == -1) {
                    now_playing_recorded_index = 0;
                }
                mediaPlayer2.setDataSource(sectionsBean.getOptions().get(now_playing_recorded_index).getValue());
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
                        sectionsBean.getOptions().get(now_playing_recorded_index).setChecked(true);
                        listViewAdapter.notifyDataSetChanged();
                    }
                }

            });
            mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (is_playing_all_recorded) {
                        now_playing_index = now_playing_recorded_index;
                        sectionsBean.getOptions().get(now_playing_recorded_index).setChecked(false);
                        listViewAdapter.notifyDataSetChanged();
                        if (now_playing_recorded_index < sectionsBean.getOptions().size() - 1) {
                            now_playing_recorded_index = now_playing_recorded_index + 1;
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

    public MediaController controller;

    /**
     * Created with no looper argument, so it runs on the thread that builds the activity, which is
     * where the view calls in the poll must run.
     */
    private final Handler handler = new Handler();
    /**
     * Sentence poll. Positions are in milliseconds and option ranges in seconds, so an option with
     * price 2.5 and discount 4.0 matches positions from 2500 up to but not including 4000. The
     * first matching option becomes the current and only enabled row. Position 0 and a paused
     * video are skipped. The poll keeps rescheduling itself until onDestroy removes it, and while
     * the video plays it overwrites now_playing_index.
     */
    private final Runnable run = new Runnable() {

        @Override
        public void run() {
            int currentPosition = videoView.getCurrentPosition();
            int duration = videoView.getDuration();
            if (sectionsBean.getOptions() != null) {
                if (currentPosition != 0) {
                    if (videoView != null && videoView.isPlaying()) {
                        for (int i = 0; i < sectionsBean.getOptions().size(); i++) {
                            PayItemOption item = sectionsBean.getOptions().get(i);
                            if (currentPosition >= item.getPrice() * 1000.0 && currentPosition < item.getDiscount() * 1000.0) {
                                now_playing_index = i;
                                sectionsBean.getOptions().get(now_playing_index).setEnabled(true);
                                for (int j = 0; j < sectionsBean.getOptions().size(); j++) {
                                    if (j!= now_playing_index)sectionsBean.getOptions().get(j).setEnabled(false);
                                }
                                listViewAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }

            }
            //每300ms根据播放进度刷新当前句子
            handler.postDelayed(run, 300);
        }
    };
    /**
     * WAV path of the latest take. stt stores it as the current row's value, which the replay
     * button and play-all later play.
     */
    private String audio_path;

    /**
     * Receives scoring results on the main looper and dismisses the wait dialog before handling
     * them. Message code 48 carries a Score object and code 129 a JSONArray whose first element is
     * the score. Both are floored, and anything below 20 becomes 21: 18.7 gives 21 and 73.9 gives
     * 73.
     */
    public Handler sttHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            int score;
            switch (msg.what) {
                case 48:
                    Score r = (Score) msg.obj;
                    score = (int) Math.floor(r.getScore());
                    if (score < 20)
                        score = 21;
                    sectionsBean.getOptions().get(now_playing_index).setSortOrder(score);
                    sectionsBean.getOptions().get(now_playing_index).setSelected(true);
                    listViewAdapter.notifyDataSetChanged();
                    break;

                case 129:
                    JSONArray datas = (JSONArray) msg.obj;
                    // A missing first element falls back to "-1", which becomes 21 after the floor
                    // and the minimum.
                    float result = Float.parseFloat(datas.optString(0, "-1"));
                    score = (int) Math.floor(result);
                    if (score < 20)
                        score = 21;
                    sectionsBean.getOptions().get(now_playing_index).setSortOrder(score);
                    sectionsBean.getOptions().get(now_playing_index).setSelected(true);
                    listViewAdapter.notifyDataSetChanged();

                    break;
                default:
                    // Any other message code stores 19. It is the only path that leaves a score
                    // below 20, and it falls in the lowest star band.
                    score = 19;
                    sectionsBean.getOptions().get(now_playing_index).setSortOrder(score);
                    sectionsBean.getOptions().get(now_playing_index).setSelected(true);
                    listViewAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Shows a cancellable wait dialog and uploads the take together with the sentence text. With
     * nightMode set it posts a multipart request with format "amr" through requestScore; otherwise
     * it calls uploadAudioScore with "pcm". The result arrives in sttHandler.
     */
    public void stt(File file, String text) {
        dialog = showWaitDialog("评分中...", true, null);
        if (myuser.nightMode) {
            RequestParams params = new RequestParams();
            params.setMultipart(true);
            params.setUri("http://api.server.example/index.php/api/stt");
            params.addBodyParameter("audio", file);
            params.addBodyParameter("text", text);
            params.addBodyParameter("format", "amr");
            ApiClient.getInstance(sttHandler).requestScore(this, params);
        } else {
            ApiClient.getInstance(sttHandler).uploadAudioScore(file, text, "pcm");
        }
        // The recording path is stored right away, before any score arrives. The row only counts
        // as scored once sttHandler sets selected.
        sectionsBean.getOptions().get(now_playing_index).setValue(audio_path);
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.titleBar(R.id.toolbar);
        bar.statusBarDarkFont(true);
        bar.init();
    }

    @Override
    public void initView() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        songindex = 0;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            songindex = bundle.getInt("songindex");
        }
        super.onCreate(savedInstanceState);

        // Posting to the view defers the resize until the view can be measured and has layout
        // parameters. With a stored screen height of 1920 px the video becomes 640 px tall.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                float density = getResources().getDisplayMetrics().density;

                int h = BaseMyApplication.getInstance().screenHeight;
                // 视频高度为屏幕高度的三分之一
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                layoutParams.height = h / 3;
                videoView.setLayoutParams(layoutParams);
            }
        });
    }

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
}
