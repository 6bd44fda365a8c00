/*
 * Shows one word from a list with its pinyin and meaning, plays its reference audio, records the
 * learner saying it and shows a pronunciation score. A host calls load with the list and an index
 * before initView and initData, which read the stored word and position. Tapping record asks for
 * the microphone permission, then either stops a running recording or starts a new one that a
 * timer built with period 1000 stops at its sixth tick. When the recorder reports completion, its
 * PCM output becomes a WAV file that is played back and sent to ApiClient. ApiClient answers
 * through sttHandler2, which fills in the score and shows the play-back button again.
 */
package app.core.main.storybook;

import com.quaderel.xgnyytbx.fgt.BaseFragment;
import app.ui.main.word.CountdownTimer;
import app.ui.main.word.Score;
import base.app.core.WordGroupItem.ApiClient;
import app.base.common.util.AppUtils;
import app.base.common.util.AudioRecorder;
import com.gyf.immersionbar.ImmersionBar;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is bound by the xUtils ContentView annotation, and each ViewInject field is filled
 * from the view id named in it, so these views can be used only after injection.
 */
@ContentView(R.layout.fragment_hb_word_read)
public class WordReadFragment extends BaseFragment {
    /**
     * Static, so one reference-audio player is shared by every instance of this fragment and
     * outlives each of them; play0 creates it on first use and resets it on later calls.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Set by load; initView uses its size for the position shown in the title.
     */
    public List<WordDetail> wordArrayList;
    @ViewInject(R.id.lf_ll)
    private LinearLayout lf_ll;
    @ViewInject(R.id.score_tv)
    private TextView score_tv;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.tv1)
    public TextView tv1;
    @ViewInject(R.id.tv2)
    public TextView tv2;
    @ViewInject(R.id.tv3)
    public TextView tv3;
    /**
     * The word at _index, set by load; initData, play0 and the scoring call in the recording
     * callback read it, so load must run before any of them.
     */
    private WordDetail nowword;
    @ViewInject(R.id.audio_iv_1)
    private ImageView audio_iv_1;
    /**
     * Holds the recorder from AudioRecorder.getInstance while a recording is in use;
     * resetRecording and onDestroy release it and set it to null.
     */
    private AudioRecorder m_wavRecorder;
    //辅助的录音控件
    @ViewInject(R.id.record_ib)
    private ImageView record_ib;
    /**
     * Player for the learner's own recording, separate from the static reference player; play
     * replaces it on each call and onDestroy releases it.
     */
    private MediaPlayer mPlayer;
    /**
     * WAV path of the latest recording, set in the completion callback and replayed by play_ib;
     * null until a recording first completes.
     */
    private String audio_path;
    private String record_path;
    @ViewInject(R.id.recordingTime)
    private TextView mRecordingTime;
    private int mRecordTimeInterval;// 录音时间记录
    /**
     * Non-null only from the start of a recording until its reset, which setUserVisibleHint relies
     * on to tell whether a recording is running.
     */
    private CountdownTimer mAudioTimeLabelUpdater;
    /**
     * Zero-based position of the shown word in wordArrayList.
     */
    private int _index;
    @ViewInject(R.id.textView)
    private TextView textView;
    @ViewInject(R.id.play_ib)
    private ImageView play_ib;

    /**
     * Releases any earlier player first so only one playback of a recording exists, then prepares
     * synchronously and starts. Any exception from setting the source or preparing is printed and
     * swallowed, leaving the button icon unchanged.
     */
    private void play(String path) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    play_ib.setImageResource(R.mipmap.icon_play);
                }
            });
            mPlayer.start();

            // Restores the idle icon when playback ends.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    play_ib.setImageResource(R.mipmap.role_hf0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns recording state and UI to idle: cancels the timer, releases the recorder, zeroes the
     * elapsed counter and its label. Each release step checks for null, so it also works when
     * nothing is running.
     */
    private void resetRecording() {
        if (mAudioTimeLabelUpdater != null) {
            mAudioTimeLabelUpdater.cancel();
            mAudioTimeLabelUpdater = null;
        }

        if (m_wavRecorder != null) {
            m_wavRecorder.release();
            m_wavRecorder = null;
        }

        mRecordTimeInterval = 0;
        mRecordingTime.setText("00:00");
        record_ib.setImageResource(R.mipmap.role_record0);
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(false);
        immersionBar.fitsSystemWindows(false);
        immersionBar.init();
    }

    @Override
    public void initView() {

        // The position is shown one-based, so _index 0 of a 12-word list reads 1/12.
        title_tv.setText("单词发音" + (_index + 1) + "/" + wordArrayList.size());
    }

    @Override
    public void initData() {
        tv1.setText(nowword.getWord());
        if (nowword.getPinyin() != null)
            tv2.setText(nowword.getPinyin());
        if (nowword.getMeaning() != null)
            tv3.setText(nowword.getMeaning());

        // For old users the speaker icon hides only when the phonetic is empty; for others it also
        // hides when the word has no audioUrl, the same case in which play0 sets no data source.
        if (myuser.m_olduser) {
            if (nowword.getPhonetic() == null || nowword.getPhonetic().equals("")) {
                audio_iv_1.setVisibility(View.GONE);
            }
        } else {

            if (TextUtils.isEmpty(nowword.getPhonetic()) || TextUtils.isEmpty(nowword.audioUrl)) {
                audio_iv_1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the list and position and picks the current word; an index outside the list throws
     * from get.
     */
    public void load(List<WordDetail> wordsArray, int index) {
        wordArrayList = wordsArray;
        _index = index;
        nowword = wordsArray.get(index);
    }

    /**
     * Releases the recorder, the timer and the play-back player so none of them outlives the
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (m_wavRecorder != null) {
            m_wavRecorder.release();
            m_wavRecorder = null;
        }
        if (mAudioTimeLabelUpdater != null) {
            mAudioTimeLabelUpdater.cancel();
            mAudioTimeLabelUpdater = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

    }

    @Override
    public void setListener() {
        audio_iv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play0();
            }
        });

        record_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission request goes through the host activity, so nothing happens when
                // the fragment is detached.
                final BaseActivity activity = (BaseActivity) getActivity();
                if (null != activity) {
                    activity.requestPermission(1, new BaseActivity.PermissionCallback() {

                        @Override
                        public void onPermissionResult(int requestCode, int[] grantResults) {
                            // Request code 1 ties the result to this record request; only the
                            // first grant result is checked because a single permission is asked
                            // for.
                            if (requestCode == 1) {
                                if (grantResults.length > 0
                                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                    if (getContext() == null) return;
                                    // The same button toggles: while the recorder is running it
                                    // cancels the timer and stops recording, otherwise it starts a
                                    // fresh recording.
                                    if (m_wavRecorder != null && m_wavRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                                        textView.setText("Stop");
                                        mAudioTimeLabelUpdater.cancel();
                                        m_wavRecorder.stopRecord();
                                    } else {
                                        // Clears any leftover recorder and timer before taking the
                                        // shared recorder instance again.
                                        resetRecording();
                                        m_wavRecorder = AudioRecorder.getInstance();
                                        play_ib.setVisibility(View.GONE);
                                        textView.setText("Recording");
                                        score_tv.setText("得分？");

                                        // Recordings are named by the current time in milliseconds
                                        // inside a wtrecorder folder under the app files
                                        // directory; mkdirs creates the folder on first use, and
                                        // s2 is the base path for the recorder's files.
                                        Date now = new Date();
                                        String name = String.valueOf(now.getTime());
                                        final String path = BaseMyApplication.getInstance().getFilesDir().getAbsolutePath() + "/wtrecorder/";
                                        File file = new File(path);
                                        if (!file.exists()) {
                                            file.mkdirs();
                                        }
                                        final String s2 = file.getAbsolutePath() + "/" + name;
                                        m_wavRecorder.init(getContext(), s2, new AudioRecorder.OnCompleteListener() {
                                            @Override
                                            public void onComplete() {
                                                if (getActivity() == null) return;
                                                // Reads the recorder output from s2 plus _out.pcm
                                                // and writes s2 plus .wav beside it; audio_path is
                                                // set before the conversion so play_ib replays this
                                                // take.
                                                final String overcoPath = s2 + "_out.pcm";
                                                final String wavPath = s2 + ".wav";
                                                audio_path = wavPath;
                                                AppUtils.pcmToWav(overcoPath, wavPath, true);

                                                // Playback, scoring and the reset touch views, so
                                                // they run on the UI thread; the WAV is played and
                                                // scored only if the conversion produced the file,
                                                // and the recorder is reset either way.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        File wavFile = new File(wavPath);
                                                        if (wavFile.exists()) {
                                                            play(audio_path);
                                                            stt(wavFile, nowword.getWord());
                                                        }
                                                        resetRecording();
                                                    }
                                                });
                                            }
                                        });
                                        m_wavRecorder.startRecord(null);
                                        record_ib.setImageResource(R.mipmap.icon_play);
                                        // Each tick shows the elapsed count as mm:ss before
                                        // incrementing it, so the first tick shows 00:00 and a
                                        // count of 75 would show 01:15. When the count reaches 6,
                                        // on the tick that shows 00:05, the timer is cancelled and
                                        // recording stopped if the recorder is still running.
                                        mAudioTimeLabelUpdater = new CountdownTimer(1000, new CountdownTimer.TimerCallback() {
                                            @Override
                                            public void onTick() {
                                                int min = mRecordTimeInterval / 60;
                                                int second = mRecordTimeInterval % 60;
                                                String minStr = min < 10 ? "0" + min : "" + min;
                                                String secStr = second < 10 ? "0" + second : "" + second;
                                                mRecordingTime.setText(minStr + ":" + secStr);
                                                // 录音到5秒时自动停止
                                                mRecordTimeInterval++;
                                                if (mRecordTimeInterval == 6) {
                                                    // 停止录音
                                                    if (getContext() == null) return;
                                                    if (m_wavRecorder != null) {
                                                        try {
                                                            if (m_wavRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {

                                                                textView.setText("Stop");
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
                                    // When the permission is denied a short toast is shown and no
                                    // recording starts.
                                    Toast.makeText(activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();

                                }
                            }
                        }
                    }, Manifest.permission.RECORD_AUDIO);

                }
            }
        });
        play_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play(audio_path);
            }
        });
        // Tapping this area closes the whole host activity, not just this fragment.
        lf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the fragment becomes hidden while a timer exists, the recording is abandoned: the
        // timer is cancelled, the recorder released and the record button set back to idle.
        if (!getUserVisibleHint()) {
            if (mAudioTimeLabelUpdater != null) {
                textView.setText("Stop");
                record_ib.setImageResource(R.mipmap.role_record0);
                mAudioTimeLabelUpdater.cancel();
                resetRecording();
            }
        }
    }

    /**
     * Plays the reference pronunciation from nowword.audioUrl through the shared static player,
     * creating it on the first call and resetting it on later ones. Preparation is asynchronous;
     * the speaker icon switches to the animated image when playback starts and back to the still
     * image when it ends. For non-old users with an empty phonetic or audioUrl, the empty branch
     * sets no source.
     */
    public void play0() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // The music stream is chosen only when the player is created.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {

                if (myuser.m_olduser) {
                    if (nowword.getSource() != null) {
                        nowword.getSource().getScore();
                    }
                    // no data source is set on this path, so nothing is prepared or played
                    return;
                } else {
                    if (TextUtils.isEmpty(nowword.getPhonetic()) || TextUtils.isEmpty(nowword.audioUrl)) {
                    } else {
                        mediaPlayer.setDataSource(nowword.audioUrl);
                    }
                }

                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        audio_iv_1.setImageResource(R.mipmap.nan_gif);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        audio_iv_1.setImageResource(R.mipmap.nan);
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Reset returns the existing player to idle so a new data source can be set.
            mediaPlayer.reset();
            try {
                if (myuser.m_olduser) {
                    if (nowword.getSource() != null) {
                        nowword.getSource().getScore();
                    }
                    // no data source is set on this path, so nothing is prepared or played
                    return;
                } else {
                    if (TextUtils.isEmpty(nowword.getPhonetic()) || TextUtils.isEmpty(nowword.audioUrl)) {
                    } else {
                        mediaPlayer.setDataSource(nowword.audioUrl);
                    }
                }
            } catch (IOException e) {
                // A source error ends the call before anything is prepared.
                e.printStackTrace();
                return;
            }
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    audio_iv_1.setImageResource(R.mipmap.nan_gif);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    audio_iv_1.setImageResource(R.mipmap.nan);
                }
            });
        }
    }

    /**
     * Opens a wait dialog that sttHandler2 dismisses, then sends the WAV and the expected word for
     * scoring. Old users get a multipart request with audio, text and format fields; others go
     * through uploadAudioScore with format pcm. ApiClient is given sttHandler2 to deliver its
     * answer.
     */
    public void stt(File file, String word) {
        dialog = showWaitDialog("评分中...", true, null);

        if (myuser.m_olduser) {
            RequestParams params = new RequestParams();
            params.setMultipart(true);
            params.setUri("http://speech.example/index.php/api/stt");
            params.addBodyParameter("audio", file);
            params.addBodyParameter("text", word);
            params.addBodyParameter("format", "amr");
            ApiClient.getInstance(sttHandler2).requestScore(getActivity(), params);
        } else {
            ApiClient.getInstance(sttHandler2).uploadAudioScore(file, word, "pcm");
        }

    }

    /**
     * Runs on the main looper so it can update views directly. Code 48 carries a Score object and
     * 129 a JSONArray whose first element is the score as text; both are floored to an int, so
     * 87.6 shows as 87 and a missing first element gives -1.
     */
    public Handler sttHandler2 = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed before the code is checked, so it closes for every code,
            // including unknown ones.
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            int score;
            if (msg.what == 48) {
                Score score2 = (Score) msg.obj;
                score = (int) Math.floor(score2.getScore());
            } else if (msg.what == 129) {

                JSONArray jsonArray = (JSONArray) msg.obj;
                score = (int) Math.floor(Float.parseFloat(jsonArray.optString(0, "-1")));
            } else {
                // Any other code leaves the score unknown.
                score_tv.setText("得分？");
                play_ib.setVisibility(View.VISIBLE);
                return;
            }
            score_tv.setText("得分" + score);
            // The play button reappears only once scoring has answered. It was hidden when
            // recording began.
            play_ib.setVisibility(View.VISIBLE);

        }
    };
}
