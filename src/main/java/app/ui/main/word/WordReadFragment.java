/*
 * A single word-pronunciation practice page for one entry of a word list. It plays up to two
 * reference recordings, records the learner through a microphone toggle with a timer, and converts
 * the capture to WAV. It uploads that file for scoring, then turns the returned score into a 0–3
 * star level on the entry. Star changes and short trophy animations are reported to the hosting
 * activity through OnReadDataChangedListener, and a side button toggles the word's favourite
 * state. load must run before initData and initView, because both read nowword and wordArrayList.
 */
package app.ui.main.word;

import app.core.data.model.WordCount;
import app.core.data.model.WordEntry;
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

import com.quaderel.xgnyytbx.fgt.BaseFragment;
import base.app.core.WordGroupItem.ApiClient;
import app.base.common.util.AppPrefs;
import app.base.common.util.AppUtils;
import app.base.common.util.AudioRecorder;
import common.app.core.util.ToastUtil;

/**
 * Fragment for one entry of a shared word list; the layout is injected by annotation, and the host
 * activity must implement OnReadDataChangedListener because initData casts it to that interface.
 */
@ContentView(R.layout.fragment_word_read)
public class WordReadFragment extends BaseFragment {
    /**
     * Static, so every instance of this fragment shares the same two players; play0 uses the first
     * and play1 the second, and onDestroy of any instance releases and clears both.
     */
    private static MediaPlayer mediaPlayer;
    private static MediaPlayer mediaPlayer2;
    @ViewInject(R.id.textView)
    private TextView textView;
    @ViewInject(R.id.stiv1)
    public ImageView stiv1;
    @ViewInject(R.id.stiv2)
    public ImageView stiv2;
    @ViewInject(R.id.stiv3)
    public ImageView stiv3;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.tv1)
    public TextView tv1;
    @ViewInject(R.id.tv2)
    public TextView tv2;
    @ViewInject(R.id.tv3)
    public TextView tv3;
    /**
     * The whole list handed to load; it is passed back to the activity whenever a star or trophy
     * flag on nowword changes.
     */
    public List<WordEntry> wordArrayList;
    @ViewInject(R.id.audio_iv_1)
    private ImageView audio_iv_1;
    @ViewInject(R.id.audio_iv_2)
    private ImageView audio_iv_2;
    @ViewInject(R.id.record_ib)
    private ImageView record_ib;
    @ViewInject(R.id.play_ib)
    private ImageView play_ib;
    @ViewInject(R.id.rt_ll)
    private LinearLayout rt_ll;
    @ViewInject(R.id.lf_ll)
    private LinearLayout lf_ll;

    @ViewInject(R.id.sc_iv)
    private ImageView sc_iv;
    @ViewInject(R.id.score_tv)
    private TextView score_tv;

    @ViewInject(R.id.jiangbei_rl)
    private RelativeLayout jiangbei_rl;
    @ViewInject(R.id.gcjb_ll)
    private LinearLayout gcjb_ll;
    @ViewInject(R.id.mjjb_ll)
    private LinearLayout mjjb_ll;

    /**
     * Entry at _index in wordArrayList; star level, favourite alias and trophy flags are written
     * straight onto this object, so the list the activity receives sees the changes.
     */
    private WordEntry nowword;
    /**
     * Zero-based position of nowword, shown one-based in the title.
     */
    private int _index;
    /**
     * Recorder for the current take; null when no take is active, and recreated by the record
     * button after resetRecording releases the old one.
     */
    private AudioRecorder m_wavRecorder;
    /**
     * Path of the last WAV produced from a recording; play_ib replays it and the completion
     * callback plays it once automatically.
     */
    private String audio_path;
    private String record_path;
    /**
     * Seconds elapsed in the current take, advanced once per timer tick and zeroed by
     * resetRecording.
     */
    private int mRecordTimeInterval;
    /**
     * One-second ticker for the take; it stays non-null while a recording session is open, which
     * setUserVisibleHint uses to decide whether to stop one.
     */
    private CountdownTimer mAudioTimeLabelUpdater;
    @ViewInject(R.id.recordingTime)
    private TextView mRecordingTime;
    /**
     * Receives the result of adding a favourite on the main looper; on success it marks the entry
     * with alias "1" and shows the filled favourite icon.
     */
    public Handler favHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // Expected count for a successful reply: a WordCount whose count is anything other
                // than 0, or a null result, is treated as a failure.
                int count = 0;
                switch (msg.what) {
                    // When the count check passes there is no break, so control falls into the
                    // success steps of case 142.
                    case 43:
                        // msg.obj must be a WordCount for this code; any other type throws
                        // ClassCastException here.
                        WordCount countResult = (WordCount) msg.obj;
                        if (countResult == null || countResult.getCount() != count) {
                            ToastUtil.show("添加收藏异常！");
                            return;
                        }
                    case 142:
                        nowword.setAlias("1");
                        sc_iv.setImageResource(R.mipmap.shoucang3);
                        ToastUtil.show("已添加收藏！");
                        break;
                    default:
                }
            }
        }
    };
    // 取消收藏
    public Handler removefavHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                int count = 0;
                switch (msg.what) {
                    // Same count check as favHandler; a count of 0 falls through to case 142,
                    // which clears the favourite by setting alias "0".
                    case 44:
                        WordCount countResult = (WordCount) msg.obj;
                        if (countResult == null || countResult.getCount() != count) {
                            ToastUtil.show("取消收藏异常！");
                            return;
                        }
                    // Reached directly by code 142 or by a passing 44; it restores the empty
                    // favourite icon.
                    case 142:
                        nowword.setAlias("0");
                        sc_iv.setImageResource(R.mipmap.shoucang4);
                        ToastUtil.show("已取消收藏！");
                        break;
                    default:
                }
            }
        }
    };
    /**
     * Receives scoring results from stt on the main looper and maps the score to star levels. Code
     * 48 carries a Score object and 129 carries a JSONArray whose first item is the score; any
     * other code only shows an error toast.
     */
    public Handler sttHandler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The wait dialog opened by stt is closed first, whatever the outcome, so a failed
            // score never leaves it on screen.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
                // A Score result; the new level is reported with recordTask2.
                case 48:
                    Score score = (Score) msg.obj;
                    // The score is floored, not rounded; for example 79.9 becomes 79, which earns
                    // two stars rather than three.
                    int max = (int) Math.floor(score.getScore());
                    score_tv.setText("得分" + max);
                    // An entry already at three stars is left untouched, so later takes cannot
                    // lower or re-award it.
                    if (nowword.getLevel() != 3) {
                        // Bands: 80 and above gives three stars, 60–79 gives two and 30–59 gives
                        // one; below 30 nothing changes.
                        if (max < 80) {
                            if (max < 80 && max >= 60) {
                                // Levels only rise; an entry already at two stars that scores 65
                                // gets no toast, no report and no trophy.
                                if (nowword.getLevel() < 2) {

                                    nowword.setLevel(2);
                                    nowword.setCaption("2");
                                    ToastUtil.show("恭喜您在此环节已获得两颗星!");
                                    ApiClient.getInstance(null).recordTask2(AppPrefs.getUserId(getActivity()), nowword.getExtra(), nowword.getBadge(), nowword.getRemark(), nowword.getLevel() + "");
                                    // The single-trophy animation runs only when both offset and
                                    // width are positive and the visible flag has never been set;
                                    // setting it in the runnable below keeps it from showing
                                    // again.
                                    if (nowword.getOffset() > 0 && nowword.getWidth() > 0 && nowword.isVisible() == null) {
                                        gcjb_ll.setVisibility(View.VISIBLE);
                                        mjjb_ll.setVisibility(View.GONE);
                                        jiangbei_rl.setVisibility(View.VISIBLE);
                                        playOneAudio();
                                        // The Handler is created on the main thread because
                                        // handleMessage runs on the main looper, so the delayed
                                        // runnable can touch views.
                                        Handler handler = new Handler();
                                        Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                gcjb_ll.setVisibility(View.GONE);
                                                mjjb_ll.setVisibility(View.GONE);
                                                jiangbei_rl.setVisibility(View.GONE);
                                                nowword.setVisible(true);
                                                onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                                            }
                                        };
                                        // After 3000 ms the trophy views are hidden, the flag is
                                        // set and the activity gets the updated list; in the one-
                                        // and two-star bands the activity is notified only on this
                                        // trophy path.
                                        handler.postDelayed(runnable, 3000);
                                    }
                                }
                            } else if (max < 60 && max >= 30) {
                                // One-star band, 30–59; it applies only to an entry still at level
                                // 0.
                                if (nowword.getLevel() < 1) {

                                    nowword.setLevel(1);
                                    nowword.setCaption("1");
                                    ToastUtil.show("恭喜您在此环节已获得一颗星!");
                                    ApiClient.getInstance(null).recordTask2(AppPrefs.getUserId(getActivity()), nowword.getExtra(), nowword.getBadge(), nowword.getRemark(), nowword.getLevel() + "");
                                    if (nowword.getOffset() > 0 && nowword.getWidth() > 0 && nowword.isVisible() == null) {
                                        gcjb_ll.setVisibility(View.VISIBLE);
                                        mjjb_ll.setVisibility(View.GONE);
                                        jiangbei_rl.setVisibility(View.VISIBLE);
                                        playOneAudio();
                                        Handler handler = new Handler();
                                        Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                gcjb_ll.setVisibility(View.GONE);
                                                mjjb_ll.setVisibility(View.GONE);
                                                jiangbei_rl.setVisibility(View.GONE);
                                                nowword.setVisible(true);
                                                onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                                            }
                                        };
                                        handler.postDelayed(runnable, 3000);
                                    }
                                }
                            }
                        } else {
                            // Score of 80 or more: three stars are awarded regardless of the
                            // previous level, since level 3 was excluded above.
                            nowword.setLevel(3);
                            nowword.setCaption("3");
                            ToastUtil.show("恭喜您在此环节已获得三颗星!");
                            ApiClient.getInstance(null).recordTask2(AppPrefs.getUserId(getActivity()), nowword.getExtra(), nowword.getBadge(), nowword.getRemark(), nowword.getLevel() + "");
                            // Both trophies show only when offset and width are exactly 3, the
                            // level is now 3 and the hidden flag has never been set; otherwise the
                            // single-trophy test follows, and if neither applies the activity is
                            // notified at once.
                            if (nowword.getOffset() == 3 && nowword.getLevel() == 3 && nowword.getWidth() == 3 && nowword.isHidden() == null) {
                                gcjb_ll.setVisibility(View.VISIBLE);
                                mjjb_ll.setVisibility(View.VISIBLE);
                                jiangbei_rl.setVisibility(View.VISIBLE);
                                playTwoAudio();
                                Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        gcjb_ll.setVisibility(View.GONE);
                                        mjjb_ll.setVisibility(View.GONE);
                                        jiangbei_rl.setVisibility(View.GONE);
                                        nowword.setHidden(true);
                                        onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                                    }
                                };
                                handler.postDelayed(runnable, 3000);
                            } else if (nowword.getOffset() > 0 && nowword.getWidth() > 0 && nowword.isVisible() == null) {
                                // Fallback single-trophy path for a three-star result that does
                                // not meet the exact-3 test above.
                                gcjb_ll.setVisibility(View.VISIBLE);
                                mjjb_ll.setVisibility(View.GONE);
                                jiangbei_rl.setVisibility(View.VISIBLE);
                                playOneAudio();
                                Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        gcjb_ll.setVisibility(View.GONE);
                                        mjjb_ll.setVisibility(View.GONE);
                                        jiangbei_rl.setVisibility(View.GONE);
                                        nowword.setVisible(true);
                                        onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                                    }
                                };
                                handler.postDelayed(runnable, 3000);
                            } else
                                onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                        }
                    }
                    // Stars are redrawn for every score result, including scores below 30, which
                    // leave them unchanged.
                    refreshStar();
                    break;
                // A JSONArray result; the new level is reported with submitReadScore together with
                // the entry's index and caption.
                case 129:
                    JSONArray array = (JSONArray) msg.obj;
                    // A missing first item defaults to "0", which gives a score of 0 and no stars;
                    // text that is not a number throws NumberFormatException. For example ["85.4"]
                    // yields 85, which gives three stars.
                    float s = Float.parseFloat(array.optString(0, "0"));
                    max = (int) Math.floor(s);
                    score_tv.setText("得分" + max);
                    if (nowword.getLevel() != 3) {
                        if (max < 80) {
                            if (max < 80 && max >= 60) {
                                if (nowword.getLevel() < 2) {

                                    nowword.setLevel(2);
                                    nowword.setCaption("2");
                                    ToastUtil.show("恭喜您在此环节已获得两颗星!");
                                    // Sent after setCaption so the caption argument already holds
                                    // the new level as text.
                                    ApiClient.getInstance(null).submitReadScore(nowword.getBadge(), nowword.getRemark(), String.valueOf(nowword.index), nowword.getCaption());

                                    if (nowword.getOffset() > 0 && nowword.getWidth() > 0 && nowword.isVisible() == null) {
                                        gcjb_ll.setVisibility(View.VISIBLE);
                                        mjjb_ll.setVisibility(View.GONE);
                                        jiangbei_rl.setVisibility(View.VISIBLE);
                                        playOneAudio();
                                        Handler handler = new Handler();
                                        Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                gcjb_ll.setVisibility(View.GONE);
                                                mjjb_ll.setVisibility(View.GONE);
                                                jiangbei_rl.setVisibility(View.GONE);
                                                nowword.setVisible(true);
                                                onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                                            }
                                        };
                                        handler.postDelayed(runnable, 3000);
                                    }
                                }
                            } else if (max < 60 && max >= 30) {
                                // One-star band for this result type; it applies only to an entry
                                // at level 0.
                                if (nowword.getLevel() < 1) {

                                    nowword.setLevel(1);
                                    nowword.setCaption("1");
                                    ToastUtil.show("恭喜您在此环节已获得一颗星!");
                                    ApiClient.getInstance(null).submitReadScore(nowword.getBadge(), nowword.getRemark(), String.valueOf(nowword.index), nowword.getCaption());

                                    if (nowword.getOffset() > 0 && nowword.getWidth() > 0 && nowword.isVisible() == null) {
                                        gcjb_ll.setVisibility(View.VISIBLE);
                                        mjjb_ll.setVisibility(View.GONE);
                                        jiangbei_rl.setVisibility(View.VISIBLE);
                                        playOneAudio();
                                        Handler handler = new Handler();
                                        Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                gcjb_ll.setVisibility(View.GONE);
                                                mjjb_ll.setVisibility(View.GONE);
                                                jiangbei_rl.setVisibility(View.GONE);
                                                nowword.setVisible(true);
                                                onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                                            }
                                        };
                                        handler.postDelayed(runnable, 3000);
                                    }
                                }
                            }
                        } else {
                            // Same three-star handling as case 48, reported through
                            // submitReadScore instead.
                            nowword.setLevel(3);
                            nowword.setCaption("3");
                            ToastUtil.show("恭喜您在此环节已获得三颗星!");
                            ApiClient.getInstance(null).submitReadScore(nowword.getBadge(), nowword.getRemark(), String.valueOf(nowword.index), nowword.getCaption());

                            // Same exact-3 double-trophy test as in case 48, followed by the
                            // single-trophy test and then a direct notification.
                            if (nowword.getOffset() == 3 && nowword.getLevel() == 3 && nowword.getWidth() == 3 && nowword.isHidden() == null) {
                                gcjb_ll.setVisibility(View.VISIBLE);
                                mjjb_ll.setVisibility(View.VISIBLE);
                                jiangbei_rl.setVisibility(View.VISIBLE);
                                playTwoAudio();
                                Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        gcjb_ll.setVisibility(View.GONE);
                                        mjjb_ll.setVisibility(View.GONE);
                                        jiangbei_rl.setVisibility(View.GONE);
                                        nowword.setHidden(true);
                                        onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                                    }
                                };
                                handler.postDelayed(runnable, 3000);
                            } else if (nowword.getOffset() > 0 && nowword.getWidth() > 0 && nowword.isVisible() == null) {
                                gcjb_ll.setVisibility(View.VISIBLE);
                                mjjb_ll.setVisibility(View.GONE);
                                jiangbei_rl.setVisibility(View.VISIBLE);
                                playOneAudio();
                                Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        gcjb_ll.setVisibility(View.GONE);
                                        mjjb_ll.setVisibility(View.GONE);
                                        jiangbei_rl.setVisibility(View.GONE);
                                        nowword.setVisible(true);
                                        onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                                    }
                                };
                                handler.postDelayed(runnable, 3000);
                            } else
                                onReadBundleDataChangeListener.OnReadDataChanged(wordArrayList);
                        }
                    }
                    refreshStar();
                    break;
                // Any other code, including an error reply, only shows a toast; the level and
                // stars stay as they were.
                default:
                    ToastUtil.show("语音评分出错。");
                    break;
            }
            // The replay button returns after every result, since starting a take hid it.
            play_ib.setVisibility(View.VISIBLE);
        }
    };
    /**
     * The host activity, set in initData; every trophy and three-star path calls it, so it must be
     * set before a score arrives.
     */
    private OnReadDataChangedListener onReadBundleDataChangeListener;

    /**
     * Plays a recorded file with a new player each time; the player releases itself on completion
     * or when setup throws.
     */
    private void play(String path) {
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare is synchronous, so the player is ready when start runs on the next lines.
            player.prepare();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    play_ib.setImageResource(R.mipmap.icon_play);
                }
            });
            player.start();
            // On completion the replay icon is restored and this player is released; each call
            // owns its own player.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    play_ib.setImageResource(R.mipmap.role_hf0);
                    mp.release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to load or start, such as a missing file, releases the player and leaves
            // the icon as it was.
            player.release();
        }
    }

    /**
     * Ends a take: it cancels the ticker, releases the recorder and restores the timer label and
     * record icon. It is safe to call when nothing is recording because each field is checked for
     * null first.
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

    /**
     * Fills the word texts and hides an audio button whose file name is null or empty, so play0 or
     * play1 is only reachable when a name exists.
     */
    @Override
    public void initData() {
        // Throws ClassCastException if the host activity does not implement
        // OnReadDataChangedListener.
        onReadBundleDataChangeListener = ((OnReadDataChangedListener) getActivity());
        // getKind is also the reference text sent for scoring in stt.
        tv1.setText(nowword.getKind());
        if (nowword.getKeyword() != null)
            tv2.setText(nowword.getKeyword());
        if (nowword.getSortKey() != null)
            tv3.setText(nowword.getSortKey());
        if (nowword.getHint() == null || nowword.getHint().equals(""))
            audio_iv_1.setVisibility(View.GONE);
        if (nowword.getUrl() == null || nowword.getUrl().equals(""))
            audio_iv_2.setVisibility(View.GONE);
        // The favourite toggle starts out invisible.
        rt_ll.setVisibility(View.INVISIBLE);
    }

    /**
     * Keeps light status-bar icons and leaves the keyboard out of the bar handling.
     */
    @Override
    public void initImmersionBar() {
        com.gyf.immersionbar.ImmersionBar immersionBar = com.gyf.immersionbar.ImmersionBar.with(this);
        immersionBar.keyboardEnable(false);
        immersionBar.statusBarDarkFont(false);
        immersionBar.init();
    }

    /**
     * Title shows a one-based position; for example _index 0 in a list of 12 gives "1/12".
     */
    @Override
    public void initView() {
        title_tv.setText("单词发音" + (_index + 1) + "/" + wordArrayList.size());
        refreshStar();
    }

    /**
     * Must run before the fragment's views are initialised; get throws IndexOutOfBoundsException
     * if i is outside the list.
     */
    public void load(List<WordEntry> wordArrayList, int i) {
        this.wordArrayList = wordArrayList;
        _index = i;
        nowword = wordArrayList.get(i);
    }

    /**
     * Stops the ticker and recorder and frees both players.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAudioTimeLabelUpdater != null) {
            mAudioTimeLabelUpdater.cancel();
            mAudioTimeLabelUpdater = null;
        }
        if (m_wavRecorder != null) {
            m_wavRecorder.release();
            m_wavRecorder = null;
        }
        // The players are static, so this also stops audio started by another instance; the next
        // play0 or play1 builds a fresh player.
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
     * Plays the word's first audio. Offline, a cached file named cacheDir + userId + "_" + hint is
     * preferred; if it does not exist, the proxy URL built from subCaption is used. Online, the file
     * comes from the server by hint.
     */
    public void play0() {
        // First use builds the player on the music stream; later calls reuse it after reset.
        if (mediaPlayer == null) {
            mediaPlayer = new android.media.MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                // A non-null catalog plays the audio itself, so this player is left unused for
                // that entry.
                if (nowword.getCatalog() == null) {
                    if (!myuser.m_olduser) {
                        String mp3file = BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + nowword.getHint();
                        if (!new File(mp3file).exists()) {
                            // no local copy, play through the proxy instead
                            mp3file = BaseMyApplication.getProxy().getProxyUrl(nowword.subCaption + "&filename=" + nowword.getHint());
                        }
                        mediaPlayer.setDataSource(mp3file); //数据源
                    } else
                        mediaPlayer.setDataSource("http://files.example/upload/word/mp3/" + nowword.getHint()); //数据源
                } else {
                    nowword.getCatalog().playFirstAudio();
                    // the catalog plays the audio itself
                    return;
                }

                // Preparation is asynchronous; playback starts in onPrepared, and the icon
                // switches to the animated image only once audio is ready.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        audio_iv_1.setImageResource(R.mipmap.nan_gif);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The static icon is restored when playback finishes.
                        audio_iv_1.setImageResource(R.mipmap.nan);
                    }
                });
            } catch (IOException e) {
                // A data-source failure is only logged; prepareAsync is then not reached and
                // nothing plays.
                e.printStackTrace();
            }
        } else {
            // reset returns the shared player to idle so it can take a new data source, stopping
            // anything it was playing.
            mediaPlayer.reset();
            try {
                if (nowword.getCatalog() == null) {
                    if (!myuser.m_olduser) {
                        String mp3file = BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + nowword.getHint();
                        if (!new File(mp3file).exists()) {
                            // no local copy, play through the proxy instead
                            mp3file = BaseMyApplication.getProxy().getProxyUrl(nowword.subCaption + "&filename=" + nowword.getHint());
                        }
                        mediaPlayer.setDataSource(mp3file); //数据源
                    } else
                        mediaPlayer.setDataSource("http://files.example/upload/word/mp3/" + nowword.getHint()); //数据源
                } else {
                    nowword.getCatalog().playFirstAudio();
                    // the catalog plays the audio itself
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Returns so that prepareAsync is never called on a player with no data source.
                return;
            }

            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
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
     * Same flow as play0 for the second recording: it uses mediaPlayer2, the url field, the header
     * prefix for the proxy request, the second audio icon and the catalog's second audio.
     */
    public void play1() {
        // Created once and reused across calls, like mediaPlayer in play0.
        if (mediaPlayer2 == null) {
            mediaPlayer2 = new android.media.MediaPlayer();
            mediaPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                if (nowword.getCatalog() == null) {
                    if (!myuser.m_olduser) {
                        // The cache file is named book id, underscore, then the url field; the
                        // proxy is used when that file is absent.
                        String mp3file = BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + nowword.getUrl();
                        if (!new File(mp3file).exists()) {
                            // no local copy, play through the proxy instead
                            mp3file = BaseMyApplication.getProxy().getProxyUrl(nowword.header + "&filename=" + nowword.getUrl());
                        }
                        mediaPlayer2.setDataSource(mp3file); //数据源
                    } else
                        mediaPlayer2.setDataSource("http://files.example/upload/word/mp3/" + nowword.getUrl()); //数据源
                } else {
                    nowword.getCatalog().playSecondAudio();
                    // the catalog plays the audio itself
                    return;
                }

                mediaPlayer2.prepareAsync();
                mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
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
            // Resets the existing second player before giving it the new source.
            mediaPlayer2.reset();
            try {
                if (nowword.getCatalog() == null) {
                    if (!myuser.m_olduser) {
                        String mp3file = BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + nowword.getUrl();
                        if (!new File(mp3file).exists()) {
                            // no local copy, play through the proxy instead
                            mp3file = BaseMyApplication.getProxy().getProxyUrl(nowword.header + "&filename=" + nowword.getUrl());
                        }
                        mediaPlayer2.setDataSource(mp3file); //数据源
                    } else
                        mediaPlayer2.setDataSource("http://files.example/upload/word/mp3/" + nowword.getUrl()); //数据源
                } else {
                    nowword.getCatalog().playSecondAudio();
                    // the catalog plays the audio itself
                    return;
                }
            } catch (IOException e) {
                // As in play0, a failed data source stops here before preparation.
                e.printStackTrace();
                return;
            }

            mediaPlayer2.prepareAsync();
            mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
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

    /**
     * Fills stars up to the level; it never sets an empty-star image, so it can only add stars to
     * what is shown. Levels outside 0–3 change nothing.
     */
    public void refreshStar() {
        switch (nowword.getLevel()) {
            case 0:
                break;
            case 1:
                stiv1.setImageResource(R.mipmap.star_1);
                break;
            case 2:
                stiv1.setImageResource(R.mipmap.star_1);
                stiv2.setImageResource(R.mipmap.star_1);
                break;
            case 3:
                stiv1.setImageResource(R.mipmap.star_1);
                stiv2.setImageResource(R.mipmap.star_1);
                stiv3.setImageResource(R.mipmap.star_1);
                break;
        }
    }

    /**
     * Wires the two audio buttons, the record toggle, replay, the favourite toggle and the back
     * button.
     */
    @Override
    public void setListener() {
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
                // Recording is only attempted when the fragment is attached to a BaseActivity,
                // which asks for RECORD_AUDIO under request code 1.
                final BaseActivity activity = ((BaseActivity) getActivity());
                if (activity != null)
                    activity.requestPermission(1, new BaseActivity.PermissionCallback() {
                        @Override
                        public void onPermissionResult(int requestCode, int[] grantResults) {
                            switch (requestCode) {
                                case 1:
                                    // Without a grant, or with an empty result, the learner only
                                    // gets a toast.
                                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                        if (getContext() == null) {
                                            return;
                                        }
                                        // The same button toggles: a recorder in the started state
                                        // is stopped, which leads to its completion callback;
                                        // otherwise a new take begins.
                                        if (m_wavRecorder != null && m_wavRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                                            textView.setText("Stop");
                                            mAudioTimeLabelUpdater.cancel();
                                            m_wavRecorder.stopRecord();
                                        } else {
                                            // Clears any earlier take first, so only one recorder
                                            // and one ticker exist at a time.
                                            resetRecording();
                                            m_wavRecorder = AudioRecorder.getInstance();
                                            play_ib.setVisibility(View.GONE);
                                            textView.setText("Recording");
                                            score_tv.setText("得分？");
                                            // Each take gets a base path under the app files
                                            // directory named by the current epoch milliseconds,
                                            // for example .../wtrecorder/1700000000000; the
                                            // recorder's output names derive from it.
                                            String cur_time = String.valueOf(new Date().getTime());
                                            String path = BaseMyApplication.getInstance().getFilesDir().getAbsolutePath() + "/wtrecorder/";
                                            File folder = new File(path);
                                            if (!folder.exists()) {
                                                folder.mkdirs();
                                            }
                                            final String s2 = folder.getAbsolutePath() + "/" + cur_time;
                                            // The completion callback may run off the main thread,
                                            // so view work is posted with runOnUiThread below.
                                            m_wavRecorder.init(getContext(), s2, new AudioRecorder.OnCompleteListener() {
                                                @Override
                                                public void onComplete() {
                                                    // If the fragment has detached by the time recording
                                                    // ends, the take is dropped without conversion or
                                                    // scoring.
                                                    if (getActivity() == null) {
                                                        return;
                                                    }
                                                    // The recorder writes base + "_out.pcm", which is
                                                    // converted to base + ".wav"; for example
                                                    // .../1700000000000_out.pcm becomes
                                                    // .../1700000000000.wav.
                                                    final String pcmPath = s2 + "_out.pcm";
                                                    final String wavPath = s2 + ".wav";

                                                    // Set before conversion, so replay targets the WAV
                                                    // even if the conversion later fails.
                                                    audio_path = wavPath;

                                                    AppUtils.pcmToWav(pcmPath, wavPath, true);
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            File out = new File(wavPath);
                                                            if (out.exists()) {
                                                                play(audio_path);
                                                                // Scoring runs only when the WAV exists, using the
                                                                // entry's getKind text as the reference.
                                                                stt(out, nowword.getKind());
                                                            }
                                                            // Reset runs whether or not the WAV was produced, so
                                                            // the record button is ready for another take.
                                                            resetRecording();
                                                        }
                                                    });
                                                }
                                            });
                                            // The record icon changes to show that a take is
                                            // running.
                                            m_wavRecorder.startRecord(null);
                                            record_ib.setImageResource(R.mipmap.icon_play);
                                            // updates the time label every second and stops recording when the counter reaches 5
                                            mAudioTimeLabelUpdater = new CountdownTimer(1000,
                                                    new CountdownTimer.TimerCallback() {
                                                        @Override
                                                        public void onTick() {
                                                            // The count is read before incrementing, so ticks
                                                            // display 00:00, 00:01 and so on; for example 65
                                                            // seconds would show 01:05.
                                                            final int temp = mRecordTimeInterval;
                                                            int minutes = temp / 60;
                                                            int secondes = (temp % 60);
                                                            String time = (minutes < 10 ? "0" + minutes
                                                                    : "" + minutes)
                                                                    + ":"
                                                                    + (secondes < 10 ? "0" + secondes
                                                                    : "" + secondes);
                                                            mRecordingTime.setText(time);
                                                            mRecordTimeInterval++;
                                                            // The take stops automatically on the tick that
                                                            // displays 00:05, the sixth tick, unless the learner
                                                            // stopped it earlier.
                                                            if (temp == 5) {
                                                                if (getContext() == null) {
                                                                    return;
                                                                }
                                                                if (m_wavRecorder != null) {
                                                                    // A recorder in a bad state at auto-stop throws
                                                                    // IllegalStateException, which is logged and
                                                                    // ignored.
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
                                    } else
                                        Toast.makeText(activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }, Manifest.permission.RECORD_AUDIO);
            }
        });
        // Replays the last converted take; audio_path is null until a take has finished.
        play_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(audio_path);
            }
        });
        // Toggles the favourite: alias "1" means favourited, so the remove call goes out; any
        // other non-null alias adds. A null alias does nothing.
        rt_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowword.getAlias() != null) {
                    if (nowword.getAlias().equals("1")) {
                        // Old users use the favourite endpoints; others go through addWordToBook,
                        // where -1 removes the word.
                        if (myuser.m_olduser)
                            ApiClient.getInstance(removefavHandler).removeFavoriteWord(AppPrefs.getUserId(getActivity()), nowword.getExtra(), nowword.getRemark());
                        else
                            ApiClient.getInstance(removefavHandler).addWordToBook(myuser.m_CurBookid, nowword.getRemark(), -1);
                    } else {
                        // For the add path through addWordToBook, the badge must be a whole
                        // number, or parseInt throws NumberFormatException.
                        if (myuser.m_olduser)
                            ApiClient.getInstance(favHandler).favoriteWord(AppPrefs.getUserId(getActivity()), nowword.getExtra(), nowword.getRemark());
                        else
                            ApiClient.getInstance(favHandler).addWordToBook(myuser.m_CurBookid, nowword.getRemark(), Integer.parseInt(nowword.getBadge()));
                    }
                }
            }
        });
        // Back closes the whole host activity, not just this page.
        lf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * When the page stops being the visible one, such as on a swipe away, an open take is stopped
     * and reset.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A non-null ticker marks an open session; setUserVisibleHint does nothing when none is
        // open.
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
     * Uploads a take for scoring and returns at once; the result arrives later at sttHandler2,
     * which also closes the wait dialog opened here.
     */
    public void stt(File file, String text) {
        // Nothing is sent when the fragment is detached, so no dialog is left open.
        if (getActivity() == null) {
            return;
        }
        dialog = showWaitDialog("评分中...", true, null);
        // Old users send a multipart request with the file, the reference text and a format field;
        // others use uploadAudioScore with a format label.
        if (myuser.m_olduser) {
            RequestParams params = new RequestParams();
            params.setMultipart(true);
            params.setUri("http://api.example/index.php/api/stt");

            params.addBodyParameter("audio", file);
            params.addBodyParameter("text", text);
            params.addBodyParameter("format", "amr");
            ApiClient.getInstance(sttHandler2).requestScore(getActivity(), params);
        } else
            ApiClient.getInstance(sttHandler2).uploadAudioScore(file, text, "pcm");
    }

    /**
     * Implemented by the host activity to get the full word list after a star or trophy flag on
     * the current entry changes.
     */
    public interface OnReadDataChangedListener {
        void OnReadDataChanged(List<WordEntry> wordArrayList);
    }
}
