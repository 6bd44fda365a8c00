/*
 * Runs a word-matching game. Up to eight words are drawn at random from a parsed list, and each
 * word becomes two shuffled grid tiles: its heading and its cleaned detail. makegame builds the
 * tile list and installs a fresh GameAdapter. The adapter's click handler shares pre_index,
 * selectList and if_all_right with the activity to track the open pair and whether any mistake was
 * made. A match hides both tiles after two seconds, a mismatch marks them wrong and resets them
 * after one second, and clearing the board with no mistake plays a closing sound.
 */
package com.quaderel.xgnyytbx.cjc;

import com.gyf.immersionbar.ImmersionBar;
import app.data.common.AppData;
import common.app.core.adapter.BaseListAdapter;
import app.lib.common.option.Option;
import common.app.core.util.ToastUtil;
import com.quaderel.xgnyytbx.ety.Word;
import common.data.json.JsonUtil;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.game_lian_activity)
public class ActivityCjcGameLian extends BaseActivity {
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.bt1)
    private Button bt1;
    @ViewInject(R.id.gridView)
    public GridView gridView;
    @ViewInject(R.id.main_ll)
    public LinearLayout main_ll;
    /**
     * Word list parsed in onCreate and kept so the restart button can rebuild the board from it;
     * it stays null if no data was parsed.
     */
    private ArrayList<Word> wordArrayList;
    /**
     * Grid position of the first tile of the pair being formed, or -1 when no tile is waiting for
     * a partner.
     */
    private int pre_index=-1;
    /**
     * Set true by makegame and false on any mismatch, so the finishing sound only plays for a
     * round cleared without errors.
     */
    private Boolean if_all_right;
    /**
     * Positions tapped in the current pair; once it holds two, further taps are ignored until a
     * delayed callback clears it.
     */
    private ArrayList<Integer> selectList;

    /**
     * Draws one index from 0 to max-1 and appends it only if the list lacks it, so a call may add
     * nothing; the caller loops until it has enough distinct values.
     */
    private void generateRandom(int max,ArrayList<Integer> List) {
        Random rand = new Random();
        int r = rand.nextInt(max);

        boolean flag = false;
        for(int j=0; j<List.size();j++){
            if(List.get(j)==r){
                flag=true;
            }
        }
        if(!flag) {
            List.add(r);
        }
    }


    /**
     * Returns num distinct indices below max in draw order; the loop only ends because both
     * callers keep num below max (8 below a size over 8, or size-2 below size).
     */
    private ArrayList<Integer> make_num_max_random(int num,int max) {
        ArrayList<Integer> l=new ArrayList<>( );
        while(l.size() < num) {
            generateRandom(max,l);
        }
        return l;
    }
    private void makegame(ArrayList<Word> mData){
        if_all_right=true;
        ArrayList t_ab_list=new ArrayList<>();
        ArrayList<Option> words=new ArrayList<>();
        // With fewer than three words the activity finishes and the index list stays empty, so no
        // adapter is set.
        if(mData.size()<3){
            ToastUtil.show("单词太少，不能完成游戏！");
            finish();
        }else if(mData.size()>8){
            // Picks 8 distinct words from indices 0 to size-1. For example, 20 words give 16
            // tiles.
            t_ab_list=make_num_max_random(8,mData.size());
        }else {
            // For 3 to 8 words, this picks size-2 of the size candidates. For example, 5 words
            // give 3 pairs (6 tiles) drawn from indices 0 to 4.
            t_ab_list=make_num_max_random(mData.size()-2,mData.size());
        }

        if (t_ab_list!=null){
            if(t_ab_list.size()>0){
                for (int i=0;i<t_ab_list.size();i++) {
                    // Strips the markup tokens from the word's detail in place, so both tiles
                    // below and any later rebuild see the cleaned text; a second pass on restart
                    // changes nothing.
                    mData.get((int)t_ab_list.get(i)).setDetail(mData.get((int)t_ab_list.get(i)).getDetail().replaceAll("<br>","").replaceAll("#","").replaceAll("<i>","").replaceAll("</i>",""));
                    // Each word yields two tiles with text and label swapped, so a tile's label is
                    // the text of its partner, which is what the click handler compares.
                    Option oh = new Option();
                    oh.setText(mData.get((int)t_ab_list.get(i)).getHeading());
                    oh.setLabel(mData.get((int)t_ab_list.get(i)).getDetail());
                    oh.setPlaceholder("0");
                    oh.setVisible(true);
                    oh.setChecked(false);
                    oh.setEnabled(null);//null正常，true正确，false错误
                    Option oh1 = new Option();
                    oh1.setText(mData.get((int)t_ab_list.get(i)).getDetail());
                    oh1.setLabel(mData.get((int)t_ab_list.get(i)).getHeading());
                    oh1.setPlaceholder("1");
                    oh1.setVisible(true);
                    oh1.setChecked(false);
                    oh1.setEnabled(null);//null正常，true正确，false错误
                    words.add(oh);
                    words.add(oh1);
                }
                // Shuffling mixes headings and details across the grid; for 3 pairs the grid holds
                // 6 tiles in random order.
                Collections.shuffle(words);
                // A new adapter and a fresh selection list discard any half-made pair from a
                // previous board.
                selectList=new ArrayList<>();
                gridView.setAdapter(new GameAdapter(this,words));
            }
        }
    }
    /**
     * Pads the toolbar for the status bar and switches to dark status-bar icons.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar=ImmersionBar.with(this);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }
    @Override
    public void initView() {
        super.initView();
    }
    /**
     * Binds the shuffled tiles to the grid and holds the tap logic; each tile's checked, enabled
     * and visible flags decide how it is drawn.
     */
    public class GameAdapter extends BaseListAdapter<Option> {
        public GameAdapter(Context context, ArrayList<Option> data) {
            super(context, data);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Recycled item views keep their TextView in a ViewHolder tag, so the lookup runs only
            // when a view is first inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.game_lian_item, null);
                TextView textView = (TextView) view.findViewById(R.id.tv);
                holder = new ViewHolder(textView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final Option option = dataList.get(position);
            holder.textView.setText(option.getText());
            // A checked tile first gets the plain selected background, which is then replaced by
            // the right or wrong background when enabled is true or false.
            if (option.isVisible()) {
                holder.textView.setVisibility(View.VISIBLE);
                if (option.isChecked()) {
                    holder.textView.setBackgroundResource(R.drawable.game_word_bg);
                    if (option.getEnabled()!=null){
                        if (option.getEnabled()==true){
                            holder.textView.setBackgroundResource(R.drawable.game_word_bg2);
                        }else
                            holder.textView.setBackgroundResource(R.drawable.game_word_bg3);
                    }
                } else {
                    holder.textView.setBackgroundResource(R.drawable.game_word_bg_);
                }
            } else {
                // INVISIBLE rather than GONE keeps the matched tile's cell, so the remaining tiles
                // do not shift position.
                holder.textView.setVisibility(View.INVISIBLE);
            }
            // The listener is set on every bind so it captures the position and option now shown
            // by this recycled view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on an already checked tile do nothing, so a tile cannot be paired with
                    // itself.
                    if (!option.isChecked()) {
                        if (selectList.size()==2){
                            return;//已选中的两个单词尚未处理完，点击无效
                        }
                        selectList.add(position);
                        option.setChecked(true);
                        // First tap of a pair: remember its position and redraw to show the
                        // selection.
                        if (pre_index==-1){
                            pre_index=position;
                            notifyDataSetChanged();
                        }else {
                            // The pair matches when the first tile's text is this tile's label;
                            // for example tapping a word's detail tile and then its heading tile
                            // gives a match.
                            if (dataList.get(pre_index).getText()==option.getLabel()){
                                //如果相等，标记为正确
                                dataList.get(pre_index).setEnabled(true);
                                option.setEnabled(true);
                                notifyDataSetChanged();
                                //播放正确提示音
                                playRightAudio();
                                // After two seconds both tiles are hidden and the pair state is
                                // cleared; new taps stay blocked for that time because selectList
                                // still holds two positions.
                                new Handler().postDelayed(new Runnable() {
                                   @Override
                                   public void run() {
                                       // The restart button replaces the adapter, so a callback
                                       // still pending from the previous board does nothing.
                                       if (gridView.getAdapter()!=GameAdapter.this||pre_index>=dataList.size()||pre_index==-1){

                                       }else {
                                           dataList.get(pre_index).setVisible(false);
                                           option.setVisible(false);
                                           notifyDataSetChanged();
                                           pre_index=-1;
                                           selectList.clear();
                                           // The board counts as cleared when no tile is still
                                           // visible, and the finishing sound plays only if no
                                           // mismatch happened in this round.
                                           if (if_all_right==true){
                                               Boolean end=true;
                                               for (int i=0;i<dataList.size();i++){
                                                   if (dataList.get(i).isVisible()) {
                                                       end=false;break;
                                                   }
                                               }
                                               if (end==true){
                                                   playWellAudio();
                                               }
                                           }
                                       }
                                   }
                               }, 2000);
                            }else {
                                //mark both as wrong
                                dataList.get(pre_index).setEnabled(false);
                                option.setEnabled(false);
                                notifyDataSetChanged();
                                playErrorAudio();
                                // A single mismatch is enough to lose the finishing sound until
                                // makegame runs again.
                                if_all_right=false;
                                // After one second both tiles go back to the normal unchecked
                                // state so they can be tried again.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (gridView.getAdapter()!=GameAdapter.this||pre_index>=dataList.size()||pre_index==-1){

                                        }else {
                                            dataList.get(pre_index).setEnabled(null);
                                            option.setEnabled(null);
                                            dataList.get(pre_index).setChecked(false);
                                            option.setChecked(false);
                                            pre_index=-1;
                                            selectList.clear();
                                            notifyDataSetChanged();
                                        }

                                    }
                                }, 1000);
                            }
                        }
                    }
                }
            });
            return view;
        }
    }

    /**
     * Holds the item TextView of one recycled grid view.
     */
    public class ViewHolder {
        public TextView textView;
        public ViewHolder(TextView textView) {
            this.textView = textView;
        }
    }
    /**
     * Picks a random background, then builds the board only when the stored data string is
     * non-null and non-empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("单词连连看");
        // Math.random() is below 1, so the value is 1 to 10; for example 0.37 gives 4.7, which is
        // cast to 4 and selects a4.
        int randomNum2 = (int)(Math.random() * 10 + 1);//(最小值+Math.random()*（最大值-最小值+1))
        switch (randomNum2){
            case 0:
            case 11:
            case 1:
                main_ll.setBackgroundResource(R.mipmap.a1);break;
            case 2:
                main_ll.setBackgroundResource(R.mipmap.a2);break;
            case 3:
                main_ll.setBackgroundResource(R.mipmap.a3);break;
            case 4:
                main_ll.setBackgroundResource(R.mipmap.a4);break;
            case 5:
                main_ll.setBackgroundResource(R.mipmap.a5);break;
            case 6:
                main_ll.setBackgroundResource(R.mipmap.a6);break;
            case 7:
                main_ll.setBackgroundResource(R.mipmap.a7);break;
            case 8:
                main_ll.setBackgroundResource(R.mipmap.a8);break;
            case 9:
                main_ll.setBackgroundResource(R.mipmap.a9);break;
            case 10:
                main_ll.setBackgroundResource(R.mipmap.a10);break;
            default:
                break;
        }

        ArrayList<Word> mData;
        String dataStr = AppData.emptyString;
        if (dataStr != null&& !dataStr.equals("")) {
            // Parses the JSON into Word objects and keeps them in wordArrayList for restarts.
            mData = JsonUtil.parseList(dataStr,Word.class);
            wordArrayList=mData;
            makegame(mData);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing pre_index drops any half-made pair; makegame then resets selectList and
                // if_all_right and installs a new adapter.
                pre_index=-1;
                if (wordArrayList!=null) {
                    makegame(wordArrayList);
                }
            }
        });
        // The left header area closes the activity.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
