/*
 * Plays a list of words one after another, showing each word's heading, description, detail and
 * picture while a MediaPlayer reads its audio clip a set number of times, with a pause between
 * reads. onCreate parses the word list, shows the first word and prepares its clip. From then on
 * the player's completion listener drives the sequence: it counts reads in now_read_times, moves
 * play_index forward and calls play to load the next clip. The if_playing flag is shared by the
 * prepared callback, the completion runnable and the buttons, so clearing it stops the chain at
 * the next clip boundary. onResume reloads the read count and pause length from AppPrefs, and
 * right_ll opens the settings screen where they are edited.
 */
package com.quaderel.xgnyytbx.cjc;

import common.app.core.util.ToastUtil;
import app.base.common.util.AppPrefs;
import com.gyf.immersionbar.ImmersionBar;
import app.data.common.AppData;
import com.quaderel.xgnyytbx.ety.Word;
import common.data.json.JsonUtil;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The views annotated below are filled by xUtils injection, and onCreate uses them right after
 * super.onCreate.
 */
@ContentView(R.layout.word_order_play_activity)
public class ActivityWordOrderPlay extends BaseActivity {


    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    @ViewInject(R.id.right_tv)
    public TextView right_tv;

    @ViewInject(R.id.index_tv)
    public TextView index_tv;

    @ViewInject(R.id.tv1)
    public TextView tv1;

    @ViewInject(R.id.tv2)
    public TextView tv2;

    @ViewInject(R.id.tv3)
    public TextView tv3;

    @ViewInject(R.id.iv)
    public ImageView iv;
    private MediaPlayer mediaPlayer;

    /**
     * Index into wordArrayList of the word now shown and read; it starts at 0, is advanced by the
     * completion runnable and is set back to 0 by replay.
     */
    private int play_index = 0;
    /**
     * Gate checked by the prepared callback and the completion runnable: while it is false, a
     * prepared clip is not started and the sequence does not advance. It starts true so the first
     * clip plays without a button press.
     */
    private boolean if_playing = true;

    /**
     * Pause in milliseconds between the end of one read and the start of the next; it is 2000
     * until onResume loads the stored value.
     */
    private int time_jg = 2000;
    /**
     * Number of times each word is read; onResume replaces it from AppPrefs.
     */
    private int read_times = 2;

    /**
     * Repeats of the current word already done; it runs from 0 up to read_times - 1 and goes back
     * to 0 when play_index moves on.
     */
    private int now_read_times = 0;


    @ViewInject(R.id.iv_ll)
    public LinearLayout iv_ll;

    /**
     * Words parsed from JSON in onCreate; play_index and the position counter both index into this
     * list.
     */
    public List<Word> wordArrayList;


    @ViewInject(R.id.bt1)
    public Button bt1;

    @ViewInject(R.id.bt2)
    public Button bt2;

    @ViewInject(R.id.bt3)
    public Button bt3;


    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    @ViewInject(R.id.right_ll)
    public LinearLayout right_ll;


    public ImageOptions imageOptions;


    /**
     * Treats the toolbar as the title bar and switches the status bar to dark text.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title_tv.setText("单词趣背");

        right_tv.setText("跟读设置");
        right_ll.setVisibility(View.VISIBLE);

        // Built once and reused for every picture load in onCreate and play.
        imageOptions = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();


        String wlj = AppData.emptyString;
        // Without word data the screen closes here, before the player and its listeners are set up.
        if (wlj == null || wlj.equals("")) {
            ToastUtil.show("数据错误！");
            finish();
            return;
        }

        wordArrayList = JsonUtil.parseList(wlj, Word.class);

        // The counter starts at 1 out of the list size, for example 1/20, and play updates it as
        // play_index moves.
        index_tv.setText("1/" + wordArrayList.size());

        mediaPlayer = new MediaPlayer();
        /*设置声音流类型*/
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        tv1.setText(wordArrayList.get(play_index).getHeading());
        tv2.setText(wordArrayList.get(play_index).getDescription());
        // Detail is only set here when it is non-null, whereas play sets it unconditionally.
        if (wordArrayList.get(play_index).getDetail() != null) {
            tv3.setText(wordArrayList.get(play_index).getDetail());
        }

        // With myuser.nightMode set, the picture comes from a fixed remote path. Otherwise a local
        // file named curBookIndex_region under downloadPath is used, and when that file is missing
        // the proxy URL built from extra plus the filename is loaded instead.
        if (myuser.nightMode) {
            x.image().bind(iv, "http://files.example/upload/word/img/" + wordArrayList.get(0).getRegion(), imageOptions, null);
        } else {
            String url = BaseMyApplication.downloadPath + myuser.curBookIndex + "_" + wordArrayList.get(0).getRegion();

            File file = new File(url);

            if (!file.exists()) {
                url = BaseMyApplication.getProxy().getProxyUrl(wordArrayList.get(0).extra + "&filename=" + wordArrayList.get(0).getRegion());
            }

            x.image().bind(iv, url, imageOptions, null);
        }


        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {

            try {
                // Caption is the preferred clip, and sourceUrl is used only when caption is null
                // or empty. Each follows the same night-mode, local-file and proxy order as the
                // picture, with host or tagLine as the proxy prefix.
                if (wordArrayList.get(play_index).getCaption() != null && !wordArrayList.get(play_index).getCaption().equals("")) {

                    if (myuser.nightMode) {
                        mediaPlayer.setDataSource("http://files.example/upload/word/mp3/" + wordArrayList.get(play_index).getCaption());
                    } else {
                        String url = BaseMyApplication.downloadPath + myuser.curBookIndex + "_" + wordArrayList.get(play_index).getCaption();

                        File file = new File(url);

                        if (!file.exists()) {
                            url = BaseMyApplication.getProxy().getProxyUrl(wordArrayList.get(play_index).host + "&filename=" + wordArrayList.get(play_index).getCaption());
                        }

                        mediaPlayer.setDataSource(url);
                    }
                } else {

                    if (wordArrayList.get(play_index).getSourceUrl() == null || wordArrayList.get(play_index).getSourceUrl().equals("")) {
                        // With neither clip set, nothing is prepared for this word.
                        return;
                    }

                    if (myuser.nightMode) {
                        mediaPlayer.setDataSource("http://files.example/upload/word/mp3/" + wordArrayList.get(play_index).getSourceUrl());
                    } else {
                        String url = BaseMyApplication.downloadPath + myuser.curBookIndex + "_" + wordArrayList.get(play_index).getSourceUrl();

                        File file = new File(url);

                        if (!file.exists()) {
                            url = BaseMyApplication.getProxy().getProxyUrl(wordArrayList.get(play_index).tagLine + "&filename=" + wordArrayList.get(play_index).getSourceUrl());
                        }
                        mediaPlayer.setDataSource(url);
                    }
                }

                /*准备播放,异步*/
                mediaPlayer.prepareAsync();
                /*设置监听*/
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // A clip that finishes preparing after a pause is left unstarted.
                        if (!if_playing) return;
                        mediaPlayer.start();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }


            // 每个单词读 read_times 遍，每遍之间停 time_jg 毫秒，读完最后一个单词后停止
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {


                @Override
                public void onCompletion(final MediaPlayer mp) {
                    // Waits time_jg milliseconds between reads on the main looper, so a pause
                    // pressed during the wait is handled and stops the sequence instead of
                    // starting the next clip.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // With read_times 2: after the first read of word 0, now_read_times 0
                            // is below 1, so it becomes 1 and word 0 is read again. After the
                            // second read it is 1, so play_index becomes 1 and the count resets. A
                            // read_times of 1 or less moves on after every read.
                            if (play_index < wordArrayList.size() - 1) {

                                if (!if_playing) {
                                    return;
                                }

                                if (now_read_times >= read_times - 1) {
                                    play_index++;
                                    now_read_times = 0;
                                } else {
                                    now_read_times++;
                                }

                            } else if (play_index == wordArrayList.size() - 1) {

                                if (!if_playing) {
                                    return;
                                }

                                // On the last word, the same count test ends playback instead of
                                // advancing, and bt1 then offers replay.
                                if (now_read_times >= read_times - 1) {
                                    if_playing = false;
                                    bt1.setText("重放");
                                    return;
                                } else {
                                    now_read_times++;
                                }

                            } else {
                                // A play_index past the last word also ends playback.
                                if_playing = false;
                                bt1.setText("重放");
                                return;
                            }
                            // Loads the same or the next word through play; its prepareAsync leads
                            // back to onPrepared and then to this listener again.
                            play(mp);
                        }
                    }, time_jg);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The flag is cleared so a read still waiting out its pause does not advance, and the
        // player is released.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if_playing = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

    }

    /**
     * Runs on first start and on return from the settings screen. A clip still playing is paused
     * and the flag cleared, so playback resumes only through bt1. The new values and the reset
     * count make the current word start over from its first read under the new settings.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if_playing = false;
        }

        read_times = AppPrefs.getWordRdCs(this);
        time_jg = AppPrefs.getWordRdJg(this);

        now_read_times = 0;
    }

    /**
     * Shows the word at play_index and prepares its clip on mp; the listeners attached in onCreate
     * then start it and continue the sequence. The caller sets play_index and now_read_times, and
     * play changes neither. The counter shows play_index + 1, so index 2 of 10 words reads 3/10.
     * The picture is rebound only when region is non-empty, so a word without one keeps the
     * previous picture.
     */
    public void play(MediaPlayer mp) {


        index_tv.setText((play_index + 1) + "/" + wordArrayList.size());

        tv1.setText(wordArrayList.get(play_index).getHeading());
        tv2.setText(wordArrayList.get(play_index).getDescription());
        tv3.setText(wordArrayList.get(play_index).getDetail());

        if (wordArrayList.get(play_index).getRegion() != null && !wordArrayList.get(play_index).getRegion().equals("")) {

            if (myuser.nightMode) {
                x.image().bind(iv, "http://files.example/upload/word/img/" + wordArrayList.get(play_index).getRegion(), imageOptions, null);
            } else {
                String url = BaseMyApplication.downloadPath + myuser.curBookIndex + "_" + wordArrayList.get(play_index).getRegion();

                File file = new File(url);

                if (!file.exists()) {
                    url = BaseMyApplication.getProxy().getProxyUrl(wordArrayList.get(play_index).extra + "&filename=" + wordArrayList.get(play_index).getRegion());
                }
                x.image().bind(iv, url, imageOptions, null);
            }
        }

        try {
            if (wordArrayList.get(play_index).getCaption() != null && !wordArrayList.get(play_index).getCaption().equals("")) {
                // reset puts the player back to idle so that a new data source can be set after
                // the previous clip has completed.
                mp.reset();
                if (myuser.nightMode) {
                    mp.setDataSource("http://files.example/upload/word/mp3/" + wordArrayList.get(play_index).getCaption());
                } else {
                    String url = BaseMyApplication.downloadPath + myuser.curBookIndex + "_" + wordArrayList.get(play_index).getCaption();

                    File file = new File(url);

                    if (!file.exists()) {
                        url = BaseMyApplication.getProxy().getProxyUrl(wordArrayList.get(play_index).host + "&filename=" + wordArrayList.get(play_index).getCaption());
                    }

                    mp.setDataSource(url);
                }
                mp.prepareAsync();
            } else {
                // With neither clip nothing is prepared, so no completion follows and the sequence
                // waits at this word.
                if (wordArrayList.get(play_index).getSourceUrl() == null || wordArrayList.get(play_index).getSourceUrl().equals("")) {
                    return;
                }
                mp.reset();
                if (myuser.nightMode) {
                    mp.setDataSource("http://files.example/upload/word/mp3/" + wordArrayList.get(play_index).getSourceUrl());
                } else {
                    String url = BaseMyApplication.downloadPath + myuser.curBookIndex + "_" + wordArrayList.get(play_index).getSourceUrl();

                    File file = new File(url);

                    if (!file.exists()) {
                        url = BaseMyApplication.getProxy().getProxyUrl(wordArrayList.get(play_index).tagLine + "&filename=" + wordArrayList.get(play_index).getSourceUrl());
                    }
                    mp.setDataSource(url);
                }
                mp.prepareAsync();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListener() {
        super.setListener();

        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // bt1's own text carries the state: 重放 after the last word, 暂停 while playing, 播放
                // while paused.
                if (bt1.getText().toString().equals("重放")) { // 重放

                    // Replay restarts from the first word. The prepared callback is delivered
                    // later on this thread, after if_playing is set true below, so the clip does
                    // start.
                    play_index = 0;

                    play(mediaPlayer);

                    if_playing = true;
                    bt1.setText("暂停");
                    return;
                }

                // Resuming reloads the current word from its start and restarts its repeat count.
                if (!if_playing) { // 播放
                    if_playing = true;
                    bt1.setText("暂停");

                    play(mediaPlayer);

                    now_read_times = 0;
                } else { // 暂停
                    // Pausing only clears the flag: the clip being read plays to its end, and the
                    // completion runnable then returns without advancing.
                    if_playing = false;
                    bt1.setText("播放");
                }
            }
        });


        // Stops playback and opens the read settings screen. On return, onResume applies the new
        // values, and playback stays paused until bt1 is pressed.
        right_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if_playing = false;
                bt1.setText("播放");
                mediaPlayer.pause();
                Intent intent = new Intent(ActivityWordOrderPlay.this, ActivityWordRdSettings.class);
                startActivity(intent);
            }
        });

        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the screen; onDestroy then releases the player.
                finish();
            }
        });
    }
}
