/*
 * Runs a word-matching card game for one unit. onCreate asks ApiClient for the unit's words.
 * wordsHandler receives them on the main thread, builds the filtered list wordArrayList2 and calls
 * makegame. makegame picks up to 8 random words and deals two shuffled cards per word into the
 * GridView through CardAdapter. Taps pick two cards: a matching pair is marked and hidden after 2
 * s, and a wrong pair is marked and unpicked after 1 s. The adapter and the activity share the
 * turn state in pre_index, selectList and if_all_right, and bt1 restarts the round from the same
 * list.
 */
package com.quaderel.xgnyytbx.gm;

import app.base.common.util.AppPrefs;
import base.app.core.WordGroupItem.ApiClient;
import common.app.core.util.ToastUtil;
import app.core.data.model.WordEntry;
import common.app.core.adapter.BaseListAdapter;
import app.lib.common.option.Option;
import com.gyf.immersionbar.ImmersionBar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.game_lian_activity)
public class ActivityGameLian extends BaseActivity {
    @ViewInject(value = R.id.main_ll)
    public LinearLayout main_ll;
    @ViewInject(value = R.id.title_tv)
    public TextView title_tv;
    @ViewInject(value = R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.gridView)
    public GridView gridView;
    @ViewInject(R.id.bt1)
    private Button bt1;
    /**
     * book_id and unit_id come from the intent; both go to loadQnWords, only unit_id goes to
     * loadGameWords, and case 154 stores both on every entry it builds.
     */
    private String book_id;
    private String unit_id;
    private String unit_name;
    /**
     * Holds the raw list from message 3, while wordArrayList2 is the filtered list that every
     * round, including bt1 restarts, is dealt from.
     */
    private ArrayList<WordEntry> wordArrayList;
    private ArrayList<WordEntry> wordArrayList2;
    /**
     * Set true when a round starts and false on its first mismatch; the closing audio plays only
     * if it is still true.
     */
    private Boolean if_all_right;
    /**
     * Grid positions picked in the current turn, at most two; it is replaced for each round and
     * cleared by the delayed reset after a pair is judged.
     */
    private ArrayList<Integer> selectList;

    /**
     * 生成随机数
     */
    private void generateRandom(int i, ArrayList<Integer> list) {
        Random rand = new Random();
        // Draws from 0 to i-1, so i must be positive.
        int number = rand.nextInt(i);//根据i生成一个整数
        boolean checkNumber = false;
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j) == number) {
                checkNumber = true;
            }
        }
        // A repeated draw adds nothing, which is why make_num_max_random keeps calling until the
        // list is full.
        if (!checkNumber) {
            list.add(number);
        }
    }

    /**
     * 生成max个不重复的随机数
     */
    private ArrayList<Integer> make_num_max_random(int max, int sum_length) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        // Ends only once max distinct values exist, so max must not exceed sum_length; makegame
        // keeps this, e.g. 4 words give max 2 drawn from 0..3.
        while (list.size() < max) {
            generateRandom(sum_length, list);
        }
        return list;
    }

    /**
     * Stored on each row with setTag so a recycled row reuses its TextView without another
     * findViewById.
     */
    public class ViewHolder {
        public TextView textView;

        public ViewHolder(TextView mTextview) {
            textView = mTextview;
        }
    }

    /**
     * One Option per card; its click logic reads and writes the activity's pre_index, selectList
     * and if_all_right, so only the adapter currently on the grid owns that state.
     */
    public class CardAdapter extends BaseListAdapter<Option> {

        public CardAdapter(Context context, ArrayList<Option> items) {
            super(context, items);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates only when no recycled row is given; otherwise the holder saved on the row
            // is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.game_lian_item, null);
                TextView textView = (TextView) convertView.findViewById(R.id.tv);
                viewHolder = new ViewHolder(textView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Option entry = items.get(position);
            viewHolder.textView.setText(entry.getText());
            // Card states: hidden cards stay INVISIBLE so the grid keeps their slot; unpicked
            // cards use game_word_bg_; a picked card with enabled null uses game_word_bg, with
            // true game_word_bg2, with false game_word_bg3.
            if (entry.isVisible()) {
                viewHolder.textView.setVisibility(View.VISIBLE);
                if (entry.isChecked()) {
                    viewHolder.textView.setBackgroundResource(R.drawable.game_word_bg);
                    if (entry.getEnabled() != null) {
                        if (entry.getEnabled())
                            viewHolder.textView.setBackgroundResource(R.drawable.game_word_bg2);
                        else {
                            viewHolder.textView.setBackgroundResource(R.drawable.game_word_bg3);
                        }
                    }

                } else
                    viewHolder.textView.setBackgroundResource(R.drawable.game_word_bg_);
            } else
                viewHolder.textView.setVisibility(View.INVISIBLE);

            // The listener is set again on every bind so it captures this row's current position
            // and Option.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picked cards ignore taps, so one card can't be chosen twice in a turn.
                    if (!entry.isChecked()) {
                        // Two picks mean a result is waiting for its delayed reset; further taps
                        // are dropped until then.
                        if (selectList.size() == 2) return;
                        selectList.add(position);
                        entry.setChecked(true);
                        if (pre_index == -1) {
                            pre_index = position;
                            notifyDataSetChanged();
                        } else {
                            // A pair matches when the first card's text is this card's label;
                            // makegame labels the spelling card with the meaning and the meaning
                            // card with the spelling, so only the two cards of one word pair up.
                            if (items.get(pre_index).getText() == entry.getLabel()) {
                                items.get(pre_index).setEnabled(true);
                                entry.setEnabled(true);
                                notifyDataSetChanged();
                                playRightAudio();
                                // The Handler is created in onClick on the main thread, so the
                                // hide runs there 2000 ms later.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        // A restart or new data swaps the adapter and resets
                                        // pre_index, so a task left over from an older round must
                                        // not touch the new cards.
                                        if (gridView.getAdapter() != CardAdapter.this) {
                                            return;
                                        }
                                        if (pre_index >= items.size()) {
                                            return;
                                        }
                                        if (pre_index == -1) {
                                            return;
                                        }
                                        items.get(pre_index).setVisible(false);
                                        entry.setVisible(false);
                                        notifyDataSetChanged();
                                        // Resetting pre_index and selectList lets the next tap
                                        // start a new pair.
                                        pre_index = -1;
                                        selectList.clear();
                                        // The closing audio needs a round with no mismatch and
                                        // every card hidden, e.g. 3 words give 6 cards, all hidden
                                        // after the third match.
                                        if (if_all_right) {
                                            Boolean x = true;
                                            for (int i = 0; i < items.size(); i++) {
                                                if (items.get(i).isVisible()) {
                                                    x = false;
                                                    break;
                                                }
                                            }
                                            if (x) playWellAudio();
                                        }
                                        return;
                                    }
                                }, 2000);

                            } else {
                                items.get(pre_index).setEnabled(false);
                                entry.setEnabled(false);
                                notifyDataSetChanged();
                                playErrorAudio();
                                // A single mismatch stops the closing audio for the rest of the
                                // round.
                                if_all_right = false;
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if (gridView.getAdapter() != CardAdapter.this) {
                                            return;
                                        }
                                        if (pre_index >= items.size()) {
                                            return;
                                        }
                                        if (pre_index == -1) {
                                            return;
                                        }
                                        // Back to enabled null and unchecked, so both cards show
                                        // game_word_bg_ again and accept taps.
                                        items.get(pre_index).setEnabled(null);
                                        entry.setEnabled(null);
                                        items.get(pre_index).setChecked(false);
                                        entry.setChecked(false);
                                        pre_index = -1;
                                        selectList.clear();
                                        notifyDataSetChanged();
                                        return;
                                    }
                                }, 1000);
                            }
                        }
                    }

                }

            });
            return convertView;
        }
    }

    /**
     * Builds a new round from the word list: fewer than 3 words closes the screen, and at most 8
     * words are used. For example, 5 words give 3 distinct indices from 0..4, so 6 cards; 20 words
     * give 8 indices from 0..19, so 16 cards.
     */
    private void makegame(ArrayList<WordEntry> wordArrayList) {
        // Each new round starts with no mistakes recorded.
        if_all_right = true;
        ArrayList<Integer> list = new ArrayList<>();
        // With fewer than 3 words the index list stays empty, so no adapter is set before the
        // screen closes.
        if (wordArrayList.size() < 3) {
            ToastUtil.showToast("单词太少，不能完成游戏！");
            finish();
        } else if (wordArrayList.size() > 8) {
            list = make_num_max_random(8, wordArrayList.size());
        } else {
            list = make_num_max_random(wordArrayList.size() - 2, wordArrayList.size());
        }
        if (list.size() > 0) {
            ArrayList<Option> candidates = new ArrayList<Option>();
            for (int i = 0; i < list.size(); i++) {
                // Strips markup from the meaning inside the shared WordEntry, so later rounds
                // dealt from the same entries see the cleaned text.
                wordArrayList.get(list.get(i)).setSortKey(wordArrayList.get(list.get(i)).getSortKey().
                        replaceAll("<br>", "").replaceAll("#", "").replaceAll("<i>", "").replaceAll("</i>", ""));
                // Each word yields a spelling card (placeholder "0") and a meaning card
                // (placeholder "1"), each labelled with the other's text.
                Option o = new Option();
                o.setText(wordArrayList.get(list.get(i)).getKind());

                o.setLabel(wordArrayList.get(list.get(i)).getSortKey());
                o.setPlaceholder("0");
                o.setVisible(true);
                o.setChecked(false);
                o.setEnabled(null);
                Option o1 = new Option();
                o1.setText(wordArrayList.get(list.get(i)).getSortKey());
                o1.setLabel(wordArrayList.get(list.get(i)).getKind());
                o1.setPlaceholder("1");
                o1.setVisible(true);
                o1.setChecked(false);
                o1.setEnabled(null);
                candidates.add(o);
                candidates.add(o1);
            }
            // Shuffling puts the two cards of each word at random grid positions.
            Collections.shuffle(candidates);
            // A new list per round, so picks left over from the old grid don't block the first
            // taps.
            selectList = new ArrayList<Integer>();
            gridView.setAdapter(new CardAdapter(this, candidates));
        }
    }

    @Override
    public void initImmersionBar() {
        // Pads the toolbar below the status bar and uses dark status bar icons.
        ImmersionBar.with(this).titleBar(R.id.toolbar).statusBarDarkFont(true).init();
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
            public void onClick(View v) {
                // Clearing pre_index before the new adapter is set makes pending tasks from the
                // old round return early and lets the first pick of the new round start cleanly.
                pre_index = -1;
                makegame(wordArrayList2);
            }
        });
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        book_id = intent.getStringExtra("book_id");
        unit_id = intent.getStringExtra("unit_id");
        unit_name = intent.getStringExtra("unit_name");
        if (unit_name != null && !unit_name.equals("")) title_tv.setText(unit_name);
        // In night mode the words come from loadQnWords with the user id, book and unit; otherwise
        // from loadGameWords with the unit only. Either way they arrive through wordsHandler.
        if (myuser.nightMode) ApiClient.getInstance(wordsHandler).loadQnWords(AppPrefs.getUserId(this), book_id, unit_id);
        else {
            ApiClient.getInstance(wordsHandler).loadGameWords(unit_id);
        }
        if (unit_name == null || unit_name.equals("")) title_tv.setText("单词连连看");
        // x ranges from 1 to 10, and each value picks one of the ten backgrounds a1 to a10.
        int x = (int) (Math.random() * 10 + 1);
        switch (x) {
            case 0:
            case 1:
            case 11:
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

        }

    }

    /**
     * Grid position of the first card picked this turn, or -1 when none is picked.
     */
    private int pre_index = -1;

    /**
     * Bound to the main looper, so makegame can change views straight from handleMessage.
     */
    public Handler wordsHandler = new Handler(Looper.getMainLooper()) {
        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Both known cases fill wordArrayList2 and then fall through to makegame; an empty
            // case 3 list, a null JSON array and any other code return without starting a round.
            if (msg != null) {
                switch (msg.what) {
                    // list of word entries; entries marked as personal names are skipped
                    case 3:
                        wordArrayList = (ArrayList<WordEntry>) msg.obj;
                        if (wordArrayList == null || wordArrayList.size() <= 0) return;
                        wordArrayList2 = new ArrayList<WordEntry>();
                        for (int i = 0; i < wordArrayList.size(); i++) {
                            if (wordArrayList.get(i).getSortKey().indexOf("男名") < 0 && wordArrayList.get(i).getSortKey().indexOf("女名") < 0) {
                                wordArrayList2.add(wordArrayList.get(i));
                            }
                        }

                        break;
                    // JSON rows of [id, spelling, meaning]
                    case 154:
                        // Each row becomes a WordEntry: the spelling goes to kind and the meaning
                        // to sortKey with "|" replaced by a full-width semicolon, while the id,
                        // book and unit go to remark, extra and badge.
                        JSONArray jsonArray = (JSONArray) msg.obj;
                        if (jsonArray == null) return;
                        wordArrayList2 = new ArrayList<WordEntry>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONArray arr = jsonArray.optJSONArray(i);
                            int id = arr.optInt(0, 0);
                            String spell = arr.optString(1, "");
                            String chin = arr.optString(2, "");
                            // Rows are skipped before an entry is built, so they never reach
                            // makegame.
                            if (chin.contains("男名") || chin.contains("女名")) continue;
                            WordEntry entry = new WordEntry();
                            entry.setExtra(book_id);
                            entry.setBadge(unit_id);
                            entry.setRemark(String.valueOf(id));
                            entry.setKind(spell);
                            entry.setSortKey(chin.replace("|", "；"));
                            wordArrayList2.add(entry);
                        }
                        break;
                    default:
                        ToastUtil.showToast("未获取到单词！");
                        return;
                }
                // Starts a round from the freshly built list.
                makegame(wordArrayList2);
            }
        }

    };


}
