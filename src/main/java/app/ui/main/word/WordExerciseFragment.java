/*
 * Shows one picture-choice exercise for a word. load() supplies the word list and indices,
 * initData() picks the exercise item and parses its label and keyword into prompt, hint, correct
 * grid position and answer word, and initView() fills the title, prompt and image grid. The first
 * tap on a grid cell locks the answer, colors the cells, fills the blank with the answer word and
 * plays a right or wrong sound. Prompt audio plays on tap or 500 ms after the page becomes
 * visible, through one static MediaPlayer shared by all instances. load() must run before the init
 * methods, which read the word it sets.
 */
package app.ui.main.word;

import app.core.data.model.WordEntry;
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
import com.quaderel.xgnyytbx.gm.ActivityGameUnitList;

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

@ContentView(R.layout.fragment_word_exercise2)
public class WordExerciseFragment extends BaseFragment {
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.tv1)
    public TextView tv1;
    @ViewInject(R.id.play_iv)
    public ImageView iv;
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

    public ImageOptions imageOptions;

    /**
     * The entry chosen by load() at _index; its item list is indexed by ex_index.
     */
    private WordEntry nowword;
    public List<WordEntry> wordArrayList;

    private int ex_index;
    private WordEntry.PageItem exercise;

    private int _index;

    /**
     * Grid position of the correct picture, parsed from the keyword; it stays -1 when the keyword
     * is empty, so no tap can match it.
     */
    private int answer_index = -1;
    private String answer_word = "";
    /**
     * Stays -1 until the first tap; once set, further taps are ignored.
     */
    private int user_answer = -1;

    /**
     * yx_rl is shown only when poos equals summ - 1, e.g. poos 4 with summ 5.
     */
    private int poos;
    private int summ;

    @Override
    public void initImmersionBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.keyboardEnable(false);
        bar.statusBarDarkFont(false);
        bar.init();
    }

    @Override
    public void initData() {
        // Answer state is reset so each initData call starts unanswered.
        answer_index = -1;
        answer_word = "";
        user_answer = -1;
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                //设置加载过程中的图片
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                //设置加载失败的图片
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();

        // ex_index must be a valid index into the word's items.
        exercise = nowword.getItems().get(ex_index);
        // The label has the form "prompt^hint"; "I ___ apples^eat" gives edition "I _?_ apples"
        // and key "eat". The hint part is optional.
        String[] txt = exercise.getLabel().split("\\^");
        exercise.setEdition(txt[0]);
        // The "_?_" marker is what the grid click handler later replaces with the answer word.
        if (exercise.getEdition().indexOf("___") >= 0) {
            exercise.setEdition(exercise.getEdition().replace("___", "_?_"));
        }
        if (txt.length >= 2) {
            exercise.setKey(txt[1]);
        }

        // The keyword has the form "index^word", e.g. "2^cat" gives answer_index 2 and answer_word
        // "cat"; both parts must be present and the first must be an integer.
        if (exercise.getKeyword() != null && !exercise.getKeyword().equals("")) {
            answer_index = Integer.parseInt(exercise.getKeyword().split("\\^")[0]);
            answer_word = exercise.getKeyword().split("\\^")[1];
        }

        if (poos == summ - 1) {
            yx_rl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initView() {
        // With _index 2 and ten words, the title reads "单词练习3/10".
        title_tv.setText("单词练习" + (_index + 1) + "/" + wordArrayList.size());
        tv2.setText(exercise.getEdition());
        if (exercise.getKey() != null) {
            tv3.setText(exercise.getKey());
        }
        // The audio button appears only when the item names an audio file.
        if (exercise.getNickname() != null && !exercise.getNickname().equals("")) {
            iv_ll.setVisibility(View.VISIBLE);
        }

        ArrayList<String> imagename = new ArrayList<>();
        ArrayList<String> imageurl = new ArrayList<>();
        // code and remark are parallel lists matched by position: remark holds image file names,
        // which are the grid items, and code holds the source parameter for each one's proxy URL.
        // Old users' remarks are split on "\n", others' on "\r\n".
        if (!TextUtils.isEmpty(exercise.code)) {
            Collections.addAll(imageurl, exercise.code.split("\r\n"));
        }
        if (!TextUtils.isEmpty(exercise.getRemark())) {
            if (myuser.m_olduser) {
                Collections.addAll(imagename, exercise.getRemark().split("\n"));
            }
            else {
                Collections.addAll(imagename, exercise.getRemark().split("\r\n"));
            }
        }
        gridView.setAdapter(new WordGridAdapter(getContext(), imagename, imageurl));

    }

    /**
     * Must be called before the fragment initializes; index selects the word and ex_index selects
     * its exercise item.
     */
    public void load(List<WordEntry> wordarList, int index, int ex_index, int poos, int summ) {
        wordArrayList = wordarList;
        this._index = index;
        this.ex_index = ex_index;
        nowword = wordarList.get(index);
        this.poos = poos;
        this.summ = summ;
    }

    @ViewInject(R.id.iv_ll)
    public LinearLayout iv_ll;
    @Override
    public void setListener() {
        // Old users stream the mp3 from a fixed remote folder. Others use cacheDir + book id + "_"
        // + file name if that file exists, and otherwise a proxy URL built from the item's version
        // and the file name.
        iv_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myuser.m_olduser) {
                    playAudio("http://files.example/upload/exercise/mp3/" + exercise.getNickname());
                }
                else {
                    String path = BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + exercise.getNickname();
                    File audioFile = new File(path);
                    if (!audioFile.exists()) {
                        path = BaseMyApplication.getProxy().getProxyUrl(exercise.version + "&filename=" + exercise.getNickname());
                    }
                    playAudio(path);
                }
            }
        });

        // Opens the game unit list.
        yx_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityGameUnitList.class);
                startActivity(intent);
            }
        });

        // Back closes the whole host activity.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Adapter over the image names, with hints holding the parallel source parameters used when an
     * image is not cached.
     */
    public class WordGridAdapter extends BaseListAdapter {
        public ArrayList<String> hints;

        public WordGridAdapter(Context context, ArrayList<String> listitem, ArrayList<String> rems) {
            super(context, listitem);
            this.hints = rems;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled view reuses its tagged holder instead of looking up the ImageView again.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_ex2_grid_item, null);

                ImageView currentImageView = convertView.findViewById(R.id.iv);
                viewHolder = new ViewHolder(currentImageView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The image source is chosen the same way as the audio: a remote folder for old users,
            // otherwise the cached file or a proxy URL.
            if (myuser.m_olduser) {
                x.image().bind(viewHolder.image, "http://files.example/upload/exercise/img/" + list.get(position), imageOptions, null);
            }
            else {
                String imgpath = BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + list.get(position);
                File imgFile = new File(imgpath);
                if (!imgFile.exists()) {
                    imgpath = BaseMyApplication.getProxy().getProxyUrl(hints.get(position) + "&filename=" + list.get(position));
                }
                x.image().bind(viewHolder.image, imgpath, imageOptions, null);
            }

            // After an answer, a correct chosen cell is green, a wrong chosen cell is red, and the
            // correct cell is always green. For example, with answer_index 1 and a tap on 3, cell
            // 3 is red and cell 1 is green.
            if (user_answer != -1 && position == user_answer && position == answer_index) {
                convertView.setBackgroundColor(Color.parseColor("#008000"));
            }
            if (user_answer != -1 && position == user_answer && user_answer != answer_index) {
                convertView.setBackgroundColor(Color.parseColor("#d83b36"));
            }
            if (user_answer != -1 && position == answer_index) {
                convertView.setBackgroundColor(Color.parseColor("#008000"));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap counts. It stores the choice as the exercise's alias,
                    // redraws the grid for the colors, reveals the hint and fills the blank.
                    if (user_answer == -1) {
                        user_answer = position;
                        exercise.setAlias(user_answer + "");
                        notifyDataSetChanged();
                        tv3.setVisibility(View.VISIBLE);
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

    public class ViewHolder {
        public ImageView image;

        public ViewHolder(ImageView image) {
            this.image = image;
        }
    }

    /**
     * One player is shared across all instances; playerOwner is the instance that last started
     * playback.
     */
    private static MediaPlayer mediaPlayer;
    private static WordExerciseFragment playerOwner;

    @Override
    public void onDestroyView() {
        // Only the last player releases the shared player, so destroying another page's view does
        // not stop audio started elsewhere.
        if (playerOwner == this) {
            playerOwner = null;
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        super.onDestroyView();
    }
    /**
     * @param path path可以是网络资源，也可以是本地sd卡资源。
     */
    private void playAudio(String path) {
        // Takes ownership of the shared player.
        playerOwner = this;
        // The first call creates the player; later calls reset and reuse it. Playback starts in
        // onPrepared once asynchronous preparation ends, and the icon switches to icon_play while
        // playing and back to role_hf0 on completion.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
                //调用异步准备函数后，目前的播放器状态为正在准备(prepareing)。然后通过播放器的OnPreparedListener监听器，监听播放器准备完成事件并在该事件中，调用播放器开始播放函数设置目前的播放器状态为播放中(start)
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                // 设置播放完成事件监听器
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        iv.setImageResource(R.mipmap.role_hf0);
                    }
                });
                // Returning false reports the error as unhandled, so MediaPlayer then calls the
                // completion listener, which restores the icon.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                // reset returns the player to its idle state, which setDataSource requires before
                // it can be called again.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                // 设置播放完成事件监听器
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        iv.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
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
     * When the page becomes visible, the prompt audio plays after 500 ms, using the same source
     * choice as the audio button. The null check covers the case where this runs before initData
     * has set exercise.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (exercise != null && exercise.getNickname() != null && !exercise.getNickname().equals("")) {
                        if (myuser.m_olduser) {
                            playAudio("http://files.example/upload/exercise/mp3/" + exercise.getNickname());
                        }
                        else {
                            String path = BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + exercise.getNickname();
                            File audioFile = new File(path);
                            if (!audioFile.exists()) {
                                path = BaseMyApplication.getProxy().getProxyUrl(exercise.version + "&filename=" + exercise.getNickname());
                            }
                            playAudio(path);
                        }
                    }
                }
            }, 500);
        }
    }
}
