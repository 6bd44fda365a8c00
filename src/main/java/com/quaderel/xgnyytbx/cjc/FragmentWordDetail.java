/*
 * Shows one word from a list as a pager page: its English text, phonetic, Chinese meaning, either
 * a picture or a video, two recordings, and a list of example sentences, where each example can
 * open a word-ordering exercise. The host must call load() before the view is built, because
 * initData and initView read nowword, pos and wordArrayList. Two static MediaPlayers for the word
 * recordings are shared by every instance, and each instance also has its own player for sentence
 * audio. The exercise works through state that doSentence builds and the click handlers read:
 * keys, options, ifWriteList and the children of iflowlayout. When a word has no usable example
 * sentences, its first task is marked done, reported to the server and passed back to the host
 * Activity.
 */
package com.quaderel.xgnyytbx.cjc;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

import com.gyf.barlibrary.ImmersionBar;
import com.quaderel.xgnyytbx.DataSave;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.adp.AdapterSimpleBase;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.ety.Word;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import com.quaderel.xgnyytbx.http.AsyncHttpPost;
import com.quaderel.xgnyytbx.ut.DisplayUtil;
import com.quaderel.xgnyytbx.ut.SharedUtils;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;
import com.quaderel.xgnyytbx.vw.ToastMaker;
import com.zhy.view.flowlayout.FlowLayout;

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

// 单词详情页
@ContentView(R.layout.fragment_word_detail3)
public class FragmentWordDetail extends BaseFragment {

    //读单词所用的 控件
    @ViewInject(R.id.ps_iv)
    private ImageView ps_iv;
    /**
     * tv1, tv2 and tv3 get the word's English text, phonetic and Chinese meaning in initData; tv2
     * and tv3 keep their layout text when the value is null or empty.
     */
    @ViewInject(R.id.tv1)
    TextView tv1;
    @ViewInject(R.id.tv2)
    TextView tv2;
    @ViewInject(R.id.tv3)
    TextView tv3;
    /**
     * Shows the word photo only when the word has neither a video nor an animation; otherwise its
     * container iv_ll is hidden.
     */
    @ViewInject(R.id.iv)
    ImageView iv;
    @ViewInject(R.id.listview)
    private ListViewForScrollView listview;

    /**
     * The two speaker icons play Audio_0 and Audio_1 through play0 and play1; each swaps to an
     * animated image while playing and back on completion, and is hidden when its recording is
     * missing.
     */
    @ViewInject(R.id.audio_iv_1)
    private ImageView audio_iv_1;
    @ViewInject(R.id.audio_iv_2)
    private ImageView audio_iv_2;

    /**
     * Position of nowword in wordArrayList; the title shows it 1-based, so index 0 in a list of 20
     * reads "单词趣背1/20".
     */
    private int _index;

    ImageOptions imageOptions;

    /**
     * Static, so one player per recording slot is shared by all pages; play0 and play1 reset and
     * reuse them, and onDestroyView releases them only when the Activity is finishing.
     */
    private static MediaPlayer mediaPlayer;
    private static MediaPlayer mediaPlayer2;
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    /**
     * flowlayout holds one answer button per distinct word of the sentence; iflowlayout holds one
     * blank slot per word, in sentence order.
     */
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;
    @ViewInject(R.id.bt1)
    private Button bt1;
    @ViewInject(R.id.video_view)
    VideoView videoView;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    /**
     * One entry per slot in iflowlayout, at the same index; true once a button has written its
     * word into that slot.
     */
    private List<Boolean> ifWriteList;

    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    /**
     * The sentence with its highlight tags removed, shown for three seconds by the hint button.
     */
    private String tishi;
    @ViewInject(R.id.video_ll)
    LinearLayout video_ll;
    @ViewInject(R.id.sentence_sv)
    ScrollView sentence_sv;
    @ViewInject(R.id.lf_ll)
    private LinearLayout lf_ll;
    @ViewInject(R.id.main_sv)
    private ScrollView main_scroll;
    @ViewInject(R.id.title_tv)
    TextView title_tv;//  标题
    @ViewInject(R.id.iv_ll)
    LinearLayout iv_ll;
    @ViewInject(R.id.sentence_fh_bt)
    private TextView sentence_fh_bt;

    /**
     * Set in initData by casting the host Activity, so the Activity must implement this interface
     * or the cast throws.
     */
    private OnDetailBundleDataChangeListener onDetailBundleDataChangeListener;

    // 接口回调 通知宿主Activity 单词数据已改变
    public interface OnDetailBundleDataChangeListener {
        void OnDetailDataChanged(List<Word> _wordslist_new);
    }

    /**
     * options holds the sentence words in shuffled order and sets how many slots there are; keys
     * holds the same words in the right order and is what each filled slot is checked against.
     */
    private String[] options;
    private String[] keys;

    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;

    /**
     * Per-instance player for sentence audio, shared by the list icons and the exercise icon;
     * onDestroyView always releases it.
     */
    private MediaPlayer mediaPlayer3;
    /**
     * The word shown on this page, taken from wordArrayList at _index by load().
     */
    private Word nowword;
    private ArrayList<SentenceWord> sentenceWordList;//例句
    MediaController controller;
    /**
     * Page position passed to load(); 0 makes initData play audio and show the video controls at
     * once, while positive values leave that to setUserVisibleHint.
     */
    private Integer pos;
    private ViewPager pviewPager;

    List<Word> wordArrayList;

    @Override
    protected void initData() {

        // The host Activity doubles as the listener that is told when a word's task state changes.
        onDetailBundleDataChangeListener = (OnDetailBundleDataChangeListener) getActivity();

        // Image options shared by every photo bound on this page: rounded corners, fit-centre
        // scaling, and the launcher icon while loading and on failure.
        imageOptions = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(5)) //设置圆角图片
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setLoadingDrawableId(R.mipmap.ic_launcher)  //加载中默认显示图片
                .setFailureDrawableId(R.mipmap.ic_launcher)  //加载失败后默认显示图片
                .build();

        sentenceWordList = new ArrayList<>();
        // nowword must already be set by load(); this is the first place it is read.
        tv1.setText(nowword.getEn());

        if (nowword.getPhonetic() != null && !nowword.getPhonetic().equals("")) {
            tv2.setText(nowword.getPhonetic());
        }

        if (nowword.getZh() != null && !nowword.getZh().equals("")) {
            tv3.setText(nowword.getZh());
        }

        // Picture mode: no animation and no video. Both getters are compared with equals, so they
        // must return non-null strings.
        if (nowword.getAnimate().equals("") && nowword.getVideo().equals("")) {

            video_ll.setVisibility(View.GONE);

            // Old users load media from a fixed server folder plus the file name; others go
            // through the application proxy with the file name appended as a query parameter to
            // the word's photo URL.
            if (myuser.m_olduser) {

                x.image().bind(iv, "http://res.example/upload/word/img/" + nowword.getPhoto(), imageOptions, null);

            } else {
                String proxyUrl = BaseMyApplication.getProxy().getProxyUrl(nowword.photourl + "&filename=" + nowword.getPhoto());
                x.image().bind(iv, proxyUrl, imageOptions, null);
            }

        }

        // Video mode hides the picture and shows the video area instead.
        if (!nowword.getVideo().equals("") || !nowword.getAnimate().equals("")) {

            iv_ll.setVisibility(View.GONE);
            video_ll.setVisibility(View.VISIBLE);

            //创建MediaController对象
            controller = new MediaController(getActivity());
            // Anchoring the controller to the VideoView places the playback bar over the video.
            controller.setAnchorView(videoView);
            //VideoView与MediaController建立关联
            videoView.setMediaController(controller);
            //设置播 放结束监听事件
            videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());

            //设置播放加载路径

            if (myuser.m_olduser) {

                // Video takes precedence: a word with both a video and an animation plays the
                // video file.
                if (!nowword.getVideo().equals("")) {
                    videoView.setVideoPath("http://res.example/upload/word/mp4/" + nowword.getVideo());
                }else if (!nowword.getAnimate().equals("")) {
                    videoView.setVideoPath("http://res.example/upload/word/mp4/" + nowword.getAnimate());
                }


            } else {
                // For other users the video file name is added to the word's video URL as a query
                // parameter and routed through the application proxy.
                if (!nowword.getVideo().equals("")) {
                    String proxyUrl = BaseMyApplication.getProxy().getProxyUrl(nowword.videourl + "&filename=" + nowword.getVideo());
                    videoView.setVideoPath(proxyUrl);
                }
            }

            //下面这句话的作用是 在视频加载前就可以显 示出来各显示控件
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    // Starting and pausing at once shows the first frame and stops there, so the
                    // page shows a still image until the user plays it; the controller appears now
                    // only for page 0.
                    videoView.start();
                    videoView.requestFocus();
                    videoView.pause();
                    if (pos != null && pos == 0) {
                        controller.show();
                    }
                }
            });

        /* 播放完成后显示控制条*/
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    controller.show();
                }
            });

        }

        // On the first page the word is read aloud at once: Audio_0 first, falling back to Audio_1
        // if Audio_0 is missing. For example, Audio_0 empty and Audio_1 set hides icon 1 and calls
        // play1.
        if (pos == 0 && wordArrayList != null) {

            if (nowword.getAudio_0() != null && !nowword.getAudio_0().equals("")) {

                play0();

            } else {
                audio_iv_1.setVisibility(View.GONE);

                if (nowword.getAudio_1() != null && !nowword.getAudio_1().equals("")) {

                    play1();

                } else {
                    audio_iv_2.setVisibility(View.GONE);

                }
            }

            // A second check hides icon 2 whenever Audio_1 is missing, even when Audio_0 was
            // played above.
            if (nowword.getAudio_1() != null && !nowword.getAudio_1().equals(""))

            {
            } else

            {
                audio_iv_2.setVisibility(View.GONE);

            }
        }

        // Parses example sentences only when both text and audio names exist: sentences are
        // CRLF-separated, each "English##Chinese"; audio names are space- or CRLF-separated; proxy
        // URL prefixes are CRLF-separated and line up by index.
        if (nowword.getExample() != null && !nowword.getExample().equals("")
                && nowword.getExample_audio() != null && !nowword.getExample_audio().equals("")) {

            String[] s = nowword.getExample().split("\r\n");

            String[] s2;
            if (nowword.getExample_audio().contains(" ")) {
                s2 = nowword.getExample_audio().split(" ");
            } else {
                s2 = nowword.getExample_audio().split("\r\n");
            }

            // A null prefix list becomes empty so the split below returns a single empty element
            // instead of throwing.
            if (nowword.example_audiourl == null) {
                nowword.example_audiourl = "";
            }

            String[] split = nowword.example_audiourl.split("\r\n");

            // Counts must match. "A cat.##一只猫\r\nRun!##跑" with audio "a.mp3 b.mp3" gives two
            // sentences and two names; "a.mp3" alone gives 2 vs 1 and no sentences at all.
            if (s.length == s2.length && s.length > 0) {
                sentenceWordList = new ArrayList<>();

                for (int i = 0; i < s.length; i++) {
                    // Lines of three characters or fewer are skipped, but i still indexes s2 and
                    // split, so the remaining sentences keep their matching audio.
                    if (s[i].length() > 3) {
                        SentenceWord word = new SentenceWord();

                        if (s[i].split("##")[0] != null && !s[i].split("##")[0].equals("")) {
                            word.setEn(s[i].split("##")[0]);
                        }


                        // The Chinese part is set only when the line has a "##" with text after
                        // it.
                        if (s[i].split("##").length > 1 && !s[i].split("##")[1].equals("")) {
                            word.setZh(s[i].split("##")[1]);
                        }

                        // A sentence with no audio name, or with no matching proxy prefix, keeps a
                        // null URL, and the adapter then hides its play icon.
                        if (s2[i] != null && !s2[i].equals("")) {

                            if (myuser.m_olduser) {

                                word.setUrl("http://res.example/upload/word/example/" + s2[i]);

                            } else {

                                if (i < split.length) {
                                    word.setUrl(BaseMyApplication.getProxy().getProxyUrl(split[i] + "&filename=" + s2[i]));
                                }
                            }
                        }

                        sentenceWordList.add(word);
                    }
                }

            }

        }


        // With at least one sentence the list is shown; otherwise the word has nothing to practise
        // and its first task may be closed here.
        if (sentenceWordList.size() > 0)

        {
            ListViewAdapterSimpleBase adapterSimpleBase = new ListViewAdapterSimpleBase(getContext(), sentenceWordList);
            listview.setAdapter(adapterSimpleBase);
            listview.setVisibility(View.VISIBLE);
        } else

        {

            // Only a task1 value of 0 is changed: it becomes 3 in both the int and the string
            // field, is sent to one of two endpoints depending on the user type, and the whole
            // list (holding this changed word) goes to the host.
            if (nowword.getItask1() == 0) {

                nowword.setItask1(3);
                nowword.setTask1("3");

                if (myuser.m_olduser) {

                    AsyncHttpPost.getInstance(null).user_completed_task1(SharedUtils.getUserId(getActivity()), nowword.getBook_id(), nowword.getUnit_id(), nowword.getWord_id(), nowword.getTask1());

                } else {

                    AsyncHttpPost.getInstance(null).completed_task1(nowword.getUnit_id(), nowword.getWord_id(), String.valueOf(nowword.exercount), nowword.getTask1());
                }

                onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
            }

        }

    }

    /**
     * View holder kept in each list row's tag: the two text views and the play and exercise icons.
     */
    public class TextViewTag {
        public TextView textView;
        public TextView textView2;
        public ImageView image;
        public ImageView image2;

        public TextViewTag(ImageView image, ImageView image2, TextView textView, TextView textView2) {
            this.textView = textView;
            this.textView2 = textView2;
            this.image = image;
            this.image2 = image2;
        }
    }

    /**
     * 列表视图 Adapter
     */
    private class ListViewAdapterSimpleBase extends AdapterSimpleBase {

        /**
         * Binds the parsed example sentences to the word_sentence_item rows.
         */
        public ListViewAdapterSimpleBase(final Context context, ArrayList<SentenceWord> datas) {
            super(context, datas);
        }

        /**
         * Reuses a recycled row's holder when there is one. English text always goes through
         * fromHtml because it may hold highlight tags; Chinese text goes through it only when it
         * contains '<'.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextViewTag tag;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.word_sentence_item, null);

                TextView textView = (TextView) convertView.findViewById(R.id.tv);
                TextView textView2 = (TextView) convertView.findViewById(R.id.tv2);

                ImageView imageView = (ImageView) convertView.findViewById(R.id.iv);
                ImageView imageView2 = (ImageView) convertView.findViewById(R.id.lianxi_iv);
                tag = new TextViewTag(imageView, imageView2, textView, textView2);
                convertView.setTag(tag);
            } else {
                tag = (TextViewTag) convertView.getTag();
            }
            final SentenceWord wordsentence = datas.get(position);


            tag.textView.setText(DataSave.fromHtml(wordsentence.getEn()));


            if (!TextUtils.isEmpty(wordsentence.getZh())) {
                if (wordsentence.getZh().contains("<")) {
                    tag.textView2.setText(DataSave.fromHtml(wordsentence.getZh()));

                } else {
                    tag.textView2.setText(wordsentence.getZh());
                }
            }

            // The play icon appears only for sentences with an audio URL.
            if (wordsentence.getUrl() != null) {
                tag.image.setVisibility(View.VISIBLE);
            } else {
                tag.image.setVisibility(View.GONE);
            }

            final TextViewTag viewTag = tag;

            // Listeners are set on every bind so a recycled row acts on the sentence it now shows,
            // not the one it was built for.
            tag.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSentence(viewTag.image, wordsentence.getUrl());
                }
            });

            tag.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSentence(wordsentence, position);
                }
            });

            return convertView;
        }

        /**
         * Uses the row position as its id.
         */
        @Override
        public long getItemId(int position) {

            return position;
        }
    }

    //例句选词拼句
    public void doSentence(final SentenceWord wordsentence, int position) {
        // Removes the <u> and <i> highlight tags so that every word can be compared as plain text;
        // the other tags stay in the words.
        String s = wordsentence.getEn().replaceAll("<u>", "").replaceAll("</u>", "").replace("<i>", "").replace("</i>", "");//去掉用来高亮的标签
        iflowlayout.removeAllViews();
        flowlayout.removeAllViews();
        zh_tv.setText(wordsentence.getZh());

        tishi = s;
        keys = s.split(" ");

        ArrayList<String> arr = new ArrayList<String>(Arrays.asList(keys.clone()));
        Collections.shuffle(arr);
        options = arr.toArray(new String[arr.size()]);

        // Starts with one false entry per slot, added inside the loop at the same index as the
        // slot view.
        ifWriteList = new ArrayList<>();

        List<String> strings = new ArrayList<>();
        for (int i = 0; i < options.length; i++) {
            ifWriteList.add(i, false);
            final TextView xxText = new TextView(getActivity());
            xxText.setTextColor(Color.parseColor("#4c8e2b"));
            xxText.setHeight(DisplayUtil.dip2px(getContext(), 40f));
            xxText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(getContext(), 10));

            xxText.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(5, 0, 5, 0);
            xxText.setLayoutParams(lp);
            xxText.setBackgroundResource(R.mipmap.word_line_bg_03);
            xxText.setPadding(0, 0, 0, 5);
            xxText.setMinHeight(DisplayUtil.dip2px(getContext(), 38f));
            // The slot's tag is its index, which lets the slot's click handler clear the matching
            // ifWriteList entry.
            xxText.setTag(i);
            xxText.setText("  ");
            xxText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A blank slot holds two spaces, so this length test passes for any slot and a
                    // tap clears whatever it holds.
                    if (xxText.getText().length() > 0) {
                        xxText.setText("  ");

                        xxText.setTextColor(Color.parseColor("#4c8e2b"));

                        ifWriteList.set((int) xxText.getTag(), false);
                    }
                }
            });
            iflowlayout.addView(xxText);

            // Collects each word once: "the cat saw the dog" gives five slots but four buttons,
            // and the "the" button can be tapped twice.
            if (!strings.contains(options[i])) {
                strings.add(options[i]);
            }
        }

        String[] stringsarr = strings.toArray(new String[strings.size()]);
        // Buttons are in natural String order, so uppercase comes before lowercase: [tea, I, like]
        // becomes [I, like, tea], which does not depend on where the words sit in the sentence.
        Arrays.sort(stringsarr);

        for (int i = 0; i < stringsarr.length; i++) {
            final TextView btText = new TextView(getContext());
            btText.setTag(i);
            btText.setTextColor(Color.parseColor("#ffffff"));
            btText.setHeight(DisplayUtil.dip2px(getContext(), 38f));
            btText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(getContext(), 8));
            btText.setText(stringsarr[i] + "");
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(DisplayUtil.dip2px(getContext(), 4f), DisplayUtil.dip2px(getContext(), 4f), DisplayUtil.dip2px(getContext(), 4f), DisplayUtil.dip2px(getContext(), 4f));
            btText.setLayoutParams(lp);
            btText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
            btText.setGravity(Gravity.CENTER);
            btText.setMinWidth(DisplayUtil.dip2px(getContext(), 50));
            btText.setMinHeight(DisplayUtil.dip2px(getContext(), 38f));
            btText.setPadding(DisplayUtil.dip2px(getContext(), 4f), 0, DisplayUtil.dip2px(getContext(), 4f), 0);

            btText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap fills the lowest-index empty slot and then stops; once every slot
                    // is filled, nothing more happens until a slot is cleared.
                    for (int i = 0; i < ifWriteList.size(); i++) {
                        if (ifWriteList.get(i) == false) {
                            TextView xxText = (TextView) iflowlayout.getChildAt(i);
                            xxText.setText(btText.getText());
                            ifWriteList.set(i, true);

                            boolean ifAllWrited = true;
                            boolean ifAllRight = true;

                            for (int s = 0; s < ifWriteList.size(); s++) {
                                if (ifWriteList.get(s) == false) {
                                    ifAllWrited = false;
                                    break;
                                }
                            }

                            // When the last slot is filled, slot j is checked against keys[j]:
                            // wrong words turn red, right ones green, and one of two feedback
                            // sounds plays for the whole answer.
                            if (ifAllWrited) {
                                for (int j = 0; j < options.length; j++) {
                                    TextView textView = (TextView) iflowlayout.getChildAt(j);
                                    if (!textView.getText().equals(keys[j])) {
                                        textView.setTextColor(Color.RED);
                                        ifAllRight = false;
                                    } else {
                                        textView.setTextColor(Color.parseColor("#4c8e2b"));

                                    }
                                }
                                if (ifAllRight) {
                                    //播放正确音效
                                    playRightAudio();

                                } else {
                                    //播放错误音效
                                    playErrorAudio();
                                }
                            }
                            break;
                        }
                    }
                }
            });
            flowlayout.addView(btText);
        }

        // The speaker on the exercise page plays the audio of the sentence that opened it, through
        // the same player as the list.
        ps_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSentence(ps_iv, wordsentence.getUrl());
            }
        });

        // Swaps the word page for the exercise page; the back button, lf_ll and BackKeydown swap
        // them back.
        main_scroll.setVisibility(View.GONE);
        sentence_sv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView() {
        // Needs wordArrayList from load(); shows the 1-based position and the list size.
        title_tv.setText("单词趣背" + (_index + 1) + "/" + wordArrayList.size());//  标题
    }

    @Override
    protected void setListener() {
        // Manual replays go through the same shared players as the automatic ones.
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

        sentence_fh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_scroll.setVisibility(View.VISIBLE);
                sentence_sv.setVisibility(View.GONE);
            }
        });

        // Acts as back: it leaves the exercise page if that is open, otherwise it finishes the
        // host Activity.
        lf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sentence_sv.getVisibility() == View.VISIBLE) {
                    main_scroll.setVisibility(View.VISIBLE);
                    sentence_sv.setVisibility(View.GONE);
                } else {

                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

            }
        });

        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works on the options, ifWriteList and slot views that the last doSentence built,
                // blanking every slot and resetting its colour.
                for (int i = 0; i < options.length; i++) {
                    ifWriteList.set(i, false);
                    TextView xxText = (TextView) iflowlayout.getChildAt(i);
                    xxText.setText("  ");
                    xxText.setTextColor(Color.parseColor("#4c8e2b"));
                }
            }
        });

        // Tapping the hint button shows the full sentence as a hint for 3000 ms, then hides it again.
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText(tishi);
                // Each tap posts its own hide; after taps at 0 ms and 2000 ms the hint is hidden
                // at 3000 ms by the first one.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tish_tv.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });

    }

    /**
     * Plays Audio_0. The first call creates the shared static player; later calls reset it and
     * load a new source. Listeners are set on every call because they update this fragment's icon:
     * animated once preparation ends and playback starts, static again on completion.
     */
    public void play0() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                if (myuser.m_olduser) {
                    mediaPlayer.setDataSource("http://res.example/upload/word/mp3/" + nowword.getAudio_0());
                } else {
                    String proxyUrl = BaseMyApplication.getProxy().getProxyUrl(nowword.audio0url + "&filename=" + nowword.getAudio_0());

                    mediaPlayer.setDataSource(proxyUrl);
                }

                // prepareAsync returns at once; playback starts only in onPrepared.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // 设置一个监听器，等到缓冲进行完成，直接播放音频
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // 直接播放音频
                        mp.start();
                        audio_iv_1.setImageResource(R.mipmap.nan_gif);//正在播放就显示此图片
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
            mediaPlayer.reset();
            try {

                if (myuser.m_olduser) {
                    mediaPlayer.setDataSource("http://res.example/upload/word/mp3/" + nowword.getAudio_0());
                } else {
                    String proxyUrl = BaseMyApplication.getProxy().getProxyUrl(nowword.audio0url + "&filename=" + nowword.getAudio_0());
                    mediaPlayer.setDataSource(proxyUrl);
                }

            } catch (IOException e) {
                e.printStackTrace();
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
     * Same flow as play0, but for Audio_1 with the second shared player and the nv images.
     */
    public void play1() {
        if (mediaPlayer2 == null) {
            mediaPlayer2 = new MediaPlayer();
            mediaPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {

                if (myuser.m_olduser) {
                    mediaPlayer2.setDataSource("http://res.example/upload/word/mp3/" + nowword.getAudio_1());
                } else {
                    String proxyUrl = BaseMyApplication.getProxy().getProxyUrl(nowword.audio1url + "&filename=" + nowword.getAudio_1());
                    mediaPlayer2.setDataSource(proxyUrl);
                }

                mediaPlayer2.prepareAsync();
                mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // 设置一个监听器，等到缓冲进行完成，直接播放音频
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // 直接播放音频
                        mediaPlayer.start();
                        audio_iv_2.setImageResource(R.mipmap.nv_gif);//正在播放就显示此图片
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
                    mediaPlayer2.setDataSource("http://res.example/upload/word/mp3/" + nowword.getAudio_1());
                } else {
                    String proxyUrl = BaseMyApplication.getProxy().getProxyUrl(nowword.audio1url + "&filename=" + nowword.getAudio_1());
                    mediaPlayer2.setDataSource(proxyUrl);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer2.prepareAsync();
            // In the reuse path the icon turns animated before preparation finishes, not only in
            // onPrepared.
            audio_iv_2.setImageResource(R.mipmap.nv_gif);
            mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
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
     * Every icon that has played sentence audio on this page; all of them go back to the idle
     * image before a new sentence plays.
     */
    List<ImageView> imageViews = new ArrayList<>();


    /**
     * Resets every known icon, then loads url into the per-instance player and marks iv as playing
     * once it is prepared.
     */
    public void playSentence(final ImageView iv, String url) {
        if (!imageViews.contains(iv)) {
            imageViews.add(iv);
        }
        for (ImageView imageView : imageViews) {
            imageView.setImageResource(R.mipmap.role_play0);
        }

        if (mediaPlayer3 == null) {
            mediaPlayer3 = new MediaPlayer();
            mediaPlayer3.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer3.setDataSource(url);
                mediaPlayer3.prepareAsync();
                mediaPlayer3.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // 设置一个监听器，等到缓冲进行完成，直接播放音频
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // 直接播放音频
                        mp.start();
                        iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        iv.setImageResource(R.mipmap.role_play0);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mediaPlayer3.reset();
            try {
                mediaPlayer3.setDataSource(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer3.prepareAsync();
            mediaPlayer3.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    iv.setImageResource(R.mipmap.icon_play);
                }
            });

            mediaPlayer3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    iv.setImageResource(R.mipmap.role_play0);
                }
            });
        }
    }

    @Override
    public void initImmersionBar() {
        // Sets up the status bar for this page through ImmersionBar, with colour transform and
        // keyboard handling turned off.
        ImmersionBar.with(this)
                .statusBarColorTransformEnable(false)
                .keyboardEnable(false)
                .init();
    }

    /**
     * Must run before the view is created. i must be a valid index into wordArrayList, since get()
     * throws otherwise.
     */
    public void load(List<Word> wordArrayList, int i, int pos, ViewPager pviewPager) {
        this.wordArrayList = wordArrayList;
        this._index = i;
        this.pos = pos;
        this.nowword = this.wordArrayList.get(_index);
        this.pviewPager = pviewPager;
    }

    /**
     * Empty listener; initData replaces it before any playback can finish.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
        }
    }

    @Override
    public void onDestroyView() {
        // The sentence player belongs to this instance and is always freed; the static word
        // players are freed only when the Activity is finishing, so neighbouring pages destroyed
        // by the pager keep them.
        if (mediaPlayer3 != null) {
            mediaPlayer3.release();
            mediaPlayer3 = null;
        }
        if (getActivity() != null && getActivity().isFinishing()) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (mediaPlayer2 != null) {
                mediaPlayer2.release();
                mediaPlayer2 = null;
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden)

    {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Shows the page title as a long toast each time the fragment is shown again.
            ToastMaker.showLongToast(title_tv.getText() + "");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When a page after the first becomes visible, it waits 500 ms and checks the page is
        // still visible, so quick swipes past it stay silent; then it plays audio with the same
        // fallback as initData and shows the video controls.
        if (getUserVisibleHint() && pos > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (wordArrayList != null && getUserVisibleHint()) {

                        if (nowword.getAudio_0() != null && !nowword.getAudio_0().equals("")) {

                            play0();

                        } else {
                            audio_iv_1.setVisibility(View.GONE);

                            if (nowword.getAudio_1() != null && !nowword.getAudio_1().equals("")) {

                                play1();

                            } else {
                                audio_iv_2.setVisibility(View.GONE);
                            }
                        }

                        if (nowword.getAudio_1() != null && !nowword.getAudio_1().equals(""))

                        {
                        } else

                        {
                            audio_iv_2.setVisibility(View.GONE);
                        }

                        if (!nowword.getVideo().equals("") || !nowword.getAnimate().equals("")) {
                            if (controller != null) {
                                controller.show();
                            }
                        }


                    }
                }
            }, 500);


        } else

        {

            // Leaving the page hides the controls, pauses a playing video and gives a null task1
            // the value "0".
            if (controller != null) {
                controller.hide();
            }

            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }

            if (nowword.getTask1() == null) {
                nowword.setTask1("0");
            }

        }

    }

    /**
     * Called by the host on the back key; behaves like the lf_ll button.
     */
    public void BackKeydown() {
        if (sentence_sv.getVisibility() == View.VISIBLE) {
            main_scroll.setVisibility(View.VISIBLE);
            sentence_sv.setVisibility(View.GONE);
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
