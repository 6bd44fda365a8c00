/*
 * Shows one word card in a vocabulary pager, with the word's text, a picture or a video, two
 * pronunciation buttons, and example sentences parsed from the word's fields. The host calls
 * load() to pass the word list, the index and the page position. initData() then reads the chosen
 * word, uses local media files when they exist or proxy URLs when they don't, and fills the views.
 * Tapping a sentence row's practice icon hides the main scroll and opens a sentence scroll, where
 * the shuffled words are put back in order by tapping choice tiles. When every slot is filled, the
 * answer is checked. Three MediaPlayer fields, two of them static and so shared by every instance,
 * play word and sentence audio and are released in onDestroy().
 */
package app.ui.main.exercise;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;
import com.zhy.view.flowlayout.FlowLayout;

import com.gyf.immersionbar.ImmersionBar;
import app.data.common.AppData;
import common.app.core.adapter.BaseListAdapter;
import base.app.core.WordGroupItem.ApiClient;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import common.app.core.util.ToastUtil;
import com.quaderel.xgnyytbx.ety.Word;
import app.base.common.util.AppPrefs;
import app.base.common.util.DpUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils ContentView and ViewInject annotations supply the layout and bind each annotated
 * field to the view with the matching id.
 */
@ContentView(R.layout.fragment_word_detail3)
public class WordDetailFragment extends BaseFragment {
    @ViewInject(R.id.sentence_sv)
    public ScrollView sentence_sv;
    @ViewInject(R.id.video_view)
    public VideoView videoView;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.iv)
    public ImageView iv;
    @ViewInject(R.id.tv1)
    public TextView tv1;
    @ViewInject(R.id.tv2)
    public TextView tv2;
    @ViewInject(R.id.tv3)
    public TextView tv3;
    @ViewInject(R.id.listview)
    private ListViewForScrollView listview;
    @ViewInject(R.id.audio_iv_1)
    private ImageView audio_iv_1;
    @ViewInject(R.id.audio_iv_2)
    private ImageView audio_iv_2;
    /**
     * Both word players are static, so every instance of this fragment shares them: play0() on one
     * page resets the same player another page used, and onDestroy() of any instance releases and
     * nulls them.
     */
    private static MediaPlayer mediaPlayer;
    private static MediaPlayer mediaPlayer2;
    /**
     * One ExerciseInfo per example sentence: answerIndex holds the sentence text (it may contain u
     * and i tags), audioName holds the translation, and options holds the audio file path or URL.
     */
    private ArrayList<ExerciseInfo> sentenceWordList;
    /**
     * Page position handed over by load(); 0 starts word audio from initData(), and a value above
     * 0 starts it from setUserVisibleHint() instead.
     */
    private Integer pos;
    /**
     * Position of nowword in wordArrayList; initView() shows it 1-based, so index 0 appears as 1.
     */
    private int _index;
    private ViewPager pviewPager;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    @ViewInject(R.id.bt1)
    private Button bt1;
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;
    @ViewInject(R.id.main_sv)
    private ScrollView main_scroll;
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    @ViewInject(R.id.sentence_fh_bt)
    private TextView sentence_fh_bt;
    @ViewInject(R.id.lf_ll)
    private LinearLayout lf_ll;
    @ViewInject(R.id.iv_ll)
    public LinearLayout iv_ll;
    @ViewInject(R.id.video_ll)
    public LinearLayout video_ll;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    /**
     * The whole sentence of the current exercise with its tags removed; the hint button shows it
     * for 3 seconds.
     */
    private String tishi;
    @ViewInject(R.id.ps_iv)
    private ImageView ps_iv;
    //用来储存所有的选项
    private String[] options;
    //用来储存每个答案位是否已填写
    private List<Boolean> ifWriteList;
    //用来储存正确答案
    private String[] keys;

    /**
     * Set by load(); initView() uses its size in the title, and a null list skips the automatic
     * audio.
     */
    public List<Word> wordArrayList;
    public ImageOptions imageOptions;
    public MediaController controller;
    private OnDetailDataChangeListener onDetailBundleDataChangeListener;
    /**
     * Every icon passed to playSentence() is kept here, so all of them can be reset to the idle
     * image before a new sentence starts and only one icon shows the playing image.
     */
    public List<ImageView> imageViews = new ArrayList<>();

    /**
     * initData() casts the host activity to this type, so the activity must implement it or a
     * ClassCastException is thrown there.
     */
    public interface OnDetailDataChangeListener {
        void OnDetailDataChanged(List<Word> wordList);
    }


    /**
     * Taken from wordArrayList at _index in load(); initData(), play0(), play1() and
     * setUserVisibleHint() all read it, so load() has to run before them.
     */
    private Word nowword;

    /**
     * The first back press only closes the sentence exercise and returns to the main scroll; the
     * activity is finished only when the exercise is already hidden. lf_ll's click handler follows
     * the same rule.
     */
    public void BackKeydown(){
        if (sentence_sv.getVisibility() == View.VISIBLE) {
            main_scroll.setVisibility(View.VISIBLE);
            sentence_sv.setVisibility(View.GONE);
        }else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Asks ImmersionBar for light status bar text and light navigation icons; init() applies the
     * settings, so it has to be called after them.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.statusBarDarkFont(false);
        bar.navigationBarDarkIcon(false);
        bar.init();
    }

    /**
     * Player for sentence audio, created on the first playSentence() call; unlike the word
     * players, it belongs to this instance.
     */
    private MediaPlayer mediaPlayer3;

    /**
     * Serves both the sentence list rows and the exercise screen's ps_iv. The icon shows the
     * playing image from the moment playback starts until completion, then goes back to idle.
     */
    public void playSentence(final ImageView icon, final String url) {

        if (!imageViews.contains(icon)) {
            imageViews.add(icon);
        }
        for (ImageView icon_iv : imageViews) {
            icon_iv.setImageResource(R.mipmap.role_play0);
        }
        // The first call builds the player. Later calls reuse it through reset(), so only one
        // sentence plays at a time.
        if (mediaPlayer3 == null) {
            mediaPlayer3 = new MediaPlayer();
            mediaPlayer3.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer3.setDataSource(url);
                mediaPlayer3.prepareAsync();
                mediaPlayer3.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        icon.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        icon.setImageResource(R.mipmap.role_play0);
                    }
                });
            } catch (IOException e) {
                // After a failed setDataSource the player exists but has no source; the next call
                // takes the else branch, whose reset() returns it to the idle state.
                e.printStackTrace();
            }

        } else {
            // reset() puts the player back in the idle state, the only state in which MediaPlayer
            // accepts a new data source; without it, setDataSource would throw
            // IllegalStateException on a player that already has one.
            mediaPlayer3.reset();
            try {
                mediaPlayer3.setDataSource(url);
            } catch (IOException e) {
                e.printStackTrace();
                // With no source set there is nothing to prepare, so the method stops and the icon
                // stays idle.
                return;
            }
            mediaPlayer3.prepareAsync();
            mediaPlayer3.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    icon.setImageResource(R.mipmap.icon_play);
                }
            });

            mediaPlayer3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    icon.setImageResource(R.mipmap.role_play0);
                }
            });
        }
    }

    public void doSentence(final ExerciseInfo buqi, int index) {
        String[] sentence;
        // Only these four tags are stripped; any other markup stays inside the tokens and has to
        // be matched exactly.
        String aa = buqi.getAnswerIndex().replaceAll("<u>", "").replaceAll("</u>", "").replace("<i>", "").replace("</i>", "");
        // Both layouts are emptied first so a second exercise doesn't append to the slots and
        // tiles of the previous one.
        iflowlayout.removeAllViews();//清空答案
        flowlayout.removeAllViews();//清空选项

        zh_tv.setText(buqi.getAudioName());

        // Splitting on a single space means two spaces in a row give an empty token: "a  b" yields
        // [a, "", b], that is three slots and an empty choice.
        sentence = aa.split(" ");
        // keys is kept for the answer check, which compares slot i with keys[i]; tishi is kept for
        // the hint button.
        tishi = aa;
        keys = sentence;

        //打乱正确答案的顺序以组成错误答案
        List list = Arrays.asList(sentence.clone());
        Collections.shuffle(list);
        String[] fabulous = (String[]) list.toArray(new String[list.size()]);
        options = fabulous;


        //定义一个集合用来储存每个答案位是否已填写
        ifWriteList = new ArrayList<>();

        // Collects each distinct token once, so a repeated word gets one tile that can be tapped
        // several times. For example, "the cat saw the dog" gives 5 slots but 4 tiles.
        List<String> ops = new ArrayList<>();

        //按照答案长度创建相同TextView
        for (int i = 0; i < options.length; i++) {
            // Index i in ifWriteList, child i of iflowlayout and the tag i below all refer to the
            // same slot.
            ifWriteList.add(i, false);

            final TextView iv = new TextView(getActivity());

            iv.setTextColor(getResources().getColor(R.color.exercisetextColor));
            iv.setHeight(DpUtil.dpToPx(getContext(), 40));
            iv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 10));

            iv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            ll.setMargins(5, 0, 5, 0);
            iv.setLayoutParams(ll);

            iv.setBackgroundResource(R.mipmap.word_line_bg_03);

            iv.setPadding(0, 0, 0, 5);
            iv.setMinHeight(DpUtil.dpToPx(getContext(), 38));
            // The tag carries the slot index so the click handler can clear the matching entry in
            // ifWriteList.
            iv.setTag(i);
            // Two spaces mark an unfilled slot; the slot click handler and clear_bt write back the
            // same value.
            iv.setText("  ");
            // Tapping a filled slot empties it and marks it unfilled, so the next tile tap fills
            // the leftmost free slot, which may be this one.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击已填写的答案位则清空该位
                    if (iv.getText().length() <= 0) {
                        return;
                    } else {
                        iv.setText("  ");
                        iv.setTextColor(getResources().getColor(R.color.exercisetextColor));
                        ifWriteList.set((int) iv.getTag(), false);
                    }
                }
            });

            iflowlayout.addView(iv);

            //去重
            if (!ops.contains(options[i])) {
                ops.add(options[i]);
            }
        }

        // Arrays.sort orders Strings by UTF-16 code units, so capitals come before lower case:
        // [the, cat, saw, dog] becomes [cat, dog, saw, the], and "Tom" would sort before "cat".
        String[] choices = ops.toArray(new String[ops.size()]);
        //对备选字符串数组按字母排序
        Arrays.sort(choices);

        //根据选项个数生成选项
        for (int i = 0; i < choices.length; i++) {
            final TextView textView = new TextView(getContext());
            // The tag is the index in choices, not in keys, so it says nothing about where the
            // word belongs.
            textView.setTag(i);
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setHeight(DpUtil.dpToPx(getContext(), 38));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 8));
            textView.setText("" + choices[i]);

            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            ll.setMargins(DpUtil.dpToPx(getContext(), 4), DpUtil.dpToPx(getContext(), 4), DpUtil.dpToPx(getContext(), 4), DpUtil.dpToPx(getContext(), 4));
            textView.setLayoutParams(ll);

            textView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
            textView.setGravity(Gravity.CENTER);

            textView.setMinWidth(DpUtil.dpToPx(getContext(), 50));
            textView.setMinHeight(DpUtil.dpToPx(getContext(), 38));
            textView.setPadding(DpUtil.dpToPx(getContext(), 4), 0, DpUtil.dpToPx(getContext(), 4), 0);

            // A tile tap scans ifWriteList from the left and fills the first unfilled slot, and
            // the break stops it after one slot. When all slots are already filled, the loop finds
            // none and the tap does nothing.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < ifWriteList.size(); i++) {
                        //满足条件则退出循环方便赋值
                        if (ifWriteList.get(i) == false) {
                            final TextView tv = (TextView) iflowlayout.getChildAt(i);
                            tv.setText(textView.getText());

                            ifWriteList.set(i, true);
                            //判断是否填满所有答案
                            boolean isAllWrite = true;
                            for (int j = 0; j < ifWriteList.size(); j++) {
                                //如果有一个没有被填写就将判断条件置为false
                                if (ifWriteList.get(j) == false) {
                                    isAllWrite = false;
                                    break;
                                }
                            }
                            //如果全部填写则验证答案
                            if (isAllWrite == true) {
                                // Each slot turns green when its text equals the key at the same
                                // position and red otherwise, and one mismatch marks the whole
                                // answer wrong. For example, keys [I, like, cats] and slots [I,
                                // cats, like] give green, red, red, and the error sound.
                                boolean isRight = true;
                                //如果有答案错误直接将isRight置为false
                                for (int a = 0; a < options.length; a++) {
                                    boolean rightcheck = true;
                                    TextView textView = (TextView) iflowlayout.getChildAt(a);

                                    if (!textView.getText().equals(keys[a])) {
                                        //如果选项跟正确答案不相同则标记为false
                                        rightcheck = false;

                                        //如果其中一个选项跟正确答案不相同就改变isRight成false
                                        isRight = false;
                                        //判断该条件是false就将改条件下的TextView字变为红色
                                        //如果通过判断就变为绿色
                                        if (rightcheck == false) {
                                            textView.setTextColor(getResources().getColor(R.color.truered));
                                        } else {
                                            textView.setTextColor(getResources().getColor(R.color.truegreen));
                                        }
                                    } else {
                                        textView.setTextColor(getResources().getColor(R.color.truegreen));
                                    }
                                }
                                if (isRight == true) {
                                    playRightAudio();
                                } else {
                                    playErrorAudio();
                                }
                            }
                            break;
                        }
                    }
                }
            });
            flowlayout.addView(textView);
        }

        // options is set in initData() only when an audio name was found for the sentence, so
        // without one this tap does nothing.
        ps_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buqi.getOptions() != null) {
                    playSentence(ps_iv, buqi.getOptions());
                }
            }
        });

        // The exercise takes the place of the word card; sentence_fh_bt, lf_ll and BackKeydown()
        // switch back.
        main_scroll.setVisibility(View.GONE);
        sentence_sv.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        onDetailBundleDataChangeListener = (OnDetailDataChangeListener) getActivity();

        // Images get corners rounded by 5 dp and are fitted to the center; the launcher icon shows
        // while loading and when loading fails.
        imageOptions = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(5)).setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setLoadingDrawableId(R.mipmap.ic_launcher).setFailureDrawableId(R.mipmap.ic_launcher)
                .build();

        sentenceWordList = new ArrayList<>();

        tv1.setText(nowword.getHeading());

        // An empty or null description or detail leaves the text from the layout in place.
        if (nowword.getDescription() != null && !nowword.getDescription().equals("")) {
            tv2.setText(nowword.getDescription());
        }
        if (nowword.getDetail() != null && !nowword.getDetail().equals("")) {
            tv3.setText(nowword.getDetail());
        }

        // The picture is shown when m_checkstatus is set or when both video names (version and
        // category) are empty; otherwise the video is shown. equals is called on both, so neither
        // may be null.
        if (myuser.m_checkstatus || (nowword.getVersion().equals("") && nowword.getCategory().equals(""))) {
            video_ll.setVisibility(View.GONE);

            // Old users load the picture remotely by the file name in region. Everyone else uses
            // the local file mediaDir + book id + "_" + name; for example, book 12 and "apple.jpg"
            // give mediaDir + "12_apple.jpg".
            if (myuser.m_olduser) {
                x.image().bind(iv, "http://media.vocab.example/upload/word/img/" + nowword.getRegion(), imageOptions, null);
            } else {

                String pathName2 = BaseMyApplication.mediaDir + myuser.m_CurBookid + "_" + nowword.getRegion();
                if (!new File(pathName2).exists()) {
                    // When that file is not stored locally, the picture is loaded through the
                    // proxy instead, from nowword.extra with the file name appended as a filename
                    // parameter.
                    pathName2 = BaseMyApplication.getProxy().getProxyUrl(nowword.extra + "&filename=" + nowword.getRegion());
                }
                x.image().bind(iv, pathName2, imageOptions, null);
            }

        } else {
            iv_ll.setVisibility(View.GONE);
            video_ll.setVisibility(View.VISIBLE);

            // The MediaController is kept in a field because setUserVisibleHint() later shows or
            // hides it.
            controller = new MediaController(getActivity());
            // 让VideoView和MediaController产生关联
            controller.setAnchorView(videoView);
            // 让MediaController控制videoView
            videoView.setMediaController(controller);

            videoView.setOnCompletionListener(new NoOpCompletionListener());


            // Old users play category if it is set and version otherwise. New users use only
            // category, so a word with only a version gets no video path.
            if (myuser.m_olduser) {
                if (!nowword.getCategory().equals("")) {
                    videoView.setVideoPath("http://media.vocab.example/upload/word/mp4/" + nowword.getCategory());
                } else if (!nowword.getVersion().equals("")) {
                    videoView.setVideoPath("http://media.vocab.example/upload/word/mp4/" + nowword.getVersion());
                }
            } else {
                if (!nowword.getCategory().equals("")) {
                    String pathName = BaseMyApplication.mediaDir + myuser.m_CurBookid + "_" + nowword.getCategory();
                    if (!new File(pathName).exists()) {
                        // 将url转换为代理服务器的url
                        pathName = BaseMyApplication.getProxy().getProxyUrl(nowword.subtitle + "&filename=" + nowword.getCategory());
                    }
                    videoView.setVideoPath(pathName);
                }
            }


            // Calling start() and then pause() right away leaves the prepared video paused at its
            // start instead of playing on its own. The controls appear at once only on the page
            // whose pos is 0.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoView.start();
                    videoView.requestFocus();
                    videoView.pause();
                    if (pos != null && pos == 0)
                        controller.show();
                }
            });

            // This listener replaces the one set above, since a VideoView keeps only the last
            // completion listener; it shows the controls again when playback ends.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    controller.show();
                }
            });
        }
        //第一个页面开启语音
        if (pos == 0) {
            if (wordArrayList != null) {
                if (nowword.getCaption() != null && !nowword.getCaption().equals("")) {
                    play0();
                } else {
                    audio_iv_1.setVisibility(View.GONE);
                    if (nowword.getSourceUrl() != null && !nowword.getSourceUrl().equals("")) {
                        play1();
                    } else {
                        audio_iv_2.setVisibility(View.GONE);
                    }
                }
                // Runs even after play0(), so the second button is hidden whenever there is no
                // sourceUrl.
                if (nowword.getSourceUrl() == null || nowword.getSourceUrl().equals("")) {
                    audio_iv_2.setVisibility(View.GONE);
                }
            }
        }
        if (nowword.getKind()!= null&&!nowword.getKind().equals("") && nowword.getLink()!= null&&!nowword.getLink().equals("")){
            String[] juzizm = nowword.getKind().split("\r\n");
            String[] audionames;
            if (nowword.getLink().contains(" ")) {
                audionames = nowword.getLink().split(" ");
            } else {
                audionames = nowword.getLink().split("\r\n");
            }
            // A null code becomes "", which splits into one empty entry, so only the first
            // sentence can pass the bound check below.
            if (nowword.code == null) {
                nowword.code = "";
            }
            String[] captions = nowword.code.split("\r\n");

            // If the sentence and audio counts differ, no rows are built and the code below takes
            // the no-sentence path.
            if (juzizm.length == audionames.length) {
                if (juzizm.length > 0) {
                    sentenceWordList = new ArrayList<>();
                    for (int i = 0; i < juzizm.length; i++) {
                        // Lines of 3 characters or fewer are skipped, but i still advances, so
                        // audionames[i] stays matched to the same sentence line.
                        if (juzizm[i].length() > 3) {
                            ExerciseInfo buqi = new ExerciseInfo();
                            String[] juzijs = juzizm[i].split("##");
                            if (juzijs.length > 0 && juzijs[0] != null && !juzijs[0].equals("")) {
                                buqi.setAnswerIndex(juzijs[0]);
                            }
                            if (juzijs.length > 1 && juzijs[1] != null && !juzijs[1].equals("")) {
                                buqi.setAudioName(juzijs[1]);
                            }
                            if (audionames.length > i && audionames[i] != null && !audionames[i].equals("")) {
                                // Old users get a remote URL. Others get the local file, or the
                                // proxy URL built from captions[i]; this happens only when code
                                // has an entry for this index, and otherwise options stays null
                                // and the row hides its audio icon.
                                if (myuser.m_olduser) {
                                    String pathName = "http://media.vocab.example/upload/word/example/" + audionames[i];
                                    buqi.setOptions(pathName);
                                } else {
                                    if (i < captions.length) {
                                        String pathName = BaseMyApplication.mediaDir + myuser.m_CurBookid + "_" + audionames[i];
                                        if (!new File(pathName).exists()) {
                                            // 将url转换为代理服务器的url
                                            pathName = BaseMyApplication.getProxy().getProxyUrl(captions[i] + "&filename=" + audionames[i]);

                                        }
                                        buqi.setOptions(pathName);
                                    }
                                }
                            }
                            sentenceWordList.add(buqi);
                        }
                    }
                }
            }
        }

        // ListViewForScrollView shows every row inside the enclosing ScrollView.
        if (sentenceWordList.size() > 0) {
            listview.setAdapter(new SentenceAdapter(getContext(),sentenceWordList));
            listview.setVisibility(View.VISIBLE);
        } else {


            // A word with no sentences and a width of 0 gets width 3 and summary "3" and is
            // reported once; after that its width is no longer 0, so later loads skip the report.
            // m_olduser decides which API call is made, and the activity is then given the whole
            // list.
            if (nowword.getWidth() == 0) {
                nowword.setWidth(3);
                nowword.setSummary("3");
                if (myuser.m_olduser) {
                    ApiClient.getInstance(null).recordTask1(AppPrefs.getUserId(getActivity()), nowword.getMediaType(), nowword.getBody(), nowword.getOwner(), nowword.getSummary());
                } else {
                    ApiClient.getInstance(null).submitExampleScore(nowword.getBody(), nowword.getOwner(), String.valueOf(nowword.sortOrder), nowword.getSummary());
                }

                onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
            }
        }

    }

    /**
     * A completion listener that does nothing.
     */
    public class NoOpCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer arg0) {

        }
    }

    /**
     * Plays the word's first pronunciation, named by caption. Old users fetch it remotely; others
     * use the local file mediaDir + book id + "_" + caption, or a proxy URL built from host.
     * audio_iv_1 shows the playing image from start until completion.
     */
    public void play0() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                if (myuser.m_olduser) {
                    mediaPlayer.setDataSource("http://media.vocab.example/upload/word/mp3/" + nowword.getCaption());
                } else {
                    String pathName = BaseMyApplication.mediaDir + myuser.m_CurBookid + "_" + nowword.getCaption();
                    if (!new File(pathName).exists()) {
                        // 将url转换为代理服务器的url
                        pathName = BaseMyApplication.getProxy().getProxyUrl(nowword.host + "&filename=" + nowword.getCaption());
                    }
                    mediaPlayer.setDataSource(pathName);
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
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            // reset() returns the shared player to idle so it can take a new source, which also
            // stops any sound another page started on it.
            mediaPlayer.reset();
            try {
                if (myuser.m_olduser) {
                    mediaPlayer.setDataSource("http://media.vocab.example/upload/word/mp3/" + nowword.getCaption());
                } else {
                    String pathName = BaseMyApplication.mediaDir + myuser.m_CurBookid + "_" + nowword.getCaption();
                    if (!new File(pathName).exists()) {
                        // 将url转换为代理服务器的url
                        pathName = BaseMyApplication.getProxy().getProxyUrl(nowword.host + "&filename=" + nowword.getCaption());
                    }
                    mediaPlayer.setDataSource(pathName);
                }
            } catch (IOException e) {
                e.printStackTrace();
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
     * Works like play0() for the second pronunciation: it uses sourceUrl, builds the proxy URL
     * from tagLine, and shows the playing and idle images on audio_iv_2.
     */
    public void play1() {
        if (mediaPlayer2 == null) {
            mediaPlayer2 = new MediaPlayer();
            mediaPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                if (myuser.m_olduser) {
                    mediaPlayer2.setDataSource("http://media.vocab.example/upload/word/mp3/" + nowword.getSourceUrl());
                } else {
                    String pathName = BaseMyApplication.mediaDir + myuser.m_CurBookid + "_" + nowword.getSourceUrl();
                    if (!new File(pathName).exists()) {
                        // 将url转换为代理服务器的url
                        pathName = BaseMyApplication.getProxy().getProxyUrl(nowword.tagLine + "&filename=" + nowword.getSourceUrl());
                    }
                    mediaPlayer2.setDataSource(pathName);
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
            mediaPlayer2.reset();
            try {
                if (myuser.m_olduser) {
                    mediaPlayer2.setDataSource("http://media.vocab.example/upload/word/mp3/" + nowword.getSourceUrl());
                } else {
                    String pathName = BaseMyApplication.mediaDir + myuser.m_CurBookid + "_" + nowword.getSourceUrl();
                    if (!new File(pathName).exists()) {
                        // 将url转换为代理服务器的url
                        pathName = BaseMyApplication.getProxy().getProxyUrl(nowword.tagLine + "&filename=" + nowword.getSourceUrl());
                    }
                    mediaPlayer2.setDataSource(pathName);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            mediaPlayer2.prepareAsync();
            // On a reused player, the playing image appears as soon as preparation starts, not
            // only once playback begins.
            audio_iv_2.setImageResource(R.mipmap.nv_gif);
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


    @Override
    public void initView() {
        title_tv.setText("单词趣背" + (_index + 1) + "/" + wordArrayList.size());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both runnables are posted so they run once the views are attached and their layout
        // params are available. Each view gets a quarter of the screen height as its height; for
        // example, 1920 px gives 480 px.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                float density = getResources().getDisplayMetrics().density;
                int videoHeight = BaseMyApplication.getInstance().screenHeight / 4;

                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                layoutParams.height = videoHeight;
                videoView.setLayoutParams(layoutParams);
            }
        });

        iv.post(new Runnable() {
            @Override
            public void run() {
                float density = getResources().getDisplayMetrics().density;
                int videoHeight = BaseMyApplication.getInstance().screenHeight / 4;

                ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                layoutParams.height = videoHeight;
                iv.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Makes one row per parsed sentence and reuses row views through a holder kept in the view's
     * tag.
     */
    public class SentenceAdapter extends BaseListAdapter<ExerciseInfo>
    {
        public SentenceAdapter(Context context, ArrayList<ExerciseInfo> dataList)
        {
            super(context, dataList);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            SentenceViewHolder holder;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.word_sentence_item, null);

                TextView sentenceText = (TextView)convertView.findViewById(R.id.tv);
                TextView translationText = (TextView)convertView.findViewById(R.id.tv2);
                ImageView audioIcon = (ImageView)convertView.findViewById(R.id.iv);
                ImageView practiceIcon = (ImageView)convertView.findViewById(R.id.lianxi_iv);

                holder = new SentenceViewHolder(audioIcon, practiceIcon, sentenceText, translationText);
                convertView.setTag(holder);
            }
            else
            {
                holder = ((SentenceViewHolder)convertView.getTag());
            }

            final ExerciseInfo buqi = dataList.get(position);
            // The sentence text can contain markup, so it always goes through AppData.toSpanned;
            // the translation goes through it only when it contains a "<".
            holder.sentenceText.setText(AppData.toSpanned(buqi.getAnswerIndex()));
            if (!TextUtils.isEmpty(buqi.getAudioName())) {
                if (buqi.getAudioName().contains("<")){
                    holder.translationText.setText(AppData.toSpanned(buqi.getAudioName()));
                }else{
                    holder.translationText.setText(buqi.getAudioName());
                }
            }

            // The audio icon appears only for sentences with an audio path.
            holder.audioIcon.setVisibility(buqi.getOptions() != null ? View.VISIBLE : View.GONE);
            final SentenceViewHolder finalHolder = holder;
            holder.audioIcon.setOnClickListener(
                    new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            playSentence(finalHolder.audioIcon, buqi.getOptions());
                        }
                    }
            );

            holder.practiceIcon.setOnClickListener(
                    new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            // Opens the ordering exercise for this row's sentence in place of the
                            // word card.
                            doSentence(buqi, position);
                        }
                    }
            );

            return convertView;
        }

        /**
         * Keeps the four row views found at inflation so that recycled rows skip findViewById.
         */
        public class SentenceViewHolder
        {
            public TextView sentenceText;
            public TextView translationText;
            public ImageView audioIcon;
            public ImageView practiceIcon;

            public SentenceViewHolder(ImageView audioIcon, ImageView practiceIcon, TextView sentenceText, TextView translationText)
            {
                this.sentenceText = sentenceText;
                this.translationText = translationText;
                this.audioIcon = audioIcon;
                this.practiceIcon = practiceIcon;
            }
        }
    }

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
        sentence_fh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_scroll.setVisibility(View.VISIBLE);
                sentence_sv.setVisibility(View.GONE);

            }
        });
        lf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sentence_sv.getVisibility() == View.VISIBLE) {
                    main_scroll.setVisibility(View.VISIBLE);
                    sentence_sv.setVisibility(View.GONE);
                }else if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        // Clears every slot, marks it unfilled and restores its text color; options and
        // ifWriteList come from doSentence(), so an exercise has to have been opened first.
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < options.length; i++) {
                    //清空答案及填写状态，恢复字体颜色
                    ifWriteList.set(i, false);
                    TextView textView = (TextView) iflowlayout.getChildAt(i);
                    textView.setText("  ");
                    textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                }
            }
        });

        // Shows the stripped sentence and hides it again after 3000 ms through a Handler on the
        // current thread's looper.
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText(tishi);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tish_tv.setVisibility(View.GONE);
                    }
                }, 3000);

            }
        });
    }

    /**
     * Must be called before the fragment initializes its data, because nowword is read from the
     * list here; an index outside the list throws IndexOutOfBoundsException.
     */
    public void load(List<Word> list, int index, int downposition,
                     ViewPager viewPager) {
        this.wordArrayList = list;
        this._index = index;
        this.pos = downposition;
        nowword = wordArrayList.get(_index);
        pviewPager = viewPager;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, its title is shown as a toast.
        if (!hidden) {

            ToastUtil.show(title_tv.getText() + "");
        }
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer3 != null) {
            mediaPlayer3.release();
            mediaPlayer3 = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaPlayer2 != null) {
            mediaPlayer2.release();
            mediaPlayer2 = null;
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint() && pos > 0 ) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (wordArrayList != null) {
                        if (nowword.getCaption() != null && !nowword.getCaption().equals("")) {
                            play0();
                        } else {
                            audio_iv_1.setVisibility(View.GONE);
                            if (nowword.getSourceUrl() != null && !nowword.getSourceUrl().equals("")) {
                                play1();
                            } else {
                                audio_iv_2.setVisibility(View.GONE);
                            }
                        }
                        if (nowword.getSourceUrl() == null || nowword.getSourceUrl().equals("")) {
                            audio_iv_2.setVisibility(View.GONE);
                        }
                        if (!nowword.getCategory().equals("") || !nowword.getVersion().equals("")) {
                            if (controller != null) {
                                controller.show();
                            }
                        }
                    }
                }
            }, 500);

        } else {

            // When the page is not visible, the controls are hidden and the video is paused; a
            // null summary becomes "0" so the word has a recorded value.
            if (controller != null) {
                controller.hide();
            }
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
            if (nowword.getSummary() == null) {
                nowword.setSummary("0");
            }
        }
    }


}
