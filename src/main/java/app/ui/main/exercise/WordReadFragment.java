/*
 * Shows one word from a list handed in by load, plays its two audio clips, records the learner
 * reading it and shows a pronunciation score. load must run before initView and initData, because
 * both read the list and the chosen word. The record button asks for RECORD_AUDIO, then starts
 * AudioRecorder with a one-second ticker that updates the time label and stops recording after
 * about five seconds. The recorder's completion callback turns the PCM data into WAV, plays it
 * back and passes it to stt, whose ApiClient reply reaches sttHandler to show the score. The two
 * clip players are static, so all instances of this fragment share them.
 */
package app.ui.main.exercise;

import com.quaderel.xgnyytbx.fgt.BaseFragment;
import app.ui.main.word.CountdownTimer;
import app.ui.main.word.Score;
import base.app.core.WordGroupItem.ApiClient;
import app.base.common.util.AppUtils;
import app.base.common.util.AudioRecorder;
import com.quaderel.xgnyytbx.ety.Word;
import common.app.core.util.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

@ContentView(R.layout.fragment_word_read3)
public class WordReadFragment extends BaseFragment {
    /**
     * Set by load; initView shows its size as the total in the title counter.
     */
    public List<Word> wordArrayList;
    /**
     * The entry at _index in wordArrayList, set by load; initData, play0, play1 and the scoring
     * call all read it, so load must come first.
     */
    private Word nowword;
    private int _index;//所选词在原始库中的序号
    //词-相关
    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    /**
     * Filled by casting the host activity in initData, so the host must implement the interface or
     * the cast throws ClassCastException.
     */
    private OnReadBundleDataChangeListener onReadBundleDataChangeListener;

    @ViewInject(R.id.tv1)
    public TextView tv1;
    @ViewInject(R.id.tv2)
    public TextView tv2;
    @ViewInject(R.id.tv3)
    public TextView tv3;
    @ViewInject(R.id.audio_iv_1)
    private ImageView audio_iv_1;
    /**
     * Static, so one player is shared by every instance of this fragment: play0 creates it lazily
     * and reuses it, and any instance's onDestroy releases it.
     */
    private static MediaPlayer mediaPlayer;

    @ViewInject(R.id.audio_iv_2)
    private ImageView audio_iv_2;
    /**
     * Same sharing rule as mediaPlayer, but for the second clip driven by play1 and its own icon.
     */
    private static MediaPlayer mediaPlayer2;

    @ViewInject(R.id.lf_ll)
    private LinearLayout lf_ll;

    /**
     * Plays back the learner's own recording; play replaces it on every call.
     */
    private MediaPlayer mPlayer;

    /**
     * Holds the recorder while a recording runs or waits for its completion callback;
     * resetRecording releases it and sets it back to null.
     */
    private AudioRecorder m_wavRecorder;
    /**
     * audio_path is set to the WAV file of the latest finished recording, and play_ib replays that
     * path.
     */
    private String record_path, audio_path;
    /**
     * One-second ticker for the time label and the five-second cap; setUserVisibleHint treats a
     * non-null value as a recording in progress.
     */
    private CountdownTimer mAudioTimeLabelUpdater;
    /**
     * Whole seconds since recording began; each tick adds one and resetRecording sets it back to
     * 0.
     */
    private int mRecordTimeInterval;

    @ViewInject(R.id.recordingTime)
    private TextView mRecordingTime;

    @ViewInject(R.id.score_tv)
    private TextView score_tv;

    @ViewInject(R.id.textView)
    private TextView textView;

    @ViewInject(R.id.record_ib)
    private ImageView record_ib;

    @ViewInject(R.id.play_ib)
    private ImageView play_ib;

    /**
     * Releases any earlier playback before building a new player, so only one recording plays at a
     * time; prepare() is synchronous and blocks the calling thread until the file is ready.
     */
    private void play(String path) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();

        try {
            mPlayer.setDataSource(path);//设置数据来源
            mPlayer.prepare();

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    //播放按钮
                    play_ib.setImageResource(R.mipmap.icon_play);
                }
            });

            mPlayer.start();

            // 设置播放结束时监听
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    //播放按钮
                    play_ib.setImageResource(R.mipmap.role_hf0);
                }
            });

        } catch (Exception e) {
            // Any exception from setup, such as a missing file, is only printed, and the play icon
            // stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Each step checks for null, so this can run repeatedly; it runs before every new recording,
     * after each finished one and when the fragment is hidden.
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
        // Label and icon go back to their idle state so the next recording starts showing 00:00.
        mRecordingTime.setText("00:00");
        record_ib.setImageResource(R.mipmap.role_record0);
    }

    @Override
    public void initData() {
        // Throws ClassCastException if the host activity does not implement
        // OnReadBundleDataChangeListener.
        onReadBundleDataChangeListener = (OnReadBundleDataChangeListener) getActivity();
        tv1.setText(nowword.getHeading());
        tv2.setText(nowword.getDescription());
        // The detail text is optional; when it is null the view keeps the text from the layout.
        if (nowword.getDetail() != null) {
            tv3.setText(nowword.getDetail());
        }
        // With no caption filename there is nothing to play, so the first audio button is hidden
        // and play0 cannot be reached by a click.
        if (nowword.getCaption() == null || nowword.getCaption().equals("")) {
            audio_iv_1.setVisibility(View.GONE);
        }
        // Same rule for the second clip: an empty or null source filename hides the button for
        // play1.
        if (nowword.getSourceUrl() == null || nowword.getSourceUrl().equals("")) {
            audio_iv_2.setVisibility(View.GONE);
        }

    }

    @Override
    public void initImmersionBar() {
        //沉浸状态栏
        ImmersionBar bar = ImmersionBar.with(this);
        bar.keyboardEnable(false);
        bar.statusBarDarkFont(false);
        bar.init();
    }

    @Override
    public void initView() {
        // The position shown is one-based: _index 2 in a list of 10 gives the title 单词发音3/10.
        title_tv.setText("单词发音" + (_index + 1) + "/" + wordArrayList.size());
    }

    /**
     * Keeps the caller's list reference; get throws IndexOutOfBoundsException when position is
     * outside the list.
     */
    public void load(List<Word> wordArrayList, int position) {
        this.wordArrayList = wordArrayList;
        this._index = position;
        this.nowword = wordArrayList.get(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the timer, recorder and players together with the fragment.
        if (mAudioTimeLabelUpdater != null) {
            mAudioTimeLabelUpdater.cancel();
            mAudioTimeLabelUpdater = null;
        }
        if (m_wavRecorder != null) {
            m_wavRecorder.release();
            m_wavRecorder = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // These players are static, so releasing them here also stops a clip that another instance
        // of this fragment started.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaPlayer2 != null) {
            mediaPlayer2.release();
            mediaPlayer2 = null;
        }
    }

    /**
     * Picks the source from caption: with myuser.m_olduser set it streams from a fixed server
     * path; otherwise it uses the cached file audioCachePath + book id + "_" + caption (book 12
     * with caption a.mp3 gives audioCachePath + "12_a.mp3"), and falls back to a proxy URL built
     * from nowword.host when that file is missing.
     */
    public void play0() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            try {
                if (myuser.m_olduser) {
                    mediaPlayer.setDataSource("http://words.example/upload/word/mp3/" + nowword.getCaption());
                } else {
                    String url = BaseMyApplication.audioCachePath + myuser.m_CurBookid + "_" + nowword.getCaption();
                    File file = new File(url);
                    if (!file.exists()) {
                        url = BaseMyApplication.getProxy().getProxyUrl(nowword.host + "&filename=" + nowword.getCaption());
                    }
                    mediaPlayer.setDataSource(url);
                }
                // prepareAsync returns at once; playback begins in onPrepared, which also switches
                // to the animated icon.
                mediaPlayer.prepareAsync();// prepare自动播放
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
            // reset puts a player that has played before back to the idle state, which
            // setDataSource needs before it can take a new source.
            mediaPlayer.reset();
            try {
                if (myuser.m_olduser) {
                    mediaPlayer.setDataSource("http://words.example/upload/word/mp3/" + nowword.getCaption());
                } else {
                    String url = BaseMyApplication.audioCachePath + myuser.m_CurBookid + "_" + nowword.getCaption();
                    File file = new File(url);
                    if (!file.exists()) {
                        url = BaseMyApplication.getProxy().getProxyUrl(nowword.host + "&filename=" + nowword.getCaption());
                    }
                    mediaPlayer.setDataSource(url);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Without a data source the player cannot be prepared, so the method stops here
                // and the icon stays unchanged.
                return;
            }
            mediaPlayer.prepareAsync();// prepare自动播放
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
     * Mirrors play0 for the second clip, using sourceUrl as the filename and nowword.tagLine as
     * the proxy host; its own player and icon let the two clips keep separate state.
     */
    public void play1() {
        if (mediaPlayer2 == null) {
            mediaPlayer2 = new MediaPlayer();
            mediaPlayer2.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            try {
                if (myuser.m_olduser) {
                    mediaPlayer2.setDataSource("http://words.example/upload/word/mp3/" + nowword.getSourceUrl());
                } else {
                    String url = BaseMyApplication.audioCachePath + myuser.m_CurBookid + "_" + nowword.getSourceUrl();
                    File file = new File(url);
                    if (!file.exists()) {
                        url = BaseMyApplication.getProxy().getProxyUrl(nowword.tagLine + "&filename=" + nowword.getSourceUrl());
                    }
                    mediaPlayer2.setDataSource(url);
                }
                mediaPlayer2.prepareAsync();// prepare自动播放
                mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        audio_iv_2.setImageResource(R.mipmap.nv_gif);
                    }
                });
                mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        audio_iv_2.setImageResource(R.mipmap.nv);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Same reuse path as play0: reset first so a new data source can be set on the shared
            // player.
            mediaPlayer2.reset();
            try {
                if (myuser.m_olduser) {
                    mediaPlayer2.setDataSource("http://words.example/upload/word/mp3/" + nowword.getSourceUrl());
                } else {
                    String url = BaseMyApplication.audioCachePath + myuser.m_CurBookid + "_" + nowword.getSourceUrl();
                    File file = new File(url);
                    if (!file.exists()) {
                        url = BaseMyApplication.getProxy().getProxyUrl(nowword.tagLine + "&filename=" + nowword.getSourceUrl());
                    }
                    mediaPlayer2.setDataSource(url);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            mediaPlayer2.prepareAsync();// prepare自动播放
            mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    audio_iv_2.setImageResource(R.mipmap.nv_gif);
                }
            });
            mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    audio_iv_2.setImageResource(R.mipmap.nv);
                }
            });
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
        audio_iv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play1();
            }
        });
        // Toggles recording: a click while the recorder reports STATUS_START stops it, and any
        // other click starts a fresh recording.
        record_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    // Request code 1 is checked again in the callback so only this request's
                    // result is handled here.
                    activity.requestPermission(1, new BaseActivity.PermissionCallback() {
                        @Override
                        public void onPermissionResult(int requestCode, int[] grantResults) {
                            if (requestCode == 1) {
                                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                                    // The permission result can arrive after the fragment has been
                                    // detached, and the recording code below needs a context.
                                    if (getContext() == null)
                                        return;

                                    if (m_wavRecorder != null && m_wavRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                                        //停止录音
                                        textView.setText("Stop");
                                        // Stopping the recorder is what later fires the
                                        // OnCompleteListener set below, which handles the file.
                                        mAudioTimeLabelUpdater.cancel();
                                        m_wavRecorder.stopRecord();
                                    } else {
                                        // Clears any recorder or ticker left over from an earlier
                                        // session before a new one is created.
                                        resetRecording();

                                        m_wavRecorder = AudioRecorder.getInstance();
                                        // The replay button is hidden until sttHandler has shown a
                                        // score for the new recording.
                                        play_ib.setVisibility(View.GONE);
                                        textView.setText("Recording");
                                        score_tv.setText("得分？");

                                        // A millisecond timestamp gives each recording its own
                                        // base name, so earlier files in the folder are not
                                        // overwritten.
                                        String filename = String.valueOf((new Date()).getTime());
                                        String recordDirPath = BaseMyApplication.getInstance().getFilesDir().getAbsolutePath() + "/wtrecorder/";
                                        File isF = new File(recordDirPath);
                                        if (!isF.exists()) {
                                            isF.mkdirs();
                                        }
                                        // basePath has no extension: the completion callback reads
                                        // basePath + "_out.pcm" and writes basePath + ".wav".
                                        final String basePath = isF.getAbsolutePath() + "/" + filename;

                                        m_wavRecorder.init(getContext(), basePath, new AudioRecorder.OnCompleteListener() {
                                            @Override
                                            public void onComplete() {
                                                // The callback can fire after the fragment has been
                                                // detached, and getActivity is needed both for the
                                                // UI post and for scoring.
                                                if (getActivity() == null)
                                                    return;
                                                final String pcm_path = basePath + "_out.pcm";
                                                final String wav_path = basePath + ".wav";
                                                audio_path = wav_path;
                                                // The conversion runs before the UI work is posted,
                                                // so the WAV file is complete when run checks for
                                                // it.
                                                AppUtils.pcmToWav(pcm_path, wav_path, true);

                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //更新图形界面
                                                        final File voiceFile = new File(wav_path);
                                                        // Playback and scoring happen only when the
                                                        // conversion produced a WAV file; the reset below
                                                        // runs in either case.
                                                        if (voiceFile.exists()) {
                                                            //播放
                                                            play(audio_path);

                                                            //评分
                                                            stt(voiceFile, nowword.getHeading());
                                                        }

                                                        //重置录音计时器
                                                        resetRecording();
                                                    }
                                                });
                                            }
                                        });
                                        m_wavRecorder.startRecord(null);

                                        //更新许多界面
                                        record_ib.setImageResource(R.mipmap.icon_play);

                                        // onTick reads the count before adding one, so the first
                                        // tick shows 00:00 and the sixth shows 00:05 and stops
                                        // recording; 75 seconds would display as 01:15.
                                        mAudioTimeLabelUpdater = new CountdownTimer(1000L,
                                                new CountdownTimer.TimerCallback() {
                                                    @Override
                                                    public void onTick() {
                                                        int recordTime = mRecordTimeInterval;
                                                        int min = recordTime / 60;
                                                        int sec = recordTime % 60;
                                                        String min_str = (min < 10) ? "0" + min : "" + min;
                                                        String sec_str = (sec < 10) ? "0" + sec : "" + sec;
                                                        mRecordingTime.setText(min_str + ":" + sec_str);
                                                        mRecordTimeInterval += 1;
                                                        //限时5秒
                                                        if (recordTime == 5 && getContext() != null && m_wavRecorder != null) {
                                                            try {
                                                                if (m_wavRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                                                                    //停止录音
                                                                    textView.setText("Stop");
                                                                    mAudioTimeLabelUpdater.cancel();
                                                                    m_wavRecorder.stopRecord();
                                                                }
                                                            } catch (IllegalStateException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                    }
                                } else {
                                    // When permission is denied nothing is recorded and only this
                                    // toast appears.
                                    Toast.makeText(activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, Manifest.permission.RECORD_AUDIO);
                }
            }
        });
        // Replays the latest WAV recording; the button is visible only after a score has arrived.
        play_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play(audio_path);
            }
        });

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
        // Hiding the fragment, for example by paging away, cancels an active recording session and
        // releases its recorder instead of letting it run in the background.
        if (!getUserVisibleHint()) {
            //如果在录音 则停止
            if (mAudioTimeLabelUpdater != null) {
                textView.setText("Stop");
                record_ib.setImageResource(R.mipmap.role_record0);
                mAudioTimeLabelUpdater.cancel();
                resetRecording();
            }
        }
    }

    /**
     * Bound to the main looper, so the ApiClient reply can update views directly inside
     * handleMessage.
     */
    public Handler sttHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            //隐藏进度条
            if (dialog != null && dialog.isShowing()) {
                // The wait dialog opened by stt is dismissed for every reply, whether it succeeded
                // or failed.
                dialog.dismiss();
            }
            switch (msg.what) {
                // what 48 carries a Score object; its value is floored, so 87.6 shows as 得分87.
                case 48:
                    //解析结果 并显示
                    Score score = (Score) msg.obj;
                    int sus_i = (int) Math.floor(score.getScore());
                    score_tv.setText("得分" + sus_i);
                    break;
                // what 129 carries a JSONArray whose first element is the score as text; when that
                // element is missing, optString supplies "0", which shows as 得分0.
                case 129:
                    //解析结果 并显示
                    JSONArray result = (JSONArray) msg.obj;
                    String sus = result.optString(0, "0");//可能为空
                    int sus_i2 = (int) Math.floor(Float.parseFloat(sus));
                    score_tv.setText("得分" + sus_i2);
                    break;
                // Any other message code is treated as a failed evaluation and shown as an error
                // toast.
                default:
                    ToastUtil.showToast("语音评分出错。");
                    break;
            }
            // For every reply, including errors, the replay button is shown again so the recording
            // can still be heard.
            play_ib.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Sends the recording and the expected word for scoring; the result comes back asynchronously
     * through sttHandler.
     */
    public void stt(File file, String input_str) {
        // When detached there is no activity for the wait dialog or the request, so nothing is
        // sent.
        if (getActivity() == null)
            return;
        // The dialog is kept in the inherited dialog field, which sttHandler checks and dismisses.
        dialog = showWaitDialog2(getActivity(), "评分中...", true, null);
        // With myuser.m_olduser set, the file and text are posted as a multipart request;
        // otherwise ApiClient uploads the file itself with the "pcm" label.
        if (myuser.m_olduser) {
            RequestParams requestParams = new RequestParams();
            requestParams.setMultipart(true);
            requestParams.setUri("http://words.example/index.php/api/stt");
            requestParams.addBodyParameter("audio", file);
            requestParams.addBodyParameter("text", input_str);
            requestParams.addBodyParameter("format", "amr");
            ApiClient.getInstance(sttHandler).requestScore(getActivity(), requestParams);
        } else {
            ApiClient.getInstance(sttHandler).uploadAudioScore(file, input_str, "pcm");
        }
    }

    /**
     * Has no methods; initData only needs the host activity to implement it so that the cast
     * succeeds.
     */
    public interface OnReadBundleDataChangeListener {

    }
}
