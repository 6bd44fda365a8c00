/*
 * Shows one multiple-choice exercise of a word. load stores the word list and indexes, initData
 * fills the prompt texts and option list, and the adapter accepts one answer before marking the
 * options right or wrong. One MediaPlayer is shared by every instance through static fields:
 * playAudio reuses it and aims its listeners at the calling instance, and onDestroyView releases
 * it only for its owner. Audio comes from a fixed remote path for old users, otherwise from a
 * downloaded file or, when that is missing, a proxy URL. load must run before initView and
 * initData.
 */
package app.ui.main.exercise;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.cjc.ActivityCjcGameLian;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import com.quaderel.xgnyytbx.fgt.BaseFragment;
import common.app.core.adapter.BaseListAdapter;
import com.quaderel.xgnyytbx.ety.Word;
import com.quaderel.xgnyytbx.ety.Word.ContentItem;
import com.gyf.immersionbar.ImmersionBar;

@ContentView(R.layout.fragment_word_exercise4)
public class WordExerciseFragment extends BaseFragment {

    @ViewInject(R.id.listview)
    private ListView listview;

    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.left_ll)//back
    private LinearLayout lf_ll;
    /**
     * Position of nowword in wordArrayList, shown one-based in the title.
     */
    private int _index;
    private Word nowword;
    @ViewInject(R.id.yx_rl)
    private RelativeLayout yx_rl;
    @ViewInject(R.id.yx_bt)
    private Button yx_bt;
    /**
     * Exercise count compared with poos: when poos equals summ - 1 this is the last exercise and
     * the yx_rl row is shown.
     */
    private int summ;
    //显示释义
    @ViewInject(R.id.tv1)
    public TextView tv1;
    @ViewInject(R.id.tv2)
    public TextView tv2;

    @ViewInject(R.id.play_iv)
    public ImageView play_iv;
    @ViewInject(R.id.iv_ll)
    public LinearLayout iv_ll;

    /**
     * Static, so one player serves every instance; a playAudio call on any instance resets it and
     * stops whatever was playing.
     */
    private static MediaPlayer mediaPlayer;
    // The instance whose views the player's listeners currently update.
    private static WordExerciseFragment playerOwner;
    private ContentItem exercise;//练习

    private OptionAdapter listViewAdpater;
    private ArrayList<OptionItem> dataObjs;

    /**
     * One flag for the whole list: once true, further clicks on any option are ignored and getView
     * draws the result icons.
     */
    private boolean if_submitted;//是否已经点击了选项

    private int poos;

    /**
     * Index into nowword's items that selects the exercise initData shows.
     */
    private int ex_index;

    /**
     * Only stores values and reads the word at index, so an index outside the list throws here;
     * the views are filled later from these fields.
     */
    public void load(List<Word> wordArrayList, int index,int _i,int poos,int summ)
    {
        this.wordArrayList = wordArrayList;
        this._index = index;
        this.ex_index = _i;
        nowword = wordArrayList.get(index);
        this.poos=poos;
        this.summ=summ;
    }

    public List<Word> wordArrayList;

    @Override
    public void initView() {

        // Index 2 in a list of 10 words gives the counter 3/10.
        title_tv.setText("单词练习"+(_index + 1) + "/" + wordArrayList.size());

    }

    @Override
    public void initImmersionBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        // Light status bar icons, and the content is not padded for the system bars.
        bar.statusBarDarkFont(false);
        bar.fitsSystemWindows(false);
        bar.init();

    }

    @Override
    public void initData() {
        if_submitted = false;
        // Later steps and the click listeners all read this stored exercise.
        exercise=nowword.getItems().get(ex_index);
        // The size value joins the prompt and its meaning with a caret; for "a^b" tv1 shows a and
        // tv2 shows b.
        String[] typeIds = exercise.getSize().split("\\^");
        if (typeIds.length == 2) {
            exercise.setKey(typeIds[0]);
            exercise.setColor(typeIds[1]);
            tv1.setText(exercise.getKey());
            tv2.setText(exercise.getColor());
        } else if (typeIds.length > 0) {
            exercise.setKey(typeIds[0]);
            exercise.setColor("");
            tv1.setText(exercise.getKey());
            tv2.setText(exercise.getColor());

        }

        //添加数据到数据中

        String[] anwsers;
        // Old users' option text is split on bare newlines, others on CRLF; a text without the
        // chosen separator stays a single option.
        if(myuser.m_olduser){
            anwsers = exercise.getName().split("\n");
        }
        else{
            anwsers = exercise.getName().split("\r\n");
        }
        // Zero-based index of the correct option; a non-numeric text throws NumberFormatException
        // here, and an index outside the options leaves none marked correct.
        int correct_i = Integer.parseInt(exercise.getText());
        //对原始数据进行处理
        if (anwsers.length > 0) {
            // Skipped when the text holds only separators, since split then returns an empty array
            // and the list gets no adapter.
            dataObjs = new ArrayList<>();
            for (int i = 0; i < anwsers.length; i++) {
                OptionItem item = new OptionItem();
                item.setText(anwsers[i]);
                item.setSelected(false);
                // With options x, y, z and text "1", only y is marked correct.
                item.setCorrect(i == correct_i);
                dataObjs.add(item);
            }
            //将数据添加到列表
            listViewAdpater = new OptionAdapter(getContext(), dataObjs);
            listview.setAdapter(listViewAdpater);
        }

        //判断是否有音频
        if (exercise.getUrl() != null && !exercise.getUrl().equals("")) {
            iv_ll.setVisibility(View.VISIBLE);
        }

        //判断是否最后一题显示影像
        if(poos==summ-1){
            yx_rl.setVisibility(View.VISIBLE);
        }



    }


    @Override
    public void setListener() {
        iv_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same source choice as the auto-play in setUserVisibleHint: a fixed remote mp3
                // path for old users, else the downloaded file named by book id and audio name,
                // falling back to a proxy URL built from the label and file name when that file
                // does not exist.
                if(myuser.m_olduser){
                    playAudio("http://audio.example/upload/exercise/mp3/"+exercise.getUrl());
                }
                else{
                    String path = BaseMyApplication.downloadPath+myuser.m_CurBookid+"_"+exercise.getUrl();
                    if(!new File(path).exists()) path = BaseMyApplication.getProxy().getProxyUrl(exercise.label+"&filename="+exercise.getUrl());
                    playAudio(path);
                }
            }
        });

        yx_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(), ActivityCjcGameLian.class);
                startActivity(intent);
            }
        });

        // Back closes the whole host activity, not only this fragment.
        lf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Kept in each row's tag so a recycled row skips findViewById.
     */
    public class ViewHolder {
        //定义单个控件类型的成员变量来标识单个控件
        public TextView optionText;
        public ImageView statusIcon;

        public ViewHolder(TextView optionText, ImageView statusIcon) {
            this.optionText = optionText;
            this.statusIcon = statusIcon;
        }
    }

    /**
     * State of one answer row; initData sets both Boolean fields for every item, so unboxing them
     * in getView does not meet null.
     */
    public class OptionItem {
        //定义 text if_select if_correct
        public String text;
        public Boolean selected;
        public Boolean correct;

        public OptionItem() {
        }

        public String getText() {
            return text;
        }

        public Boolean isSelected() {
            return selected;
        }

        public Boolean isCorrect() {
            return correct;
        }

        //设置 text if_select if_correct
        public void setText(String text) {
            this.text = text;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }

        public void setCorrect(Boolean correct) {
            this.correct = correct;
        }
    }

    public class OptionAdapter extends BaseListAdapter {
        public OptionAdapter(Context mContext, List<OptionItem> dataObjs) {
            super(mContext, dataObjs);
        }

        /**
         * The row position doubles as its id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //初始化控件
            TextView tv;
            ImageView img_success;
            ViewHolder holder;
            //设置convertView
            if (convertView == null) {
                //第一步实例化新的view
                convertView = inflater.inflate(R.layout.word_option_item, null);
                //第二步设置子控件的显示
                tv = (TextView) convertView.findViewById(R.id.tv);
                img_success = (ImageView) convertView.findViewById(R.id.img);
                //第三步将子控件实例化为ViewHolder
                holder = new ViewHolder(tv, img_success);
                //第四步tag ViewHolder
                convertView.setTag(holder);
            } else {
                //获得实例好的convertView中ViewHolder
                holder = (ViewHolder) convertView.getTag();
            }
            //获得对应position的数据赋值给option_item
            OptionItem option_item = (OptionItem) list.get(position);
            //设置holder中控件的显示
            holder.optionText.setText(option_item.getText());
            // After the answer, a chosen wrong option shows the error icon, the chosen and the
            // unchosen right option show the correct icon, and other options hide theirs. Before
            // the answer the icon is left as the layout or a recycled row set it.
            if (if_submitted) {
                if (option_item.isSelected()) {
                    if (!option_item.isCorrect()) {
                        holder.statusIcon.setImageResource(R.mipmap.error);
                    } else {
                        holder.statusIcon.setImageResource(R.mipmap.correct);
                    }
                    holder.statusIcon.setVisibility(View.VISIBLE);
                } else {
                    if (!option_item.isCorrect()) {
                        holder.statusIcon.setVisibility(View.INVISIBLE);
                    } else {
                        holder.statusIcon.setImageResource(R.mipmap.correct);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Set anew on every bind because it captures this row's item, which a recycled view
            // must not keep from its old position.
            holder.optionText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //如果未提交则可提交，否则将不改变状态
                    if (!if_submitted) {
                        // The item and flag are set before notifyDataSetChanged so the redraw
                        // shows every row's result.
                        option_item.setSelected(true);
                        if_submitted = true;
                        listViewAdpater.notifyDataSetChanged();
                        tv2.setVisibility(View.VISIBLE);//显示释义
                        //显示对或错，并播放对应的提示音
                        if (option_item.isCorrect()) {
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

    /**
     * Records this instance as owner for onDestroyView, and the listeners it sets change this
     * instance's play_iv.
     */
    private void playAudio(String url) {
        playerOwner = this;
        // The first call creates the player; later calls reset the same object so a new data
        // source can be set.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                // Playback starts once preparation ends, setting play_iv to icon_play; completion
                // sets it back to role_hf0.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        player.start();
                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        play_iv.setImageResource(R.mipmap.role_hf0);
                    }
                });
                // 监听播放器异常
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {

                        // Returning false makes MediaPlayer also call the completion listener, so
                        // an error restores the icon as well.
                        return false;
                    }
                });
            } catch (IOException e) {
                // A failing setDataSource is only logged; nothing plays and the icon keeps its
                // state.
                e.printStackTrace();
            }
        } else {
            try {
                // reset returns the player to its idle state, which setDataSource requires.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        player.start();
                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        play_iv.setImageResource(R.mipmap.role_hf0);

                    }
                });
                // 监听播放器异常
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
    public void onDestroyView() {
        // Only the instance that last played releases the player, so a destroyed view does not
        // stop audio started by another instance; nulling it makes the next playAudio build a new
        // one.
        if (playerOwner == this && mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            playerOwner = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Auto-plays the exercise audio half a second after the fragment becomes visible to the
        // user.
        if (getUserVisibleHint()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // exercise is set only in initData, so a visibility change before that plays
                    // nothing.
                    if(exercise!=null)
                    {
                        if (exercise.getUrl() != null && !exercise.getUrl().equals("")) {
                            if(myuser.m_olduser){
                                playAudio("http://audio.example/upload/exercise/mp3/"+exercise.getUrl());
                            }
                            else{
                                String outfile2 = BaseMyApplication.downloadPath + myuser.m_CurBookid +"_"+ exercise.getUrl();
                                File file = new File(outfile2);
                                if(!file.exists())
                                {
                                    outfile2 = BaseMyApplication.getProxy().getProxyUrl(exercise.label+"&filename="+exercise.getUrl());
                                }
                                playAudio(outfile2);
                            }
                        }
                    }
                }
            },500);
        }
    }
}
