/*
 * Shows one word's detail page inside a ViewPager and runs a word-ordering exercise on its example
 * sentences that awards up to three stars. The host calls load() first to hand over the shared
 * word list, the word's index and the page position. initView() then turns the stored task strings
 * into integer star counts, and initData() fills the header, picture or video, pronunciation
 * audio, sentence list, synonym and word-group sections and the optional text sections from the
 * current Word, choosing at each step between fixed file-server paths and proxied URLs on
 * myuser.m_olduser. A tap on a sentence's practice icon calls doSentence(), whose answer check
 * updates the task1 star count, reports it through AsyncHttpPost and passes the whole list back to
 * the hosting activity, which must implement OnDetailBundleDataChangeListener. Favourite toggles
 * and similar-word or word-group lookups come back through Handlers on the main looper, keyed on
 * message codes.
 */
package com.quaderel.xgnyytbx.wd;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.gyf.barlibrary.ImmersionBar;
import com.quaderel.xgnyytbx.BdSave;
import com.quaderel.xgnyytbx.DataSave;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.adp.AdapterSimpleBase;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import com.quaderel.xgnyytbx.http.AsyncHttpPost;
import com.quaderel.xgnyytbx.ut.DisplayUtil;
import com.quaderel.xgnyytbx.ut.MyWebView;
import com.quaderel.xgnyytbx.ut.SharedUtils;
import com.quaderel.xgnyytbx.vw.InforDialog;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;
import com.quaderel.xgnyytbx.vw.ToastMaker;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_word_detail)
public class FragmentWordDetail extends BaseFragment {

    /**
     * The next-page button; its listener moves the shared pager to pos + 1.
     */
    @ViewInject(R.id.bt1)
    private Button bt1;
    /**
     * The two trophy parts: both are shown together when all three tasks reach three stars, and
     * only this one when the smaller trophy is earned.
     */
    @ViewInject(R.id.gcjb_ll)
    private LinearLayout gcjb_ll;
    @ViewInject(R.id.mjjb_ll)
    private LinearLayout mjjb_ll;
    @ViewInject(R.id.jiangbei_rl)
    private RelativeLayout jiangbei_rl;//奖杯所在Rl
    /**
     * The list of example sentences built by initData(); it is made visible only when at least one
     * sentence was parsed.
     */
    @ViewInject(R.id.listview)
    private ListViewForScrollView listview;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.fanyici_tv)
    TextView fanyici_tv;
    @ViewInject(R.id.fanyici_ll)
    LinearLayout fanyici_ll;
    @ViewInject(R.id.dapei_tv)
    TextView dapei_tv;
    @ViewInject(R.id.dapei_ll)
    LinearLayout dapei_ll;
    @ViewInject(R.id.pinxie_tv)
    TextView pinxie_tv;
    @ViewInject(R.id.pinxie_ll)
    LinearLayout pinxie_ll;
    @ViewInject(R.id.tongyici_tv)
    TextView tongyici_tv;
    @ViewInject(R.id.tongyici_ll)
    LinearLayout tongyici_ll;
    @ViewInject(R.id.tongleici_tv)
    TextView tongleici_tv;
    @ViewInject(R.id.tongleici_show_tv)
    TextView tongleici_show_tv;//同类词展示
    @ViewInject(R.id.tongleici_show_ll)
    FrameLayout tongleici_show_ll;
    @ViewInject(R.id.tongleici_tv2)
    TextView tongleici_tv2;
    @ViewInject(R.id.tongleici_show_tv2)
    TextView tongleici_show_tv2;//同类词展示
    @ViewInject(R.id.tongleici_show_ll2)
    FrameLayout tongleici_show_ll2;
    @ViewInject(R.id.tongleici_tv3)
    TextView tongleici_tv3;
    @ViewInject(R.id.tongleici_ll)
    LinearLayout tongleici_ll;
    @ViewInject(R.id.tongleici_ll2)
    LinearLayout tongleici_ll2;
    @ViewInject(R.id.tongleici_ll3)
    LinearLayout tongleici_ll3;
    @ViewInject(R.id.sc_iv)
    private ImageView sc_iv;
    @ViewInject(R.id.bianxi_ll)
    LinearLayout bianxi_ll;
    @ViewInject(R.id.bianxi_tv)
    TextView bianxi_tv;
    @ViewInject(R.id.forms_ll)
    LinearLayout forms_ll;
    @ViewInject(R.id.forms_tv)
    TextView forms_tv;
    @ViewInject(R.id.other_form_tv)
    TextView other_form_tv;
    @ViewInject(R.id.zhuji_tv)
    TextView zhuji_tv;
    @ViewInject(R.id.zhuji_ll)
    LinearLayout zhuji_ll;
    @ViewInject(R.id.tyc_fh_bt)
    Button tyc_fh_bt;//同义词返回
    @ViewInject(R.id.tlc_fh_bt)
    Button tlc_fh_bt;//同类词返回
    @ViewInject(R.id.tlc_fh_bt2)
    Button tlc_fh_bt2;//同类词返回
    /**
     * The sentence exercise panel; doSentence() shows it in place of main_scroll and the back
     * handlers swap them again.
     */
    @ViewInject(R.id.sentence_sv)
    ScrollView sentence_sv;
    @ViewInject(R.id.sentence_fh_bt)
    private TextView sentence_fh_bt;
    @ViewInject(R.id.rt_ll)
    private LinearLayout rt_ll;//收藏整行
    /**
     * Answer slots, one TextView per word of the sentence; child i matches ifWriteList entry i and
     * keys[i].
     */
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;
    /**
     * Candidate word buttons, one per distinct word, in sorted order.
     */
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    @ViewInject(R.id.ps_iv)
    private ImageView ps_iv;//播放句子
    @ViewInject(R.id.main_sv)
    ScrollView main_scroll;
    /**
     * The shared list from the host; the same reference is passed back in every
     * OnDetailDataChanged call, so changes made to nowword are seen by the host.
     */
    List<Word> wordArrayList;
    /**
     * Created only when a video is set up in initData(), so it stays null for words shown with a
     * picture; setUserVisibleHint() checks it before use.
     */
    MediaController controller;
    @ViewInject(R.id.video_view)
    VideoView videoView;
    @ViewInject(R.id.tongyici_show_ll)
    FrameLayout tongyici_show_ll;
    @ViewInject(R.id.tongyici_show_tv)
    TextView tongyici_show_tv;
    /**
     * The cleaned sentence text, shown by the hint button for three seconds.
     */
    private String tishi;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    /**
     * The sentence words in their correct order, compared slot by slot when every slot is filled.
     */
    private String[] keys;
    /**
     * One flag per answer slot telling whether it holds a word; the buttons fill the lowest
     * unfilled index first.
     */
    private List<Boolean> ifWriteList;
    /**
     * The shuffled copy of keys; its length is the slot count used by the check and by the clear
     * button, and it stays null until doSentence() first runs.
     */
    private String[] options;
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    /**
     * Page position within the pager, set by load(); initData() and setUserVisibleHint() unbox it,
     * so load() must run before either of them.
     */
    private Integer pos;
    /**
     * Which "##"-separated group the word-group response handler should show; each word-group row
     * sets it just before it sends its request.
     */
    private int m_groupitemindex;

    /**
     * Rounded corners of 5 dp, fit-centre scaling, and the launcher icon as both placeholder and
     * failure image.
     */
    ImageOptions imageOptions;//ImageOptions实例.可以用来配置imageView的生成属性
    @ViewInject(R.id.audio_iv_1)
    private ImageView audio_iv_1;//单词0音频
    @ViewInject(R.id.audio_iv_2)
    private ImageView audio_iv_2;//单词1音频
    @ViewInject(R.id.tongleici_webview)
    MyWebView tongleici_webview;
    @ViewInject(R.id.tongleici_webview2)
    MyWebView tongleici_webview2;
    @ViewInject(R.id.synonym_webview)
    MyWebView synonym_webview;
    @ViewInject(R.id.iv)
    ImageView iv;
    @ViewInject(R.id.iv_ll)
    LinearLayout iv_ll;
    @ViewInject(R.id.video_ll)
    LinearLayout video_ll;
    @ViewInject(R.id.tv3)
    TextView tv3;
    @ViewInject(R.id.tv2)
    TextView tv2;
    @ViewInject(R.id.tv1)
    TextView tv1;
    /**
     * The three star images; refreshStar() only ever switches them to the filled star.
     */
    @ViewInject(R.id.stiv1)
    ImageView stiv1;
    @ViewInject(R.id.stiv2)
    ImageView stiv2;
    @ViewInject(R.id.stiv3)
    ImageView stiv3;
    @ViewInject(R.id.lf_ll)
    private LinearLayout lf_ll;

    /**
     * The Word shown on this page, taken from wordArrayList at _index; every section and every
     * task update reads and writes this object.
     */
    private Word nowword;
    /**
     * Static, so the two pronunciation players are shared by every instance of this fragment;
     * onDestroy() releases them only when the activity is finishing.
     */
    private static MediaPlayer mediaPlayer = null, mediaPlayer2 = null;
    /**
     * Sentence audio player, owned by this instance and released in every onDestroy().
     */
    private MediaPlayer mediaPlayer3;
    /**
     * The hosting activity cast to the listener in initData(); it is told about favourite and star
     * changes.
     */
    private OnDetailBundleDataChangeListener onDetailBundleDataChangeListener;
    private ViewPager pviewPager;
    /**
     * Index of nowword in wordArrayList, also used for the "n/total" title.
     */
    private int _index;

    private boolean show_wordgroup = false;

    /**
     * Textbook and additional sentences parsed in initData(); its size decides how sentence
     * completion is scored.
     */
    private ArrayList<WordSentence> wordSentenceList;
    //收藏
    Handler favHandler = new Handler(Looper.getMainLooper()) {

        // Add-favourite responses: code 43 carries a FavObj whose error 0 means success, and code
        // 142 is taken as success without inspecting the message object.
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (msg != null) {
                {
                    if (msg.what == 43) {
                        FavObj fo = (FavObj) msg.obj;
                        if (fo != null && fo.getError() == 0)//添加成功
                        {
                            // Marks the word as a favourite in the shared list, switches the icon
                            // to the filled state and notifies the host so the list reflects it.
                            nowword.setIs_favorite("1");
                            sc_iv.setImageResource(R.mipmap.shoucang3);
                            onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
                            ToastMaker.showShortToast("已添加收藏！");
                        } else {
                            ToastMaker.showShortToast("添加收藏异常！");
                        }
                    } else if (msg.what == 142) {
                        nowword.setIs_favorite("1");
                        sc_iv.setImageResource(R.mipmap.shoucang3);
                        onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
                        ToastMaker.showShortToast("已添加收藏！");
                    }
                }
            }
        }
    };
    //取消收藏
    Handler removefavHandler = new Handler(Looper.getMainLooper()) {

        // Remove-favourite responses, the mirror of favHandler: code 44 checks the FavObj error,
        // code 142 is taken as success directly.
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (msg != null) {
                {
                    if (msg.what == 44) {
                        FavObj fo = (FavObj) msg.obj;
                        if (fo != null && fo.getError() == 0)//取消成功
                        {
                            // Clears the favourite mark on the shared Word and resets the icon
                            // before notifying the host.
                            nowword.setIs_favorite("0");
                            sc_iv.setImageResource(R.mipmap.shoucang4);
                            ToastMaker.showShortToast("已取消收藏！");
                            onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
                        } else {
                            ToastMaker.showShortToast("取消收藏异常！");
                        }
                    } else if (msg.what == 142) {
                        nowword.setIs_favorite("0");
                        sc_iv.setImageResource(R.mipmap.shoucang4);
                        ToastMaker.showShortToast("已取消收藏！");
                        onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
                    }
                }
            }
        }
    };

    //获取近义词辨析和同类词
    Handler similarHandler = new Handler(Looper.getMainLooper()) {

        // Responses to the two lookup requests sent from setListener(): 140 is a similar-word
        // analysis, 141 a word-group listing; both arrive as a JSONArray and open an InforDialog.
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 140) {
                    JSONArray array = (JSONArray) msg.obj;
                    if (array != null) {
                        // Element 0 is the title and element 1 the body; optString with "" keeps a
                        // short array from throwing.
                        String tl = array.optString(0, "");
                        String str = array.optString(1, "");
                        InforDialog inforDialog = new InforDialog(getActivity(), str, "近义词辨析:" + tl,13,null);
                        inforDialog.Show();
                    }
                } else if (msg.what == 141) {
                    JSONArray array = (JSONArray) msg.obj;
                    if (array != null) {
                        // Element 0 holds every group joined by "##", each shaped "title|content";
                        // for example "Colours|red##Animals|cat" with m_groupitemindex 1 gives
                        // title "Animals" and content "cat". The chosen group must exist and
                        // contain "|", or the index or substring step throws.
                        String tl = array.optString(0, "").split("##")[m_groupitemindex];
                        int index = tl.indexOf("|");
                        String title = tl.substring(0, index);
                        String content = tl.substring(index + 1);
                        InforDialog inforDialog = new InforDialog(getActivity(), content, title,13,null);
                        inforDialog.Show();
                    }
                }
            }
        }
    };

    /**
     * Image-load callback used for the word picture; only onSuccess does work, playing the grow
     * animation on iv once the image has arrived.
     */
    public class CustomBitmapLoadCallBack implements org.xutils.common.Callback.ProgressCallback<Drawable>
    {

        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {

        }

        @Override
        public void onSuccess(Drawable result) {

            // Same animation as a tap on the picture, so a freshly loaded image grows in the same
            // way.
            Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.small_to_big);//属性动画
            iv.invalidate();//重绘视图
            animator.setTarget(iv);//设置动画效果对象
            animator.start();

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Fills every section of the page from nowword; needs load() to have run first and the views
     * to be injected.
     */
    @Override
    protected void initData() {

        // The host activity must implement OnDetailBundleDataChangeListener, or this cast throws
        // ClassCastException.
        onDetailBundleDataChangeListener = (OnDetailBundleDataChangeListener) getActivity();
        imageOptions = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(5)) // ImageView圆角半径
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setLoadingDrawableId(R.mipmap.ic_launcher)//下载前显示的图片
                .setFailureDrawableId(R.mipmap.ic_launcher)//下载失败后显示的图片
                .build();

        tv1.setText(nowword.getEn());

        // IPA text may carry HTML markup, so it goes through DataSave.fromHtml rather than plain
        // setText.
        tv2.setText(DataSave.fromHtml(nowword.getIpa()));
        if (nowword.getZh() != null) {
            tv3.setText(nowword.getZh());
        }
        // The other-forms line stays hidden unless the word has non-empty text for it.
        if (nowword.getOther_forms() != null && nowword.getOther_forms().length() > 0) {
            other_form_tv.setText(nowword.getOther_forms());
            other_form_tv.setVisibility(View.VISIBLE);
        }
        // Rebuilt on each call so the adapter at the end gets only this word's sentences.
        wordSentenceList = new ArrayList<>();

        // A video wins over a picture: it is used only when myuser.m_checkstatus is false and the
        // video name is non-empty; otherwise the photo branch below is tried.
        if (!myuser.m_checkstatus && nowword.getVideo() != null && !nowword.getVideo().equals(""))//有视频（不是审核阶段才显示视频条目）
        {
            controller = new MediaController(getActivity());
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
            // Source order: a Qn video URL first, then the fixed file-server path for
            // myuser.m_olduser, else a proxy URL built from videourl plus "&filename=" and the
            // video name.
            if (nowword.getQn() != null && nowword.getQn().getVideo() != null) {
                videoView.setVideoPath(nowword.getQn().getVideo().getUrl());
            } else {
                if (myuser.m_olduser)
                    videoView.setVideoPath("http://files.example/upload/word/mp4/" + nowword.getVideo());
                else {
                    if (!nowword.getVideo().equals("")) {
                        String proxyUrl = BaseMyApplication.getProxy().getProxyUrl(nowword.videourl + "&filename=" + nowword.getVideo());
                        videoView.setVideoPath(proxyUrl);
                    }
                }
            }
            // Starting, focusing and pausing right away leaves the video loaded but paused; only
            // page 0 shows the controls here, since later pages show them from
            // setUserVisibleHint() when they become visible.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    videoView.start();
                    videoView.requestFocus();
                    videoView.pause();
                    if (pos != null && pos == 0) {
                        controller.show();
                    }

                }
            });
            // This replaces the MyPlayerOnCompletionListener set above, so the end of playback
            // brings the controls back.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    controller.show();
                }
            });

            // Video and picture share the media area, so the picture container is hidden when a
            // video is used.
            iv_ll.setVisibility(View.GONE);
            video_ll.setVisibility(View.VISIBLE);

        } else if (nowword.getPhoto() != null && !nowword.getPhoto().equals("")) {

            // Same source order as the video: Qn photo URL, then the fixed path for
            // myuser.m_olduser, else a proxied URL from photourl and the photo name.
            if (nowword.getQn() != null && nowword.getQn().getPhoto() != null) {
                x.image().bind(iv,nowword.getQn().getPhoto().getUrl(),imageOptions,new CustomBitmapLoadCallBack());

            } else {
                if (myuser.m_olduser) {
                    x.image().bind(iv,"http://files.example/upload/word/img/" + nowword.getPhoto(),imageOptions,new CustomBitmapLoadCallBack());

                } else {
                    if (!nowword.getPhoto().equals("")) {
                        String proxyUrl = BaseMyApplication.getProxy().getProxyUrl(nowword.photourl + "&filename=" + nowword.getPhoto());
                        x.image().bind(iv,proxyUrl,imageOptions,new CustomBitmapLoadCallBack());
                    }
                }
            }

        }
        // Only the first page plays its pronunciation here; pages with pos > 0 play it from
        // setUserVisibleHint() once visible. The first voice is preferred, and its icon is hidden
        // when it has no audio so the second voice plays instead.
        if (pos == 0 &&wordArrayList!=null) {
            if (nowword.getAudio() != null && !nowword.getAudio().equals(""))
                play0();
            else {
                audio_iv_1.setVisibility(View.GONE);
                if (nowword.getAudio1() != null && !nowword.getAudio1().equals(""))
                    play1();
                else
                    audio_iv_2.setVisibility(View.GONE);
            }
            // The second-voice icon is hidden whenever the word has no second audio, including
            // when the first voice played.
            if (nowword.getAudio1() == null || nowword.getAudio1().equals(""))
                audio_iv_2.setVisibility(View.GONE);
        }

        if (nowword.getTextbook() != null && nowword.getTextbook().length() > 0) {
            String[] sentences = nowword.getTextbook().split("<br>");
            if (sentences.length > 0) {
                // In this branch only the first "<br>" piece is read; the loop runs once.
                if (myuser.m_olduser) {
                    for (int i = 0; i < 1; i++) {
                        if (sentences[i] != null && !sentences[i].equals("")) {
                            WordSentence sentence = new WordSentence();
                            // Both CRLF and bare LF separators are accepted; a piece holding a
                            // separator must also have a Chinese half, since index 1 is read
                            // unguarded, and a piece with no separator leaves both fields unset.
                            if (sentences[i].contains("\r\n")) {
                                sentence.setEn(sentences[i].split("\r\n")[0]);
                                sentence.setZh(sentences[i].split("\r\n")[1]);
                            } else if (sentences[i].contains("\n")) {
                                sentence.setEn(sentences[i].split("\n")[0]);
                                sentence.setZh(sentences[i].split("\n")[1]);
                            }
                            // The Qn textbook audio is used only when its file name holds no line
                            // break, meaning a single file.
                            if (nowword.getQn() != null && nowword.getQn().getTextbook_audio() != null && nowword.getQn().getTextbook_audio().getFile() != null && !nowword.getQn().getTextbook_audio().getFile().contains("\r\n")) {
                                sentence.setUrl(nowword.getQn().getTextbook_audio().getUrl());
                            } else {
                                if (nowword.getTextbook_audio() != null && !nowword.getTextbook_audio().equals("")) {
                                    // A multi-line audio name keeps only its first file, matching
                                    // the single sentence read above.
                                    if (nowword.getTextbook_audio().contains("\r\n"))
                                        sentence.setUrl("http://files.example/upload/word/mp3/" + nowword.getTextbook_audio().split("\r\n")[0]);
                                    else
                                        sentence.setUrl("http://files.example/upload/word/mp3/" + nowword.getTextbook_audio());
                                } else {
                                    // With no recorded audio, a text-to-speech URL is built from
                                    // the English text when BdSave.sentence_token is non-empty;
                                    // otherwise the URL stays null and the adapter hides the play
                                    // icon.
                                    if (BdSave.sentence_token.length() > 0)
                                        sentence.setUrl("http://tsn.baidu.com/text2audio?tex=" + sentence.getEn() + "&lan=zh&cuid=YOUR_CUID&ctp=1&per=3&tok=" + BdSave.sentence_token);
                                    else
                                        sentence.setUrl(null);
                                }
                            }
                            wordSentenceList.add(sentence);
                        }
                    }
                } else {
                    // Audio names and download URLs are each split by line and paired with
                    // sentences by the same index i. For example, with sentences ["A\r\n甲",
                    // "B\r\n乙"], names ["a.mp3", "b.mp3"] and URLs ["u1", "u2"], the second
                    // sentence gets the proxy URL for "u2&filename=b.mp3".
                    String[] urls = nowword.getTextbook_audio().split("\r\n");
                    String[] downurls=nowword.textbook_audiourl.split("\r\n");
                    for (int i=0;i<sentences.length;i++) {
                        // Pieces of three characters or fewer are skipped, but i still advances,
                        // so the audio pairing keeps following the original "<br>" positions.
                        if(sentences[i]!=null&&sentences[i].length()>3) {
                            WordSentence sentence = new WordSentence();
                            String[] ens = sentences[i].split("\r\n");
                            // Exactly two lines give English and Chinese; any other count keeps
                            // line one as English and leaves Chinese empty.
                            if(ens.length==2){
                                sentence.setEn(ens[0]);
                                sentence.setZh(ens[1]);
                            }else{
                                if(ens.length>0) {
                                    sentence.setEn(ens[0]);
                                    sentence.setZh("");
                                }
                            }
                            // A URL is set only when both lists reach index i and both entries are
                            // non-empty; otherwise the sentence has no audio and no play icon.
                            if(i<urls.length&&i<downurls.length) {
                                if (!"".equals(urls[i]) && !"".equals(downurls[i])) {
                                    sentence.setUrl(BaseMyApplication.getProxy().getProxyUrl(downurls[i] + "&filename=" + urls[i]));
                                }
                            }
                            wordSentenceList.add(sentence);
                        }
                    }


                }
            }
        }

        // Additional sentences follow the same layout and rules as textbook sentences and are
        // appended after them in the same list.
        if (nowword.getAdditional() != null && nowword.getAdditional().length() > 0) {
            String[] sentences = nowword.getAdditional().split("<br>");
            if (sentences.length > 0) {
                if (myuser.m_olduser) {
                    for (int i = 0; i < 1; i++) {
                        if (sentences[i] != null && !sentences[i].equals("")) {
                            WordSentence sentence = new WordSentence();
                            // Unlike the textbook branch, this reads a CRLF split only, so the
                            // first piece must contain "\r\n" with a Chinese half.
                            sentence.setEn(sentences[i].split("\r\n")[0]);
                            sentence.setZh(sentences[i].split("\r\n")[1]);

                            if (nowword.getQn() != null && nowword.getQn().getAdditional_audio() != null && nowword.getQn().getAdditional_audio().getFile() != null && !nowword.getQn().getAdditional_audio().getFile().contains("\r\n")) {
                                sentence.setUrl(nowword.getQn().getAdditional_audio().getUrl());
                            } else {
                                if (nowword.getAdditional_audio() != null && !nowword.getAdditional_audio().equals("")) {
                                    if (nowword.getAdditional_audio().contains("\r\n"))
                                        sentence.setUrl("http://files.example/upload/word/mp3/" + nowword.getAdditional_audio().split("\r\n")[0]);
                                    else
                                        sentence.setUrl("http://files.example/upload/word/mp3/" + nowword.getAdditional_audio());
                                } else {
                                    if (BdSave.sentence_token.length() > 0)
                                        sentence.setUrl("http://tsn.baidu.com/text2audio?tex=" + sentence.getEn() + "&lan=zh&cuid=YOUR_CUID&ctp=1&per=3&tok=" + BdSave.sentence_token);
                                    else
                                        sentence.setUrl(null);
                                }
                            }
                            wordSentenceList.add(sentence);
                        }
                    }
                } else {
                    // A null example_audiourl becomes "", whose split gives a single empty entry,
                    // so no additional sentence gets a URL.
                    String[] urls = nowword.getAdditional_audio().split("\r\n");
                    if(nowword.example_audiourl==null){
                        nowword.example_audiourl="";
                    }
                    String[] downurls=nowword.example_audiourl.split("\r\n");
                    for (int i=0;i<sentences.length;i++) {
                        if(sentences[i]!=null&&sentences[i].length()>3) {
                            WordSentence sentence = new WordSentence();
                            String[] ens = sentences[i].split("\r\n");
                            if(ens.length==2){
                                sentence.setEn(ens[0]);
                                sentence.setZh(ens[1]);
                            }else{
                                if(ens.length>0) {
                                    sentence.setEn(ens[0]);
                                    sentence.setZh("");
                                }
                            }
                            if(i<urls.length&&i<downurls.length) {
                                if(!"".equals(urls[i])&&!"".equals(downurls[i])) {
                                    sentence.setUrl(BaseMyApplication.getProxy().getProxyUrl(downurls[i] + "&filename=" + urls[i]));

                                }
                            }
                            wordSentenceList.add(sentence);
                        }
                    }

                }
            }
        }

        // Italic tags are stripped so the antonym shows as plain text in fanyici_tv.
        if (nowword.getAntonym() != null && nowword.getAntonym().length() > 0) {
            nowword.setAntonym(nowword.getAntonym().replaceAll("<i>", "").replaceAll("</i>", ""));
        }
        if (nowword.getAntonym() != null && nowword.getAntonym().length() > 0) {
            nowword.setAntonym(nowword.getAntonym().replaceAll("<i>", "").replaceAll("</i>", ""));
        }
        // In this branch the "/"-separated similar words, trimmed and without duplicates, join the
        // synonyms list, but only when a similar summary exists.
        if (myuser.m_olduser) {
            if (nowword.getSimilar_words() != null) {
                if (nowword.getSimilar_summary() != null) {
                    String[] similarwords = nowword.getSimilar_words().split("/");
                    for (int i = 0; i < similarwords.length; i++) {
                        if (similarwords[i] != null) {
                            similarwords[i] = similarwords[i].trim();
                            if (!nowword.getSynonyms().contains(similarwords[i])) {
                                nowword.getSynonyms().add(similarwords[i]);
                            }
                        }
                    }
                    if (nowword.getSimilar_summary().length() > 0) {
                        nowword.setSimilar_summary(nowword.getSimilar_summary().replace("Ⅰ", "<span style='font-weight:bold;font-size:16px'>Ⅰ</span>").replace("Ⅱ", "<br><span style='font-weight:bold;font-size:16px'>Ⅱ</span>").replace("Ⅲ", "<br><span style='font-weight:bold;font-size:16px'>Ⅲ</span>").replace("Ⅳ", "<br><span style='font-weight:bold;font-size:16px'>Ⅳ</span>").replace("Ⅴ", "<br><span style='font-weight:bold;font-size:16px'>Ⅴ</span>"));
                    }

                    // The analysis page runs JavaScript, fits its viewport, allows pinch zoom
                    // without the on-screen buttons and prefers the cache before the network.
                    WebSettings webSettings = synonym_webview.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setUseWideViewPort(true);//自适应屏幕
                    webSettings.setLoadWithOverviewMode(true);
                    //支持缩放
                    webSettings.setSupportZoom(true);
                    //设置出现缩放工具
                    webSettings.setBuiltInZoomControls(true);
                    webSettings.setDisplayZoomControls(false);
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webSettings.setAllowFileAccess(true);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    webSettings.setLoadsImagesAutomatically(true);
                    String mineType = "text/html; charset=utf-8";
                    String encodingStr = "utf-8";
                    // A minimal HTML page with a device-width viewport wraps the summary so it
                    // renders at phone width.
                    String startTag = "<!DOCTYPE html>\n" +
                            "<html>\n" +
                            "\t<head>\n" +
                            "\t\t<meta charset=\"utf-8\">\n" +
                            "\t\t<meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no, width=device-width\">\n" +
                            "\t\t<title></title>\n" +
                            "\t\t<body>\n";
                    String endTag = "<body></html>";
                    String data = startTag + nowword.getSimilar_summary() + endTag;
                    webSettings.setDefaultTextEncodingName(encodingStr);
                    String unencodedString = data;
                    String encodedDataStr = null;
                    try {
                        // The page is encoded as UTF-8 bytes and then Base64, and loadData is told
                        // "base64", so Chinese text and characters such as "#" or "%" reach the
                        // WebView unchanged.
                        byte[] data1 = unencodedString.getBytes("UTF-8");
                        encodedDataStr = Base64.encodeToString(data1, Base64.DEFAULT);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    synonym_webview.loadData(encodedDataStr, mineType, "base64");
                }

            }
            // Italic tags are removed and written back before splitting, so the stored synonym
            // text loses them as well.
            if (nowword.getSynonym() != null && !nowword.getSynonym().equals("")) {
                String str = nowword.getSynonym().replaceAll("<i>", "").replaceAll("</i>", "");
                nowword.setSynonym(str);
                // The string is split only when a "/" appears after position 0; a single synonym
                // with no "/" is not added here.
                if (nowword.getSynonym().indexOf("/") > 0)
                {
                    String[] tongyicis = nowword.getSynonym().split("/");
                    ArrayList<String> allowedList = new ArrayList<>();
                    for (int i = 0; i < tongyicis.length; i++) {
                        // Entries of two characters or fewer are dropped before merging.
                        if (tongyicis[i] != null && tongyicis[i].length() > 2 && tongyicis[i].substring(0, 2) != "i>")
                            allowedList.add(tongyicis[i]);
                    }
                    for (int i = 0; i < allowedList.size(); i++) {
                        if (allowedList.get(i).indexOf("<i>") > 0) {
                            if (nowword.getSynonyms().contains(allowedList.get(i).split("<i>")[0]))
                                nowword.getSynonyms().add(allowedList.get(i).split("<i>")[0]);
                        } else {
                            if (!nowword.getSynonyms().contains(allowedList.get(i)))
                                nowword.getSynonyms().add(allowedList.get(i));
                        }
                    }
                }
            }

            // The visible label shows at most two synonyms, followed by "more;" when there are
            // more. For example, [big, large, huge] gives "big;large;more;" and [big] gives
            // "big;".
            if (nowword.getSynonyms().size() > 0) {
                String tongyicis = "";
                if (nowword.getSynonyms().size() > 2) {
                    for (int i = 0; i < 2; i++) {
                        tongyicis += nowword.getSynonyms().get(i) + ";";
                    }
                    tongyicis += "more;";

                } else {
                    for (int i = 0; i < nowword.getSynonyms().size(); i++) {
                        tongyicis += nowword.getSynonyms().get(i) + ";";
                    }
                }
                // Without a summary, and with more than two synonyms, a summary is built from
                // every synonym on its own line, with part-of-speech markers set in bold on new
                // lines.
                if ((nowword.getSimilar_summary() == null || nowword.getSimilar_summary().equals("")) && nowword.getSynonyms().size() > 2) {
                    String summary = "";
                    for (int i = 0; i < nowword.getSynonyms().size(); i++) {
                        summary += nowword.getSynonyms().get(i) + "<br>";
                    }
                    nowword.setSimilar_summary(summary);
                    // The lookbehind on "v." skips the "v." inside "adv.", which gets its own
                    // replacement afterwards.
                    nowword.setSimilar_summary(nowword.getSimilar_summary().replaceAll("a\\.", "<br><span style='font-weight:bold;font-size:16px'>a.</span>").replaceAll("n\\.", "<br><span style='font-weight:bold;font-size:16px'>n.</span>").replaceAll("u\\.", "<br><span style='font-weight:bold;font-size:16px'>u.</span>").replaceAll("(?<!ad)v\\.", "<br><span style='font-weight:bold;font-size:16px'>v.</span>").replaceAll("adj\\.", "<br><span style='font-weight:bold;font-size:16px'>adj.</span>").replaceAll("adv\\.", "<br><span style='font-weight:bold;font-size:16px'>adv.</span>"));


                    WebSettings webSettings = synonym_webview.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setUseWideViewPort(true);//自适应屏幕
                    webSettings.setLoadWithOverviewMode(true);
                    //支持缩放
                    webSettings.setSupportZoom(true);
                    //设置出现缩放工具
                    webSettings.setBuiltInZoomControls(true);
                    webSettings.setDisplayZoomControls(false);
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webSettings.setAllowFileAccess(true);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    webSettings.setLoadsImagesAutomatically(true);
                    String mineType = "text/html; charset=utf-8";
                    String encodingStr = "utf-8";

                    String startTag = "<!DOCTYPE html>\n" +
                            "<html>\n" +
                            "\t<head>\n" +
                            "\t\t<meta charset=\"utf-8\">\n" +
                            "\t\t<meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no, width=device-width\">\n" +
                            "\t\t<title></title>\n" +
                            "\t\t<body>\n";
                    String endTag = "<body></html>";
                    String data = startTag + nowword.getSimilar_summary() + endTag;
                    webSettings.setDefaultTextEncodingName(encodingStr);
                    String unencodedString = data;
                    String encodedDataStr = null;
                    try {
                        byte[] data1 = unencodedString.getBytes("UTF-8");
                        encodedDataStr = Base64.encodeToString(data1, Base64.DEFAULT);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    synonym_webview.loadData(encodedDataStr, mineType, "base64");
                }

                tongyici_tv.setText(tongyicis);
                tongyici_ll.setVisibility(View.VISIBLE);
                // "more;" can't sit at index 0 because at least two synonyms precede it; from
                // there to the end the text is grey and underlined as the tap target.
                if (tongyici_tv.getText().toString().indexOf("more;") > 0) {
                    SpannableString ss = new SpannableString(tongyici_tv.getText().toString());
                    int start = tongyici_tv.getText().toString().indexOf("more;");
                    int end = tongyici_tv.getText().toString().length();
                    ss.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, 33);
                    ss.setSpan(new UnderlineSpan(), start, end, 0);//下划线
                    tongyici_tv.setText(ss);
                }
            }
        } else {
            // In this branch the row appears when there is synonym text or a similar-word id; a
            // positive similarid appends the underlined link text, and a tap on the row fetches
            // the analysis through similarHandler.
            if (!"".equals(nowword.getSynonym()) || nowword.similarid > 0) {
                tongyici_ll.setVisibility(View.VISIBLE);
                if (!"".equals(nowword.getSynonym()))
                    tongyici_tv.setText(Html.fromHtml(nowword.getSynonym()));
                if (nowword.similarid > 0)//近义词
                {
                    String temp = nowword.getSynonym() + "<u><font color=\"#303F9F\">(查看辨析)</font></u>";
                    tongyici_tv.setText(Html.fromHtml(temp));
                }
            }
        }

        if (myuser.m_olduser) {
            // Word groups arrive as "##"-separated entries shaped "type|content", where content
            // lines look like "word<i>note</i>".
            if (null!=   nowword.getWordgroup()&&nowword.getWordgroup().length() > 0) {
                show_wordgroup = false;
                String[] wordgroups = nowword.getWordgroup().split("##");//从后台服务器中获取的同类词
                for (int i = 0; i < wordgroups.length; i++) {
                    WordGroupObj wordGroupObj = new WordGroupObj();
                    wordGroupObj.setType(wordgroups[i].split("\\|")[0]);
                    wordGroupObj.setContent(wordgroups[i].split("\\|")[1]);//从同类词中拆分
                    wordGroupObj.setTipword("");//提示框
                    // The tip collects the words from the first three content lines; for example
                    // "big<i>a.</i>\r\nlarge<i>a.</i>" gives "big; large; ". Each line read must
                    // contain "<i>", or substring throws.
                    for (int j = 0; j < wordGroupObj.getContent().split("\r\n").length; j++) {
                        if (j == 3)
                            break;
                        wordGroupObj.setTipword(wordGroupObj.getTipword() + wordGroupObj.getContent().split("\r\n")[j].substring(0, wordGroupObj.getContent().split("\r\n")[j].indexOf("<i>")).trim() + "; ");
                    }
                    // Groups are appended to the Word's own list, which the row builders and tap
                    // handlers below index into.
                    nowword.getWordGroupObjs().add(wordGroupObj);
                }
            }

            // First group row: the tip words, then the group type and "more;", with the part from
            // the type to the end grey and underlined.
            if (null!= nowword.getWordgroup() && nowword.getWordGroupObjs().size() > 0) {
                String temp = "";
                temp += nowword.getWordGroupObjs().get(0).getTipword();
                temp += nowword.getWordGroupObjs().get(0).getType() + ";more;";
                tongleici_tv.setText(temp);
                tongleici_ll.setVisibility(View.VISIBLE);
                SpannableString ss = new SpannableString(tongleici_tv.getText().toString());
                int start = tongleici_tv.getText().toString().indexOf(nowword.getWordGroupObjs().get(0).getType());
                int end = tongleici_tv.getText().toString().length();
                ss.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, 33);
                ss.setSpan(new UnderlineSpan(), start, end, 0);//下划线
                tongleici_tv.setText(ss);
                // Each content line gets its word before "<i>" in bold and ends in "<br>"; the
                // reformatted HTML is written back into the group object and then loaded into the
                // first group WebView.
                String[] split = nowword.getWordGroupObjs().get(0).getContent().split("\r\n");
                String aa = "";
                for (int j = 0; j < split.length; j++) {
                    split[j] = "<span style='font-weight:bold;font-size:16px'>" + split[j].substring(0, split[j].indexOf("<i>")) + "</span>" + split[j].substring(split[j].indexOf("<i>"), split[j].length());
                    aa += split[j] + "<br>";
                }
                nowword.getWordGroupObjs().get(0).setContent(aa);


                WebSettings webSettings = tongleici_webview.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setUseWideViewPort(true);//自适应屏幕
                webSettings.setLoadWithOverviewMode(true);
                //支持缩放
                webSettings.setSupportZoom(true);
                //设置出现缩放工具
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webSettings.setAllowFileAccess(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadsImagesAutomatically(true);
                String mineType = "text/html; charset=utf-8";
                String encodingStr = "utf-8";

                String startTag = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "\t<head>\n" +
                        "\t\t<meta charset=\"utf-8\">\n" +
                        "\t\t<meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no, width=device-width\">\n" +
                        "\t\t<title></title>\n" +
                        "\t\t<body>\n";
                String endTag = "<body></html>";
                String data = startTag + nowword.getWordGroupObjs().get(0).getContent() + endTag;
                webSettings.setDefaultTextEncodingName(encodingStr);
                String unencodedString = data;
                String encodedDataStr = null;
                try {
                    byte[] data1 = unencodedString.getBytes("UTF-8");
                    encodedDataStr = Base64.encodeToString(data1, Base64.DEFAULT);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                tongleici_webview.loadData(encodedDataStr, mineType, "base64");

            }
            // Second group row, built the same way into the second label and WebView; only the
            // first two groups get rows in this branch.
            if (null!= nowword.getWordgroup() && nowword.getWordGroupObjs().size() > 1) {
                String temp = "";
                temp += nowword.getWordGroupObjs().get(1).getTipword();
                temp += nowword.getWordGroupObjs().get(1).getType() + ";more;";
                tongleici_tv2.setText(temp);
                tongleici_ll2.setVisibility(View.VISIBLE);
                SpannableString ss = new SpannableString(tongleici_tv2.getText().toString());
                int start = tongleici_tv2.getText().toString().indexOf(nowword.getWordGroupObjs().get(1).getType());
                int end = tongleici_tv2.getText().toString().length();
                ss.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, 33);
                ss.setSpan(new UnderlineSpan(), start, end, 0);//下划线
                tongleici_tv2.setText(ss);
                String[] split = nowword.getWordGroupObjs().get(1).getContent().split("\r\n");
                String aa = "";
                for (int j = 0; j < split.length; j++) {
                    split[j] = "<span style='font-weight:bold;font-size:16px'>" + split[j].substring(0, split[j].indexOf("<i>")) + "</span>" + split[j].substring(split[j].indexOf("<i>"), split[j].length());
                    aa += split[j] + "<br>";
                }
                nowword.getWordGroupObjs().get(1).setContent(aa);


                WebSettings webSettings = tongleici_webview2.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setUseWideViewPort(true);//自适应屏幕
                webSettings.setLoadWithOverviewMode(true);
                //支持缩放
                webSettings.setSupportZoom(true);
                //设置出现缩放工具
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webSettings.setAllowFileAccess(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadsImagesAutomatically(true);
                String mineType = "text/html; charset=utf-8";
                String encodingStr = "utf-8";

                String startTag = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "\t<head>\n" +
                        "\t\t<meta charset=\"utf-8\">\n" +
                        "\t\t<meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no, width=device-width\">\n" +
                        "\t\t<title></title>\n" +
                        "\t\t<body>\n";
                String endTag = "<body></html>";
                String data = startTag + nowword.getWordGroupObjs().get(1).getContent() + endTag;
                webSettings.setDefaultTextEncodingName(encodingStr);
                String unencodedString = data;
                String encodedDataStr = null;
                try {
                    byte[] data1 = unencodedString.getBytes("UTF-8");
                    encodedDataStr = Base64.encodeToString(data1, Base64.DEFAULT);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                tongleici_webview2.loadData(encodedDataStr, mineType, "base64");

            }
        } else {
            // In this branch all three rows start hidden and up to three are shown from the
            // "##"-split names, each with an underlined link, when wordgroupid is positive; taps
            // fetch the group text on demand.
            tongleici_ll.setVisibility(View.GONE);
            tongleici_ll2.setVisibility(View.GONE);
            tongleici_ll3.setVisibility(View.GONE);
            if (!"".equals(nowword.getWordgroup()) && nowword.wordgroupid > 0)//同类词
            {
                String[] wordsgroups = nowword.getWordgroup().split("##");
                if (wordsgroups.length > 0) {
                    tongleici_ll.setVisibility(View.VISIBLE);
                    String temp = wordsgroups[0] + "<u><font color=\"#303F9F\">(点击查看)</font></u>";
                    tongleici_tv.setText(Html.fromHtml(temp));
                }
                if (wordsgroups.length > 1) {
                    tongleici_ll2.setVisibility(View.VISIBLE);
                    String temp = wordsgroups[1] + "<u><font color=\"#303F9F\">(点击查看)</font></u>";
                    tongleici_tv2.setText(Html.fromHtml(temp));
                }
                if (wordsgroups.length > 2) {
                    tongleici_ll3.setVisibility(View.VISIBLE);
                    String temp = wordsgroups[2] + "<u><font color=\"#303F9F\">(点击查看)</font></u>";
                    tongleici_tv3.setText(Html.fromHtml(temp));
                }
            }
        }
        // Analysis, collocation, antonym, note, spelling and forms sections each stay hidden
        // unless their text is non-empty.
        if (nowword.getDifference() != null && nowword.getDifference().length() > 0) {
            bianxi_tv.setText(Html.fromHtml(nowword.getDifference()));
            bianxi_ll.setVisibility(View.VISIBLE);

        }
        if (nowword.getCollocation() != null && nowword.getCollocation().length() > 0) {
            dapei_tv.setText(nowword.getCollocation());
            dapei_ll.setVisibility(View.VISIBLE);

        }
        if (nowword.getAntonym() != null && nowword.getAntonym().length() > 0) {
            fanyici_tv.setText(nowword.getAntonym());
            fanyici_ll.setVisibility(View.VISIBLE);

        }
        if (nowword.getNote() != null && nowword.getNote().length() > 0) {
            zhuji_tv.setText(nowword.getNote());
            zhuji_ll.setVisibility(View.VISIBLE);

        }
        if (nowword.getSpelling() != null && nowword.getSpelling().length() > 0) {
            pinxie_tv.setText(DataSave.fromHtml(nowword.getSpelling()));
            pinxie_ll.setVisibility(View.VISIBLE);

        }
        if (nowword.forms != null && nowword.forms.length() > 0) {
            forms_tv.setText(nowword.forms);

            forms_ll.setVisibility(View.VISIBLE);
        }

        // Only "1" counts as a favourite; null or any other value shows the unfilled icon.
        if (nowword.getIs_favorite() != null)//词汇设置状态
        {
            if (nowword.getIs_favorite().equals("1"))
                sc_iv.setImageResource(R.mipmap.shoucang3);
            else
                sc_iv.setImageResource(R.mipmap.shoucang4);
        } else
            sc_iv.setImageResource(R.mipmap.shoucang4);

        refreshStar();
        // With sentences, the list adapter is set and each row offers playback and practice.
        if (wordSentenceList.size() > 0) {
            ListViewAdapter adapter = new ListViewAdapter(getContext(), wordSentenceList);
            listview.setAdapter(adapter);
            listview.setVisibility(View.VISIBLE);
        }else{//这个单词没有例句，不做单词拼写了
            // Only an untouched task1 (0) is raised to full marks, so an earned score is never
            // overwritten; the result is reported on the endpoint matching myuser.m_olduser and
            // the host is notified.
            if(nowword.getItask1()==0) {
                nowword.setItask1(3);
                nowword.setTask1(nowword.getItask1()+"");
                if(myuser.m_olduser) {
                    AsyncHttpPost.getInstance(null).user_completed_task1(SharedUtils.getUserId(getActivity()), nowword.getBook_id(), nowword.getUnit_id(), nowword.getWord_id(), nowword.getTask1());
                }else{
                    AsyncHttpPost.getInstance(null).completed_task1(nowword.getUnit_id(), nowword.getWord_id(), String.valueOf(nowword.exercount), nowword.getTask1());
                }
                onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
            }
        }



    }

    /**
     * Builds the exercise for one sentence: the sentence is cut on single spaces into words, one
     * blank slot is made per word and one button per distinct word; position is the sentence's
     * row, which decides the stars awarded.
     */
    public void doSentence(final WordSentence wordsentence, final int position) {
        // Underline and italic tags are stripped so the words compared against the slots are plain
        // text.
        String s = wordsentence.getEn().replaceAll("<u>", "").replaceAll("</u>", "").replace("<i>", "").replace("</i>", "");
        // Slots and buttons from an earlier sentence are removed before rebuilding.
        iflowlayout.removeAllViews();
        flowlayout.removeAllViews();
        zh_tv.setText(wordsentence.getZh());
        tishi = s;
        keys = s.split(" ");
        // The shuffle works on a clone, so keys keeps the correct order for the check.
        List<String> list = Arrays.asList(keys.clone());
        Collections.shuffle(list); //打乱list
        int len = list.size();
        options = list.toArray(new String[len]);
        ifWriteList = new ArrayList<>();
        final List<String> list1 = new ArrayList<>();

        // Each slot starts as a two-space placeholder with its index as its tag, and ifWriteList
        // gets a matching false entry.
        for (int i = 0; i < options.length; i++) {
            ifWriteList.add(i, false);
            final TextView xxText = new TextView(getActivity());
            xxText.setTextColor(Color.parseColor("#4c8e2b"));
            xxText.setHeight(DisplayUtil.dip2px(getContext(), 40));
            xxText.setTextSize(10);
            xxText.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.setMargins(5, 0, 5, 0); //这里需要强调一下：通过setMargins()所设置的东西等同于xml的android:layout_marginTop等属性，这里与控件本身的正真高度无关
            xxText.setLayoutParams(params);
            xxText.setBackgroundResource(R.mipmap.word_line_bg_03);
            xxText.setPadding(0, 0, 0, 5);
            xxText.setMinHeight(DisplayUtil.dip2px(getContext(), 38));
            xxText.setTag(i);
            xxText.setText("  ");
            xxText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a slot puts back the placeholder and marks it unfilled, so the next
                    // button tap refills the lowest free slot.
                    if (xxText.getText().length() > 0) {
                        xxText.setText("  ");
                        xxText.setTextColor(Color.parseColor("#4c8e2b"));
                        ifWriteList.set((int) xxText.getTag(), false);
                    }
                }
            });
            iflowlayout.addView(xxText);
            if (!list1.contains(options[i]))
                list1.add(options[i]);

        }
        String[] leftRand = list1.toArray(new String[list1.size()]);
        // Buttons are sorted, so their order doesn't reveal the sentence; String order puts
        // capitals first, so ["see", "I"] becomes ["I", "see"].
        Arrays.sort(leftRand);

        for (int i = 0; i < leftRand.length; i++) {
            final TextView btText = new TextView(getContext());
            btText.setTag(i);
            btText.setTextColor(Color.parseColor("#ffffff"));
            btText.setHeight(DisplayUtil.dip2px(getContext(), 38));
            btText.setTextSize(8);
            btText.setText(leftRand[i] + "");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.setMargins(DisplayUtil.dip2px(getContext(), 4), DisplayUtil.dip2px(getContext(), 4), DisplayUtil.dip2px(getContext(), 4), DisplayUtil.dip2px(getContext(), 4)); //这里需要强调一下：通过setMargins()所设置的东西等同于xml的android:layout_marginTop等属性，这里与控件本身的正真高度无关
            btText.setLayoutParams(params);
            btText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
            btText.setGravity(Gravity.CENTER);
            btText.setMinWidth(DisplayUtil.dip2px(getContext(), 50));
            btText.setMinHeight(DisplayUtil.dip2px(getContext(), 38));
            btText.setPadding(DisplayUtil.dip2px(getContext(), 4), 0, DisplayUtil.dip2px(getContext(), 4), 0);
            btText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap writes the button's word into the lowest unfilled slot, then checks
                    // whether every slot is now filled.
                    for (int i1 = 0; i1 < ifWriteList.size(); i1++) {
                        if (!ifWriteList.get(i1)) {
                            final TextView xxText = (TextView) iflowlayout.getChildAt(i1);
                            xxText.setText(btText.getText());
                            ifWriteList.set(i1, true);
                            boolean ifallwrite = true;
                            for (int j = 0; j < ifWriteList.size(); j++) {
                                if (!ifWriteList.get(j)) {
                                    ifallwrite = false;
                                    break;
                                }
                            }
                            // With every slot filled, each slot is compared with keys at the same
                            // index; wrong slots turn red and right ones green, and a single
                            // mismatch fails the whole attempt.
                            if (ifallwrite) {
                                boolean ifSuccess = true;
                                for (int j = 0; j < options.length; j++) {
                                    final TextView xxText1 = (TextView) iflowlayout.getChildAt(j);
                                    if (!xxText1.getText().equals(keys[j])) {
                                        xxText1.setTextColor(Color.RED);
                                        ifSuccess = false;
                                    } else
                                        xxText1.setTextColor(Color.parseColor("#4c8e2b"));
                                }
                                if (ifSuccess) {
                                    playRightAudio();
                                    // Star rules depend on the sentence: a lone sentence earns all
                                    // three stars at once, row 0 is worth one star and row 1 two
                                    // stars, and rows 2 and beyond earn nothing.
                                    if (position == 0) {

                                        // With a single sentence the task goes straight to three
                                        // stars and the method returns, so the per-row rules below
                                        // are skipped.
                                        if (wordSentenceList.size() == 1) {
                                            nowword.setItask1(3);
                                            nowword.setTask1(nowword.getItask1() + "");

                                            refreshStar();
                                            if (myuser.m_olduser) {
                                                AsyncHttpPost.getInstance(null).user_completed_task1(SharedUtils.getUserId(getActivity()), nowword.getBook_id(), nowword.getUnit_id(), nowword.getWord_id(), nowword.getTask1());
                                            } else {
                                                AsyncHttpPost.getInstance(null).completed_task1(nowword.getUnit_id(), nowword.getWord_id(), String.valueOf(nowword.exercount), nowword.getTask1());
                                            }//task1完成
                                            ToastMaker.showShortToast("恭喜您在此环节获得三颗星");
                                            // The full trophy needs three stars in all three tasks
                                            // and shows once per word: after three seconds both
                                            // parts hide, if_show_jiangbei2 is set and the host is
                                            // notified.
                                            if (nowword.getItask1() == 3 && nowword.getItask2() == 3 && nowword.getItask3() == 3 && nowword.getIf_show_jiangbei2() == null) {
                                                gcjb_ll.setVisibility(View.VISIBLE);
                                                mjjb_ll.setVisibility(View.VISIBLE);
                                                jiangbei_rl.setVisibility(View.VISIBLE);
                                                playTwoAudio();
                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        gcjb_ll.setVisibility(View.GONE);
                                                        mjjb_ll.setVisibility(View.GONE);
                                                        jiangbei_rl.setVisibility(View.GONE);
                                                        nowword.setIf_show_jiangbei2(true);
                                                        onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
                                                    }
                                                }, 3000);
                                            } else if (nowword.getItask2() > 0 && nowword.getItask3() > 0 && nowword.getIf_show_jiangbei1() == null) {
                                                gcjb_ll.setVisibility(View.VISIBLE);
                                                mjjb_ll.setVisibility(View.GONE);
                                                jiangbei_rl.setVisibility(View.VISIBLE);
                                                playOneAudio();
                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        gcjb_ll.setVisibility(View.GONE);
                                                        mjjb_ll.setVisibility(View.GONE);
                                                        jiangbei_rl.setVisibility(View.GONE);
                                                        nowword.setIf_show_jiangbei1(true);
                                                        onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
                                                    }
                                                }, 3000);
                                            } else {
                                                onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
                                            }
                                            return;
                                        }
                                        // A stored -1 is treated as no stars, so the increments
                                        // below start from 0.
                                        if (nowword.getItask1() == -1) {
                                            nowword.setItask1(0);
                                            nowword.setTask1("0");
                                        }
                                        // Row 0 adds one star only from 0 or 2, so 0 becomes 1 and
                                        // 2 becomes 3; a score of 1 or 3 is left as it is and
                                        // nothing is reported.
                                        if (nowword.getItask1() == 0 || nowword.getItask1() == 2) {
                                            nowword.setItask1(nowword.getItask1() + 1);
                                            nowword.setTask1(nowword.getItask1() + "");

                                            refreshStar();
                                            if (myuser.m_olduser) {
                                                AsyncHttpPost.getInstance(null).user_completed_task1(SharedUtils.getUserId(getActivity()), nowword.getBook_id(), nowword.getUnit_id(), nowword.getWord_id(), nowword.getTask1());
                                            } else {
                                                AsyncHttpPost.getInstance(null).completed_task1(nowword.getUnit_id(), nowword.getWord_id(), String.valueOf(nowword.exercount), nowword.getTask1());
                                            }//task1完成
                                            ToastMaker.showShortToast("恭喜您在此环节获得一颗星！");
                                            if (nowword.getItask1() == 3 && nowword.getItask2() == 3 && nowword.getItask3() == 3 && nowword.getIf_show_jiangbei2() == null) {
                                                gcjb_ll.setVisibility(View.VISIBLE);
                                                mjjb_ll.setVisibility(View.VISIBLE);
                                                jiangbei_rl.setVisibility(View.VISIBLE);
                                                playTwoAudio();
                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        gcjb_ll.setVisibility(View.GONE);
                                                        mjjb_ll.setVisibility(View.GONE);
                                                        jiangbei_rl.setVisibility(View.GONE);
                                                        nowword.setIf_show_jiangbei2(true);
                                                        onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
                                                    }
                                                }, 3000);
                                            } else if (nowword.getItask2() > 0 && nowword.getItask3() > 0 && nowword.getIf_show_jiangbei1() == null) {
                                                gcjb_ll.setVisibility(View.VISIBLE);
                                                mjjb_ll.setVisibility(View.GONE);
                                                jiangbei_rl.setVisibility(View.VISIBLE);
                                                playOneAudio();
                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        gcjb_ll.setVisibility(View.GONE);
                                                        mjjb_ll.setVisibility(View.GONE);
                                                        jiangbei_rl.setVisibility(View.GONE);
                                                        nowword.setIf_show_jiangbei1(true);
                                                        onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
                                                    }
                                                }, 3000);
                                            } else {
                                                onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
                                            }
                                        }
                                    } else if (position == 1) {
                                        if (nowword.getItask1() == -1) {
                                            nowword.setItask1(0);
                                            nowword.setTask1("0");
                                        }
                                        // Row 1 adds two stars only from 0 or 1, so 0 becomes 2
                                        // and 1 becomes 3; solving both rows in either order
                                        // reaches 3.
                                        if (nowword.getItask1() == 0 || nowword.getItask1() == 1) {
                                            nowword.setItask1(nowword.getItask1() + 2);
                                            nowword.setTask1(nowword.getItask1() + "");

                                            refreshStar();
                                            if (myuser.m_olduser) {
                                                AsyncHttpPost.getInstance(null).user_completed_task1(SharedUtils.getUserId(getActivity()), nowword.getBook_id(), nowword.getUnit_id(), nowword.getWord_id(), nowword.getTask1());
                                            } else {
                                                AsyncHttpPost.getInstance(null).completed_task1(nowword.getUnit_id(), nowword.getWord_id(), String.valueOf(nowword.exercount), nowword.getTask1());
                                            }//task1完成
                                            ToastMaker.showShortToast("恭喜您在此环节又获得两颗星！");
                                            if (nowword.getItask1() == 3 && nowword.getItask2() == 3 && nowword.getItask3() == 3 && nowword.getIf_show_jiangbei2() == null) {
                                                gcjb_ll.setVisibility(View.VISIBLE);
                                                mjjb_ll.setVisibility(View.VISIBLE);
                                                playTwoAudio();
                                                jiangbei_rl.setVisibility(View.VISIBLE);
                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        gcjb_ll.setVisibility(View.GONE);
                                                        mjjb_ll.setVisibility(View.GONE);
                                                        jiangbei_rl.setVisibility(View.GONE);
                                                        nowword.setIf_show_jiangbei2(true);
                                                        onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
                                                    }
                                                }, 3000);
                                            } else if (nowword.getItask2() > 0 && nowword.getItask3() > 0 && nowword.getIf_show_jiangbei1() == null) {
                                                gcjb_ll.setVisibility(View.VISIBLE);
                                                mjjb_ll.setVisibility(View.GONE);
                                                jiangbei_rl.setVisibility(View.VISIBLE);
                                                playOneAudio();
                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        gcjb_ll.setVisibility(View.GONE);
                                                        mjjb_ll.setVisibility(View.GONE);
                                                        jiangbei_rl.setVisibility(View.GONE);
                                                        nowword.setIf_show_jiangbei1(true);
                                                        onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
                                                    }
                                                }, 3000);
                                            } else {
                                                onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
                                            }
                                        }
                                    }
                                } else {
                                    // A wrong full answer only plays the error sound; the slots
                                    // keep their words and colours until cleared.
                                    playErrorAudio();
                                }
                            }
                            // Only one slot is filled per tap.
                            break;
                        }
                    }
                }
            });
            flowlayout.addView(btText);

        }


        // The panel's play icon plays this sentence and does nothing when it has no audio URL.
        ps_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordsentence.getUrl() != null)
                    playSentence(ps_iv, wordsentence.getUrl());
            }
        });
        main_scroll.setVisibility(View.GONE);
        sentence_sv.setVisibility(View.VISIBLE);
    }


    /**
     * Sets the "n/total" title and copies the stored task strings into integer star counts; it
     * needs load() to have run first.
     */
    @Override
    protected void initView() {

        title_tv.setText("单词趣背" + (_index + 1) + "/" + wordArrayList.size());
        // Only a count still at 0 is taken from the string, so a score raised on this page isn't
        // replaced; the string must parse as an integer or parseInt throws.
        if(nowword.getTask1()!=null && nowword.getItask1()==0)//服务器上task有值
        {
            nowword.setItask1(Integer.parseInt(nowword.getTask1()));
        }
        if(nowword.getTask2()!=null && nowword.getItask2()==0)
        {
            nowword.setItask2(Integer.parseInt(nowword.getTask2()));
        }
        if(nowword.getTask3()!=null && nowword.getItask3()==0)
        {
            nowword.setItask3(Integer.parseInt(nowword.getTask3()));
        }
        refreshStar();


    }

    /**
     * Fills one, two or three stars for task1 values 1, 2 or 3; other values leave the images as
     * they are, and no branch empties a star.
     */
    public void refreshStar()
    {

        if(nowword.getItask1()==1)
        {
            stiv1.setImageResource(R.mipmap.star_1);
        }else if(nowword.getItask1()==2)
        {
            stiv1.setImageResource(R.mipmap.star_1);
            stiv2.setImageResource(R.mipmap.star_1);
        }else if(nowword.getItask1()==3)
        {
            stiv1.setImageResource(R.mipmap.star_1);
            stiv2.setImageResource(R.mipmap.star_1);
            stiv3.setImageResource(R.mipmap.star_1);
        }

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

        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos + 1 moves the shared pager to the next word; on the last page that index is
                // past the end of the adapter.
                pviewPager.setCurrentItem(pos+ 1);//进入下一页
            }
        });

        tongyici_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In the myuser.m_olduser branch the analysis WebView built in initData() is shown
                // in place of the main page; otherwise the analysis is fetched and shown by
                // similarHandler (code 140), only when similarid is positive.
                if (myuser.m_olduser) {
                    main_scroll.setVisibility(View.GONE);
                    tongyici_show_tv.setText("近义词辨析");
                    tongyici_show_ll.setVisibility(View.VISIBLE);
                    tongleici_show_ll.setVisibility(View.GONE);
                } else {
                    if (nowword.similarid > 0) {
                        AsyncHttpPost.getInstance(similarHandler).getsimilar(nowword.similarid);
                    }
                }
            }
        });
        tongleici_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The myuser.m_olduser branch shows the first group page titled with its type;
                // otherwise m_groupitemindex is set to 0 before the request, so the response
                // handler extracts the first group.
                if (myuser.m_olduser) {
                    main_scroll.setVisibility(View.GONE);
                    tongleici_show_tv.setText(nowword.getWordGroupObjs().get(0).getType());
                    tongleici_show_ll.setVisibility(View.VISIBLE);
                    tongleici_show_ll2.setVisibility(View.GONE);
                    tongyici_show_ll.setVisibility(View.GONE);
                } else {
                    if (nowword.wordgroupid > 0) {
                        m_groupitemindex = 0;
                        AsyncHttpPost.getInstance(similarHandler).getwordgroup(nowword.wordgroupid);
                    }
                }
            }
        });
        tlc_fh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_scroll.setVisibility(View.VISIBLE);
                tongleici_show_ll.setVisibility(View.GONE);
            }
        });
        tongleici_tv2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as the first row but for the second group, which the myuser.m_olduser
                // branch reads from index 1 of the group list.
                if (myuser.m_olduser) {
                    main_scroll.setVisibility(View.GONE);
                    tongleici_show_tv2.setText(nowword.getWordGroupObjs().get(1).getType());
                    tongleici_show_ll2.setVisibility(View.VISIBLE);
                    tongleici_show_ll.setVisibility(View.GONE);
                    tongyici_show_ll.setVisibility(View.GONE);
                } else {
                    if (nowword.wordgroupid > 0) {
                        m_groupitemindex = 1;
                        AsyncHttpPost.getInstance(similarHandler).getwordgroup(nowword.wordgroupid);
                    }
                }
            }
        });
        tlc_fh_bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_scroll.setVisibility(View.VISIBLE);
                tongleici_show_ll2.setVisibility(View.GONE);
            }
        });

        tongleici_tv3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The third row has no inline page, so it only requests group 2 through
                // similarHandler when wordgroupid is positive.
                if (nowword.wordgroupid > 0) {
                    m_groupitemindex = 2;
                    AsyncHttpPost.getInstance(similarHandler).getwordgroup(nowword.wordgroupid);
                }
            }
        });
        tyc_fh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_scroll.setVisibility(View.VISIBLE);
                tongyici_show_ll.setVisibility(View.GONE);
            }
        });
        sentence_fh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_scroll.setVisibility(View.VISIBLE);
                sentence_sv.setVisibility(View.GONE);

            }
        });

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.small_to_big);//属性动画
                iv.invalidate();//重绘视图
                animator.setTarget(iv);//设置动画效果对象
                animator.start();

            }
        });

        rt_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null favourite state ignores the tap. A "1" state sends a remove request
                // answered on removefavHandler; any other value sends an add request answered on
                // favHandler. In the non-m_olduser branch both use addfavorite, with -1 for
                // removal and the word's unit id, parsed as an integer, for adding.
                if (nowword.getIs_favorite() != null) {
                    if (nowword.getIs_favorite().equals("1"))//收藏过
                    {
                        if(myuser.m_olduser)
                            AsyncHttpPost.getInstance(removefavHandler).remove_favorite(SharedUtils.getUserId(getActivity()), nowword.getBook_id(), nowword.getWord_id());//取消收藏
                        else {
                            AsyncHttpPost.getInstance(removefavHandler).addfavorite(myuser.m_CurBookid, nowword.getWord_id(), -1);//取消收藏
                        }
                    } else {
                        if(myuser.m_olduser)
                            AsyncHttpPost.getInstance(favHandler).favorite(SharedUtils.getUserId(getActivity()), nowword.getBook_id(), nowword.getWord_id());//收藏
                        else
                        AsyncHttpPost.getInstance(favHandler).addfavorite(myuser.m_CurBookid, nowword.getWord_id(),Integer.parseInt(nowword.getUnit_id()));//收藏
                    }
                }
            }
        });
        // Back arrow: closes the exercise panel if it is open, otherwise finishes the activity,
        // the same as BackKeydown().
        lf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sentence_sv.getVisibility() == View.VISIBLE) {
                    main_scroll.setVisibility(View.VISIBLE);
                    sentence_sv.setVisibility(View.GONE);
                } else {
                    if (getActivity() != null)
                        getActivity().finish();
                }
            }
        });
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every slot back to the placeholder; options is set only by doSentence(),
                // so this button relies on an exercise having been built.
                for (int i = 0; i < options.length; i++) {
                    ifWriteList.set(i, false);
                    TextView xxText = (TextView) iflowlayout.getChildAt(i);
                    xxText.setText("  ");
                    xxText.setTextColor(Color.parseColor("#4c8e2b"));
                }
            }
        });
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the whole correct sentence for three seconds, then hides it again.
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText(tishi);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        tish_tv.setVisibility(View.GONE);

                    }
                }, 3000);
            }
        });
    }

    /**
     * Plays the first pronunciation on the shared static player, creating it on first use and
     * resetting it before each reuse. Source order: the Qn audio URL, then the fixed file-server
     * path for myuser.m_olduser, else a proxy URL from audio0url and the file name.
     */
    public void play0() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                if (nowword.getQn() != null && nowword.getQn().getAudio() != null)
                    mediaPlayer.setDataSource(nowword.getQn().getAudio().getUrl());
                else {
                    if (myuser.m_olduser)
                        mediaPlayer.setDataSource("http://files.example/upload/word/mp3/" + nowword.getAudio());
                    else {
                        String proxyUrl = BaseMyApplication.getProxy().getProxyUrl(nowword.audio0url + "&filename=" + nowword.getAudio());
                        mediaPlayer.setDataSource(proxyUrl);
                    }
                }
                // Preparation is asynchronous; playback starts and the icon turns animated in
                // onPrepared, and the icon returns to idle on completion.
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
            // reset() returns the player to its idle state, which setDataSource requires before a
            // new source can be set.
            mediaPlayer.reset();// 把各项参数恢复到初始状态
            try {
                if (nowword.getQn() != null && nowword.getQn().getAudio() != null)
                    mediaPlayer.setDataSource(nowword.getQn().getAudio().getUrl());
                else {
                    if (myuser.m_olduser)
                        mediaPlayer.setDataSource("http://files.example/upload/word/mp3/" + nowword.getAudio());
                    else {
                        String proxyUrl = BaseMyApplication.getProxy().getProxyUrl(nowword.audio0url + "&filename=" + nowword.getAudio());
                        mediaPlayer.setDataSource(proxyUrl);
                    }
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
     * Second pronunciation on the other static player, with the same source order using audio1url
     * and getAudio1(); on reuse the icon turns animated before preparation finishes.
     */
    public void play1() {
        if (mediaPlayer2 == null) {
            mediaPlayer2 = new MediaPlayer();
            mediaPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                if (nowword.getQn() != null && nowword.getQn().getAudio1() != null)
                    mediaPlayer2.setDataSource(nowword.getQn().getAudio1().getUrl());
                else {
                    if (myuser.m_olduser)
                        mediaPlayer2.setDataSource("http://files.example/upload/word/mp3/" + nowword.getAudio1());
                    else {
                        String proxyUrl = BaseMyApplication.getProxy().getProxyUrl(nowword.audio1url + "&filename=" + nowword.getAudio1());
                        mediaPlayer2.setDataSource(proxyUrl);
                    }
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
            mediaPlayer2.reset();// 把各项参数恢复到初始状态
            try {
                if (nowword.getQn() != null && nowword.getQn().getAudio1() != null)
                    mediaPlayer2.setDataSource(nowword.getQn().getAudio1().getUrl());
                else {
                    if (myuser.m_olduser)
                        mediaPlayer2.setDataSource("http://files.example/upload/word/mp3/" + nowword.getAudio1());
                    else {
                        String proxyUrl = BaseMyApplication.getProxy().getProxyUrl(nowword.audio1url + "&filename=" + nowword.getAudio1());
                        mediaPlayer2.setDataSource(proxyUrl);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer2.prepareAsync();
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

    /**
     * Every icon ever passed to playSentence(); all are reset to idle before a new sentence plays,
     * so only one shows the playing image.
     */
    List<ImageView> imageViews = new ArrayList<>();

    /**
     * Plays a sentence URL on this instance's player, resetting it on reuse, and shows the playing
     * image on iv until completion.
     */
    public void playSentence(final ImageView iv, final String url) {
        if (!imageViews.contains(iv))
            imageViews.add(iv);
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
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mediaPlayer3.reset();// 把各项参数恢复到初始状态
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

    /**
     * Implemented by the hosting activity; it receives the shared list after any favourite or star
     * change.
     */
    public interface OnDetailBundleDataChangeListener {
        void OnDetailDataChanged(List<Word> wordArrayList);
    }

    @Override
    public void initImmersionBar() {
        // Sets up the status bar with colour transform and keyboard handling turned off.
        ImmersionBar.with(this)
                .statusBarColorTransformEnable( false )
                .keyboardEnable(false)
                .init();

    }

    /**
     * Must be called before the fragment initialises its views, since initView() and initData()
     * read nowword, pos and the list; an index outside the list throws here.
     */
    public void load(List<Word> wordArrayList, int index, int position, ViewPager pviewPager) {
        this.wordArrayList = wordArrayList;
        _index = index;
        pos = position;
        nowword = this.wordArrayList.get(_index);
        this.pviewPager = pviewPager;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the page again announces its "n/total" title as a long toast.
        if (!hidden) {
            ToastMaker.showLongToast("" + title_tv.getText());
        }
    }

    @Override
    public void onDestroy() {
        // The sentence player belongs to this instance and is always released.
        if (mediaPlayer3 != null) {
            mediaPlayer3.release();
            mediaPlayer3 = null;
        }
        // The static pronunciation players are shared by the other pages, so they are released
        // only when the whole activity is finishing.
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
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible and pos > 0, the pronunciation plays and the video
        // controls appear after 500 ms; page 0 already did this in initData(). pos must be set by
        // load(), or unboxing throws.
        if (getUserVisibleHint() && pos > 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (wordArrayList != null) {
                        if (nowword.getAudio() != null && !nowword.getAudio().equals(""))
                            play0();
                        else {
                            audio_iv_1.setVisibility(View.GONE);
                            if (nowword.getAudio1() != null && !nowword.getAudio1().equals(""))
                                play1();
                            else
                                audio_iv_2.setVisibility(View.GONE);
                        }
                        if (nowword.getAudio1() == null || nowword.getAudio1().equals(""))
                            audio_iv_2.setVisibility(View.GONE);
                        if (nowword.getVideo() != null && !nowword.getVideo().equals("") && controller != null && video_ll.isShown()) {
                            controller.show();
                        }
                    }
                }
            }, 500);
        } else {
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
     * Closes the exercise panel when it is visible, otherwise finishes the hosting activity.
     */
    public void BackKeydown() {
        if (sentence_sv.getVisibility() == View.VISIBLE) {
            main_scroll.setVisibility(View.VISIBLE);
            sentence_sv.setVisibility(View.GONE);
        } else {
            if (getActivity() != null)
                getActivity().finish();
        }
    }

    /**
     * Completion listener with an empty body; initData() replaces it with one that shows the
     * controls.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {

        }

    }

    /**
     * Rows of the sentence list: English and Chinese text, a play icon shown only when the
     * sentence has a URL, and a practice icon that opens doSentence() for that row's position.
     */
    private class ListViewAdapter extends AdapterSimpleBase {
        public ListViewAdapter(Context context, ArrayList<WordSentence> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextViewTag holder;
            // Recycled rows reuse the holder stored in the tag instead of looking the child views
            // up again.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.word_sentence_item, null);
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
                ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
                ImageView iv2 = (ImageView) convertView.findViewById(R.id.lianxi_iv);
                holder = new TextViewTag(iv, iv2,tv, tv2);
                convertView.setTag(holder);
            } else {
                holder = (TextViewTag) convertView.getTag();
            }
            final WordSentence wordsentence = (WordSentence) datas.get(position);
            holder.textView.setText(DataSave.fromHtml(wordsentence.getEn()));
            // Chinese text goes through the HTML parser only when it contains "<"; otherwise it is
            // set as plain text.
            if (!TextUtils.isEmpty(wordsentence.getZh())) {
                if (wordsentence.getZh().contains("<"))
                    holder.textView2.setText(DataSave.fromHtml(wordsentence.getZh()));
                else
                    holder.textView2.setText(wordsentence.getZh());
            }
            if (wordsentence.getUrl() != null) {
                holder.image.setVisibility(View.VISIBLE);
            } else
                holder.image.setVisibility(View.GONE);

            final TextViewTag viewTag = holder;
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSentence(viewTag.image, wordsentence.getUrl());
                }
            });
            holder.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSentence(wordsentence,position);
                }
            });


            return convertView;
        }

        /**
         * The row index doubles as the item id, since sentences carry no id of their own.
         */
        @Override
        public long getItemId(int index) {
            return index;
        }

    }

    /**
     * Holds a row's two text views, its play icon and its practice icon.
     */
    public static class TextViewTag {
        public TextView textView, textView2;
        public ImageView image,image2;

        public TextViewTag(ImageView _image, ImageView _image2, TextView _textView, TextView _textView2) {
            textView = _textView;
            textView2=_textView2;
            image=_image;
            image2=_image2;
        }
    }
}
