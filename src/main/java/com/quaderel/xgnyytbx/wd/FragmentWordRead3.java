/*
 * Runs one pronunciation-practice page for a single word picked from a list: it shows the word,
 * plays its two reference recordings, records the learner and shows a score returned by a
 * speech-to-text service. load supplies the list and index before the view is built, and initData,
 * initView and setListener then fill the labels and wire the buttons. A tap on the record button
 * asks for microphone permission and starts an AMR recording. A second tap, or the tick that reads
 * three seconds, stops it, plays it back and uploads it. Network replies come back as Messages on
 * Handlers that update the score, the favourite icon and the shared Word.
 */
package com.quaderel.xgnyytbx.wd;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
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
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import com.quaderel.xgnyytbx.http.AsyncHttpPost;
import com.quaderel.xgnyytbx.ut.SharedUtils;
import com.quaderel.xgnyytbx.vw.ToastMaker;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_word_read3)
public class FragmentWordRead3 extends BaseFragment {
    /**
     * Static, so every instance of this fragment shares one player for the first reference
     * recording; onDestroy releases it and clears it back to null.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Plays back the learner's own recording; play releases the old one and builds a new player on
     * each call.
     */
    private MediaPlayer mPlayer;
    /**
     * Static player for the second reference recording, shared and released in the same way as
     * mediaPlayer.
     */
    private static MediaPlayer mediaPlayer2;
    @ViewInject(R.id.stiv1)
    ImageView stiv1;
    @ViewInject(R.id.stiv2)
    ImageView stiv2;
    @ViewInject(R.id.stiv3)
    ImageView stiv3;
    @ViewInject(R.id.audio_iv_1)
    private ImageView audio_iv_1;
    @ViewInject(R.id.audio_iv_2)
    private ImageView audio_iv_2;
    @ViewInject(R.id.textView)
    private TextView textView;
    @ViewInject(R.id.score_tv)
    private TextView score_tv;
    @ViewInject(R.id.play_ib)
    private ImageView play_ib;
    /**
     * Path of the last finished recording, set when recording stops and replayed by play_ib.
     */
    private String audio_path;
    @ViewInject(R.id.record_ib)
    private ImageView record_ib;
    @ViewInject(R.id.recordingTime)
    private TextView mRecordingTime;
    /**
     * Seconds counted since the current recording started; resetRecording puts it back to 0.
     */
    private int mRecordTimeInterval;
    /**
     * Ticks once a second while recording; it is non-null only between a start and the next
     * resetRecording.
     */
    private EasyTimer mAudioTimeLabelUpdater;
    private AMRAudioRecorder mRecorder;
    /**
     * File name for the next recording, built from the current time in milliseconds plus ".amr" so
     * each take gets its own file.
     */
    private String record_path;
    @ViewInject(R.id.sc_iv)
    private ImageView sc_iv;

    @ViewInject(R.id.tv1)
    TextView tv1;
    @ViewInject(R.id.tv2)
    TextView tv2;
    @ViewInject(R.id.tv3)
    TextView tv3;
    @ViewInject(R.id.rt_ll)
    private LinearLayout rt_ll;
    @ViewInject(R.id.lf_ll)
    private LinearLayout lf_ll;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    /**
     * Word at _index in wordArrayList, set by load; the methods below dereference it without a
     * null check.
     */
    private Word nowword;
    private int _index;
    List<Word> wordArrayList;
    /**
     * Handles the reply to an add-favourite request (what 43); an error code of 0 marks the word
     * as favourite and swaps the icon, anything else, or a null reply, only shows a failure toast.
     */
    Handler favHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg != null){
                if(msg.what == 43){
                    FavObj info = (FavObj) msg.obj;
                    if(info != null && info.getError()==0){
                        //更新ui,nowword
                        nowword.setIs_favorite("1");
                        sc_iv.setImageResource(R.mipmap.shoucang3);
                        ToastMaker.showShortToast("已添加收藏！");
                    }
                    else{
                        ToastMaker.showShortToast("添加收藏异常！");
                    }
                }
            }
        }
    };

    /**
     * Counterpart of favHandler for remove-favourite replies (what 44), setting is_favorite to "0"
     * on success.
     */
    Handler removefavHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg != null){
                if(msg.what == 44){
                    FavObj info = (FavObj) msg.obj;
                    if(info != null && info.getError()==0){
                        //更新ui
                        nowword.setIs_favorite("0");
                        sc_iv.setImageResource(R.mipmap.shoucang4);
                        ToastMaker.showShortToast("已取消收藏！");
                    }
                    else{
                        ToastMaker.showShortToast("取消收藏异常！");
                    }
                }
            }
        }
    };

    /**
     * The host activity must implement OnReadBundleDataChange3Listener, or the cast at the top
     * throws ClassCastException. An audio button is hidden when its file name is null or empty, so
     * it cannot trigger a request with no file.
     */
    @Override
    protected void initData() {
        //获取上下文
        onReadBundleDataChangeListener = (FragmentWordRead3.OnReadBundleDataChange3Listener) getActivity();
        tv1.setText(nowword.getEn());
        tv2.setText(nowword.getIpa());
        if (nowword.getZh() != null) {
            tv3.setText(nowword.getZh());
        }

        if (nowword.getAudio() == null || nowword.getAudio().equals("")) {
            audio_iv_1.setVisibility(View.GONE);
        }
        if (nowword.getAudio1() == null || nowword.getAudio1().equals("")) {
            audio_iv_2.setVisibility(View.GONE);
        }

        // INVISIBLE views get no touch events, so the favourite toggle in setListener does nothing
        // until rt_ll is shown again.
        rt_ll.setVisibility(View.INVISIBLE);
    }

    /**
     * Receives the scoring reply started by stt and first dismisses the wait dialog, whatever the
     * result is.
     */
    Handler sttHandler2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            if(msg.what == 48) {
                Stt result = (Stt)msg.obj;
                // The rate is rounded down, so 87.6 shows as "得分87".
                int rate = (int) Math.floor(result.getRate());
                score_tv.setText("得分" + rate);
                play_ib.setVisibility(View.VISIBLE);

            }
            else if(msg.what == -48){
                // On failure (what -48) a score is drawn at random: 10 + random()*19 lies in [10,
                // 29), which the int cast turns into a whole number from 10 to 28.
                int rate = (int) (10 + Math.random() * (9 + 10));
                score_tv.setText("得分" + rate);
                play_ib.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void initView() {
        // The index is shown counting from one, so index 0 in a list of 10 reads "单词发音1/10".
        title_tv.setText("单词发音" + (_index + 1) + "/" + wordArrayList.size());
    }

    /**
     * Fills in one, two or three stars for itask2 values 1, 2 and 3. Any other value leaves the
     * stars as they are, and no star is ever reset here.
     */
    public void refreshStar(){
        int itask2 = nowword.getItask2();
        if(itask2 == 1){
            stiv1.setImageResource(R.mipmap.star_1);
        }
        else if(itask2 == 2){
            stiv1.setImageResource(R.mipmap.star_1);
            stiv2.setImageResource(R.mipmap.star_1);
        }
        else if(itask2 == 3){
            stiv1.setImageResource(R.mipmap.star_1);
            stiv2.setImageResource(R.mipmap.star_1);
            stiv3.setImageResource(R.mipmap.star_1);
        }
    }

    @Override
    protected void setListener() {
        audio_iv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentWordRead3.this.play0();
            }
        });

        audio_iv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentWordRead3.this.play1();

            }
        });

        // The record button toggles on mRecorder. When it is null a new recording starts. When it
        // is recording, that recording is stopped and scored. When it is set but no longer
        // recording, the tap does nothing.
        record_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity mact = (BaseActivity) getActivity();
                if(mact != null){
                    mact.requestPermission(1, new BaseActivity.AndroidBasePermissionListener() {
                        @Override
                        public void permissionResult(int i, int[] grantResults) {
                            // Acts only on the reply for request code 1 with the first permission
                            // granted; a denial shows a toast and records nothing.
                            if (i == 1){
                                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                                    if (mRecorder == null){
                                        play_ib.setVisibility(View.GONE);
                                        textView.setText("Recording");
                                        score_tv.setText("得分？");
                                        record_path = System.currentTimeMillis() + ".amr";
                                        // Clears any leftover timer or recorder and zeroes the
                                        // counter before the new take; it also sets the idle icon,
                                        // so the recording icon must be set after this call.
                                        resetRecording();
                                        // Recordings are kept in a "wtrecorder" folder under the
                                        // app's private files directory, which is created on first
                                        // use.
                                        String path = BaseMyApplication.getInstance().getFilesDir().getAbsolutePath() + "/wtrecorder/";
                                        File dir = new File(path);
                                        if(!dir.exists()){
                                            dir.mkdirs();
                                        }
                                        mRecorder = new AMRAudioRecorder(path, record_path);
                                        mRecorder.start();
                                        record_ib.setImageResource(R.mipmap.icon_play);

                                        // Each tick shows the current count as mm:ss and then
                                        // increments it; 65 seconds, for example, gives minute 1,
                                        // second 5, shown as "01:05".
                                        mAudioTimeLabelUpdater = new EasyTimer(1000, new EasyTimer.CallBack() {
                                            @Override
                                            public void execute() {
                                                //计算分秒
                                                int time = mRecordTimeInterval;
                                                int minute = time / 60;
                                                int second = time % 60;
                                                String minuteString = minute < 10 ? "0" + minute : "" + minute;
                                                String secondString = second < 10 ? "0" + second : "" + second;
                                                mRecordingTime.setText(minuteString + ":" + secondString);
                                                mRecordTimeInterval++;
                                                // Recording stops on its own at the tick that reads
                                                // 3, shown as "00:03". It then does the same work as
                                                // a manual stop: play back, upload for scoring,
                                                // reset.
                                                if (time == 3 && mRecorder.isRecording()){
                                                    textView.setText("Stop");
                                                    record_ib.setImageResource(R.mipmap.role_record0);
                                                    mAudioTimeLabelUpdater.stop();
                                                    mRecorder.stop();
                                                    audio_path = mRecorder.getAudioFilePath();
                                                    play(audio_path);
                                                    File file = new File(audio_path);
                                                    stt(file,nowword.getEn());
                                                    resetRecording();
                                                }
                                            }
                                        });

                                    }
                                    else if(mRecorder.isRecording()){
                                        // Manual stop: the path must be read from the recorder
                                        // before resetRecording nulls it, and the upload scores
                                        // the take against the word's English text.
                                        textView.setText("Stop");
                                        record_ib.setImageResource(R.mipmap.role_record0);
                                        mAudioTimeLabelUpdater.stop();
                                        mRecorder.stop();
                                        audio_path = mRecorder.getAudioFilePath();
                                        play(audio_path);
                                        File file = new File(audio_path);
                                        stt(file,nowword.getEn());
                                        resetRecording();
                                    }

                                }
                                else {
                                    Toast.makeText(mact,"没有录音权限，无法录音。",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    },Manifest.permission.RECORD_AUDIO);
                }
            }
        });

        // Replays the last finished recording; audio_path stays as it was until the next stop.
        play_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play(audio_path);
            }
        });

        rt_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A null is_favorite sends no request; "1" asks to remove the favourite, any other
                // value asks to add it, and the matching Handler gets the reply.
                if(nowword.getIs_favorite()!=null){
                    if (nowword.getIs_favorite().equals("1")){
                        AsyncHttpPost.getInstance(removefavHandler).remove_favorite(SharedUtils.getUserId(FragmentWordRead3.this.getActivity()),nowword.getBook_id(),nowword.getWord_id());
                    }else {
                        AsyncHttpPost.getInstance(favHandler).favorite(SharedUtils.getUserId(FragmentWordRead3.this.getActivity()),nowword.getBook_id(),nowword.getWord_id());
                    }
                }

            }

        });

        // The back area closes the whole host activity, not just this page.
        lf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentWordRead3.this.getActivity().finish();
            }
        });
    }


    /**
     * Plays the first reference recording. It uses the Qn audio URL when one exists, otherwise it
     * joins the word's audio file name onto the fixed mp3 folder URL. The shared player is created
     * once and reset on later taps, and the icon animates from prepare until playback completes.
     */
    public void play0() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                if(nowword.getQn() != null && nowword.getQn().getAudio() != null) {
                    mediaPlayer.setDataSource(nowword.getQn().getAudio().getUrl());
                } else {
                    mediaPlayer.setDataSource("http://cz.wordapp.example/upload/word/mp3/" + nowword.getAudio());
                }


                // prepareAsync returns at once; start runs in the prepared callback, on the thread
                // that owns the player's looper.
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
            // reset brings a reused player back to its idle state, the only state in which
            // setDataSource is accepted.
            mediaPlayer.reset();
            try {
                if(nowword.getQn() != null && nowword.getQn().getAudio() != null) {
                    mediaPlayer.setDataSource(nowword.getQn().getAudio().getUrl());
                } else {
                    mediaPlayer.setDataSource("http://cz.wordapp.example/upload/word/mp3/" + nowword.getAudio());
                }
            } catch (IOException e) {
                e.printStackTrace();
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
     * Returns the recording controls to idle: it stops and drops the timer and recorder, zeroes
     * the counter and shows "00:00" with the idle record icon. It is safe to call when neither
     * exists.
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
     * Plays a local file synchronously: prepare blocks until the file is ready, then start begins
     * playback. Any exception, such as a null or missing path, is printed and nothing plays.
     */
    private void play(String audio_path) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(audio_path);
            mPlayer.prepare();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    play_ib.setImageResource(R.mipmap.icon_play);
                }
            });

            mPlayer.start();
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
     * Sends the recording as a multipart POST with the audio file, the expected text and the
     * format "amr". A wait dialog shows until sttHandler2 receives the reply.
     */
    public void stt(File file,String en){
        dialog = showWaitDialog("评分中...",true,null);
        RequestParams params = new RequestParams();
        params.setMultipart(true);
        params.setUri("http://xx.wordapp.example/index.php/api/stt");
        params.addBodyParameter("audio",file);
        params.addBodyParameter("text",en);
        params.addBodyParameter("format","amr");
        AsyncHttpPost.getInstance(sttHandler2).stt2(FragmentWordRead3.this.getActivity(),params);
    }

    /**
     * Same flow as play0, but for the second reference recording, using audio1, mediaPlayer2 and
     * the audio_iv_2 icons.
     */
    public void play1() {
        if (mediaPlayer2 == null) {
            mediaPlayer2 = new MediaPlayer();
            mediaPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                if(nowword.getQn() != null && nowword.getQn().getAudio1() != null) {
                    mediaPlayer2.setDataSource(nowword.getQn().getAudio1().getUrl());
                } else {
                    mediaPlayer2.setDataSource("http://cz.wordapp.example/upload/word/mp3/" + nowword.getAudio1());
                }

                mediaPlayer2.prepareAsync();
                mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // The parameter shadows the static mediaPlayer field, so this starts
                        // mediaPlayer2, the player that was prepared.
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
            mediaPlayer2.reset();
            try {
                if(nowword.getQn() != null && nowword.getQn().getAudio1() != null) {
                    mediaPlayer2.setDataSource(nowword.getQn().getAudio1().getUrl());
                } else {
                    mediaPlayer2.setDataSource("http://cz.wordapp.example/upload/word/mp3/" + nowword.getAudio1());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer2.prepareAsync();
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

    /**
     * Holds the host activity cast in initData; only the cast is shown here, no call through it.
     */
    private OnReadBundleDataChange3Listener onReadBundleDataChangeListener;

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColorTransformEnable(false)
                .keyboardEnable(false)
                .init();
    }

    /**
     * Releases all three players. Because two of them are static, this also clears the players any
     * other instance of this fragment was using.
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
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Must run before the view is built, because initView and initData read the list and the
     * current word. An index outside the list throws from List.get.
     */
    public void load(List<Word> wordArrayList, int _index){
        this.wordArrayList = wordArrayList;
        this._index = _index;
        this.nowword = this.wordArrayList.get(_index);
    }

    /**
     * Implemented by the host activity, which initData casts to this type.
     */
    public interface OnReadBundleDataChange3Listener {
        void OnReadDataChanged(List<Word> wordArrayList);
    }

    /**
     * 当视图可见状态改变时执行
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes hidden during a recording, the take is stopped and discarded
        // without playback or upload, and the controls return to idle.
        if (!getUserVisibleHint()) {
            // 未见
            if(mRecorder != null && mRecorder.isRecording() && mAudioTimeLabelUpdater != null){
                textView.setText("Stop");
                record_ib.setImageResource(R.mipmap.role_record0);
                mAudioTimeLabelUpdater.stop();
                mRecorder.stop();
                resetRecording();
            }
        }
    }
}
