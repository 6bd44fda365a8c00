/*
 * Shows one exercise of a word as a sentence with a blank and a grid of pictures. load picks the
 * word and exercise, initData splits the exercise's raw fields into display text and the answer,
 * and initView fills the texts and the grid. The grid adapter records the first picture tapped,
 * redraws to colour the choice, fills the blank and plays a result sound. Sentence audio shares a
 * static MediaPlayer with every instance; it plays on tap and by itself 500 ms after the page
 * becomes visible.
 */
package common.word.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.cjc.ActivityCjcGameLian;
import com.quaderel.xgnyytbx.ety.Word;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.gyf.immersionbar.ImmersionBar;
import common.app.core.adapter.BaseListAdapter;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Word exercise of type 2: a sentence with a blank and its audio; the user picks the picture of
 * the missing word.
 */
@ContentView(R.layout.fragment_word_exercise2)
public class Type2Fragment extends BaseFragment {
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.play_iv)
    public ImageView iv;
    @ViewInject(R.id.iv_ll)
    public LinearLayout iv_ll;
    @ViewInject(R.id.gridView)
    public GridView gridView;
    @ViewInject(R.id.tv2)
    public TextView tv2;
    @ViewInject(R.id.tv3)
    public TextView tv3;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.yx_bt)
    private Button yx_bt;
    @ViewInject(R.id.yx_rl)
    private RelativeLayout yx_rl;

    /**
     * Built in initData and used by every grid cell for its size, corner radius and placeholder
     * pictures.
     */
    public ImageOptions imageOptions;
    private Word nowword;
    public List<Word> wordArrayList;
    /**
     * Item ex_index of the word's items. size holds the raw sentence, key the display sentence,
     * color the translation, text the answer, url the audio file, label its proxy prefix, name the
     * picture names and hint their prefixes.
     */
    private Word.ContentItem exercise;
    private int _index;
    private int ex_index;
    private int poos;
    private int summ;

    /**
     * -1 means no answer; with an empty answer text answer_index stays -1, so no picture turns
     * green and any pick counts as wrong.
     */
    private int answer_index = -1;
    private String answer_word = "";
    /**
     * Grid position the user picked, -1 until the first tap.
     */
    private int user_answer = -1;

    /**
     * Player shared by every instance; mediaOwner is the instance that last started it and is the
     * only one that releases it.
     */
    private static MediaPlayer mediaPlayer;
    private static Type2Fragment mediaOwner;

    /**
     * Must run before initData, which reads nowword and ex_index; index must be valid for the
     * list.
     */
    public void load(List<Word> wordArrayList, int index, int ex_index, int poos, int summ) {
        this.wordArrayList = wordArrayList;
        this._index = index;
        this.ex_index = ex_index;
        nowword = wordArrayList.get(index);
        this.poos = poos;
        this.summ = summ;
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.keyboardEnable(false);
        bar.statusBarDarkFont(false);
        bar.init();
    }

    @Override
    public void initData() {
        // A rebuilt view starts unanswered.
        answer_index = -1;
        answer_word = "";
        user_answer = -1;
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        exercise = nowword.getItems().get(ex_index);
        // "sentence^translation"; the blank "___" becomes "_?_" until the answer is picked.
        String[] txt = exercise.getSize().split("\\^");
        exercise.setKey(txt[0].replace("___", "_?_"));
        // With no translation part the translation text is empty.
        exercise.setColor(txt.length >= 2 ? txt[1] : "");
        // "index^word", e.g. "2^apple".
        if (exercise.getText() != null && !exercise.getText().equals("")) {
            // The answer text must be digits, "^", then the word; anything else throws here.
            answer_index = Integer.parseInt(exercise.getText().split("\\^")[0]);
            answer_word = exercise.getText().split("\\^")[1];
        }
        if (poos == summ - 1) {
            yx_rl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initView() {
        // One-based position, e.g. _index 2 of 8 shows 3/8.
        title_tv.setText("单词练习" + (_index + 1) + "/" + wordArrayList.size());
        tv2.setText(exercise.getKey());
        tv3.setText(exercise.getColor());
        // The play button appears only when the exercise has an audio file.
        if (exercise.getUrl() != null && !exercise.getUrl().equals("")) {
            iv_ll.setVisibility(View.VISIBLE);
        }
        // One picture a line; the line of the same position in hint is its proxy prefix.
        ArrayList<String> imagename = new ArrayList<>();
        ArrayList<String> imageurl = new ArrayList<>();
        if (!TextUtils.isEmpty(exercise.hint)) {
            Collections.addAll(imageurl, exercise.hint.split("\r\n"));
        }
        if (!TextUtils.isEmpty(exercise.getName())) {
            // Old-API names are split on "\n", others on "\r\n"; for new users hint line i must
            // exist for each picture i.
            if (myuser.m_olduser) {
                Collections.addAll(imagename, exercise.getName().split("\n"));
            } else {
                Collections.addAll(imagename, exercise.getName().split("\r\n"));
            }
        }
        gridView.setAdapter(new WordGridAdapter(getContext(), imagename, imageurl));
    }

    /**
     * Old-API users get the server path; others get the cached file cacheDir + book id + "_" + url
     * if present, else a proxy URL built from label.
     */
    private String audioPath() {
        if (myuser.m_olduser) {
            return "http://files.example/upload/exercise/mp3/" + exercise.getUrl();
        }
        String path = BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + exercise.getUrl();
        if (!new File(path).exists()) {
            path = BaseMyApplication.getProxy().getProxyUrl(exercise.label + "&filename=" + exercise.getUrl());
        }
        return path;
    }

    @Override
    public void setListener() {
        iv_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(audioPath());
            }
        });
        yx_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityCjcGameLian.class);
                startActivity(intent);
            }
        });
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    public class WordGridAdapter extends BaseListAdapter<String> {
        public ArrayList<String> hints;

        public WordGridAdapter(Context context, ArrayList<String> listitem, ArrayList<String> hints) {
            super(context, listitem);
            this.hints = hints;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView image;
            // A new cell keeps its ImageView in its tag so a recycled cell skips findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_ex2_grid_item, null);
                image = convertView.findViewById(R.id.iv);
                convertView.setTag(image);
            } else {
                image = (ImageView) convertView.getTag();
            }
            if (myuser.m_olduser) {
                x.image().bind(image, "http://files.example/upload/exercise/img/" + list.get(position), imageOptions, null);
            } else {
                String imgpath = BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + list.get(position);
                if (!new File(imgpath).exists()) {
                    imgpath = BaseMyApplication.getProxy().getProxyUrl(hints.get(position) + "&filename=" + list.get(position));
                }
                x.image().bind(image, imgpath, imageOptions, null);
            }
            // After an answer the picked picture is red when wrong; the right one is always green.
            if (user_answer != -1 && position == user_answer && user_answer != answer_index) {
                convertView.setBackgroundColor(Color.parseColor("#d83b36"));
            }
            if (user_answer != -1 && position == answer_index) {
                convertView.setBackgroundColor(Color.parseColor("#008000"));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap counts; later taps on any cell are ignored.
                    if (user_answer == -1) {
                        user_answer = position;
                        // Redraws every cell so the red and green backgrounds apply.
                        notifyDataSetChanged();
                        tv3.setVisibility(View.VISIBLE);
                        // The blank is filled with the right word whatever was picked, and the
                        // translation is shown.
                        tv2.setText(tv2.getText().toString().replace("_?_", answer_word));
                        if (user_answer == answer_index) {
                            playRightAudio();
                        } else {
                            playErrorAudio();
                        }
                    }
                }
            });
            return convertView;
        }
    }

    private void playAudio(String path) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        mediaOwner = this;
        try {
            // Preparation is asynchronous; playback and the icon change start in onPrepared, and
            // an IOException is only printed.
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    iv.setImageResource(R.mipmap.icon_play);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    iv.setImageResource(R.mipmap.role_hf0);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released in onDestroyView, and only by the owner so another page's player keeps playing.
        if (mediaOwner == this && mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            mediaOwner = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before initData has run, so the delayed task checks that
        // exercise is set and has audio.
        if (getUserVisibleHint()) {
            // The sentence plays by itself shortly after the page shows.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (exercise != null && exercise.getUrl() != null && !exercise.getUrl().equals("")) {
                        playAudio(audioPath());
                    }
                }
            }, 500);
        }
    }
}
