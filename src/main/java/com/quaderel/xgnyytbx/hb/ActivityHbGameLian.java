/*
 * Runs a word-matching game: makegame picks words from AppData.chapterList and builds two shuffled
 * grid cells per word, the word and its meaning, which it hands to GameAdapter. Each cell's tap
 * listener records picks in selectList and pre_index, both shared with the activity, and judges a
 * second pick against the first. A Handler callback then runs after 2000 ms to hide a matched
 * pair, or after 1000 ms to uncheck a mismatched one, and clears the picks. if_all_right stays
 * true only while no mismatch happens, and bt1 restarts the game by calling makegame again, which
 * replaces the adapter.
 */
package com.quaderel.xgnyytbx.hb;

import app.data.common.AppData;
import common.app.core.adapter.BaseListAdapter;
import app.lib.common.option.Option;
import app.core.main.storybook.WordDetail;
import common.app.core.util.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;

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
public class ActivityHbGameLian extends BaseActivity {
    /**
     * Holds the cell's TextView in the view's tag, so a recycled view skips findViewById.
     */
    public class ViewHolder {
        public TextView wordView;

        public ViewHolder(TextView wordView) {
            this.wordView = wordView;
        }
    }

    public class GameAdapter extends BaseListAdapter<Option> {
        public GameAdapter(Context context, ArrayList<Option> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or reuses the cell and paints it from the Option's state. It attaches a fresh
         * click listener on every call, so the listener captures the current position and option.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;

            if (view == null) {
                view = inflater.inflate(R.layout.game_lian_item, null);
                TextView wordView = view.findViewById(R.id.tv);
                holder = new ViewHolder(wordView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final Option option = items.get(position);

            holder.wordView.setText(option.getText());
            // The background comes from two flags: an unchecked cell uses game_word_bg_, and a
            // checked one uses game_word_bg while enabled is null, game_word_bg2 after a match and
            // game_word_bg3 after a mismatch. Hidden cells become INVISIBLE rather than GONE, so
            // the remaining cells keep their grid slots.
            if (option.isVisible()) {
                holder.wordView.setVisibility(View.VISIBLE);
                if (option.isChecked()) {
                    holder.wordView.setBackgroundResource(R.drawable.game_word_bg);
                    if (option.getEnabled() != null) {
                        if (option.getEnabled()) {
                            holder.wordView.setBackgroundResource(R.drawable.game_word_bg2);
                        } else {
                            holder.wordView.setBackgroundResource(R.drawable.game_word_bg3);
                        }
                    }
                } else {
                    holder.wordView.setBackgroundResource(R.drawable.game_word_bg_);
                }
            } else {
                holder.wordView.setVisibility(View.INVISIBLE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on a cell that is already picked, or taps while two picks await their
                    // delayed reset, are ignored, which keeps selectList at two entries at most.
                    if (option.isChecked()) {
                        return;
                    }
                    if (selectList.size() == 2) {
                        return;
                    }
                    selectList.add(position);
                    option.setChecked(true);
                    // A pre_index of -1 means there is no first pick, so the first tap only
                    // records it and redraws.
                    if (pre_index == -1) {
                        pre_index = position;
                        notifyDataSetChanged();
                    } else {

                        // The second pick is judged by comparing the first pick's text with this
                        // option's label. makegame sets each option's label to its partner's text,
                        // so a word and its own meaning form the pair.
                        if (items.get(pre_index).getText() == (option.getLabel())) {

                            items.get(pre_index).setEnabled(true);
                            option.setEnabled(true);
                            notifyDataSetChanged();
                            playRightAudio();

                            // After 2000 ms the matched pair is hidden. The two guards drop the
                            // callback if bt1 has since installed a new adapter or cleared
                            // pre_index, because items and pre_index would then no longer describe
                            // this pick.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (gridView.getAdapter() != GameAdapter.this)
                                        return;
                                    if (pre_index >= items.size() || pre_index == -1)
                                        return;

                                    items.get(pre_index).setVisible(false);
                                    option.setVisible(false);
                                    notifyDataSetChanged();
                                    //清理数据开始下一次
                                    pre_index = -1;
                                    selectList.clear();

                                    // With no mismatch so far, the round ends only when no visible
                                    // cell remains. For example, 5 chapter words yield 3 pairs (6
                                    // cells), and hiding the third pair triggers playWellAudio.
                                    if (if_all_right) {
                                        boolean if_done = true;
                                        for (int i = 0; i < items.size(); i++) {
                                            if (items.get(i).isVisible()) {
                                                if_done = false;
                                                break;
                                            }
                                        }
                                        if (if_done) {
                                            playWellAudio();
                                        }
                                    }
                                }
                            }, 2000);

                        } else {
                            items.get(pre_index).setEnabled(false);
                            option.setEnabled(false);
                            notifyDataSetChanged();
                            playErrorAudio();
                            // One mismatch clears the perfect-round flag until makegame runs
                            // again.
                            if_all_right = false;

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (gridView.getAdapter() != GameAdapter.this) {
                                        return;
                                    }
                                    if (pre_index >= items.size() || pre_index == -1) {
                                        return;
                                    }

                                    // After 1000 ms both cells return to unchecked with a null
                                    // enabled state, so they can be picked again. The picks are
                                    // cleared before the redraw.
                                    items.get(pre_index).setEnabled(null);
                                    option.setEnabled(null);

                                    items.get(pre_index).setChecked(false);
                                    option.setChecked(false);

                                    //清理数据开始下一次
                                    pre_index = -1;
                                    selectList.clear();
                                    notifyDataSetChanged();
                                }
                            }, 1000);


                        }
                    }
                }
            });

            return view;
        }
    }

    @ViewInject(R.id.gridView)
    public GridView gridView;

    @ViewInject(R.id.bt1)
    private Button bt1;

    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    @ViewInject(R.id.main_ll)
    public LinearLayout main_ll;

    /**
     * Grid positions of the current picks, at most two; makegame recreates this list and each
     * delayed callback clears it.
     */
    private ArrayList<Integer> selectList;

    /**
     * Grid position of the first pick, or -1 when no pick is pending.
     */
    private int pre_index = -1;

    /**
     * True from the start of makegame until the first mismatch.
     */
    private Boolean if_all_right;

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    /**
     * Adds one random index in 0..maxRandom-1 to list unless it is already present, so each call
     * grows the list by zero or one.
     */
    private void generateRandom(int maxRandom, ArrayList<Integer> list) {
        Random rand = new Random(); //instance of random class
        int int_random = rand.nextInt(maxRandom);
        boolean if_exist = false;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == int_random) {
                if_exist = true;
            }
        }
        if (!if_exist) {
            list.add(int_random);
        }

    }

    /**
     * Repeats generateRandom until max_num distinct indices exist, so max_num must not exceed
     * max_random or the loop never ends. Both branches in makegame keep max_num below
     * dataList.size().
     */
    private  ArrayList<Integer> make_num_max_random(int max_num, int max_random) {
        ArrayList<Integer> random_list = new ArrayList<Integer>();

        while (random_list.size() < max_num) {
            generateRandom(max_random, random_list);
        }
        return random_list;
    }

    /**
     * Needs at least 3 words, otherwise it shows a toast and finishes the activity. Each chosen
     * word yields two Options whose labels hold each other's text, with placeholder "0" for the
     * word and "1" for the meaning.
     */
    private void makegame(ArrayList<WordDetail> dataList) {
        if_all_right = true;
        ArrayList<Option> optionList = new ArrayList<>();

        // 单词少于3个时无法开始游戏，多于8个时最多随机取8个
        ArrayList<Integer> random_num_list = new ArrayList<>();
        if (dataList.size()<3){
            ToastUtil.show("单词太少，不能完成游戏！");
            finish();
            return;
        }else if (dataList.size()>8){
            // 12 words gives 8 distinct indices from 0..11, so the grid holds at most 16 cells.
            random_num_list = make_num_max_random(8,dataList.size());
        }else {
            // 5 words gives 3 distinct indices from 0..4; 3 words gives 1 index from 0..2.
            random_num_list = make_num_max_random(dataList.size()-2,dataList.size());
        }


        if (random_num_list == null || random_num_list.size() <= 0)
            return;

        for (int i = 0; i < random_num_list.size(); i++) {
            //去除多余的/# 和<br><br>
            dataList.get(random_num_list.get(i)).setMeaning(dataList.get(random_num_list.get(i)).getMeaning().replaceAll("<br>", "").replaceAll("#", "").replaceAll("<i>", "").replaceAll("</i>", ""));

            Option english = new Option();
            english.setText(dataList.get(random_num_list.get(i)).getWord());
            english.setLabel(dataList.get(random_num_list.get(i)).getMeaning());
            english.setPlaceholder("0");
            english.setVisible(true);
            english.setChecked(false);
            english.setEnabled(null);

            Option chines = new Option();
            chines.setText(dataList.get(random_num_list.get(i)).getMeaning());
            chines.setLabel(dataList.get(random_num_list.get(i)).getWord());
            chines.setPlaceholder("1");
            chines.setVisible(true);
            chines.setChecked(false);
            chines.setEnabled(null);

            optionList.add(english);
            optionList.add(chines);
        }

        // Shuffling mixes words and meanings across the grid. selectList is recreated here, while
        // pre_index starts at -1 and bt1 resets it.
        Collections.shuffle(optionList);
        selectList = new ArrayList<>();

        // The new adapter is what the delayed callbacks compare against to notice that the game
        // was restarted.
        gridView.setAdapter(new GameAdapter(ActivityHbGameLian.this, optionList));
    }


    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void setListener() {
        super.setListener();
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any pending first pick, so the rebuilt grid starts with none.
                pre_index=-1;
                makegame(AppData.chapterList);
            }
        });

        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("单词连连看");
        // Math.random() lies in [0,1), so the cast yields an int from 1 to 10. For example, 0.37
        // gives 4.7, which casts to 4 and selects a4.
        int index =(int) (Math.random() * 10 + 1);
        switch (index) {
            case 0:
            case 11:
            case 1:
                main_ll.setBackgroundResource(R.mipmap.a1);
                break;
            case 2:
                main_ll.setBackgroundResource(R.mipmap.a2);
                break;
            case 3:
                main_ll.setBackgroundResource(R.mipmap.a3);
                break;
            case 4:
                main_ll.setBackgroundResource(R.mipmap.a4);
                break;
            case 5:
                main_ll.setBackgroundResource(R.mipmap.a5);
                break;
            case 6:
                main_ll.setBackgroundResource(R.mipmap.a6);
                break;
            case 7:
                main_ll.setBackgroundResource(R.mipmap.a7);
                break;
            case 8:
                main_ll.setBackgroundResource(R.mipmap.a8);
                break;
            case 9:
                main_ll.setBackgroundResource(R.mipmap.a9);
                break;
            case 10:
                main_ll.setBackgroundResource(R.mipmap.a10);
                break;
            default:
        }

        // The game starts at once with the chapter's current words.
        makegame(AppData.chapterList);
    }

}
