/*
 * Runs one multiple-choice question for a word inside a paged word exercise. The host first calls
 * load with the word list and positions; initView and initData then fill the title, prompt texts
 * and option list from the chosen page item. Tapping an option locks the question, and the adapter
 * redraws every row with right or wrong marks. Audio for the item plays from a local file or a
 * proxied URL through one MediaPlayer shared by all instances. The last question also shows a
 * button that opens the game unit list.
 */
package app.ui.main.word;

import app.core.data.model.WordEntry;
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
import com.quaderel.xgnyytbx.gm.ActivityGameUnitList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.quaderel.xgnyytbx.fgt.BaseFragment;
import common.app.core.adapter.BaseListAdapter;
import com.gyf.immersionbar.ImmersionBar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_word_exercise4)
public class WordExerciseFragment2 extends BaseFragment {

    /**
     * Index into nowword.getItems() that picks the page item this fragment shows.
     */
    private int ex_index;

    @ViewInject(R.id.listview)
    private ListView listview;

    @ViewInject(R.id.play_iv)
    public ImageView play_iv;

    @ViewInject(R.id.yx_rl)
    private RelativeLayout yx_rl;

    @ViewInject(R.id.yx_bt)
    private Button yx_bt;

    @ViewInject(R.id.left_ll)
    private LinearLayout lf_ll;

    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    @ViewInject(R.id.tv1)
    public TextView tv1;

    @ViewInject(R.id.tv2)
    public TextView tv2;

    @ViewInject(R.id.iv_ll)
    public LinearLayout iv_ll;


    /**
     * Becomes true on the first option tap and stays true. Later taps are then ignored, and
     * getView switches from plain rows to showing marks.
     */
    private boolean if_submitted;


    private OptionAdapter listViewAdpater;
    private WordEntry.PageItem exercise;

    public List<WordEntry> wordArrayList;

    private int _index;


    /**
     * One entry per line of the item's remark, in the same order. So the row position matches the
     * numeric keyword used to mark the correct option.
     */
    private ArrayList<OptionItem> dataObjs;


    /**
     * Position of this question in the overall sequence, compared with summ to detect the last
     * one.
     */
    private  int poos;

    private  int summ;

    private  WordEntry nowword;

    /**
     * Static, so every instance of this fragment shares one player, and a new clip replaces
     * whatever was playing.
     */
    private  static MediaPlayer mediaPlayer ;

    /**
     * The fragment that last called playAudio. Only that fragment releases the shared player in
     * onDestroy, so closing another page leaves the current playback alive.
     */
    private  static WordExerciseFragment2 playerOwner ;




    @Override
    public void initData() {
        if_submitted = false;
        // Needs load to have run first, because nowword is set only there.
        exercise = nowword.getItems().get(ex_index);
        // label holds "edition^key"
        String[] paraphrase = exercise.getLabel().split("\\^");
        // With no caret the label becomes the edition and the key is left empty. For "A^B", tv1
        // shows "A" and tv2 shows "B".
        if(paraphrase.length == 2) {
            exercise.setEdition(paraphrase[0]);
            exercise.setKey(paraphrase[1]);
            tv1.setText(exercise.getEdition());
            tv2.setText(exercise.getKey());
        } else if (paraphrase.length > 0) {
            exercise.setEdition(paraphrase[0]);
            exercise.setKey("");
            tv1.setText(exercise.getEdition());
            tv2.setText(exercise.getKey());
        }
        // options are one per line; the keyword holds the index of the correct one
        String[] strs;
        // The line separator depends on the user flag. If the text uses the other separator, all
        // options stay in one string or keep a trailing carriage return.
        if(myuser.m_olduser){
            strs = exercise.getRemark().split("\n");
        } else{
            strs = exercise.getRemark().split("\r\n");
        }
        // Throws NumberFormatException if the keyword is not an integer. If it is out of range, no
        // option is marked correct.
        int answers = Integer.parseInt(exercise.getKeyword());
        if(strs.length > 0) {
            dataObjs = new ArrayList<>();
            for(int i=0;i<strs.length;i++){
                OptionItem item = new OptionItem();
                item.setText(strs[i]);
                item.setSelected(false);
                item.setCorrect(i == answers);
                dataObjs.add(item);
            }
            listViewAdpater = new OptionAdapter(getContext(), dataObjs);
            listview.setAdapter(listViewAdpater);
        }

        // The audio row is shown only when the item names an audio file.
        if(exercise.getNickname()!= null && !exercise.getNickname().equals("")){
            iv_ll.setVisibility(View.VISIBLE);
        }

        // Only the last question shows the game entry. For example, with summ 10 this happens when
        // poos is 9.
        if(poos == summ-1){
            yx_rl.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void initImmersionBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.keyboardEnable(false);
        bar.statusBarDarkFont(false);
        bar.init();
    }

    @Override
    public void initView() {
        // Shows a 1-based position over the list size, so _index 0 of 5 words reads 1/5.
        title_tv.setText("单词练习"+(_index+1)+"/"+wordArrayList.size());
    }


    /**
     * Must be called before the fragment's views are set up, since initView and initData read
     * these fields.
     */
    public void load(List<WordEntry> wordArrayList, int _index, int ex_index, int poos, int summ){
        this.wordArrayList = wordArrayList;
        this._index = _index;
        this.ex_index = ex_index;
        this.nowword = wordArrayList.get(_index);
        this.poos = poos;
        this.summ = summ;
    }

    @Override
    public void setListener() {

        iv_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myuser.m_olduser) {
                    String path = "http://audio.example/upload/exercise/mp3/" + exercise.getNickname();
                    playAudio(path);
                }else{
                    // Prefers a local file named from the audio directory, the current book id and
                    // the nickname. If it is missing, it uses the URL built by the proxy from the
                    // version and filename.
                    String path = BaseMyApplication.audioDir + myuser.m_CurBookid +"_"+exercise.getNickname();
                    if(!new File(path).exists()) {
                        path= BaseMyApplication.getProxy().getProxyUrl( exercise.version+"&filename="+ exercise.getNickname());
                    }
                    playAudio(path);
                }
            }
        });



        yx_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(), ActivityGameUnitList.class);
                startActivity(intent);
            }
        });

        lf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back control closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

    }



    /**
     * Renders the options. Rows use the fragment's if_submitted flag and redraw through the shared
     * listViewAdpater reference.
     */
    public class OptionAdapter extends BaseListAdapter {

        public OptionAdapter(Context context,List<OptionItem> datas) {
            super(context,datas);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder=null;
            // Inflates a row only when no recycled view is given. The ViewHolder stored in the tag
            // saves repeated findViewById calls.
            if(view==null)
            {
                view=inflater.inflate(R.layout.word_option_item, null);
                TextView tv = (TextView)view.findViewById(R.id.tv);
                ImageView img = (ImageView)view.findViewById(R.id.img);
                holder = new ViewHolder(tv,img);
                view.setTag(holder);
            }
            else
            {
                holder=(ViewHolder)view.getTag();
            }
            OptionItem option = (OptionItem)items.get(position);
            holder.text.setText(option.getText());
            // After an answer, the correct option always shows the correct mark, a wrong pick
            // shows the error mark, and other wrong options are hidden. With keyword 1 and option
            // 0 tapped, row 0 shows error, row 1 shows correct and row 2 shows nothing.
            if(if_submitted){
                if(option.getSelected()){
                    if(!option.getCorrect()){
                        holder.icon.setImageResource(R.mipmap.error);
                    } else{
                        holder.icon.setImageResource(R.mipmap.correct);
                    }
                    holder.icon.setVisibility(View.VISIBLE);
                } else{
                    if(!option.getCorrect()){
                        holder.icon.setVisibility(View.INVISIBLE);
                    } else{
                        holder.icon.setImageResource(R.mipmap.correct);
                        holder.icon.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The listener is attached to the text only, so taps elsewhere on the row do nothing.
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!if_submitted){
                        option.setSelected(true);
                        if_submitted = true;
                        // Redraws every row so all marks appear at once, not just the tapped one.
                        listViewAdpater.notifyDataSetChanged();
                        // Reveals the key text in tv2 as part of the answer feedback.
                        tv2.setVisibility(View.VISIBLE);
                        if(option.getCorrect()){
                            playRightAudio();
                        } else{
                            playErrorAudio();
                        }
                    }
                }
            });

            return view;
        }
    }

    /**
     * Caches the text and icon views of one option row between getView calls.
     */
    public class ViewHolder {
        public TextView text;
        public ImageView icon;
        public ViewHolder(TextView tv,ImageView icon) {
            this.text=tv;
            this.icon=icon;
        }
    }

    /**
     * One option's state: its text, whether it is the correct answer, and whether the user tapped
     * it.
     */
    public class OptionItem {
        public String text;
        public Boolean correct;
        public Boolean selected;

        public OptionItem() {

        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Boolean getCorrect() {
            return correct;
        }

        public void setCorrect(Boolean correct) {
            this.correct = correct;
        }

        public Boolean getSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }
    }


    /**
     * Creates the shared player on the first call. Later calls reset it, which stops the current
     * clip, then load the new source.
     */
    private void playAudio(String mp3Url) {

        playerOwner = this;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(mp3Url);
                // Preparation is asynchronous, so playback starts in onPrepared, which also swaps
                // the play icon. Completion switches the icon back.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();

                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        play_iv.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {

                        // Returning false lets the player go on to its completion listener after
                        // an error, so the icon is reset the same way as at the end of a clip.
                        return false;
                    }
                });
            } catch (IOException e) {
                // A bad source is only logged. No clip plays, and the player stays created for the
                // next call.
                e.printStackTrace();
            }
        } else {
            // 停止播放
            try {
                mediaPlayer.reset();

                mediaPlayer.setDataSource(mp3Url);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        play_iv.setImageResource(R.mipmap.role_hf0);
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


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing only when this fragment owns the player avoids stopping audio another page
        // started. Setting the static fields to null makes the next playAudio create a fresh
        // player.
        if (playerOwner == this && mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            playerOwner = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the page becomes visible, its audio plays automatically after 500 ms, using the
        // same path rules as the audio row.
        if (getUserVisibleHint()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This can run before initData has set exercise, so a null item or empty
                    // nickname skips playback.
                    if(exercise != null && exercise.getNickname() != null && !exercise.getNickname().equals("")) {
                        if (myuser.m_olduser) {
                            String path = "http://audio.example/upload/exercise/mp3/" + exercise.getNickname();
                            playAudio(path);
                        } else {
                            String path = BaseMyApplication.audioDir + myuser.m_CurBookid +"_"+exercise.getNickname();
                            if (!new File(path).exists()) {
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
