/*
 * Shows one lesson screen built from a JSON list of ContentGroup passed in the "datas" intent
 * extra. Entry 0 supplies bulleted story lines and an optional video. Entries 1 to 3 fill up to
 * three word rows, each with a label and a sentence text. Tapping a row or sentence plays audio
 * through one shared MediaPlayer, and the continue button hands the same list on to
 * ActivityDoReadMain. When myuser.nightMode is set, texts are parsed from '#', '@' and '$' markup
 * and media come from fixed remote URLs; otherwise texts are rendered as HTML and media come from
 * a local file or a proxy URL.
 */
package com.quaderel.xgnyytbx.mn;

import app.data.content.model.ContentGroup;
import common.app.core.util.ToastUtil;
import app.base.common.util.DpUtil;
import com.gyf.immersionbar.ImmersionBar;
import common.data.json.JsonUtil;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.do_main_activity)
public class ActivityDoMain extends BaseActivity {

    /**
     * Play button laid over the placeholder panel; tapping it swaps the panel for the video after
     * a delay.
     */
    @ViewInject(R.id.play_iv)
    private ImageView play_iv;

    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.video_view)
    private VideoView videoView;
    @ViewInject(R.id.continue_bt)
    private Button continue_bt;
    /**
     * Word rows 1 to 3: en_tv holds the entry label, en_iv is the audio icon that playAudio
     * toggles, and en_l is the tappable row container.
     */
    @ViewInject(R.id.en_tv1)
    private TextView en_tv1;
    @ViewInject(R.id.en_tv2)
    private TextView en_tv2;
    @ViewInject(R.id.en_tv3)
    private TextView en_tv3;
    @ViewInject(R.id.en_iv1)
    private ImageView en_iv1;
    @ViewInject(R.id.en_iv2)
    private ImageView en_iv2;
    @ViewInject(R.id.en_iv3)
    private ImageView en_iv3;
    @ViewInject(R.id.en_l1)
    private LinearLayout en_l1;
    @ViewInject(R.id.en_l2)
    private LinearLayout en_l2;
    @ViewInject(R.id.en_l3)
    private LinearLayout en_l3;
    /**
     * Sentence rows 1 to 3: emp_tv shows the entry's rating text, emp_iv is its audio icon, and
     * emp_l is the row container whose visibility depends on the list size.
     */
    @ViewInject(R.id.emp_tv1)
    private TextView emp_tv1;
    @ViewInject(R.id.emp_tv2)
    private TextView emp_tv2;
    @ViewInject(R.id.emp_tv3)
    private TextView emp_tv3;
    @ViewInject(R.id.emp_iv1)
    private ImageView emp_iv1;
    @ViewInject(R.id.emp_iv2)
    private ImageView emp_iv2;
    @ViewInject(R.id.emp_iv3)
    private ImageView emp_iv3;
    @ViewInject(R.id.emp_l1)
    private LinearLayout emp_l1;
    @ViewInject(R.id.emp_l2)
    private LinearLayout emp_l2;
    @ViewInject(R.id.emp_l3)
    private LinearLayout emp_l3;
    /**
     * Receives one TextView per story line, created at runtime in onCreate.
     */
    @ViewInject(R.id.jq_ll)
    private LinearLayout jq_ll;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    /**
     * Panel shown in place of the video until play_iv is tapped, and again after a video finishes.
     */
    @ViewInject(R.id.hy_rl)
    private RelativeLayout hy_rl;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;


    /**
     * Parsed list from the intent: index 0 drives story and video, and indexes 1 to 3 drive the
     * rows; the click handlers read it by fixed index.
     */
    private List<ContentGroup> XWords;
    /**
     * Created only when entry 0 has a subtitle, so it stays null for screens without video.
     */
    private MediaController controller;
    /**
     * Rating text for rows 1 to 3 after the three '#' parts are joined and the '@' and '$' markers
     * are stripped.
     */
    private String cn1;
    private String cn2;
    private String cn3;
    /**
     * Single player shared by all audio rows, created on first use and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Icon of the row whose audio was started last, reset to the idle image when another row
     * starts.
     */
    private ImageView playingIv;

    /**
     * Plays url on the shared player and shows the playing icon on imageView until completion. Any
     * previous row's icon is reset first, so at most one row shows as playing. The first call
     * creates the player; later calls reuse it after reset(), because MediaPlayer accepts a new
     * data source only from the idle state.
     */
    private void playAudio(String url, final ImageView imageView) {
        if (playingIv != null) {
            playingIv.setImageResource(R.mipmap.role_hf0);
        }
        playingIv = imageView;
        // setDataSource can throw IOException. It is only printed, so the row's icon stays idle
        // and playingIv still points at it.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                // The listeners are attached after prepareAsync, and the icon switches to the
                // playing image only once preparation succeeds and playback starts.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        imageView.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        imageView.setImageResource(R.mipmap.role_hf0);
                    }
                });
                // Returning false makes MediaPlayer call the completion listener after an error,
                // which puts the icon back to the idle image.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // reset() stops any clip still playing, so a new tap interrupts the current audio
                // instead of queueing behind it.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        imageView.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        imageView.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The field is nulled after release so a later playAudio builds a fresh player instead of
        // touching a released one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void initImmersionBar() {
        // Pads the toolbar so it clears the status bar and switches the status bar icons to dark.
        ImmersionBar statusBarHelper = ImmersionBar.with(this);
        statusBarHelper.titleBar(R.id.toolbar);
        statusBarHelper.statusBarDarkFont(true);
        statusBarHelper.init();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("跟我学");
        // A null or empty result takes the else branch below, which shows a toast and closes the
        // screen.
        XWords = JsonUtil.parseList(getIntent().getStringExtra("datas"), ContentGroup.class);
        if (XWords != null && XWords.size() > 0) {
            final ContentGroup doContent = XWords.get(0);
            // The list size picks how many rows to fill: 2 fills row 1, 3 fills rows 1 and 2, and
            // 4 fills all three. Any other size fills no rows and only sets up story and video,
            // and entries past index 3 are never used.
            if (XWords.size() == 2) {
                en_tv1.setText(XWords.get(1).getLabel());
                // Rows 2 and 3 are hidden because their click handlers would read entries that do
                // not exist in a two-entry list.
                en_l2.setVisibility(View.GONE);
                en_l3.setVisibility(View.GONE);
                if (myuser.nightMode) {
                    String s;
                    // The rating must split on '#' into at least three parts, or indexing [2]
                    // throws. The parts are joined with two spaces between them.
                    cn1 = XWords.get(1).getRating().split("#")[0] + "  " + XWords.get(1).getRating().split("#")[1] + "  " + XWords.get(1).getRating().split("#")[2];
                    // Span bounds are taken before the markers are removed, then shifted by how
                    // many markers precede each one. This assumes exactly two pairs in the order
                    // '@' then '$'. Example: "a@bc$d  e@f$g" gives 1, 3, 7, 8. After stripping to
                    // "abcd  efg", the spans cover "bc" and "f".
                    int ver1_1 = cn1.indexOf("@");
                    int ver1_2 = cn1.indexOf("$") - 1;
                    int cv_1_1 = cn1.lastIndexOf("@") - 2;
                    int cv_1_2 = cn1.lastIndexOf("$") - 3;
                    s = cn1.replaceAll("@", "");
                    // '$' is escaped because replaceAll takes a regex, where a bare '$' matches
                    // end of input and removes nothing.
                    cn1 = s.replaceAll("\\$", "");
                    emp_tv1.setText(cn1);
                    SpannableString ss = new SpannableString(emp_tv1.getText().toString());
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading onto text inserted
                    // at either end of the span.
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#d83b36")), ver1_1, ver1_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#d83b36")), cv_1_1, cv_1_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    emp_tv1.setText(ss);
                } else {
                    // Outside nightMode, the rating is treated as HTML and keeps whatever markup
                    // the entry carries.
                    emp_tv1.setText(Html.fromHtml(XWords.get(1).getRating()));
                }
            } else if (XWords.size() == 3) {
                en_tv1.setText(XWords.get(1).getLabel());
                en_tv2.setText(XWords.get(2).getLabel());
                if (myuser.nightMode) {
                    String s;
                    cn1 = XWords.get(1).getRating().split("#")[0] + "  " + XWords.get(1).getRating().split("#")[1] + "  " + XWords.get(1).getRating().split("#")[2];
                    cn2 = XWords.get(2).getRating().split("#")[0] + "  " + XWords.get(2).getRating().split("#")[1] + "  " + XWords.get(2).getRating().split("#")[2];
                    emp_tv1.setText(cn1);
                    // The same two-pair index arithmetic as row 1 is applied separately to each
                    // row's own string.
                    int ver1_1 = cn1.indexOf("@");
                    int ver1_2 = cn1.indexOf("$") - 1;
                    int cv_1_1 = cn1.lastIndexOf("@") - 2;
                    int cv_1_2 = cn1.lastIndexOf("$") - 3;
                    s = cn1.replaceAll("@", "");
                    cn1 = s.replaceAll("\\$", "");
                    emp_tv1.setText(cn1);
                    SpannableString ss = new SpannableString(emp_tv1.getText().toString());
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#d83b36")), ver1_1, ver1_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#d83b36")), cv_1_1, cv_1_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    emp_tv1.setText(ss);

                    emp_tv2.setText(cn2);
                    int ver2_1 = cn2.indexOf("@");
                    int ver2_2 = cn2.indexOf("$") - 1;
                    int cv_2_1 = cn2.lastIndexOf("@") - 2;
                    int cv_2_2 = cn2.lastIndexOf("$") - 3;
                    s = cn2.replaceAll("@", "");
                    cn2 = s.replaceAll("\\$", "");
                    emp_tv2.setText(cn2);
                    SpannableString ss2 = new SpannableString(emp_tv2.getText().toString());//此方法为构造函数
                    ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#d83b36")), ver2_1, ver2_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#d83b36")), cv_2_1, cv_2_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    emp_tv2.setText(ss2);
                } else {
                    emp_tv1.setText(Html.fromHtml(XWords.get(1).getRating()));
                    emp_tv2.setText(Html.fromHtml(XWords.get(2).getRating()));
                }
                // With three entries, sentence row 2 is shown and word row 3 is hidden.
                emp_l2.setVisibility(View.VISIBLE);
                en_l3.setVisibility(View.GONE);
            } else if (XWords.size() == 4) {
                en_tv1.setText(XWords.get(1).getLabel());
                en_tv2.setText(XWords.get(2).getLabel());
                en_tv3.setText(XWords.get(3).getLabel());
                if (myuser.nightMode) {
                    String s;
                    // Each of the three ratings must have at least three '#' parts and two
                    // '@'...'$' pairs, as in the two-entry case.
                    cn1 = XWords.get(1).getRating().split("#")[0] + "  " + XWords.get(1).getRating().split("#")[1] + "  " + XWords.get(1).getRating().split("#")[2];
                    cn2 = XWords.get(2).getRating().split("#")[0] + "  " + XWords.get(2).getRating().split("#")[1] + "  " + XWords.get(2).getRating().split("#")[2];
                    cn3 = XWords.get(3).getRating().split("#")[0] + "  " + XWords.get(3).getRating().split("#")[1] + "  " + XWords.get(3).getRating().split("#")[2];
                    emp_tv1.setText(cn1);
                    int ver1_1 = cn1.indexOf("@");
                    int ver1_2 = cn1.indexOf("$") - 1;
                    int cv_1_1 = cn1.lastIndexOf("@") - 2;
                    int cv_1_2 = cn1.lastIndexOf("$") - 3;
                    s = cn1.replaceAll("@", "");
                    cn1 = s.replaceAll("\\$", "");
                    emp_tv1.setText(cn1);
                    SpannableString ss = new SpannableString(emp_tv1.getText().toString());//此方法为构造函数
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#d83b36")), ver1_1, ver1_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#d83b36")), cv_1_1, cv_1_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    emp_tv1.setText(ss);

                    emp_tv2.setText(cn2);
                    int ver2_1 = cn2.indexOf("@");
                    int ver2_2 = cn2.indexOf("$") - 1;
                    int cv_2_1 = cn2.lastIndexOf("@") - 2;
                    int cv_2_2 = cn2.lastIndexOf("$") - 3;
                    s = cn2.replaceAll("@", "");
                    cn2 = s.replaceAll("\\$", "");
                    emp_tv2.setText(cn2);
                    SpannableString ss2 = new SpannableString(emp_tv2.getText().toString());//此方法为构造函数
                    ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#d83b36")), ver2_1, ver2_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#d83b36")), cv_2_1, cv_2_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    emp_tv2.setText(ss2);

                    emp_tv3.setText(cn3);
                    int ver3_1 = cn3.indexOf("@");
                    int ver3_2 = cn3.indexOf("$") - 1;
                    int cv_3_1 = cn3.lastIndexOf("@") - 2;
                    int cv_3_2 = cn3.lastIndexOf("$") - 3;
                    s = cn3.replaceAll("@", "");
                    cn3 = s.replaceAll("\\$", "");
                    emp_tv3.setText(cn3);
                    SpannableString ss3 = new SpannableString(emp_tv3.getText().toString());//此方法为构造函数
                    ss3.setSpan(new ForegroundColorSpan(Color.parseColor("#d83b36")), ver3_1, ver3_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss3.setSpan(new ForegroundColorSpan(Color.parseColor("#d83b36")), cv_3_1, cv_3_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    emp_tv3.setText(ss3);
                } else {
                    emp_tv1.setText(Html.fromHtml(XWords.get(1).getRating()));
                    emp_tv2.setText(Html.fromHtml(XWords.get(2).getRating()));
                    emp_tv3.setText(Html.fromHtml(XWords.get(3).getRating()));
                }
                // With four entries, sentence rows 2 and 3 are made visible; the word rows keep
                // their layout visibility.
                emp_l2.setVisibility(View.VISIBLE);
                emp_l3.setVisibility(View.VISIBLE);
            }
            // 显示剧情
            String[] Jqs;
            // Story lines come from entry 0's title, split on '#' in nightMode and on CRLF
            // otherwise; a title without a separator yields one line.
            if (myuser.nightMode) {
                Jqs = doContent.getTitle().split("#");
            } else {
                Jqs = doContent.getTitle().split("\r\n");
            }
            for (int m = 0; m < Jqs.length; m++) {
                // The bullet is prepended before any index is taken, so highlight offsets already
                // include it.
                Jqs[m] = "•" + Jqs[m].trim();
                TextView tv = new TextView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are converted from 2 dp to pixels so the spacing is the same across
                // screen densities.
                layoutParams.setMargins(DpUtil.dp2px(this, 2), DpUtil.dp2px(this, 2), DpUtil.dp2px(this, 2), DpUtil.dp2px(this, 2));
                tv.setLayoutParams(layoutParams);
                tv.setTextColor(Color.DKGRAY);
                if (myuser.nightMode) {
                    String s = "";
                    tv.setText(Jqs[m]);
                    // Only the first '@'...'$' pair of a story line is coloured. Example: "•a@bc$"
                    // gives start 2 and end 5-1=4, which covers "bc" in the stripped "•abc". Lines
                    // without '@' keep plain text.
                    if (Jqs[m].indexOf("@") >= 0) {
                        int xx_1 = Jqs[m].indexOf("@");
                        int xx_2 = Jqs[m].indexOf("$") - 1;
                        s = Jqs[m].replaceAll("@", "");
                        Jqs[m] = s.replaceAll("\\$", "");
                        tv.setText(Jqs[m]);
                        SpannableString ss2 = new SpannableString(tv.getText().toString());
                        ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#d83b36")), xx_1, xx_2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv.setText(ss2);
                    }
                } else {
                    // Outside nightMode, each story line is rendered as HTML.
                    tv.setText(Html.fromHtml(Jqs[m]));
                }
                jq_ll.addView(tv);
            }
            // Without a subtitle, no controller or video path is set and the video views keep
            // their layout state.
            if (doContent.getSubtitle() != null) {
                controller = new MediaController(this);
                controller.setAnchorView(videoView);
                videoView.setMediaController(controller);
                String url = "";
                if (myuser.nightMode) {
                    // In nightMode, the video is always fetched from the fixed remote folder,
                    // named by the subtitle.
                    url = "http://media.example/upload/word/mp4/" + doContent.getSubtitle();
                } else {
                    // A local copy is named fileDir + curBookIndex + "_" + subtitle, for example
                    // book 3 and "x.mp4" gives fileDir + "3_x.mp4".
                    String filePath = BaseMyApplication.fileDir + myuser.curBookIndex + "_" + doContent.getSubtitle();
                    if (new File(filePath).exists()) {
                        url = filePath;
                    } else {
                        // With no local copy, playback goes through the URL returned by
                        // BaseMyApplication.getProxy(), built from noteText plus a filename
                        // parameter.
                        url = BaseMyApplication.getProxy().getProxyUrl(doContent.noteText + "&" + "filename=" + doContent.getSubtitle());
                    }
                }
                // Only the path is set here; which view is visible and when playback starts are
                // decided by the label test that follows.
                videoView.setVideoPath(url);

                // 含这些音标时直接显示视频，否则先显示背景图
                if (doContent.getLabel().contains("eɪ") || doContent.getLabel().contains("au") || doContent.getLabel().contains("uə") ||
                        doContent.getLabel().contains("tr") || doContent.getLabel().contains("ts")) {
                    hy_rl.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    // Playback is started and paused at once, leaving the video still with its
                    // controller shown, and the page is scrolled back to the top.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            videoView.start();
                            videoView.requestFocus();//设置获取焦点
                            videoView.pause();
                            controller.show();
                            scrollView.scrollTo(0, 0);
                        }
                    });
                    // When the video ends, the controller is shown again so it can be replayed;
                    // the video stays visible in this case.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            controller.show();
                        }
                    });
                } else {
                    // Other labels start with the placeholder panel, and the video is revealed
                    // only through play_iv.
                    hy_rl.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    // On completion, the placeholder and play button return so the same flow can
                    // be repeated.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            controller.show();
                            videoView.setVisibility(View.GONE);
                            play_iv.setVisibility(View.VISIBLE);
                            hy_rl.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        } else {
            // The activity finishes, but the two posted resizes below are still queued.
            ToastUtil.show("数据初始化失败");
            finish();
        }
        // Posted to the UI queue so the view's layout params exist when it runs. The height is a
        // quarter of screenWidth, for example 1080 gives 270 px.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                float density = getResources().getDisplayMetrics().density;
                int height = BaseMyApplication.getInstance().screenWidth / 4;
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                layoutParams.height = height;
                videoView.setLayoutParams(layoutParams);
            }
        });
        // The placeholder panel gets the same quarter-width height as the video, so swapping
        // between them keeps the layout stable.
        hy_rl.post(new Runnable() {
            @Override
            public void run() {
                float density = getResources().getDisplayMetrics().density;
                int height = BaseMyApplication.getInstance().screenWidth / 4;
                ViewGroup.LayoutParams layoutParams = hy_rl.getLayoutParams();
                layoutParams.height = height;
                hy_rl.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * All handlers read XWords by fixed index. Each row's handler therefore depends on onCreate
     * having hidden rows whose entries are missing.
     */
    @Override
    public void setListener() {
        super.setListener();
        // Row 1 plays the word audio named by getOwnerName. Offline it falls back to the proxy
        // built from audioType.
        en_l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other two word icons are reset before playing, in addition to playAudio
                // resetting the previously playing icon.
                en_iv2.setImageResource(R.mipmap.role_hf0);
                en_iv3.setImageResource(R.mipmap.role_hf0);
                if (myuser.nightMode) {
                    playAudio("http://media.example/upload/word/mp3/" + XWords.get(1).getOwnerName(), en_iv1);
                } else {
                    // Local audio uses the same naming as the video, for example book 3 and
                    // "cat.mp3" gives fileDir + "3_cat.mp3".
                    String path = BaseMyApplication.fileDir + myuser.curBookIndex + "_" + XWords.get(1).getOwnerName();
                    if (!new File(path).exists()) {
                        path = BaseMyApplication.getProxy().getProxyUrl(XWords.get(1).audioType + "&" + "filename=" + XWords.get(1).getOwnerName());
                    }
                    playAudio(path, en_iv1);
                }
            }
        });
        // Same flow as row 1 for entry 2, so the row must stay hidden when the list has fewer than
        // three entries.
        en_l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                en_iv1.setImageResource(R.mipmap.role_hf0);
                en_iv3.setImageResource(R.mipmap.role_hf0);
                if (myuser.nightMode) {
                    String url = "http://media.example/upload/word/mp3/" + XWords.get(2).getOwnerName();
                    playAudio(url, en_iv2);
                } else {
                    String path = BaseMyApplication.fileDir + myuser.curBookIndex + "_" + XWords.get(2).getOwnerName();
                    if (!new File(path).exists()) {
                        path = BaseMyApplication.getProxy().getProxyUrl(XWords.get(2).audioType + "&" + "filename=" + XWords.get(2).getOwnerName());
                    }
                    playAudio(path, en_iv2);
                }
            }
        });
        // Same flow for entry 3, which exists only in a four-entry list.
        en_l3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                en_iv1.setImageResource(R.mipmap.role_hf0);
                en_iv2.setImageResource(R.mipmap.role_hf0);
                if (myuser.nightMode) {
                    playAudio("http://media.example/upload/word/mp3/" + XWords.get(3).getOwnerName(), en_iv3);
                } else {
                    String path = BaseMyApplication.fileDir + myuser.curBookIndex + "_" + XWords.get(3).getOwnerName();
                    if (!new File(path).exists()) {
                        path = BaseMyApplication.getProxy().getProxyUrl(XWords.get(3).audioType + "&" + "filename=" + XWords.get(3).getOwnerName());
                    }
                    playAudio(path, en_iv3);
                }
            }
        });

        // Sentence rows play the audio named by getSummary. Offline they fall back to the proxy
        // built from footerText.
        emp_iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other two sentence icons are cleared first. The remote folder and the name
                // source differ from the word rows: summary instead of owner name.
                emp_iv2.setImageResource(R.mipmap.role_hf0);
                emp_iv3.setImageResource(R.mipmap.role_hf0);
                if (myuser.nightMode) {
                    playAudio("http://media.example/upload/word/google/" + XWords.get(1).getSummary(), emp_iv1);
                } else {
                    String path = BaseMyApplication.fileDir + myuser.curBookIndex + "_" + XWords.get(1).getSummary();
                    if (!new File(path).exists()) {
                        path = BaseMyApplication.getProxy().getProxyUrl(XWords.get(1).footerText + "&" + "filename=" + XWords.get(1).getSummary());
                    }
                    playAudio(path, emp_iv1);
                }
            }
        });
        // Same sentence flow for entry 2, marking emp_iv2 while playing.
        emp_iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emp_iv1.setImageResource(R.mipmap.role_hf0);
                emp_iv3.setImageResource(R.mipmap.role_hf0);
                if (myuser.nightMode) {
                    playAudio("http://media.example/upload/word/google/" + XWords.get(2).getSummary(), emp_iv2);
                } else {
                    String path = BaseMyApplication.fileDir + myuser.curBookIndex + "_" + XWords.get(2).getSummary();
                    if (!new File(path).exists()) {
                        path = BaseMyApplication.getProxy().getProxyUrl(XWords.get(2).footerText + "&" + "filename=" + XWords.get(2).getSummary());
                    }
                    playAudio(path, emp_iv2);
                }
            }
        });
        // Same sentence flow for entry 3, marking emp_iv3 while playing.
        emp_iv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emp_iv2.setImageResource(R.mipmap.role_hf0);
                emp_iv1.setImageResource(R.mipmap.role_hf0);
                if (myuser.nightMode) {
                    playAudio("http://media.example/upload/word/google/" + XWords.get(3).getSummary(), emp_iv3);
                } else {
                    String path = BaseMyApplication.fileDir + myuser.curBookIndex + "_" + XWords.get(3).getSummary();
                    if (!new File(path).exists()) {
                        path = BaseMyApplication.getProxy().getProxyUrl(XWords.get(3).footerText + "&" + "filename=" + XWords.get(3).getSummary());
                    }
                    playAudio(path, emp_iv3);
                }
            }
        });


        // Tapping the sentence text does the same as tapping its icon and marks the same icon as
        // playing.
        emp_tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emp_iv2.setImageResource(R.mipmap.role_hf0);
                emp_iv3.setImageResource(R.mipmap.role_hf0);
                if (myuser.nightMode) {
                    playAudio("http://media.example/upload/word/google/" + XWords.get(1).getSummary(), emp_iv1);
                } else {
                    String path = BaseMyApplication.fileDir + myuser.curBookIndex + "_" + XWords.get(1).getSummary();
                    if (!new File(path).exists()) {
                        path = BaseMyApplication.getProxy().getProxyUrl(XWords.get(1).footerText + "&" + "filename=" + XWords.get(1).getSummary());
                    }
                    playAudio(path, emp_iv1);
                }
            }
        });
        // Text tap for sentence row 2, mirroring emp_iv2's handler.
        emp_tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emp_iv1.setImageResource(R.mipmap.role_hf0);
                emp_iv3.setImageResource(R.mipmap.role_hf0);
                if (myuser.nightMode) {
                    playAudio("http://media.example/upload/word/google/" + XWords.get(2).getSummary(), emp_iv2);
                } else {
                    String path = BaseMyApplication.fileDir + myuser.curBookIndex + "_" + XWords.get(2).getSummary();
                    if (!new File(path).exists()) {
                        path = BaseMyApplication.getProxy().getProxyUrl(XWords.get(2).footerText + "&" + "filename=" + XWords.get(2).getSummary());
                    }
                    playAudio(path, emp_iv2);
                }
            }
        });
        // Text tap for sentence row 3, mirroring emp_iv3's handler.
        emp_tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emp_iv2.setImageResource(R.mipmap.role_hf0);
                emp_iv1.setImageResource(R.mipmap.role_hf0);
                if (myuser.nightMode) {
                    playAudio("http://media.example/upload/word/google/" + XWords.get(3).getSummary(), emp_iv3);
                } else {
                    String path = BaseMyApplication.fileDir + myuser.curBookIndex + "_" + XWords.get(3).getSummary();
                    if (!new File(path).exists()) {
                        path = BaseMyApplication.getProxy().getProxyUrl(XWords.get(3).footerText + "&" + "filename=" + XWords.get(3).getSummary());
                    }
                    playAudio(path, emp_iv3);
                }
            }
        });


        continue_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityDoMain.this, ActivityDoReadMain.class);
                // The list is serialized back under the same "datas" key, so the next screen
                // parses it the way onCreate does here.
                intent.putExtra("datas", JsonUtil.toJson(XWords));
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        });

        play_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play_iv.setVisibility(View.GONE);
                // After a 2000 ms delay on the main thread, the panel is swapped for the video.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hy_rl.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        // The prepared listener is installed at the moment the video becomes
                        // visible, and it starts playback and shows the controller once the view
                        // is prepared.
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                videoView.start();
                                videoView.requestFocus();//设置获取焦点
                                controller.show();
                            }
                        });
                    }
                }, 2000);
            }
        });

        // Closes the screen; onDestroy then releases the audio player.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
