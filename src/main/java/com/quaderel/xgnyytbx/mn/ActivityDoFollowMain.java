/*
 * Shows a follow-along exercise screen. It reads the groups passed in the "datas" extra, keeps the
 * labels of the first group whose ident is "1", and lists them with play, record and score
 * controls. Tapping record asks for the microphone permission, then starts or stops an
 * AudioRecorder. When a recording completes, its PCM output is turned into WAV, played back and
 * sent for scoring. The score comes back on sttHandler, which writes it into the row's priority
 * and redraws the list. One MediaPlayer, one recorder reference and the index of the row being
 * recorded are shared by every row, so a new playback or recording replaces the previous one.
 */
package com.quaderel.xgnyytbx.mn;

import app.data.content.model.ContentGroup;
import app.ui.main.word.Score;
import com.gyf.immersionbar.ImmersionBar;
import common.app.core.adapter.BaseListAdapter;
import base.app.core.WordGroupItem.ApiClient;
import app.base.common.util.AppUtils;
import app.base.common.util.AudioRecorder;
import common.app.core.util.ToastUtil;
import common.data.json.JsonUtil;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.do_follow_main_activity)
public class ActivityDoFollowMain extends BaseActivity {
    /**
     * Full parsed list from the "datas" extra; kept whole so the continue button can forward it
     * unchanged.
     */
    private List<ContentGroup> XWords;
    @ViewInject(R.id.listview)
    private ListViewForScrollView listview;
    @ViewInject(R.id.continue_bt)
    private Button continue_bt;
    private ExerciseListAdapter listViewAdapter;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;

    private String record_path;
    /**
     * Created on the first playAudio call, then reset and reused for every later request; released
     * in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Icon of the latest playAudio request, so the next request can put it back to role_hf0.
     */
    private ImageView playingIcon;
    /**
     * Rows shown by the adapter; each row's priority holds its score and its shade holds the path
     * of its last recording.
     */
    List<ContentGroup.ContentLabel> exercisesBeanList;
    /**
     * Path of the newest WAV file, written in onComplete and read by the playback and stt steps.
     */
    String audio_path;
    /**
     * Holds the active recorder, or null once resetRecording has released it.
     */
    AudioRecorder m_wavRecorder;
    /**
     * Row whose recording is being scored; -1 until the first recording starts, and sttHandler
     * writes its score into this row.
     */
    int now_playing_index;


    /**
     * Bound to the main looper, so the score and list updates run on the UI thread whichever
     * thread the scoring client posts from.
     */
    public Handler sttHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Dismisses the "评分中..." dialog that stt opened, whatever the result.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (message.what) {
                case 48:
                    // The Score value is floored and anything below 20 is raised to 21. For
                    // example, 12.7 floors to 12 and becomes 21, while 20.3 floors to 20 and stays
                    // 20.
                    int mark = (int) Math.floor(((Score) message.obj).getScore());
                    if (mark < 20) {
                        mark = 21;
                    }
                    exercisesBeanList.get(now_playing_index).setPriority(mark);
                    break;
                case 129:
                    JSONArray datas = (JSONArray) message.obj;
                    // The first array element is the score as text; an empty array gives "-1",
                    // which becomes priority -1 and shows the lowest star set.
                    String score = datas.optString(0, "-1");
                    int m = (int) Math.floor(Float.parseFloat(score));
                    exercisesBeanList.get(now_playing_index).setPriority(m);
                    break;
                default:
                    // Any other message code records a fixed 61, which falls in the 60 to 79 star
                    // band.
                    exercisesBeanList.get(now_playing_index).setPriority(61);
                    break;
            }
            // Redraws the rows so getView picks up the new priority and shows the stars.
            listViewAdapter.notifyDataSetChanged();
        }
    };


    @Override
    public void initView() {
        super.initView();
    }

    /**
     * 初始化沉浸状态栏
     */
    @Override
    public void initImmersionBar() {
        // Pads the toolbar below the status bar and uses dark status bar text.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("练一练");

        // Without data the else branch shows a toast and closes the screen.
        XWords = JsonUtil.fromJson(getIntent().getStringExtra("datas"), ContentGroup.class);
        if (XWords != null && XWords.size() > 0) {
            exercisesBeanList = new ArrayList<>();


            // Both branches keep only the labels of the first group whose ident is "1"; later
            // groups are ignored.
            if (myuser.nightMode) {
                if (XWords.get(0).getTags() != null && XWords.get(0).getTags().size() > 0) {
                    for (int j = 0; j < XWords.get(0).getTags().size(); j++) {
                        String ident = XWords.get(0).getTags().get(j).getIdent();
                        if (ident.equals("1")) {
                            exercisesBeanList.add(XWords.get(0).getTags().get(j));
                        }
                    }
                }

            } else {
                for (int i = 0; i < 1; i++) {//目前只做一题
                    ContentGroup content = XWords.get(i);
                    if (content.getTags() != null && content.getTags().size() > 0) {
                        for (int j = 0; j < content.getTags().size(); j++) {
                            String ident = content.getTags().get(j).getIdent();
                            if (ident.equals("1")) {
                                exercisesBeanList.add(content.getTags().get(j));
                            }
                        }
                    }
                }
            }


            // The adapter keeps exercisesBeanList itself, so changes the handler makes to those
            // labels show after notifyDataSetChanged.
            listViewAdapter = new ExerciseListAdapter(this, exercisesBeanList);
            listview.setAdapter(listViewAdapter);
            // -1 means no row has been recorded yet; AudioReadyRunnable skips scoring while it
            // stays -1.
            now_playing_index = -1;

        } else {
            ToastUtil.show("数据初始化失败");
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared recorder and player once the screen goes away.
        resetRecording();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        continue_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityDoFollowMain.this, ActivityDoExercise.class);
                // Passes on the same JSON payload this screen received, all groups included, not
                // only the filtered labels.
                intent.putExtra("datas", JsonUtil.toJson(XWords));
                startActivity(intent);
                // Closing this screen means Back from the exercise screen does not return here.
                finish();
            }
        });
    }

    /**
     * Caches one row's views so a recycled row skips the findViewById lookups; the static getters
     * only return the fields.
     */
    public static class ExerciseViewHolder {
        public final TextView contentTv, detailTv;
        public final ImageView star1Iv, star2Iv, star4Iv, star5Iv, star6Iv, speakerIv, recordIv, playIv;
        public final LinearLayout scoreLl, recordingLl;

        /**
         * The contentLl argument is not stored; getView passes ll2 as recordingLl and score_ll as
         * scoreLl.
         */
        public ExerciseViewHolder(TextView contentTv, TextView detailTv, ImageView star1Iv, ImageView star2Iv, ImageView star4Iv, ImageView star5Iv, ImageView star6Iv, ImageView speakerIv, LinearLayout contentLl, LinearLayout recordingLl, LinearLayout scoreLl, ImageView playIv, ImageView recordIv) {
            this.contentTv = contentTv;
            this.detailTv = detailTv;
            this.star1Iv = star1Iv;
            this.star2Iv = star2Iv;
            this.star4Iv = star4Iv;
            this.star5Iv = star5Iv;
            this.star6Iv = star6Iv;
            this.speakerIv = speakerIv;
            this.scoreLl = scoreLl;
            this.recordingLl = recordingLl;
            this.playIv = playIv;
            this.recordIv = recordIv;
        }

        public static TextView getContentTv(ExerciseViewHolder exerciseViewHolder) {
            return exerciseViewHolder.contentTv;
        }

        public static TextView getDetailTv(ExerciseViewHolder exerciseViewHolder) {
            return exerciseViewHolder.detailTv;
        }

        public static ImageView getStar1Iv(ExerciseViewHolder exerciseViewHolder) {
            return exerciseViewHolder.star1Iv;
        }

        public static ImageView getStar2Iv(ExerciseViewHolder exerciseViewHolder) {
            return exerciseViewHolder.star2Iv;
        }

        public static ImageView getStar4Iv(ExerciseViewHolder exerciseViewHolder) {
            return exerciseViewHolder.star4Iv;
        }

        public static ImageView getStar5Iv(ExerciseViewHolder exerciseViewHolder) {
            return exerciseViewHolder.star5Iv;
        }

        public static ImageView getStar6Iv(ExerciseViewHolder exerciseViewHolder) {
            return exerciseViewHolder.star6Iv;
        }

        public static ImageView getSpeakerIv(ExerciseViewHolder exerciseViewHolder) {
            return exerciseViewHolder.speakerIv;
        }

        public static LinearLayout getScoreLl(ExerciseViewHolder exerciseViewHolder) {
            return exerciseViewHolder.scoreLl;
        }

        public static LinearLayout getRecordingLl(ExerciseViewHolder exerciseViewHolder) {
            return exerciseViewHolder.recordingLl;
        }

        public static ImageView getPlayIv(ExerciseViewHolder exerciseViewHolder) {
            return exerciseViewHolder.playIv;
        }

        public static ImageView getRecordIv(ExerciseViewHolder exerciseViewHolder) {
            return exerciseViewHolder.recordIv;
        }
    }

    /**
     * Inner class, so its listeners can reach the activity's player, recorder, user flags and
     * scoring.
     */
    public class ExerciseListAdapter extends BaseListAdapter {
        public ExerciseListAdapter(Context context, List<ContentGroup.ContentLabel> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ExerciseViewHolder viewHolder;
            // Inflates and caches the views only for a new row; a recycled row gets its holder
            // back from the view tag.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.do_follow_list_item, null);
                TextView content = convertView.findViewById(R.id.tv1);
                TextView detail = convertView.findViewById(R.id.tv2);
                ImageView s1 = convertView.findViewById(R.id.iv_s1);
                ImageView s2 = convertView.findViewById(R.id.iv_s2);
                ImageView s4 = convertView.findViewById(R.id.iv_s4);
                ImageView s5 = convertView.findViewById(R.id.iv_s5);
                ImageView s6 = convertView.findViewById(R.id.iv_s6);
                ImageView speaker = convertView.findViewById(R.id.hf_iv);

                LinearLayout contentLL = convertView.findViewById(R.id.ll1);
                LinearLayout detailLL = convertView.findViewById(R.id.ll2);
                LinearLayout root = convertView.findViewById(R.id.score_ll);
                ImageView playIv = convertView.findViewById(R.id.plays_iv);
                ImageView recordIv = convertView.findViewById(R.id.fayin_iv);
                viewHolder = new ExerciseViewHolder(
                        content, detail, s1, s2, s4, s5, s6,
                        speaker, contentLL, detailLL, root, playIv, recordIv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ExerciseViewHolder) convertView.getTag();
            }
            ContentGroup.ContentLabel bean = (ContentGroup.ContentLabel) dataList.get(position);

            ExerciseViewHolder.getContentTv(viewHolder).setText(bean.getHint());
            // A row shows its score only once it has both a recording path (shade, set in stt) and
            // a score (priority, set by sttHandler); until then the stars, score area and speaker
            // stay hidden.
            if (bean.getShade() == null || bean.getPriority() == null) {
                ExerciseViewHolder.getStar1Iv(viewHolder).setVisibility(View.INVISIBLE);
                ExerciseViewHolder.getStar2Iv(viewHolder).setVisibility(View.INVISIBLE);
                ExerciseViewHolder.getStar4Iv(viewHolder).setVisibility(View.INVISIBLE);
                ExerciseViewHolder.getStar5Iv(viewHolder).setVisibility(View.INVISIBLE);
                ExerciseViewHolder.getStar6Iv(viewHolder).setVisibility(View.INVISIBLE);
                ExerciseViewHolder.getScoreLl(viewHolder).setVisibility(View.GONE);
                ExerciseViewHolder.getSpeakerIv(viewHolder).setVisibility(View.GONE);
            } else {
                // All stars are hidden first, so a recycled row never keeps stars from its earlier
                // position.
                ExerciseViewHolder.getStar1Iv(viewHolder).setVisibility(View.GONE);
                ExerciseViewHolder.getStar2Iv(viewHolder).setVisibility(View.GONE);
                ExerciseViewHolder.getStar4Iv(viewHolder).setVisibility(View.GONE);
                ExerciseViewHolder.getStar5Iv(viewHolder).setVisibility(View.GONE);
                ExerciseViewHolder.getStar6Iv(viewHolder).setVisibility(View.GONE);
                // Score bands: 80 and above shows stars 4, 5 and 6; 60 to 79 shows 4, 5 and 1;
                // anything lower shows 4, 1 and 2. For example, the default 61 shows 4, 5 and 1,
                // and 21 shows 4, 1 and 2.
                if (bean.getPriority() >= 80) {
                    ExerciseViewHolder.getStar4Iv(viewHolder).setVisibility(View.VISIBLE);
                    ExerciseViewHolder.getStar5Iv(viewHolder).setVisibility(View.VISIBLE);
                    ExerciseViewHolder.getStar6Iv(viewHolder).setVisibility(View.VISIBLE);
                } else if (bean.getPriority() >= 60 && bean.getPriority() < 80) {
                    ExerciseViewHolder.getStar4Iv(viewHolder).setVisibility(View.VISIBLE);
                    ExerciseViewHolder.getStar5Iv(viewHolder).setVisibility(View.VISIBLE);
                    ExerciseViewHolder.getStar1Iv(viewHolder).setVisibility(View.VISIBLE);
                } else {
                    int m = bean.getPriority();
                    ExerciseViewHolder.getStar4Iv(viewHolder).setVisibility(View.VISIBLE);
                    ExerciseViewHolder.getStar1Iv(viewHolder).setVisibility(View.VISIBLE);
                    ExerciseViewHolder.getStar2Iv(viewHolder).setVisibility(View.VISIBLE);
                }


                ExerciseViewHolder.getScoreLl(viewHolder).setVisibility(View.VISIBLE);
                ExerciseViewHolder.getSpeakerIv(viewHolder).setVisibility(View.VISIBLE);

                // Tapping the recording area replays the row's own recording from its shade path
                // on the speaker icon.
                ExerciseViewHolder.getRecordingLl(viewHolder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio(bean.getShade(), ExerciseViewHolder.getSpeakerIv(viewHolder));
                    }
                });
            }
            // Listeners are set again on each getView call, so a recycled row's buttons always act
            // on the bean now at its position.
            ExerciseViewHolder.getPlayIv(viewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url;
                    // Online, the exercise audio is streamed by file name (color). Offline, a
                    // per-user local copy named "<userId>_<color>" is preferred, and the proxy URL
                    // built from stampInfo is used only when that file is missing.
                    if (myuser.nightMode) {
                        url = "http://xx.learning.example/upload/exercise/mp3/" + bean.getColor();
                        playAudio(url, ExerciseViewHolder.getPlayIv(viewHolder));
                    } else {
                        // The local file name joins curBookIndex and the label's color with an
                        // underscore.
                        url = BaseMyApplication.audioDirPath + myuser.curBookIndex + "_" + bean.getColor();
                        File audioPath = new File(url);
                        // If the local file is missing, the proxy URL is built from the label's
                        // stampInfo with the color added as the filename parameter.
                        if (!audioPath.exists()) {
                            url = BaseMyApplication.getProxy().getProxyUrl(bean.stampInfo+"&filename="+bean.getColor());
                        }
                        playAudio(url, ExerciseViewHolder.getPlayIv(viewHolder));
                    }
                }
            });

            // Each click listener keeps this row's holder and position, so the recording flow can
            // later update that row's icons and tell which row to score.
            ExerciseViewHolder.getRecordIv(viewHolder).setOnClickListener(new RecordClickListener(this, viewHolder,position));

            return convertView;
        }

        /**
         * 录音按钮点击事件
         */
        private class RecordClickListener implements View.OnClickListener {

            private final ExerciseViewHolder holder;
            private final ExerciseListAdapter adapter;
            private final int position;
            public RecordClickListener(ExerciseListAdapter adapter, ExerciseViewHolder holder,int position) {
                this.adapter=adapter;
                this.holder = holder;
                this.position=position;
            }
            @Override
            public void onClick(final View v) {
                // Request code 1 is the value onPermissionResult checks before acting.
                requestPermission(1, new RecordPermissionHandler(RecordClickListener.this), Manifest.permission.RECORD_AUDIO);
            }

            /**
             * 录音权限处理类
             */
            private class RecordPermissionHandler implements PermissionCallback {

                private final RecordClickListener clickListener;
                public RecordPermissionHandler(RecordClickListener clickListener) {
                    this.clickListener=clickListener;
                }

                @Override
                public void onPermissionResult(int requestCode, int[] grantResults) {
                    if (requestCode == 1) {
                        // Only a grant of the first requested permission allows recording;
                        // otherwise the toast below is shown.
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // Permission Granted
                            if (m_wavRecorder != null && m_wavRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                                m_wavRecorder.stopRecord();
                                ExerciseViewHolder.getRecordIv(holder).setImageResource(R.mipmap.role_record0);
                                ExerciseViewHolder.getDetailTv(holder).setVisibility(View.GONE);

                            } else {
                                // Marks this row as the one the next score belongs to, before the
                                // recording begins.
                                ActivityDoFollowMain.this.now_playing_index = position;
                                // Releases any earlier recorder before the shared instance is set
                                // up again for this recording.
                                resetRecording();
                                m_wavRecorder = AudioRecorder.getInstance();
                                String fileTime = String.valueOf(new Date().getTime());
                                String musicDirPath = BaseMyApplication.getInstance().getFilesDir().getAbsolutePath() + "/yinbiao/";
                                File musicDir = new File(musicDirPath);
                                if (!musicDir.exists()) {
                                    musicDir.mkdirs();
                                }
                                // Each recording gets its own base path under the app's files
                                // directory, named by the current time in milliseconds, so new
                                // recordings do not overwrite old ones.
                                String recordPath = musicDir.getAbsolutePath() + "/" + fileTime;
                                // The callback keeps the same base path, from which onComplete
                                // derives the PCM and WAV file names.
                                m_wavRecorder.init(ActivityDoFollowMain.this, recordPath,new RecordingStopCallback(this,recordPath));
                                m_wavRecorder.startRecord(null);
                                // While recording, the record button shows icon_play and the
                                // detail text is visible; stopping sets them back.
                                ExerciseViewHolder.getRecordIv(holder).setImageResource(R.mipmap.icon_play);
                                ExerciseViewHolder.getDetailTv(holder).setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Permission Denied
                            Toast.makeText(ActivityDoFollowMain.this, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                /***
                 * 录音完成回调处理【转换后的处理】
                 */
                private class RecordingStopCallback implements AudioRecorder.OnCompleteListener{

                    private final String basePath;
                    private final RecordPermissionHandler permissionHandler;

                    public RecordingStopCallback(RecordPermissionHandler permissionHandler, String basePath) {
                        this.permissionHandler=permissionHandler;
                        this.basePath=basePath;
                    }

                    @Override
                    public void onComplete() {

                        //转码成wav
                        String _wav_path_pcm = basePath + "_out.pcm";
                        // With a base path of ".../yinbiao/12345", the recorder's output is read
                        // from "12345_out.pcm" and written to "12345.wav".
                        String _wav_path_wav =  basePath + ".wav";
                        // Set before the conversion so both playback and stt use this newest
                        // recording.
                        audio_path=_wav_path_wav;
                        AppUtils.pcmToWav(_wav_path_pcm, _wav_path_wav,true);
                        // Playback, views and scoring run on the UI thread.
                        runOnUiThread(new AudioReadyRunnable(this,_wav_path_wav));
                    }


                    private class AudioReadyRunnable implements Runnable{
                        private final String wavPath;
                        private final RecordingStopCallback callback;
                        public AudioReadyRunnable(RecordingStopCallback recordingStopCallback, String wavPath) {
                            this.callback=recordingStopCallback;
                            this.wavPath=wavPath;
                        }

                        @Override
                        public void run() {
                            File file = new File(wavPath);
                            // Playback and scoring happen only if the conversion left a WAV file.
                            if (file.exists()) {
                                // Plays audio_path, which this callback has just set to the same
                                // WAV, on the speaker icon of the row that was recorded.
                                playAudio(audio_path, ExerciseViewHolder.getSpeakerIv(callback.permissionHandler.clickListener.holder));
                                if (now_playing_index != -1) {
                                    // Sends the file with the row's hint text so the score is for
                                    // that text.
                                    stt(file, exercisesBeanList.get(now_playing_index).getHint());
                                }
                            }
                            // Releases the recorder whether or not the WAV file was found.
                            resetRecording();
                        }
                    }
                }
            }
        }
    }



    /**
     * One MediaPlayer is shared by every row and button. A new request replaces whatever is
     * playing; the icon of the previous request goes back to role_hf0 and the one passed in is
     * updated.
     */
    final void playAudio(String url, ImageView speakerIv) {
        // Puts the previous request's icon back before the new request takes over playingIcon.
        if (playingIcon != null) playingIcon.setImageResource(R.mipmap.role_hf0);
        playingIcon = speakerIv;
        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(url);
                // Playback starts only in onPrepared, which also switches the icon to icon_play.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        speakerIv.setImageResource(R.mipmap.icon_play);
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        speakerIv.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer player, int arg1, int arg2) {
                        // Returning false makes MediaPlayer call the completion listener after an
                        // error, so the icon still returns to role_hf0.
                        return false;
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            try {
                // reset puts the reused player back into the idle state that setDataSource needs.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        speakerIv.setImageResource(R.mipmap.icon_play);
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        speakerIv.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer player, int arg1, int arg2) {
                        return false;
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清理录音资源，重置录音器
     */
    final void resetRecording() {
        // Calling it when nothing is recording is harmless, because a null recorder is skipped.
        if (null != m_wavRecorder) {
            m_wavRecorder.release();
            m_wavRecorder = null;
        }
    }

    public void stt(File file, String hint) {
        // The dialog is kept in the shared field that sttHandler dismisses when the result
        // arrives.
        dialog = showWaitDialog("评分中...", true, null);
        if (myuser.nightMode) {
            String url = "http://xx.learning.example/index.php/api/stt";
            RequestParams params = new RequestParams();
            params.setMultipart(true);
            params.setUri(url);
            params.addBodyParameter("audio", file);
            params.addBodyParameter("text", hint);
            // With nightMode the file is sent as a multipart request with its hint and format
            // "amr"; otherwise the client's uploadAudioScore is called with format "pcm". Both
            // report back through sttHandler.
            params.addBodyParameter("format", "amr");
            ApiClient.getInstance(sttHandler).requestScore(this, params);
        } else {
            ApiClient.getInstance(sttHandler).uploadAudioScore(file, hint, "pcm");
        }
        // Storing the recording path lets the row show its score area once sttHandler writes a
        // priority, and lets the recording area replay this file.
        exercisesBeanList.get(now_playing_index).setShade(audio_path);
    }
}
