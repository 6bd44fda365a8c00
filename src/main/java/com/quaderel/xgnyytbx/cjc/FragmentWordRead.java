/*
 * Runs one pronunciation-practice page for a single word picked by load() from a shared list: it
 * shows the word's text, plays its two reference recordings, records the learner for about three
 * seconds, replays that recording and shows a score. A record press asks for the microphone
 * permission, starts an AMR recorder and a one-second-interval timer; stopping (by a second press,
 * by the timer, or by the page becoming invisible) goes through resetRecording(), which nulls the
 * recorder so the next press starts fresh. The finished file is replayed by play() and sent by
 * stt(), whose result arrives as a Message in sttHandler on the main thread, which fills the score
 * label. load() must run before initData() and initView(), which read nowword and the list.
 */
package com.quaderel.xgnyytbx.cjc;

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
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.water.amraudiorecorder.AMRAudioRecorder;
import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.ety.Word;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import com.quaderel.xgnyytbx.http.AsyncHttpPost;
import com.quaderel.xgnyytbx.vw.ToastMaker;
import com.quaderel.xgnyytbx.wd.EasyTimer;
import com.quaderel.xgnyytbx.wd.Stt;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_word_read3)
public class FragmentWordRead extends BaseFragment {

    @ViewInject(R.id.audio_iv_1)
    private ImageView audio_iv_1;
    @ViewInject(R.id.audio_iv_2)
    private ImageView audio_iv_2;

    @ViewInject(R.id.score_tv)
    private TextView score_tv;

    @ViewInject(R.id.record_ib)
    private ImageView record_ib;

    @ViewInject(R.id.play_ib)
    private ImageView play_ib;

    @ViewInject(R.id.lf_ll)
    private LinearLayout lf_ll;

    @ViewInject(R.id.title_tv)
    TextView title_tv;

    @ViewInject(R.id.tv1)
    TextView tv1;
    @ViewInject(R.id.tv2)
    TextView tv2;
    @ViewInject(R.id.tv3)
    TextView tv3;

    @ViewInject(R.id.recordingTime)
    private TextView mRecordingTime;
    @ViewInject(R.id.textView)
    private TextView textView;

    /**
     * Non-null only from the start of a recording until resetRecording(); a null value is what
     * makes the next record press start a new recording instead of stopping one.
     */
    private AMRAudioRecorder mRecorder;
    private MediaPlayer mPlayer;
    /**
     * Drives the elapsed-time label and the automatic stop; replaced on every recording and nulled
     * by resetRecording().
     */
    private EasyTimer mAudioTimeLabelUpdater;
    /**
     * Elapsed whole ticks of the current recording, reset to 0 by resetRecording() and advanced
     * once per timer callback.
     */
    private int mRecordTimeInterval;

    /**
     * File name only, built from the current time in milliseconds plus ".amr", so each recording
     * gets a new file in the recorder directory.
     */
    private String record_path;
    /**
     * Full path of the last finished recording, replayed by the play button; stays null until a
     * recording has been stopped.
     */
    private String audio_path;

    List<Word> wordArrayList;
    /**
     * Zero-based position of nowword in wordArrayList, also used for the page title.
     */
    private int _index;

    private Word nowword;


    @Override
    protected void initData() {
        // Casting here makes a host activity that does not implement
        // OnReadBundleDataChangeListener fail with ClassCastException.
        onReadBundleDataChangeListener = (OnReadBundleDataChangeListener) getActivity();

        // nowword must already be set by load(); otherwise these calls throw NullPointerException.
        tv1.setText(nowword.getEn());
        tv2.setText(nowword.getPhonetic());
        if(nowword.getZh()!=null)
        {
            tv3.setText(nowword.getZh());
        }

        // A reference button is hidden when its file name is null or empty, so play0() or play1()
        // can only be reached for words that have that recording.
        if(nowword.getAudio_0()==null||nowword.getAudio_0().equals(""))
        {
            audio_iv_1.setVisibility(View.GONE);
        }
        if(nowword.getAudio_1()==null||nowword.getAudio_1().equals("")){
            audio_iv_2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        // Shows a one-based position, e.g. _index 2 in a list of 10 words gives "3/10".
        title_tv.setText("单词发音"+(_index+1)+"/"+wordArrayList.size());
    }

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

        record_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity can be gone if the click arrives after the fragment is detached, so
                // the handler quits quietly in that case.
                final BaseActivity act = (BaseActivity) getActivity();
                if (act == null) return;

                act.requestPermission(1, new BaseActivity.AndroidBasePermissionListener() {
                    @Override
                    public void permissionResult(int requestCode, int[] grantResults) {
                        // Only answers for request code 1 are handled, matching the code passed to
                        // requestPermission above.
                        if (requestCode == 1) {
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                // One button toggles: with no recorder this branch starts a
                                // recording, otherwise the else branch stops the running one.
                                if (mRecorder == null) {
                                    // The replay button stays hidden until sttHandler reports a
                                    // score or an error for this recording.
                                    play_ib.setVisibility(View.GONE);
                                    textView.setText("Recording");
                                    score_tv.setText("得分？");
                                    record_path = new Date().getTime() + ".amr";
                                    // Clears any leftover timer, sets the tick count to 0 and the
                                    // label to 00:00 before the new timer starts counting.
                                    resetRecording();
                                    // Recordings go under the app's internal files directory;
                                    // mkdirs creates the folder on first use.
                                    String externalMediaPath = BaseMyApplication.getInstance().getFilesDir().getAbsolutePath() + "/" + "wtrecorder/";
                                    if (!new File(externalMediaPath).exists()) {
                                        new File(externalMediaPath).mkdirs();
                                    }

                                    mRecorder = new AMRAudioRecorder(externalMediaPath, record_path);
                                    mRecorder.start();
                                    record_ib.setImageResource(R.mipmap.icon_play);
                                    mAudioTimeLabelUpdater = new EasyTimer(1000, new EasyTimer.CallBack() {
                                        @Override
                                        public void execute() {
                                            // Formats the tick count as mm:ss with zero padding,
                                            // e.g. 75 ticks show "01:15".
                                            int minuts = mRecordTimeInterval / 60;
                                            int seconds = mRecordTimeInterval % 60;
                                            String str1 = (minuts < 10) ? "0" + minuts : "" + minuts;
                                            String str2 = (seconds < 10) ? "0" + seconds : "" + seconds;
                                            mRecordingTime.setText(str1 + ":" + str2);
                                            // The label shows the count before the increment, so
                                            // the ticks display 00:00, 00:01, 00:02, 00:03 and the
                                            // count reaches 4 on that last one.
                                            mRecordTimeInterval++;
                                            // stop automatically on the tick that showed 3 seconds
                                            if (mRecordTimeInterval == 4) {
                                                // The check guards against stopping twice when the
                                                // user has already stopped the recording with a
                                                // second press.
                                                if (mRecorder.isRecording()) {
                                                    textView.setText("Stop");
                                                    record_ib.setImageResource(R.mipmap.role_record0);
                                                    mAudioTimeLabelUpdater.stop();
                                                    mRecorder.stop();
                                                    // The path is read from the recorder before
                                                    // resetRecording() nulls it, and it is kept in
                                                    // audio_path for later replays.
                                                    audio_path = mRecorder.getAudioFilePath();
                                                    play(audio_path);
                                                    File audioFile = new File(audio_path);
                                                    stt(audioFile, nowword.getEn());
                                                    // Nulls the recorder and timer so the next press
                                                    // goes through the start branch again.
                                                    resetRecording();
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // Manual stop before the timer limit, doing the same replay,
                                    // scoring and reset as the automatic stop.
                                    if (mRecorder.isRecording()) {
                                        textView.setText("Stop");
                                        record_ib.setImageResource(R.mipmap.role_record0);
                                        mAudioTimeLabelUpdater.stop();
                                        mRecorder.stop();
                                        audio_path = mRecorder.getAudioFilePath();
                                        play(audio_path);
                                        File audioFile = new File(audio_path);
                                        stt(audioFile, nowword.getEn());
                                        resetRecording();
                                    }
                                }
                            } else {
                                Toast.makeText(act, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, Manifest.permission.RECORD_AUDIO);
            }
        });
        play_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(audio_path);
            }
        });

        lf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back area closes the whole host activity, not just this page.
                getActivity().finish();
            }
        });
    }

    /**
     * Static, so one player for the first reference recording is shared by all instances of this
     * fragment until onDestroy() releases it.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Streams the first reference recording, choosing the source address by myuser.m_olduser, and
     * swaps the first icon to its animated image while playing.
     */
    public void play0() {

        // A new player gets the music stream type once; a reused player is reset to the idle state
        // so setDataSource can be called again.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                if (myuser.m_olduser) {
                    mediaPlayer.setDataSource("http://media.example/upload/word/mp3/" + nowword.getAudio_0());
                } else {
                    String upload_url_f = BaseMyApplication.getProxy().getProxyUrl(nowword.audio0url + "&filename=" + nowword.getAudio_0());
                    mediaPlayer.setDataSource(upload_url_f);
                }
                // Preparation runs in the background; playback starts only in onPrepared, and the
                // completion listener restores the still icon.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        mp.start();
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
        } else {
            // Reset also clears the previous listeners, so both are attached again below.
            mediaPlayer.reset();
            try {
                if (myuser.m_olduser) {
                    mediaPlayer.setDataSource("http://media.example/upload/word/mp3/" + nowword.getAudio_0());
                } else {
                    String upload_url_f = BaseMyApplication.getProxy().getProxyUrl(nowword.audio0url + "&filename=" + nowword.getAudio_0());
                    mediaPlayer.setDataSource(upload_url_f);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    mp.start();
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
         *重置录音机
         */
        private void resetRecording () {
            // Safe to call at any time, since each part is checked for null, and the method also
            // returns the record button to its idle image.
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
         * Each call releases the previous player, then builds a new MediaPlayer and prepares it synchronously from a local file. Any
         * exception, such as no recording yet, is caught and only printed.
         */
        private void play (final String audioFilePath){
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(audioFilePath);
                mPlayer.prepare();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        play_ib.setImageResource(R.mipmap.icon_play);
                    }
                });
                // The completion listener switches the replay icon back to its idle image when the
                // recording ends.
                mPlayer.start();
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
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
         * Opens a wait dialog kept in dialog and sends the recording with the expected word for
         * scoring; the reply goes to sttHandler, which closes the dialog.
         */
        public void stt (File audioFile, String text){
            dialog = showWaitDialog2(getActivity(), "评分中...", true, null);

            if (myuser.m_olduser) {
                // Multipart upload with the audio file, the expected text and the format name
                // "amr".
                RequestParams params = new RequestParams();
                params.setMultipart(true);
                params.setUri("http://media.example/index.php/api/stt");
                params.addBodyParameter("audio", audioFile);
                params.addBodyParameter("text", text);
                params.addBodyParameter("format", "amr");
                AsyncHttpPost.getInstance(sttHandler).stt2(getActivity(), params);
            } else {
                AsyncHttpPost.getInstance(sttHandler).audioscore(audioFile, text);
            }

        }

        /**
         * Bound to the main looper, so handleMessage runs on the UI thread where the views may be
         * updated.
         */
        Handler sttHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // what 48 carries an Stt object whose rate is cut down to a whole number, e.g.
                // 87.6 shows "得分87".
                if (msg.what == 48) {
                    Stt stt = (Stt) msg.obj;
                    int score = (int) Math.floor(stt.getRate());
                    score_tv.setText("得分" + score);
                    play_ib.setVisibility(View.VISIBLE);
                } else if (msg.what == 129) {
                    JSONArray array = (JSONArray) msg.obj;
                    int score = (int) Math.floor(Float.parseFloat(array.optString(0, "0")));
                    score_tv.setText("得分" + score);

                    play_ib.setVisibility(View.VISIBLE);
                } else {
                    ToastMaker.showShortToast("语音评分出错。");
                    play_ib.setVisibility(View.VISIBLE);
                }
            }
        };

        /**
         * Static player for the second reference recording, shared like mediaPlayer and released
         * in onDestroy().
         */
        private static MediaPlayer mediaPlayer2;

        /**
         * Same flow as play0() but for the second recording, its own URL field and the second
         * icon's animated and still images.
         */
        public void play1 () {

            if (mediaPlayer2 == null) {
                mediaPlayer2 = new MediaPlayer();
                mediaPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    if (myuser.m_olduser) {
                        mediaPlayer2.setDataSource("http://media.example/upload/word/mp3/" + nowword.getAudio_1());
                    } else {
                        String upload_url_f = BaseMyApplication.getProxy().getProxyUrl(nowword.audio1url + "&filename=" + nowword.getAudio_1());
                        mediaPlayer2.setDataSource(upload_url_f);
                    }

                    mediaPlayer2.prepareAsync();
                    mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(final MediaPlayer mp) {
                            mp.start();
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
                // Reset returns the reused player to idle and drops its listeners, which are set
                // again after prepareAsync.
                mediaPlayer2.reset();
                try {
                    if (myuser.m_olduser) {
                        mediaPlayer2.setDataSource("http://media.example/upload/word/mp3/" + nowword.getAudio_1());
                    } else {
                        String upload_url_f = BaseMyApplication.getProxy().getProxyUrl(nowword.audio1url + "&filename=" + nowword.getAudio_1());
                        mediaPlayer2.setDataSource(upload_url_f);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaPlayer2.prepareAsync();
                mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        mp.start();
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

        private OnReadBundleDataChangeListener onReadBundleDataChangeListener;

        /**
         * Callback carrying a word list, expected from the host activity in initData().
         */
        public interface OnReadBundleDataChangeListener {
            void OnReadDataChanged(List<Word> wordData);
        }

        @Override
        public void initImmersionBar () {
            ImmersionBar.with(this)
                    .statusBarColorTransformEnable(false)
                    .keyboardEnable(false)
                    //必须调用方可应用以上配置，否则配置不会生效
                    .init();
        }

        @Override
        public void onDestroy () {
            super.onDestroy();
            // Releasing and nulling the shared players makes the next play0() or play1() call
            // build fresh ones.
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
         * Must run before the view lifecycle methods; an index outside the list makes List.get
         * throw IndexOutOfBoundsException.
         */
        public void load ( List < Word > wordData,int index){
            wordArrayList = wordData;
            _index = index;

            nowword = wordArrayList.get(_index);
        }

        @Override
        public void setUserVisibleHint ( boolean isVisibleToUser){
            super.setUserVisibleHint(isVisibleToUser);
            if (!getUserVisibleHint()) {//相当于Fragment的onPause

                // Stops an active recording without replaying or scoring it, then resets so the
                // page starts clean when shown again; the partial file stays on disk.
                if (mRecorder != null && mRecorder.isRecording() && mAudioTimeLabelUpdater != null) {
                    textView.setText("Stop");
                    record_ib.setImageResource(R.mipmap.role_record0);
                    mAudioTimeLabelUpdater.stop();
                    mRecorder.stop();
                    resetRecording();
                }

            }
        }
    }
