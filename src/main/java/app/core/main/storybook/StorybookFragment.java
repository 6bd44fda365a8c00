/*
 * Shows one word group's picture and its lines in a list, where the user can hear each reference
 * line, record their own reading, replay it and get it scored. When the page becomes visible, the
 * group's lines auto-play in order on a dedicated player. A recording runs through AudioRecorder
 * with a countdown that stops it, then passes through RecordCallback and RecordFinishTask to
 * playback and stt; results return on sttHandler. now_playing_index and the cells' hidden,
 * visible, filled and enabled flags are shared by the adapter, the three players, recording and
 * the score handler. load must be called before initData.
 */
package app.core.main.storybook;

import app.data.common.AppData;
import base.app.core.WordGroupItem.ApiClient;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import common.app.core.adapter.BaseListAdapter;
import app.ui.main.word.CountdownTimer;
import app.ui.main.word.Score;
import app.base.common.util.AudioRecorder;
import com.gyf.immersionbar.ImmersionBar;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.hb.ActivityHbWordList;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Fragment to show single unit content
 */
@ContentView(R.layout.fragment_huiben)
public class StorybookFragment extends BaseFragment {
    /**
     * Holds the views of a ListView item.
     */
    public static class ViewHolder {
        /**
         * Row views, looked up once per inflated row in getView and kept in the row's tag.
         */
        public final TextView titleView, subtitleView;
        /**
         * getView shows three of these five score icons per score band; hfIcon is the replay
         * button for the user's recording.
         */
        public final ImageView scoreIcon1,scoreIcon2,scoreIcon4,scoreIcon5,scoreIcon6,hfIcon;
        public final LinearLayout playLayout;
        public final LinearLayout scoreLayout;

        public final ImageView playIcon,recordIcon;

        public ViewHolder(TextView titleView, TextView subtitleView, ImageView scoreIcon1, ImageView scoreIcon2,ImageView scoreIcon4, ImageView scoreIcon5,
                          ImageView scoreIcon6, ImageView hfIcon,LinearLayout playLayout, LinearLayout recordLayout,
                          LinearLayout scoreLayout,ImageView playIcon,ImageView recordIcon) {
            this.titleView = titleView;
            this.subtitleView = subtitleView;
            this.scoreIcon1 = scoreIcon1;
            this.scoreIcon2 = scoreIcon2;
            this.scoreIcon4 = scoreIcon4;
            this.scoreIcon5 = scoreIcon5;
            this.scoreIcon6 = scoreIcon6;
            this.hfIcon = hfIcon;
            this.playLayout = playLayout;
            this.scoreLayout = scoreLayout;
            this.playIcon = playIcon;
            this.recordIcon = recordIcon;

        }
    }

    /**
     * Adapter for ListView
     */
    public class RecordListAdapter extends BaseListAdapter<WordGroup.LetterCell> {

        /**
         * initData passes hUnit.getCells(); the click handlers read that list from hUnit again and
         * change flags on its cells before refreshing.
         */
        public RecordListAdapter(Context context, ArrayList<WordGroup.LetterCell> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, the same way now_playing_index identifies a row.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Views are inflated and looked up only for a fresh row; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_item, null);

                TextView titleView = convertView.findViewById(R.id.tv1);
                TextView subtitleView = convertView.findViewById(R.id.tv2);


                ImageView scoreIcon1 = convertView.findViewById(R.id.iv_s1);
                ImageView scoreIcon2 = convertView.findViewById(R.id.iv_s2);
                ImageView scoreIcon4 = convertView.findViewById(R.id.iv_s4);
                ImageView scoreIcon5 = convertView.findViewById(R.id.iv_s5);
                ImageView scoreIcon6 = convertView.findViewById(R.id.iv_s6);

                ImageView hf_iv = convertView.findViewById(R.id.hf_iv);
                LinearLayout playLayout = convertView.findViewById(R.id.ll1);
                LinearLayout recordLayout = convertView.findViewById(R.id.ll2);


                LinearLayout scoreLayout = convertView.findViewById(R.id.score_ll);
                ImageView plays_iv = convertView.findViewById(R.id.plays_iv);
                ImageView record_iv = convertView.findViewById(R.id.record_iv);

                viewHolder = new ViewHolder(
                        titleView, subtitleView, scoreIcon1 ,scoreIcon2,scoreIcon4,scoreIcon5,scoreIcon6,
                        hf_iv, playLayout, recordLayout,scoreLayout,plays_iv,record_iv
                );
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The click listeners below capture this cell and position as finals.
            final WordGroup.LetterCell entry = this.list.get(position);

            viewHolder.titleView.setText(entry.getLabel());
            viewHolder.subtitleView.setText(entry.getText());


            if(entry.isFilled()){
                viewHolder.playIcon.setImageResource(R.mipmap.icon_play);
                viewHolder.titleView.setTextColor(Color.parseColor("#FE825A"));
            }else{
                viewHolder.playIcon.setImageResource(R.mipmap.role_play0);
                viewHolder.titleView.setTextColor(Color.BLACK);

            }

            // The selected row (now_playing_index) gets the play icon and an orange title; all
            // other rows get the idle icon and black text.
            if (now_playing_index == position) {
                viewHolder.playIcon.setImageResource(R.mipmap.icon_play);
                viewHolder.titleView.setTextColor(Color.parseColor("#FE825A"));
            }else {
                viewHolder.playIcon.setImageResource(R.mipmap.role_play0);
                viewHolder.titleView.setTextColor(Color.BLACK);
            }

            // hidden marks a recording in progress on this cell; startRecord sets it and stopping
            // clears it. While recording, the record icon shows the play image and the replay icon
            // is removed.
            if(entry.isHidden()){
                viewHolder.recordIcon.setImageResource(R.mipmap.icon_play);
                viewHolder.hfIcon.setVisibility(View.GONE);
            }else{
                viewHolder.recordIcon.setImageResource(R.mipmap.role_record0);

            }
            //输出评分
            if (entry.getValue() != null && entry.getIndex() != null  && entry.isEnabled() ) {

                // Scores show only once the cell has a recording path (value) and a score (index)
                // and is enabled, which is set when recording stops. All five icons are hidden
                // first so a recycled row starts clean.
                viewHolder.scoreIcon1.setVisibility(View.GONE);
                viewHolder.scoreIcon2.setVisibility(View.GONE);
                viewHolder.scoreIcon4.setVisibility(View.GONE);
                viewHolder.scoreIcon5.setVisibility(View.GONE);
                viewHolder.scoreIcon6.setVisibility(View.GONE);

                // Bands: 80 and above shows icons 4, 5 and 6; 60 to 79 shows 4, 5 and 1; below 60
                // shows 4, 1 and 2. For example, 72 lights 4, 5 and 1, and the handler's raised
                // value of 21 and its fallback of 19 both land in the lowest band.
                if(entry.getIndex()>=80){
                    viewHolder.scoreIcon4.setVisibility(View.VISIBLE);
                    viewHolder.scoreIcon5.setVisibility(View.VISIBLE);
                    viewHolder.scoreIcon6.setVisibility(View.VISIBLE);

                }else if(entry.getIndex()>=60&&entry.getIndex()<80){
                    viewHolder.scoreIcon4.setVisibility(View.VISIBLE);
                    viewHolder.scoreIcon5.setVisibility(View.VISIBLE);
                    viewHolder.scoreIcon1.setVisibility(View.VISIBLE);

                }else if(entry.getIndex()<60){
                    viewHolder.scoreIcon4.setVisibility(View.VISIBLE);
                    viewHolder.scoreIcon1.setVisibility(View.VISIBLE);
                    viewHolder.scoreIcon2.setVisibility(View.VISIBLE);

                }

                viewHolder.scoreLayout.setVisibility(View.VISIBLE);

                viewHolder.hfIcon.setVisibility(View.VISIBLE);
                // visible marks that the user's recording is replaying; playRecord sets it on
                // prepare and clears it on completion or pause.
                if (entry.isVisible()) {
                    viewHolder.hfIcon.setImageResource(R.mipmap.icon_play);
                } else {
                    viewHolder.hfIcon.setImageResource(R.mipmap.role_hf0);
                }
                //回放
                viewHolder.hfIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replay is refused while any other row is recording (hidden) or replaying
                        // (visible). This row may itself be mid-replay, in which case playRecord
                        // pauses it.
                        ArrayList<WordGroup.LetterCell> entries = hUnit.getCells();
                        boolean isRecordingOrPlaying = false;
                        for (int i = 0; i < entries.size(); i++) {
                            if (i != position) {
                                if (entries.get(i).isHidden() || entries.get(i).isVisible()) {
                                    isRecordingOrPlaying = true;
                                    break;
                                }
                            }
                        }
                        if (!isRecordingOrPlaying) {
                            // Selects this row: it is marked filled, made current, and filled is
                            // cleared on every other row.
                            entry.setFilled(true);
                            now_playing_index =position;
                            for (int i = 0; i < entries.size(); i++){
                                if (i != now_playing_index)
                                    entries.get(i).setFilled(false);
                            }
                            // playRecord reads the cell at now_playing_index, which was just set
                            // to this row.
                            if(entries.get(now_playing_index).getValue() != null && entries.get(now_playing_index).getIndex() != null)
                                playRecord();
                        }
                    }
                });

            } else {

                // With no score yet, the icons become INVISIBLE and their container GONE, and
                // replay is not offered.
                viewHolder.scoreIcon1.setVisibility(View.INVISIBLE);
                viewHolder.scoreIcon2.setVisibility(View.INVISIBLE);
                viewHolder.scoreIcon4.setVisibility(View.INVISIBLE);
                viewHolder.scoreIcon5.setVisibility(View.INVISIBLE);
                viewHolder.scoreIcon6.setVisibility(View.INVISIBLE);

                viewHolder.scoreLayout.setVisibility(View.GONE);

                viewHolder.hfIcon.setVisibility(View.GONE);
            }

            viewHolder.playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the text area selects this row and plays its reference audio through
                    // play(). Unlike the other handlers, this one does not clear filled on the
                    // other rows.
                    now_playing_index =position;
                    entry.setFilled(true);
                    play();
                    listViewAdpater.notifyDataSetChanged();
                }
            });

            viewHolder.recordIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the same guard as replay: no take starts while another row is
                    // recording or replaying.
                    ArrayList<WordGroup.LetterCell> entries = hUnit.getCells();
                    boolean isRecordingOrPlaying = false;
                    for (int i = 0; i < entries.size(); i++) {
                        if (i != position) {
                            if (entries.get(i).isHidden() || entries.get(i).isVisible()) {
                                isRecordingOrPlaying = true;
                                break;
                            }
                        }
                    }
                    if (!isRecordingOrPlaying) {
                        entry.setFilled(true);
                        now_playing_index =position;
                        for (int i = 0; i < entries.size(); i++){
                            if (i != now_playing_index)
                                entries.get(i).setFilled(false);
                        }

                        //开始录音
                        final BaseActivity activity = (BaseActivity)getActivity();
                        if (activity != null) {
                            // Permission request code 1 is matched in the callback. Only a granted
                            // first result reaches startRecord; otherwise a short toast reports
                            // that recording is not possible. Because startRecord toggles, tapping
                            // the same row again while recording stops the take.
                            activity.requestPermission(1, new BaseActivity.PermissionCallback() {
                                @Override
                                public void onPermissionResult(int requestCode, int[] grantResults) {
                                    if (requestCode == 1) {
                                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                            startRecord();
                                        } else {
                                            Toast.makeText(activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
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

    /**
     * Holds the latest WAV recording path; RecordCallback writes it, so it is package-visible.
     */
    String audio_path;
    @ViewInject(R.id.dc_bt)
    private Button dc_bt;
    @ViewInject(R.id.dc_rl)
    private RelativeLayout dc_rl;
    /**
     * Created only in initData's non-m_olduser branch, when the group has hint text and a name.
     */
    private RecordListAdapter listViewAdpater;
    private ArrayList<WordGroup> hUnits;
    /**
     * Holds the countdown that stops the current take; setUserVisibleHint also treats its presence
     * as a sign that a take was started.
     */
    private CountdownTimer mAudioTimeLabelUpdater;
    /**
     * Remaining ticks of the current take, counted down in onTick.
     */
    private int mRecordTimeInterval;
    /**
     * Plays the user's own recording (the cell value); playRecord drives it.
     */
    private MediaPlayer mPlayer;
    @ViewInject(R.id.main_iv)
    public ImageView main_iv;


    public ImageOptions imageOptions;

    /**
     * Plays one row's reference audio; play() drives it.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Plays all rows one after another; playAll() drives it, and play() does nothing while it is
     * playing.
     */
    private MediaPlayer mediaPlayer2;
    /**
     * Index of the selected row, or -1 for none. startRecord, the players and sttHandler use the
     * row it points to, and the handler stores the score there.
     */
    int now_playing_index = -1;

    /**
     * Recorder for the current take; it is set between startRecord and resetRecording.
     */
    private AudioRecorder m_wavRecorder;
    private String record_path;

    @ViewInject(R.id.listview)
    private ListViewForScrollView listview;

    /**
     * Position of this fragment's group in hUnits; summ is the group count, used to show dc_rl on
     * the last group.
     */
    private int ex_index;
    private int summ;
    private WordGroup hUnit;

    /**
     * Receives scoring results on the main thread. It closes the wait dialog opened by stt, turns
     * the result into an integer score and stores it as the index of the row at now_playing_index,
     * then refreshes the list.
     */
    public Handler sttHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Score result;
            int index;
            JSONArray result2;
            // 48: score object, 129: JSON array holding the score as its first element
            switch (msg.what) {
                case 48:

                    result=(Score) msg.obj;

                    // Scores are floored, and anything under 20 is raised to 21: 15.7 floors to 15
                    // and becomes 21, while 86.4 becomes 86.
                    int yy = (int) Math.floor(result.getScore());

                    if(yy < 20) {
                        yy = 21;
                    }
                    index = yy;
                    hUnit.getCells().get(now_playing_index).setIndex(index);

                    break;
                case 129:

                    result2=(JSONArray) msg.obj;

                    // A missing first element defaults to "-1"; that parses to -1 and is then
                    // raised to 21 below.
                    String scost=result2.optString(0, "-1");
                    int yy2 = (int) Math.floor(Float.parseFloat(scost));

                    if(yy2 < 20) {
                        yy2 = 21;
                    }
                    index = yy2;
                    hUnit.getCells().get(now_playing_index).setIndex(index);

                    break;
                default:
                    // Any other message code stores 19, below the 21 that real scores get at
                    // minimum, so the row shows the lowest band.
                    index = 19;
                    hUnit.getCells().get(now_playing_index).setIndex(index);
                    break;
            }

            // Refreshes the list so the row's score icons appear; the row must also be enabled,
            // which stopping the take sets.
            listViewAdpater.notifyDataSetChanged();
        }
    };



    /**
     * Plays the selected row's reference audio, defaulting to row 0 when none is selected, but
     * only while the auto-play player is idle. For m_olduser, the group's pool plays instead of a
     * file.
     */
    private void play() {
        if (mediaPlayer2 == null || !mediaPlayer2.isPlaying()) {
            // The first call creates the player and prepares it synchronously. Later calls reset
            // the existing player, prepare it asynchronously and start it in onPrepared.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                try {
                    if (now_playing_index == -1) {
                        now_playing_index = 0;
                    }
                    listViewAdpater.notifyDataSetChanged();
                    if (!myuser.m_olduser){
                        // tag holds the row's reference audio path; setting the data source is
                        // skipped when the tag is empty.
                        String path = hUnit.getCells().get(now_playing_index).tag;
                        if(!TextUtils.isEmpty(path)) {
                            mediaPlayer.setDataSource(path);
                        }
                        mediaPlayer.prepare();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                            }
                        });

                    }else{
                        hUnit.getPool().play();
                    }

                } catch (Exception e) {
                    // Any setup failure is only logged, and the row stays selected.
                    e.printStackTrace();
                }

            } else {
                // reset returns the player to idle so a new data source can be set.
                mediaPlayer.reset();
                try {
                    if (now_playing_index == -1) {
                        now_playing_index = 0;
                    }
                    listViewAdpater.notifyDataSetChanged();
                    if (!myuser.m_olduser){
                        String path = hUnit.getCells().get(now_playing_index).tag;
                        if(!TextUtils.isEmpty(path)) {
                            mediaPlayer.setDataSource(path);
                        }
                    }else{
                        hUnit.getPool().play();
                    }
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True while auto-play should continue. The prepared and completion listeners check it, so
     * clearing it stops the chain.
     */
    private boolean if_recording_all=false;
    /**
     * Plays the rows' reference audio one after another, starting at now_playing_index (0 if none)
     * and highlighting each row. Each completion advances the index and calls playAll again, which
     * takes the reset branch and reuses mediaPlayer2.
     */
    private void playAll() {
        // Needs hUnit. The first call creates mediaPlayer2; later calls reuse it.
        if (mediaPlayer2 == null && hUnit != null) {
            mediaPlayer2 = new MediaPlayer();
            try {
                if (now_playing_index == -1) {
                    now_playing_index = 0;
                }
                listViewAdpater.notifyDataSetChanged();
                if (!myuser.m_olduser){
                    String path = hUnit.getCells().get(now_playing_index).tag;
                    if(!TextUtils.isEmpty(path)) {
                        mediaPlayer2.setDataSource(path);
                    }
                    mediaPlayer2.prepare();
                    mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            if (if_recording_all) {
                                mp.start();
                            }
                        }
                    });
                    mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (if_recording_all) {
                                if (myuser.m_olduser){
                                    hUnit.getPool().play();
                                }else{
                                    int size = hUnit.getCells().size();
                                    // With 3 rows, completions at index 0 and 1 move on to 1 and
                                    // 2. Completion at 2 clears the flag and returns the highlight
                                    // to row 0.
                                    if (now_playing_index < size - 1) {
                                        now_playing_index += 1;
                                        listViewAdpater.notifyDataSetChanged();
                                        playAll();
                                    } else {
                                        if_recording_all = false;
                                        now_playing_index = 0;
                                        listViewAdpater.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    });

                }else{
                    hUnit.getPool().play();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Without a group, nothing plays and the existing player is left as it is.
            if (hUnit !=null){
                mediaPlayer2.reset();
                try {
                    if (now_playing_index == -1) {
                        now_playing_index = 0;
                    }
                    // listViewAdpater is created in only one branch of initData, hence the check.
                    if (listViewAdpater != null) {
                        listViewAdpater.notifyDataSetChanged();
                    }
                    if (!myuser.m_olduser){
                        String path = hUnit.getCells().get(now_playing_index).tag;
                        if(!TextUtils.isEmpty(path)) {
                            mediaPlayer2.setDataSource(path);
                        }
                    }else{
                        hUnit.getPool().play();
                    }
                    mediaPlayer2.prepareAsync();
                    mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            if (if_recording_all) {
                                mp.start();
                            }
                        }
                    });
                    mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (if_recording_all) {
                                if (myuser.m_olduser){
                                    hUnit.getPool().play();
                                }else{
                                    int size = hUnit.getCells().size();
                                    if (now_playing_index < size - 1) {
                                        now_playing_index += 1;
                                        listViewAdpater.notifyDataSetChanged();
                                        playAll();
                                    } else {
                                        if_recording_all = false;
                                        now_playing_index = 0;
                                        listViewAdpater.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Toggles playback of the selected row's own recording (the cell value): it starts when idle
     * and pauses when playing. visible is set while it plays and cleared on pause or completion.
     * The replay icon shows that flag and the click guards read it.
     */
    final void playRecord() {
        // Returns without playing when the selected index is past the last row.
        if(now_playing_index>=hUnit.getCells().size()) {
            return;
        }
        final WordGroup.LetterCell entry = hUnit.getCells().get(now_playing_index);

        if(mPlayer == null) {
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(entry.getValue());
                mPlayer.prepare();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPlayer.start();

                        entry.setVisible(true);
                        listViewAdpater.notifyDataSetChanged();
                    }
                });
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        entry.setVisible(false);
                        listViewAdpater.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            entry.setVisible(false);
            listViewAdpater.notifyDataSetChanged();
        } else {
            // reset clears the previous source so the current row's recording can be loaded.
            mPlayer.reset();

            try {
                mPlayer.setDataSource(entry.getValue());
            } catch (IOException e) {
                e.printStackTrace();
                // Without a usable source, nothing is prepared and visible stays unchanged.
                return;
            }

            mPlayer.prepareAsync();

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();

                    entry.setVisible(true);
                    listViewAdpater.notifyDataSetChanged();
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    entry.setVisible(false);
                    listViewAdpater.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Releases and drops the recorder. RecordFinishTask calls it after each take, startRecord
     * before a new take, and setUserVisibleHint when a take is abandoned.
     */
    final void resetRecording() {
        if (m_wavRecorder != null) {
            m_wavRecorder.release();
            m_wavRecorder = null;
        }
    }


    /**
     * Builds the image options and picks this page's group; load() must run first, because hUnits
     * and ex_index come from it.
     */
    @Override
    public void initData() {
        //初始化
        imageOptions = new ImageOptions.Builder()
                //设置要加载的大小
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        hUnit = hUnits.get(ex_index);
        // m_olduser groups only prepare their pool; other groups load the picture and build the
        // list.
        if(myuser.m_olduser) {
            if (hUnit!=null && hUnit.getPool() != null) {
                hUnit.getPool().prepare();
            }
        }else {
            if (hUnit!=null && !TextUtils.isEmpty(hUnit.hintText)  && !TextUtils.isEmpty(hUnit.getName())) {
                // Prefers a local copy named storageDir + current book id + "_" + group name. If
                // that file is absent, the image comes from a proxy URL built from hintText with
                // the name as filename.
                String  path=BaseMyApplication.storageDir + myuser.m_CurBookid + "_" + hUnit.getName();
                File file = new File(path);
                if (!file.exists()){
                    path=BaseMyApplication.getProxy().getProxyUrl(hUnit.hintText+"&filename="+hUnit.getName());
                }
                x.image().bind(main_iv,path,imageOptions,null);

                listViewAdpater = new RecordListAdapter(getContext(),hUnit.getCells());

                listview.setAdapter(listViewAdpater);

                // The bottom bar shows only on the last group, for example ex_index 4 when summ is
                // 5.
                if (ex_index==summ-1){
                    dc_rl.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void initImmersionBar() {
        // The status bar gets light text, and the keyboard adjustment is turned off for this page.
        ImmersionBar bar = ImmersionBar.with(this);
        bar.keyboardEnable(false);
        bar.statusBarDarkFont(false);
        bar.init();
    }

    @Override
    public void initView() {
    }

    /**
     * Stores the shared group list, this fragment's position in it and the group count; must run
     * before initData.
     */
    public void load(ArrayList<WordGroup> hUnits,int ex_index,int summary) {
        this.hUnits=hUnits;
        this.ex_index=ex_index;
        this.summ=summary;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases all three players and the recorder; the auto-play player is paused first if it
        // is playing.
        if (mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
            mediaPlayer2.pause();
        }
        if (mediaPlayer2 != null) {
            mediaPlayer2.release();
            mediaPlayer2 = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        if (m_wavRecorder != null) {
            m_wavRecorder.release();
            m_wavRecorder = null;
        }
    }

    @Override
    public void onPause() {
        // Only auto-play is paused here; a row's reference audio or a replay keeps going.
        super.onPause();
        if (mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
            mediaPlayer2.pause();
        }
    }

    @Override
    public void setListener() {
        dc_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the first group's answer in AppData.lastUrl for the next screen, then
                // opens the word list.
                AppData.lastUrl = hUnits.get(0).getAnswer();
                Intent intent = new Intent(getActivity(), ActivityHbWordList.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible with an index of 0 or more, auto-play starts after 500 ms;
        // the flag is set right after playAll in the same run.
        if (getUserVisibleHint()&&ex_index>-1) {

            // new Handler() binds to the looper of the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //播放所有
                    playAll();
                    if_recording_all = true;
                }
            },500);

        } else {
            // Hiding the page after a take was started cancels its countdown, clears every row's
            // recording flag and releases the recorder.
            if (mAudioTimeLabelUpdater!=null){
                mAudioTimeLabelUpdater.cancel();
                for (WordGroup.LetterCell cell : hUnit.getCells()) {
                    cell.setHidden(false);
                }
                listViewAdpater.notifyDataSetChanged();
                resetRecording();

            }
            // Auto-play is paused here, but its flag stays set.
            if (mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
                mediaPlayer2.pause();
            }
        }
    }

    //开始录音
    public void startRecord() {
        // Toggles recording for the selected row. A running recorder is stopped, which marks the
        // row enabled for scoring and leads to RecordCallback; otherwise a new take starts.
        if(now_playing_index>=hUnit.getCells().size()) {
            return;
        }

        // Any reference audio that is playing is paused before the take.
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
        final WordGroup.LetterCell entry = hUnit.getCells().get(now_playing_index);

        if(getContext() == null) return;

        if(m_wavRecorder != null && m_wavRecorder.getStatus() == AudioRecorder.Status.STATUS_START)  {
            entry.setHidden(false);
            entry.setEnabled(true);
            listViewAdpater.notifyDataSetChanged();
            mAudioTimeLabelUpdater.cancel();
            m_wavRecorder.stopRecord();
        }
        else {
            // Any old recorder is released before a new take. The take's length in ticks is label
            // length / 6 + 2 with integer division, so a 20-character label gives 5.
            resetRecording();
            //不够2秒按2秒计算
            mRecordTimeInterval = entry.getLabel().length() / 6 + 2;
            m_wavRecorder = AudioRecorder.getInstance();


            // Takes are named by the current time in milliseconds inside filesDir/tbx_huiben. The
            // recorder gets this base path, and RecordCallback derives the _out.pcm and .wav names
            // from it.
            String name = String.valueOf(new Date().getTime());
            String filesDir = BaseMyApplication.getInstance().getFilesDir().getAbsolutePath();
            String pcmFile = filesDir+ "/tbx_huiben/";
            File pathFile = new File(pcmFile);
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }

            final String path = pathFile.getAbsolutePath() + "/" + name;
            m_wavRecorder.init(getContext(), path, new RecordCallback(this, path, entry));

            m_wavRecorder.startRecord(null);

            // hidden marks this row as recording; the click guards and the row's icons read it.
            entry.setHidden(true);
            listViewAdpater.notifyDataSetChanged();

            mAudioTimeLabelUpdater = new CountdownTimer(1000, new CountdownTimer.TimerCallback() {
                @Override
                public void onTick() {
                    // The value is read before it is decremented, and the stop happens when the
                    // read value is -1. Starting from 5, the ticks read 5, 4, 3, 2, 1, 0, -1, so
                    // the seventh tick stops the take.
                    int i = mRecordTimeInterval;
                    mRecordTimeInterval--;

                    if (i == -1) {
                        if(getContext() == null) return;
                        if (m_wavRecorder != null) {
                            try {
                                // The countdown stops the take only if it is still recording, the
                                // same steps as the manual stop branch above.
                                if (m_wavRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                                    entry.setHidden(false);
                                    entry.setEnabled(true);
                                    listViewAdpater.notifyDataSetChanged();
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
    }

    //语音评分
    public void stt(File file, String info) {
        // Opens a wait dialog that sttHandler dismisses when a result arrives.
        dialog = showWaitDialog("评分中...",  true, null);
        // For m_olduser, a multipart form carries the audio file, the reference text and format
        // amr; otherwise ApiClient uploads the file as pcm. Both paths report to sttHandler.
        if (myuser.m_olduser){
            RequestParams params=new RequestParams();
            params.setMultipart(true);
            params.setUri("http://speech.example/index.php/api/stt");

            params.addBodyParameter("audio", file);
            params.addBodyParameter("text", info);
            params.addBodyParameter("format", "amr");
            ApiClient.getInstance(sttHandler).requestScore(getActivity(),params);

        }else{

            ApiClient.getInstance(sttHandler).uploadAudioScore(file, info, "pcm");
        }

    }
}
