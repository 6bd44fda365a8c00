/*
 * Runs one page of a word-pronunciation drill: `load` picks the current word from a shared list,
 * then `initData`/`initView` fill its text, title and stars. Taps play the word's two reference
 * clips or record the learner. A recording stops by hand or on its own after a few timer ticks, is
 * played back, and is uploaded for scoring. The reply comes back in `sttHandler2`, which turns the
 * score into a star level, may report progress, may flash the reward panels for 3 seconds, and
 * hands the list back to the host activity through `OnReadBundleDataChangeListener`. `nowword` is
 * the state every part reads and changes, so `load` has to run before the view setup.
 */
package com.quaderel.xgnyytbx.wd;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.water.amraudiorecorder.AMRAudioRecorder;
import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import com.quaderel.xgnyytbx.http.AsyncHttpPost;
import com.quaderel.xgnyytbx.ut.SharedUtils;
import com.quaderel.xgnyytbx.vw.ToastMaker;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 单词发音专项
 */

@ContentView(R.layout.fragment_word_read)
public class FragmentWordRead extends BaseFragment {

    /**
     * Button for the first reference clip; hidden when the word has no first audio name, and its
     * image switches to the animated one while that clip plays.
     */
    @ViewInject(R.id.audio_iv_1)
    private ImageView audio_iv_1;

    /**
     * Button for the second reference clip, handled like the first but driven by `getAudio1` and
     * `play1`.
     */
    @ViewInject(R.id.audio_iv_2)
    private ImageView audio_iv_2;

    /**
     * Status text, set to "Recording" when capture starts and to "Stop" once it ends.
     */
    @ViewInject(R.id.textView)
    private TextView textView;

    /**
     * Word text taken from `getEn`, which is also the reference text sent along with the recording
     * for scoring.
     */
    @ViewInject(R.id.tv1)
    TextView tv1;

    /**
     * Phonetic text, set only when `getIpa` is non-null; otherwise the layout's own text stays.
     */
    @ViewInject(R.id.tv2)
    TextView tv2;

    /**
     * Translation text, set only when `getZh` is non-null.
     */
    @ViewInject(R.id.tv3)
    TextView tv3;

    /**
     * Favourite icon, switched between two images by the two favourite handlers once the server
     * replies.
     */
    @ViewInject(R.id.sc_iv)
    private ImageView sc_iv;

    /**
     * Favourite toggle area; `initData` makes it INVISIBLE, and its click listener adds or removes
     * the current word from favourites.
     */
    @ViewInject(R.id.rt_ll)
    private LinearLayout rt_ll;

    /**
     * Back area; finishes the whole host activity, not just this page.
     */
    @ViewInject(R.id.lf_ll)
    private LinearLayout lf_ll;

    /**
     * Page title of the form "单词发音 position/total".
     */
    @ViewInject(R.id.title_tv)
    TextView title_tv;

    /**
     * Shows "得分？" while recording and "得分" plus the whole-number score after a scoring reply.
     */
    @ViewInject(R.id.score_tv)
    private TextView score_tv;

    /**
     * Replays the learner's last recording; hidden when a recording starts and shown again after
     * any scoring reply, including an error.
     */
    @ViewInject(R.id.play_ib)
    private ImageView play_ib;

    /**
     * Starts a recording when none is active and stops the active one otherwise; its image shows
     * which state it is in.
     */
    @ViewInject(R.id.record_ib)
    private ImageView record_ib;

    /**
     * Elapsed recording time as mm:ss, reset to "00:00" by `resetRecording`.
     */
    @ViewInject(R.id.recordingTime)
    private TextView mRecordingTime;

    /**
     * First of three star images; `refreshStar` only ever sets them to the filled image.
     */
    @ViewInject(R.id.stiv1)
    ImageView stiv1;
    @ViewInject(R.id.stiv2)
    ImageView stiv2;
    @ViewInject(R.id.stiv3)
    ImageView stiv3;

    /**
     * Zero-based position of `nowword` in `wordArrayList`; the title shows it plus one.
     */
    private int _index;

    /**
     * Word shown on this page; it is the same object as `wordArrayList.get(_index)`, so star and
     * flag changes made through it are visible in the list passed to the listener.
     */
    private Word nowword;

    /**
     * Whole word list shared with the host; it is passed back unchanged as a reference after each
     * star upgrade.
     */
    List<Word> wordArrayList;

    /**
     * Host activity cast in `initData`; a host that does not implement the interface fails there
     * with a `ClassCastException`.
     */
    private OnReadBundleDataChangeListener onReadBundleDataChangeListener;

    /**
     * Non-null only during a recording session; `resetRecording` sets it back to null, so the next
     * tap on `record_ib` starts a fresh recording.
     */
    private AMRAudioRecorder mRecorder;
    /**
     * Ticks every 1000 ms while recording, updating the time label and ending the recording after
     * the fourth displayed second.
     */
    private EasyTimer mAudioTimeLabelUpdater;
    /**
     * Whole seconds counted by the timer, zeroed by `resetRecording` before each new recording.
     */
    private int mRecordTimeInterval;
    /**
     * File name for the next recording: the current epoch milliseconds followed by ".amr", so
     * names do not repeat between taps.
     */
    private String record_path;
    /**
     * Full path reported by the recorder after stopping; `play_ib` replays it and `stt` uploads
     * it.
     */
    private String audio_path;
    /**
     * Static, so these two players are shared by every instance of this fragment and survive until
     * `onDestroy` releases them.
     */
    private static MediaPlayer mediaPlayer, mediaPlayer2;
    /**
     * Player for the learner's own recording; each `play` call releases the previous one before
     * making a new one.
     */
    private MediaPlayer recordPlayer;

    /**
     * Reward panel shown for both reward cases in `sttHandler2`.
     */
    @ViewInject(R.id.gcjb_ll)
    private LinearLayout gcjb_ll;
    /**
     * Reward panel shown only when all three task levels reach 3.
     */
    @ViewInject(R.id.mjjb_ll)
    private LinearLayout mjjb_ll;
    /**
     * Container made visible with the reward panels and hidden again after 3 seconds.
     */
    @ViewInject(R.id.jiangbei_rl)
    private RelativeLayout jiangbei_rl;

    /**
     * Host callback that receives the word list after the pronunciation star level of the current
     * word rises.
     */
    public interface OnReadBundleDataChangeListener {
        void OnReadDataChanged(List<Word> words);
    }

    /**
     * Binds the host listener and fills the word's text; it reads `nowword`, so `load` must
     * already have run.
     */
    @Override
    protected void initData() {

        onReadBundleDataChangeListener = (OnReadBundleDataChangeListener) getActivity();

        tv1.setText(nowword.getEn());
        if (nowword.getIpa() != null) tv2.setText(nowword.getIpa());
        if (nowword.getZh() != null) tv3.setText(nowword.getZh());

        // An audio name that is null or empty means there is nothing to play, so that clip's
        // button is removed from the layout.
        if (nowword.getAudio() == null || nowword.getAudio().equals("")) {
            audio_iv_1.setVisibility(View.GONE);
        }
        if (nowword.getAudio1() == null || nowword.getAudio1().equals("")) {
            audio_iv_2.setVisibility(View.GONE);
        }

        rt_ll.setVisibility(View.INVISIBLE);
    }

    /**
     * Title example: with `_index` 0 and a 10-word list it reads "单词发音1/10"; then the stars are
     * drawn from the saved level.
     */
    @Override
    protected void initView() {
        title_tv.setText("单词发音" + (_index + 1) + "/" + wordArrayList.size());

        refreshStar();
    }

    /**
     * Fills as many stars as `getItask2` says (1 to 3). Any other value, such as 0, leaves the
     * images unchanged, and nothing here clears a star, so the display can only gain stars.
     */
    public void refreshStar() {
        int l = nowword.getItask2();
        if (l == 1) {
            stiv1.setImageResource(R.mipmap.star_1);
        } else if (l == 2) {
            stiv1.setImageResource(R.mipmap.star_1);
            stiv2.setImageResource(R.mipmap.star_1);
        } else if (l == 3) {
            stiv1.setImageResource(R.mipmap.star_1);
            stiv2.setImageResource(R.mipmap.star_1);
            stiv3.setImageResource(R.mipmap.star_1);
        }
    }

    /**
     * Wires the two reference clips, record, replay, favourite toggle and back.
     */
    @Override
    protected void setListener() {
        audio_iv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play0();
            }
        });
        audio_iv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play1();
            }
        });
        // Asks the host `BaseActivity` for RECORD_AUDIO with request code 1; the callback acts
        // only for code 1, and only when the first result is granted.
        record_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity mact = (BaseActivity) getActivity();
                if (mact != null) {
                    mact.requestPermission(1, new BaseActivity.AndroidBasePermissionListener() {
                        @Override
                        public void permissionResult(int requestCode, int[] grantResults) {
                            if (requestCode == 1) {
                                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                    // A null recorder means no session is running, so this tap
                                    // starts one; otherwise the tap ends the running session.
                                    if (mRecorder == null) {

                                        play_ib.setVisibility(View.GONE);

                                        textView.setText("Recording");
                                        score_tv.setText("得分？");
                                        record_path = new Date().getTime() + ".amr";

                                        // Clears any leftover timer or recorder and zeroes the
                                        // counter before the new recorder is created.
                                        resetRecording();
                                        // Recordings go into a "wtrecorder" folder under the app's
                                        // private files directory, created on first use.
                                        String path = BaseMyApplication.getInstance().getFilesDir().getAbsolutePath() + "/wtrecorder/";
                                        File file = new File(path);
                                        if (!file.exists()) {
                                            file.mkdirs();
                                        }
                                        mRecorder = new AMRAudioRecorder(path, record_path);
                                        mRecorder.start();
                                        record_ib.setImageResource(R.mipmap.icon_play);
                                        // Each tick shows the current count before incrementing
                                        // it. The display reads 00:00, 00:01, 00:02, 00:03, and on
                                        // the tick that shows 00:03 the recording ends by itself.
                                        // For example, a count of 75 would format as "01:15".
                                        mAudioTimeLabelUpdater = new EasyTimer(1000, new EasyTimer.CallBack() {
                                            @Override
                                            public void execute() {
                                                int interval = mRecordTimeInterval;

                                                int minute = interval / 60;
                                                int second = interval % 60;
                                                String text_minute = (minute < 10 ? "0" : "") + minute;
                                                String text_second = (second < 10 ? "0" : "") + second;

                                                mRecordingTime.setText("" + text_minute + ":" + text_second);
                                                mRecordTimeInterval++;
                                                // Auto-stop follows the same order as a manual stop.
                                                // The path is read before `resetRecording`, because
                                                // that call sets `mRecorder` to null, and after it
                                                // the next tap starts a new recording.
                                                if (interval == 3) {
                                                    if (mRecorder.isRecording()) {
                                                        textView.setText("Stop");
                                                        record_ib.setImageResource(R.mipmap.role_record0);
                                                        mAudioTimeLabelUpdater.stop();
                                                        mRecorder.stop();

                                                        audio_path = mRecorder.getAudioFilePath();//录音文件名
                                                        play(audio_path);//阅读完毕播放录音

                                                        File file = new File(audio_path);
                                                        stt(file, nowword.getEn());

                                                        resetRecording();
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        // Manual stop: stop the timer and recorder, take the file
                                        // path, play it back, send it for scoring against the
                                        // English word, then reset the session state.
                                        if (mRecorder.isRecording()) {
                                            textView.setText("Stop");
                                            record_ib.setImageResource(R.mipmap.role_record0);
                                            mAudioTimeLabelUpdater.stop();
                                            mRecorder.stop();

                                            audio_path = mRecorder.getAudioFilePath();//录音文件名
                                            play(audio_path);//阅读完毕播放录音

                                            File file = new File(audio_path);
                                            stt(file, nowword.getEn());

                                            resetRecording();
                                        }
                                    }
                                } else {
                                    // Permission refused: only a toast is shown, and no recorder
                                    // is created.
                                    Toast.makeText(mact, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, Manifest.permission.RECORD_AUDIO);
                }
            }
        });
        // Replays the last recorded file through `play`, which reports its own failure only via a
        // printed stack trace.
        play_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(audio_path);
            }
        });
        // Toggles the favourite. A favourite flag of "1" sends a removal, any other non-null value
        // sends an add, and null does nothing. `myuser.m_olduser` picks the request form: the
        // non-old form reuses `addfavorite`, passing -1 to remove and the unit id parsed as an int
        // to add. A non-numeric unit id makes `Integer.parseInt` throw.
        rt_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowword.getIs_favorite() != null) {
                    if (nowword.getIs_favorite().equals("1")) {//已收藏，再点取消收藏
                        if (myuser.m_olduser)
                            AsyncHttpPost.getInstance(removefavHandler).remove_favorite(SharedUtils.getUserId(getActivity()), nowword.getBook_id(), nowword.getWord_id());
                        else
                            AsyncHttpPost.getInstance(removefavHandler).addfavorite(myuser.m_CurBookid, nowword.getWord_id(), -1);
                    } else {  //未收藏，点击收藏
                        if (myuser.m_olduser)
                            AsyncHttpPost.getInstance(favHandler).favorite(SharedUtils.getUserId(getActivity()), nowword.getBook_id(), nowword.getWord_id());
                        else
                            AsyncHttpPost.getInstance(favHandler).addfavorite(myuser.m_CurBookid, nowword.getWord_id(), Integer.parseInt(nowword.getUnit_id()));
                    }
                }
            }
        });

        lf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Runs on the main looper so it can change views. Code 43 counts as success only when the
     * `FavObj` is present with error 0; code 142 is taken as success with no check; any other code
     * is ignored.
     */
    Handler favHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 43) {
                    FavObj obj = (FavObj) msg.obj;
                    if (obj != null && obj.getError() == 0) {
                        nowword.setIs_favorite("1");
                        sc_iv.setImageResource(R.mipmap.shoucang3);
                        ToastMaker.showShortToast("已添加收藏！");
                    } else {
                        ToastMaker.showShortToast("添加收藏异常！");
                    }
                } else if (msg.what == 142) {
                    nowword.setIs_favorite("1");
                    sc_iv.setImageResource(R.mipmap.shoucang3);
                    ToastMaker.showShortToast("已添加收藏！");
                }
            }
        }
    };


    /**
     * Mirror of `favHandler` for removal: code 44 checks the `FavObj` error, 142 is taken as
     * success, and success sets the flag to "0" with the un-favourited icon.
     */
    Handler removefavHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 44) {
                    FavObj obj = (FavObj) msg.obj;
                    if (obj != null && obj.getError() == 0) {
                        nowword.setIs_favorite("0");
                        sc_iv.setImageResource(R.mipmap.shoucang4);
                        ToastMaker.showShortToast("已取消收藏！");
                    } else {
                        ToastMaker.showShortToast("取消收藏异常！");
                    }
                } else if (msg.what == 142) {
                    nowword.setIs_favorite("0");
                    sc_iv.setImageResource(R.mipmap.shoucang4);
                    ToastMaker.showShortToast("已取消收藏！");
                }
            }
        }
    };

    /**
     * Plays the first reference clip on the shared static player. The source is the `getQn` audio
     * URL when present; otherwise, by `myuser.m_olduser`, either a fixed media-server path plus
     * the audio name, or a URL from the app's proxy built from `audio0url` and "&filename=" plus
     * the name. `prepareAsync` returns at once, and the prepared callback starts playback and
     * swaps in the animated icon.
     */
    public void play0() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();//创建一个多媒体对象
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置媒体流类型
            try {
                //设置路径
                if (nowword.getQn() != null && nowword.getQn().getAudio() != null)
                    mediaPlayer.setDataSource(nowword.getQn().getAudio().getUrl());
                else {
                    if (myuser.m_olduser)
                        mediaPlayer.setDataSource("http://media.wordapp.example/upload/word/mp3/" + nowword.getAudio());
                    else {
                        String proxyUrl = BaseMyApplication.getProxy().getProxyUrl(nowword.audio0url + "&filename=" + nowword.getAudio());
                        mediaPlayer.setDataSource(proxyUrl);
                    }
                }
                mediaPlayer.prepareAsync();//开始初始化
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {//监听初始化，当初始化完毕是回调此方法
                        mp.start();//开始播放
                        audio_iv_1.setImageResource(R.mipmap.nan_gif);
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        audio_iv_1.setImageResource(R.mipmap.nan);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();

            }
        } else {//已有播放器
            // `MediaPlayer` accepts `setDataSource` only in its idle state, so the existing player
            // is reset before the new source is set.
            mediaPlayer.reset();
            try {
                //设置路径
                if (nowword.getQn() != null && nowword.getQn().getAudio() != null)
                    mediaPlayer.setDataSource(nowword.getQn().getAudio().getUrl());
                else {
                    if (myuser.m_olduser)
                        mediaPlayer.setDataSource("http://media.wordapp.example/upload/word/mp3/" + nowword.getAudio());
                    else {
                        String proxyUrl = BaseMyApplication.getProxy().getProxyUrl(nowword.audio0url + "&filename=" + nowword.getAudio());
                        mediaPlayer.setDataSource(proxyUrl);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            mediaPlayer.prepareAsync();//开始初始化
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {//监听初始化，当初始化完毕是回调此方法
                    mp.start();//开始播放
                    audio_iv_1.setImageResource(R.mipmap.nan_gif);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    audio_iv_1.setImageResource(R.mipmap.nan);
                }
            });
        }
    }

    /**
     * Can be called any number of times: it stops and drops the timer and recorder if present,
     * then zeroes the counter, time label and record icon. Every stop path ends here, which is
     * what lets the next tap start a new recording.
     */
    private void resetRecording() {
        if (mAudioTimeLabelUpdater != null) {
            mAudioTimeLabelUpdater.stop();
            mAudioTimeLabelUpdater = null;
        }
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
        }
        mRecordTimeInterval = 0;
        mRecordingTime.setText("00:00");
        record_ib.setImageResource(R.mipmap.role_record0);
    }

    /**
     * Plays a local file synchronously. `prepare` blocks until ready, so `start` can follow
     * directly. Any exception is caught and printed, leaving no playback and no other signal.
     */
    private void play(String path) {
        if (recordPlayer != null) {
            // The old player is released before the reference is replaced, so repeated replays do
            // not keep native players alive.
            recordPlayer.release();
        }
        MediaPlayer mediaPlayer = new MediaPlayer();//创建一个多媒体对象
        recordPlayer = mediaPlayer;
        try {
            //设置路径
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();//开始初始化
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {//监听初始化，当初始化完毕是回调此方法
                    play_ib.setImageResource(R.mipmap.icon_play);
                }
            });
            mediaPlayer.start();//开始播放
            // When playback finishes, the replay button gets its idle image back.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    play_ib.setImageResource(R.mipmap.role_hf0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the scoring reply on the main thread and first closes the wait dialog opened by
     * `stt`. Code 48 carries an `Stt` rate, and code 129 carries a `JSONArray` whose first element
     * is the rate. Any other code shows an error. Both scoring branches share the same star rules.
     */
    Handler sttHandler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (msg.what == 48) {
                Stt result = (Stt) msg.obj;
                // The rate is floored, not rounded, so 79.9 becomes 79 and earns two stars rather
                // than three.
                int score = (int) Math.floor(result.getRate());
                score_tv.setText("得分" + score);
                // A level of 3 is final, so nothing is changed or reported, though the score is
                // still shown.
                if (nowword.getItask2() != 3) {
                    // 80 and above gives three stars from any lower level. The new level is stored
                    // in both the int and string fields and reported to the server with the user,
                    // book, unit and word ids.
                    if (score >= 80) {
                        nowword.setItask2(3);
                        nowword.setTask2("3");
                        ToastMaker.showShortToast("恭喜您在此环节已获得三颗星!");
                        AsyncHttpPost.getInstance(null).user_completed_task2(SharedUtils.getUserId(getActivity()), nowword.getBook_id(), nowword.getUnit_id(), nowword.getWord_id(), nowword.getItask2() + "");
                        // The two-panel reward needs all three task levels at 3 and no earlier
                        // showing, marked by a null `getIf_show_jiangbei2`. Otherwise the
                        // one-panel reward needs levels 1 and 3 above 0 and a null
                        // `getIf_show_jiangbei1`. With neither, the host is notified at once.
                        if (nowword.getItask1() == 3 && nowword.getItask2() == 3 && nowword.getItask3() == 3
                                && nowword.getIf_show_jiangbei2() == null) {
                            gcjb_ll.setVisibility(View.VISIBLE);
                            mjjb_ll.setVisibility(View.VISIBLE);
                            jiangbei_rl.setVisibility(View.VISIBLE);
                            playTwoAudio();
                            // A plain `Handler()` takes the current thread's looper, which is the
                            // main one here. After 3000 ms it hides the panels, sets the flag so
                            // that reward is not shown again for this word, and only then notifies
                            // the host.
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gcjb_ll.setVisibility(View.GONE);
                                    mjjb_ll.setVisibility(View.GONE);
                                    jiangbei_rl.setVisibility(View.GONE);
                                    nowword.setIf_show_jiangbei2(true);
                                    onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                                }
                            }, 3000);
                        } else if (nowword.getItask1() > 0 && nowword.getItask3() > 0 && nowword.getIf_show_jiangbei1() == null) {
                            gcjb_ll.setVisibility(View.VISIBLE);
                            mjjb_ll.setVisibility(View.GONE);
                            jiangbei_rl.setVisibility(View.VISIBLE);
                            playOneAudio();
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gcjb_ll.setVisibility(View.GONE);
                                    mjjb_ll.setVisibility(View.GONE);
                                    jiangbei_rl.setVisibility(View.GONE);
                                    nowword.setIf_show_jiangbei1(true);
                                    onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                                }
                            }, 3000);
                        } else {
                            onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                        }
                    } else if (score < 80 && score >= 60) {
                        if (nowword.getItask2() < 2) {
                            nowword.setItask2(2);
                            nowword.setTask2("2");
                            ToastMaker.showShortToast("恭喜您在此环节已获得两颗星!");
                            AsyncHttpPost.getInstance(null).user_completed_task2(SharedUtils.getUserId(getActivity()), nowword.getBook_id(), nowword.getUnit_id(), nowword.getWord_id(), nowword.getItask2() + "");
                            if (nowword.getItask1() > 0 && nowword.getItask3() > 0 && nowword.getIf_show_jiangbei1() == null) {
                                gcjb_ll.setVisibility(View.VISIBLE);
                                mjjb_ll.setVisibility(View.GONE);
                                jiangbei_rl.setVisibility(View.VISIBLE);
                                playOneAudio();
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        gcjb_ll.setVisibility(View.GONE);
                                        mjjb_ll.setVisibility(View.GONE);
                                        jiangbei_rl.setVisibility(View.GONE);
                                        nowword.setIf_show_jiangbei1(true);
                                        onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                                    }
                                }, 3000);
                            } else {
                                onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                            }
                        }
                    } else if (score < 60 && score >= 30) {
                        if (nowword.getItask2() < 1) {
                            nowword.setItask2(1);
                            nowword.setTask2("1");
                            ToastMaker.showShortToast("恭喜您在此环节已获得一颗星!");
                            AsyncHttpPost.getInstance(null).user_completed_task2(SharedUtils.getUserId(getActivity()), nowword.getBook_id(), nowword.getUnit_id(), nowword.getWord_id(), nowword.getItask2() + "");
                            if (nowword.getItask1() > 0 && nowword.getItask3() > 0 && nowword.getIf_show_jiangbei1() == null) {
                                gcjb_ll.setVisibility(View.VISIBLE);
                                mjjb_ll.setVisibility(View.GONE);
                                jiangbei_rl.setVisibility(View.VISIBLE);
                                playOneAudio();
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        gcjb_ll.setVisibility(View.GONE);
                                        mjjb_ll.setVisibility(View.GONE);
                                        jiangbei_rl.setVisibility(View.GONE);
                                        nowword.setIf_show_jiangbei1(true);
                                        onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                                    }
                                }, 3000);
                            } else {
                                onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                            }
                        }
                    }
                }
                // Redraws the stars from the possibly raised level and lets the learner replay the
                // recording.
                refreshStar();
                play_ib.setVisibility(View.VISIBLE);
            } else if (msg.what == 129) {
                // A missing first element falls back to "0", giving score 0; a non-numeric string
                // makes `Float.parseFloat` throw.
                JSONArray jo = (JSONArray) msg.obj;
                float rate = Float.parseFloat(jo.optString(0, "0"));
                int score = (int) Math.floor(rate);
                score_tv.setText("得分" + score);
                if (nowword.getItask2() != 3) {
                    if (score >= 80) {
                        nowword.setItask2(3);
                        nowword.setTask2("3");
                        ToastMaker.showShortToast("恭喜您在此环节已获得三颗星!");
                        // This branch reports with the unit id, word id, `exercount` and the new
                        // level string instead of the user and book ids.
                        AsyncHttpPost.getInstance(null).completed_task2(nowword.getUnit_id(), nowword.getWord_id(), String.valueOf(nowword.exercount), nowword.getTask2());
                        if (nowword.getItask1() == 3 && nowword.getItask2() == 3 && nowword.getItask3() == 3
                                && nowword.getIf_show_jiangbei2() == null) {
                            gcjb_ll.setVisibility(View.VISIBLE);
                            mjjb_ll.setVisibility(View.VISIBLE);
                            jiangbei_rl.setVisibility(View.VISIBLE);
                            playTwoAudio();
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gcjb_ll.setVisibility(View.GONE);
                                    mjjb_ll.setVisibility(View.GONE);
                                    jiangbei_rl.setVisibility(View.GONE);
                                    nowword.setIf_show_jiangbei2(true);
                                    onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                                }
                            }, 3000);
                        } else if (nowword.getItask1() > 0 && nowword.getItask3() > 0 && nowword.getIf_show_jiangbei1() == null) {
                            gcjb_ll.setVisibility(View.VISIBLE);
                            mjjb_ll.setVisibility(View.GONE);
                            jiangbei_rl.setVisibility(View.VISIBLE);
                            playOneAudio();
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gcjb_ll.setVisibility(View.GONE);
                                    mjjb_ll.setVisibility(View.GONE);
                                    jiangbei_rl.setVisibility(View.GONE);
                                    nowword.setIf_show_jiangbei1(true);
                                    onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                                }
                            }, 3000);
                        } else {
                            onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                        }
                    } else if (score < 80 && score >= 60) {
                        if (nowword.getItask2() < 2) {
                            nowword.setItask2(2);
                            nowword.setTask2("2");
                            ToastMaker.showShortToast("恭喜您在此环节已获得两颗星!");
                            AsyncHttpPost.getInstance(null).completed_task2(nowword.getUnit_id(), nowword.getWord_id(), String.valueOf(nowword.exercount), nowword.getTask2());
                            if (nowword.getItask1() > 0 && nowword.getItask3() > 0 && nowword.getIf_show_jiangbei1() == null) {
                                gcjb_ll.setVisibility(View.VISIBLE);
                                mjjb_ll.setVisibility(View.GONE);
                                jiangbei_rl.setVisibility(View.VISIBLE);
                                playOneAudio();
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        gcjb_ll.setVisibility(View.GONE);
                                        mjjb_ll.setVisibility(View.GONE);
                                        jiangbei_rl.setVisibility(View.GONE);
                                        nowword.setIf_show_jiangbei1(true);
                                        onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                                    }
                                }, 3000);
                            } else {
                                onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                            }
                        }
                    } else if (score < 60 && score >= 30) {
                        if (nowword.getItask2() < 1) {
                            nowword.setItask2(1);
                            nowword.setTask2("1");
                            ToastMaker.showShortToast("恭喜您在此环节已获得一颗星!");
                            AsyncHttpPost.getInstance(null).completed_task2(nowword.getUnit_id(), nowword.getWord_id(), String.valueOf(nowword.exercount), nowword.getTask2());
                            if (nowword.getItask1() > 0 && nowword.getItask3() > 0 && nowword.getIf_show_jiangbei1() == null) {
                                gcjb_ll.setVisibility(View.VISIBLE);
                                mjjb_ll.setVisibility(View.GONE);
                                jiangbei_rl.setVisibility(View.VISIBLE);
                                playOneAudio();
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        gcjb_ll.setVisibility(View.GONE);
                                        mjjb_ll.setVisibility(View.GONE);
                                        jiangbei_rl.setVisibility(View.GONE);
                                        nowword.setIf_show_jiangbei1(true);
                                        onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                                    }
                                }, 3000);
                            } else {
                                onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                            }
                        }
                    }
                }
                refreshStar();
                play_ib.setVisibility(View.VISIBLE);
            } else {
                ToastMaker.showShortToast("语音评分出错。");
                play_ib.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Sends the recording for scoring; it does nothing once the fragment is detached, because
     * `getActivity` is null then. When `myuser.m_olduser` is set, it builds a multipart request
     * holding the audio file, the reference text and the format "amr"; otherwise it hands the file
     * and text to `audioscore`. Both replies arrive in `sttHandler2`.
     */
    public void stt(File file, String refer) {
        if (getActivity() != null) {
            dialog = showWaitDialog("评分中...", true, null);
            if (myuser.m_olduser) {
                RequestParams params = new RequestParams();
                params.setMultipart(true);
                params.setUri("http://api.wordapp.example/index.php/api/stt");
                params.addBodyParameter("audio", file);
                params.addBodyParameter("text", refer);
                params.addBodyParameter("format", "amr");
                AsyncHttpPost.getInstance(sttHandler2).stt2(getActivity(), params);
            } else
                AsyncHttpPost.getInstance(sttHandler2).audioscore(file, refer);
        }
    }

    /**
     * Same flow as `play0`, but for the second reference clip: it uses the static `mediaPlayer2`,
     * the `getAudio1` name, `audio1url` and the second button's icons.
     */
    public void play1() {
        if (mediaPlayer2 == null) {
            mediaPlayer2 = new MediaPlayer();//创建一个多媒体对象
            mediaPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置媒体流类型
            try {
                //设置路径
                if (nowword.getQn() != null && nowword.getQn().getAudio1() != null)
                    mediaPlayer2.setDataSource(nowword.getQn().getAudio1().getUrl());
                else {
                    if (myuser.m_olduser)
                        mediaPlayer2.setDataSource("http://media.wordapp.example/upload/word/mp3/" + nowword.getAudio1());
                    else {
                        String proxyUrl = BaseMyApplication.getProxy().getProxyUrl(nowword.audio1url + "&filename=" + nowword.getAudio1());
                        mediaPlayer2.setDataSource(proxyUrl);
                    }
                }
                mediaPlayer2.prepareAsync();//开始初始化
                mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {//监听初始化，当初始化完毕是回调此方法
                        mp.start();//开始播放
                        audio_iv_2.setImageResource(R.mipmap.nv_gif);
                    }
                });

                mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        audio_iv_2.setImageResource(R.mipmap.nv);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Resets to idle so that a new data source can be set on the reused player.
            mediaPlayer2.reset();
            try {
                //设置路径
                if (nowword.getQn() != null && nowword.getQn().getAudio1() != null)
                    mediaPlayer2.setDataSource(nowword.getQn().getAudio1().getUrl());
                else {
                    if (myuser.m_olduser)
                        mediaPlayer2.setDataSource("http://media.wordapp.example/upload/word/mp3/" + nowword.getAudio1());
                    else {
                        String proxyUrl = BaseMyApplication.getProxy().getProxyUrl(nowword.audio1url + "&filename=" + nowword.getAudio1());
                        mediaPlayer2.setDataSource(proxyUrl);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            mediaPlayer2.prepareAsync();//开始初始化
            mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {//监听初始化，当初始化完毕是回调此方法
                    mp.start();//开始播放
                    audio_iv_2.setImageResource(R.mipmap.nv_gif);
                }
            });
            mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    audio_iv_2.setImageResource(R.mipmap.nv);
                }
            });
        }
    }

    /**
     * Applies the immersion bar with status-bar colour transforms and keyboard handling both
     * turned off.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarColorTransformEnable(false)
                .keyboardEnable(false).init();
    }

    /**
     * Must run before the view is set up, because `initData`, `initView` and every handler read
     * `nowword`. An index outside the list makes `List.get` throw.
     */
    public void load(List<Word> wordArrayList, int i) {
        this.wordArrayList = wordArrayList;
        this._index = i;
        nowword = wordArrayList.get(i);
    }


    /**
     * When the page stops being visible during a recording, the recording is stopped and reset
     * without playback or scoring, so no half-made result is sent. The `mRecorder` check means
     * views are touched only after a recording was started.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!getUserVisibleHint()) {
            if (mRecorder != null && mRecorder.isRecording() && mAudioTimeLabelUpdater != null) {
                textView.setText("Stop");
                record_ib.setImageResource(R.mipmap.role_record0);
                mAudioTimeLabelUpdater.stop();
                mRecorder.stop();
                resetRecording();
            }
        }
    }

    /**
     * Releases all three players and nulls them. The first two are static and class-wide, so the
     * next `play0` or `play1` call in any instance builds a fresh player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaPlayer2 != null) {
            mediaPlayer2.release();
            mediaPlayer2 = null;
        }
        if (recordPlayer != null) {
            recordPlayer.release();
            recordPlayer = null;
        }
    }
}
