/*
 * Runs a multiple-choice practice screen. It reads a JSON list of ContentGroup from the "datas"
 * extra and keeps the first group's tags whose ident is "4" as exercises, shown one at a time.
 * initEx builds the options for the current index in one of two formats, chosen by
 * myuser.nightMode, and hands them to OptionAdapter. OptionAdapter draws each option and, after a
 * tap, reveals translations and right or wrong icons. The continue button moves through the
 * exercises, and on the last one opens ActivityDoSayFast with the same data or ActivityMainPtc,
 * depending on if_next. One MediaPlayer is reused for exercise audio and released in onDestroy.
 */
package com.quaderel.xgnyytbx.mn;

import common.app.core.adapter.BaseListAdapter;
import app.data.content.model.ContentGroup;
import app.main.core.payorder.model.PayOrderInfo;
import common.app.core.util.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;
import common.data.json.JsonUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.ptc.ActivityMainPtc;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.do_exercise_activity)
public class ActivityDoExercise extends BaseActivity {

    /**
     * Computed only when the last exercise is shown: true if the first group also has a tag with
     * ident "3", which makes the final continue tap open ActivityDoSayFast instead of
     * ActivityMainPtc.
     */
    private boolean if_next;
    /**
     * Created on the first play and reused through reset for later clips; released and nulled in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;
    @ViewInject(R.id.listview)
    private ListViewForScrollView listview;
    private OptionAdapter listViewAdapter;
    /**
     * Exercise at now_index_; initEx replaces it, and the adapter and play button read it for
     * options, the audio file name and the selected flag.
     */
    private ContentGroup.ContentLabel nowExercisesBean;
    @ViewInject(R.id.tv)
    private TextView textView;
    @ViewInject(R.id.play_iv)
    private ImageView play_iv;
    /**
     * Only element 0 is read here, but the whole list is serialized again when handing off to
     * ActivityDoSayFast.
     */
    private List<ContentGroup> XWords;

    @ViewInject(R.id.continue_bt)
    private Button continue_bt;

    @ViewInject(R.id.title_tv)
    private TextView title_tv;

    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;

    /**
     * Tags of the first group with ident "4", in their original order.
     */
    private List<ContentGroup.ContentLabel> exercisesBeanList;
    private int now_index_ = 0;

    /**
     * One PayOrderInfo per shown option: orderNo holds the option text, payUrl the translation,
     * paid marks the correct choice and cancelled marks an option the user tapped.
     */
    private List<PayOrderInfo> nowOptions;


    /**
     * 万能播放方法
     */
    private void playAudio(String url, ImageView playIcon) {
        // Both branches load url and start it asynchronously; the icon switches to icon_play once
        // playback starts and back to role_hf0 when the clip ends.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        playIcon.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playIcon.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
            } catch (IOException e) {
                // A source that cannot be set only logs the stack trace; nothing plays and the
                // icon is left as it was.
                e.printStackTrace();
            }

        } else {
            try {
                // reset returns the reused player to its idle state, which setDataSource needs
                // after an earlier clip was prepared or played.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        playIcon.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playIcon.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Makes the exercise at which current: fills the question text, builds nowOptions, shows or
     * hides the play button, settles the last-exercise button state and installs a fresh adapter.
     * which must be a valid index into exercisesBeanList.
     */
    public void initEx(int which) {
        now_index_ = which;

        nowExercisesBean = exercisesBeanList.get(which);

        nowOptions = new ArrayList<>();

        // Here getHint has the form question^answer#answer#..., and option texts are the CRLF
        // lines of getCode in the same order. Example: hint "Q^a#b#c" with altText "1" gives three
        // options with translations a, b and c, and only the second is marked paid. getAltText
        // must parse as an int.
        if (myuser.nightMode) {
            textView.setText(nowExercisesBean.getHint().split("\\^")[0]);
            String[] all_ans = nowExercisesBean.getHint().split("\\^")[1].split("#");

            for (int i = 0; i < all_ans.length; i++) {
                PayOrderInfo payOrderInfo = new PayOrderInfo();

                payOrderInfo.setOrderNo(nowExercisesBean.getCode().split("\\r\\n")[i]);

                payOrderInfo.setPayUrl(all_ans[i]);

                if (i == Integer.parseInt(nowExercisesBean.getAltText())) {
                    payOrderInfo.setPaid(true);
                }


                nowOptions.add(payOrderInfo);
            }

        } else {
            String fullHint = nowExercisesBean.getHint();
            String[] hintSp = fullHint.split("\\^");

            // split drops trailing empty strings, so a hint made only of ^ characters yields an
            // empty array, and the full hint is shown instead.
            if (hintSp.length > 0) {
                textView.setText(hintSp[0]);
            } else {
                textView.setText(fullHint);
            }

            // 写入具体的内容
            String[] all_ans1 = nowExercisesBean.getCode().split("\r\n");
            // In the other mode, options pair CRLF lines of getCode() with "&nbsp;"-separated
            // parts of tag. Code lines beyond the number of tag parts get no option.
            String[] all_ans2 = nowExercisesBean.tag.split("&nbsp;");

            // 拼接
            for (int i = 0; i < all_ans1.length; i++) {

                if (i < all_ans2.length) {
                    PayOrderInfo payOrderInfo = new PayOrderInfo();
                    payOrderInfo.setOrderNo(all_ans1[i]);
                    payOrderInfo.setPayUrl(all_ans2[i]);

                    // An altText index at or past the number of built options marks no option as
                    // correct.
                    if (i == Integer.parseInt(nowExercisesBean.getAltText())) {
                        payOrderInfo.setPaid(true);
                    }

                    // Not yet tapped; getView shows a wrong icon only for tapped options.
                    payOrderInfo.setCancelled(false);

                    nowOptions.add(payOrderInfo);

                }

            }
        }


        // The play button appears only when the exercise names an audio file in getColor.
        if (nowExercisesBean.getColor() != null && nowExercisesBean.getColor().length() > 0) {
            play_iv.setVisibility(View.VISIBLE);
        } else {
            play_iv.setVisibility(View.GONE);
        }

        // The button text changes only when the first group has no ident "3" tag; otherwise the
        // layout's text stays.
        if (now_index_ == exercisesBeanList.size() - 1) {
            if_next = false;
            if (XWords.get(0).getTags() != null && XWords.get(0).getTags().size() > 0) {
                for (int i = 0; i < XWords.get(0).getTags().size(); i++) {
                    if (XWords.get(0).getTags().get(i).getIdent().equals("3")) {
                        if_next = true;
                        break;
                    }
                }
            }

            if (!if_next) {
                continue_bt.setText("回到主页");
            }

        }

        // A new adapter per exercise, so rows never keep the previous exercise's options.
        listViewAdapter = new OptionAdapter(ActivityDoExercise.this, nowOptions);
        listview.setAdapter(listViewAdapter);

    }

    @Override
    public void initImmersionBar() {
        // Fits the toolbar view below the status bar and switches status bar text and icons to a
        // dark color.
        ImmersionBar statusBar = ImmersionBar.with(this);
        statusBar.titleBar(R.id.toolbar);
        statusBar.statusBarDarkFont(true);
        statusBar.init();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title_tv.setText("练一练");

        // A null or empty parse shows a toast and closes the screen.
        String dosayfast = getIntent().getStringExtra("datas");

        XWords = JsonUtil.fromJson(dosayfast, ContentGroup.class);

        if (XWords != null && XWords.size() > 0) {
            exercisesBeanList = new ArrayList<>();

            if (XWords.get(0).getTags() != null && XWords.get(0).getTags().size() > 0) {
                for (int i = 0; i < XWords.get(0).getTags().size(); i++) {
                    if (XWords.get(0).getTags().get(i).getIdent().equals("4")) {
                        exercisesBeanList.add(XWords.get(0).getTags().get(i));
                    }
                }
            }
            // With no ident "4" tags the screen stays blank: initEx is never called, and the
            // continue handler's two index checks both fail against size - 1 of -1.
            if (exercisesBeanList.size() > 0) {
                initEx(0);
            }
        } else {
            ToastUtil.show("数据初始化失败");
            finish();
        }

    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            // Released before super.onDestroy so the native player does not outlive the screen.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();

    }

    @Override
    public void setListener() {
        super.setListener();

        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        continue_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops a playing clip before changing exercise or screen and resets its icon.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    play_iv.setImageResource(R.mipmap.role_hf0);
                }

                // Example with three exercises: taps move now_index_ 0→1→2, and each later tap at
                // index 2 starts the next screen again, since this activity is not finished here.
                if (now_index_ < exercisesBeanList.size() - 1) {
                    now_index_++;

                    initEx(now_index_);
                } else if (now_index_ == exercisesBeanList.size() - 1) {
                    Intent intent = null;
                    if (if_next) {
                        intent = new Intent(ActivityDoExercise.this, ActivityDoSayFast.class);
                        // The whole parsed list goes on under the same "datas" key, so the next
                        // screen reads the same data.
                        intent.putExtra("datas", JsonUtil.toJson(XWords));
                    } else {
                        intent = new Intent(ActivityDoExercise.this, ActivityMainPtc.class);
                    }

                    startActivity(intent);

                }
            }
        });

        play_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // VIP audio streams from a fixed server path. Other users play a per-user cached
                // copy when it exists, and otherwise go through the proxy URL built from stampInfo and
                // the file name.
                if (myuser.nightMode) {
                    playAudio("http://audio.example/upload/exercise/mp3/" + nowExercisesBean.getColor(), play_iv);
                } else {

                    // The cache name joins curBookIndex and the audio name with an underscore,
                    // e.g. book 2 and x.mp3 give 2_x.mp3 appended to audioCacheDir.
                    String local_cache_path = BaseMyApplication.audioCacheDir + myuser.curBookIndex + "_" + nowExercisesBean.getColor();
                    String play_path;
                    if (new File(local_cache_path).exists()) {
                        play_path = local_cache_path;
                    } else {
                        play_path = BaseMyApplication.getProxy().getProxyUrl(nowExercisesBean.stampInfo + "&filename=" + nowExercisesBean.getColor());
                    }


                    playAudio(play_path, play_iv);
                }

            }
        });


    }


    /**
     * Draws nowOptions rows using the list and inflater from BaseListAdapter; rows are recycled
     * through an OptionViewHolder kept as the view tag.
     */
    public class OptionAdapter extends BaseListAdapter {

        public OptionAdapter(Context ctx, List<PayOrderInfo> list) {
            super(ctx, list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            OptionViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.word_option_item2, null);
                TextView contentText = (TextView) view.findViewById(R.id.tv);
                TextView translationText = (TextView) view.findViewById(R.id.tv2);
                ImageView statusIcon = (ImageView) view.findViewById(R.id.img);
                LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.ll);
                LinearLayout iconLayout = (LinearLayout) view.findViewById(R.id.iv_ll);

                holder = new OptionViewHolder(itemLayout, iconLayout, contentText, translationText, statusIcon);

                view.setTag(holder);
            } else {
                holder = (OptionViewHolder) view.getTag();
            }

            PayOrderInfo payOrderInfo = (PayOrderInfo) list.get(position);

            String now_option = payOrderInfo.getOrderNo().trim();

            if (myuser.nightMode) {
                if (now_option.indexOf("@") >= 0) {
                    // 去掉 @ 和 $ 标记后，高亮两者之间的文字
                    int correct_start = now_option.indexOf("@");
                    // indexOf("$") minus one is where $ lands once @ is removed, so for "a@bc$d"
                    // the text becomes "abcd" and the span from 1 to 3 covers "bc". Only the first
                    // @...$ pair is highlighted, while every @ and $ is stripped.
                    int correct_end = now_option.indexOf("$") - 1;
                    String correct_end_s = now_option.replaceAll("@", "").replaceAll("\\$", "");

                    holder.contentText.setText(correct_end_s);

                    SpannableString spannableString = new SpannableString(holder.contentText.getText().toString());

                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#d83b36"));

                    spannableString.setSpan(span, correct_start, correct_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.contentText.setText(spannableString);

                } else {
                    holder.contentText.setText(now_option);
                }

            } else {
                // In this mode the text is parsed as HTML, so markup and entities in the data
                // render rather than show literally.
                holder.contentText.setText(Html.fromHtml(now_option));
            }

            String now_option_answer = payOrderInfo.getPayUrl().trim();

            if (myuser.nightMode) {
                // Same @...$ highlight rule as the option text above.
                if (now_option_answer.indexOf("@") >= 0) {
                    int correct_start = now_option_answer.indexOf("@");
                    int correct_end = now_option_answer.indexOf("$") - 1;
                    String correct_end_s = now_option_answer.replaceAll("@", "").replaceAll("\\$", "");

                    holder.translationText.setText(correct_end_s);

                    SpannableString spannableString = new SpannableString(holder.translationText.getText().toString());

                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#d83b36"));

                    spannableString.setSpan(span, correct_start, correct_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.translationText.setText(spannableString);

                } else {
                    holder.translationText.setText(now_option_answer);
                }


            } else {
                holder.translationText.setText(Html.fromHtml(now_option_answer));
            }


            // Before a tap, translations and icons are hidden with GONE. Afterwards every row
            // shows its translation; a tapped row shows a right or wrong icon, an untapped correct
            // row shows the right icon, and other rows keep the icon space with INVISIBLE.
            if (nowExercisesBean.getSelected()) {
                holder.translationText.setVisibility(View.VISIBLE);

                if (payOrderInfo.isCancelled()) {

                    if (payOrderInfo.isPaid()) {
                        holder.statusIcon.setImageResource(R.mipmap.word_correct);
                    } else {
                        holder.statusIcon.setImageResource(R.mipmap.word_error);
                    }
                    holder.iconLayout.setVisibility(View.VISIBLE);
                } else {
                    if (payOrderInfo.isPaid()) {
                        holder.statusIcon.setImageResource(R.mipmap.word_correct);
                        holder.iconLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.iconLayout.setVisibility(View.INVISIBLE);
                    }
                }


            } else {
                holder.translationText.setVisibility(View.GONE);
                holder.iconLayout.setVisibility(View.GONE);
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks this option as tapped and the exercise as answered, plays the matching
                    // sound, then redraws all rows so the reveal in getView applies to the whole
                    // list.
                    payOrderInfo.setCancelled(true);

                    nowExercisesBean.setSelected(true);

                    if (payOrderInfo.isPaid()) {
                        playRightAudio();
                    } else {
                        playErrorAudio();
                    }


                    listViewAdapter.notifyDataSetChanged();
                }
            });


            return view;
        }

    }

    /**
     * Holds the row views found once at inflation so recycled rows skip findViewById.
     */
    public static class OptionViewHolder {
        public LinearLayout itemLayout;

        public LinearLayout iconLayout;

        public TextView contentText;

        public TextView translationText;

        public ImageView statusIcon;

        public OptionViewHolder(LinearLayout itemLayout, LinearLayout iconLayout, TextView contentText, TextView translationText, ImageView statusIcon) {
            this.itemLayout = itemLayout;
            this.iconLayout = iconLayout;
            this.contentText = contentText;
            this.translationText = translationText;
            this.statusIcon = statusIcon;
        }
    }


}
