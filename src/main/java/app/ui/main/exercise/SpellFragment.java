/*
 * Builds a spelling exercise for one word of a list. initData lays out one slot per character of
 * the word's heading and one key per distinct letter, sorted, and each key tap writes into the
 * leftmost empty slot. ifWriteList tracks which slots are filled and is shared by the key, slot
 * and clear handlers. Each slot view sits in iflowlayout at the index of its character, which is
 * how every handler finds it. Filling the last slot colours each letter green or red and plays the
 * right or error sound. load must run before initView and initData, which read the list and word
 * it stores.
 */
package app.ui.main.exercise;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.cjc.ActivityCjcGameLian;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import com.gyf.immersionbar.ImmersionBar;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import com.quaderel.xgnyytbx.ety.Word;
import app.base.common.util.DpUtil;

/**
 * Spelling page of one word of the word books: the letters of the word are tapped into the slots
 * in order, and the answer is checked once every slot is full.
 */
@ContentView(R.layout.fragment_hb_word_spell)
public class SpellFragment extends BaseFragment {

    public List<Word> wordArrayList;
    private Word nowword;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.lf_ll)
    private LinearLayout lf_ll;
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;
    @ViewInject(R.id.play_iv)
    private ImageView play_iv;
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;
    @ViewInject(R.id.yx_rl)
    private RelativeLayout yx_rl;
    @ViewInject(R.id.yx_bt)
    private Button yx_bt;

    /**
     * Entry i is true once slot i holds a letter; spaces start as true.
     */
    private List<Boolean> ifWriteList;
    private int _index;
    /**
     * Heading of nowword; grading, clearing and the hint all read it, and each character index of
     * it matches a slot index.
     */
    private String word;
    /**
     * poos and summ only decide whether the game button shows: it appears when poos is summ - 1.
     */
    private int poos;
    private int summ;
    /**
     * Static, so one player is shared by every instance of this page.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * The host of the spelling page.
     */
    public interface OnBackKeyListener {

    }

    /**
     * Picks the current word at index, so index must lie within the list or get throws; poos and
     * summ are kept for the last-page check in initData.
     */
    public void load(List<Word> wordArrayList, int index, int poos, int summ) {
        this.wordArrayList = wordArrayList;
        this._index = index;
        this.nowword = wordArrayList.get(index);
        this.poos = poos;
        this.summ = summ;
    }

    @Override
    public void initImmersionBar() {
        // Sets light status bar text and turns the keyboard setting off before init applies the
        // bar.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.keyboardEnable(false);
        immersionBar.statusBarDarkFont(false);
        immersionBar.init();
    }

    @Override
    public void initView() {
        // Shows the one-based position, e.g. _index 4 of 12 words gives 5/12 after the title text.
        title_tv.setText("单词拼写" + (_index + 1) + "/" + wordArrayList.size());
    }

    @Override
    public void initData() {
        word = nowword.getHeading();
        if (nowword.getDetail() != null) {
            zh_tv.setText(nowword.getDetail());
        }
        // Rebuilt here so ifWriteList has exactly one entry per character of word, in the same
        // order as the views added to iflowlayout.
        ifWriteList = new ArrayList<Boolean>();
        List<String> slist = new ArrayList<>();
        // One slot per character; a space is a fixed gap that is never filled.
        for (int i = 0; i < word.length(); i++) {
            String c = word.substring(i, i + 1);
            TextView wordtiv = new TextView(getActivity());
            wordtiv.setHeight(DpUtil.dp2px(getContext(), 50));
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            wordtiv.setPadding(0, 0, 0, 5);
            // The tag is the character index, so a tapped slot can mark its own entry of
            // ifWriteList empty again.
            wordtiv.setTag(i);
            // A space gets a wider gap with no background or listener and counts as already
            // filled, so filling and grading skip it; e.g. "ice cream" has eight letter slots and
            // one gap.
            if (c.equals(" ")) {
                ifWriteList.add(true);
                wordtiv.setLayoutParams(ll);
                wordtiv.setMinWidth(DpUtil.dp2px(getContext(), 30));
                wordtiv.setText("    ");
            } else {
                ifWriteList.add(false);
                wordtiv.setTextColor(getResources().getColor(R.color.exercisetextColor));
                wordtiv.setTextSize(14);
                wordtiv.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                ll.setMargins(5, 0, 5, 0);
                wordtiv.setLayoutParams(ll);
                wordtiv.setBackgroundResource(R.mipmap.word_line_bg_03);
                wordtiv.setMinHeight(DpUtil.dp2px(getContext(), 50));
                wordtiv.setText("  ");
                final TextView slot = wordtiv;
                // Tapping a slot empties it and resets its colour; the next key tap fills it
                // unless an earlier slot is also empty.
                wordtiv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        slot.setText("  ");
                        slot.setTextColor(getResources().getColor(R.color.exercisetextColor));
                        ifWriteList.set((int) slot.getTag(), false);
                    }
                });
                // Each letter is collected once, so a repeated letter has one key used for every
                // occurrence, e.g. "apple" gives keys a, e, l, p.
                if (!slist.contains(c)) {
                    slist.add(c);
                }
            }
            iflowlayout.addView(wordtiv);
        }

        // Arrays.sort orders by character code, so any capital letter keys come before lower-case
        // ones.
        String[] letters = slist.toArray(new String[slist.size()]);
        // Sorted, so the pad does not give the spelling away.
        Arrays.sort(letters);
        for (int i = 0; i < letters.length; i++) {
            final TextView key = new TextView(getContext());
            key.setTag(i);
            key.setTextColor(Color.parseColor("#ffffff"));
            key.setHeight(DpUtil.dp2px(getContext(), 38));
            key.setTextSize(8);
            key.setText(letters[i]);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setMargins(DpUtil.dp2px(getContext(), 4), DpUtil.dp2px(getContext(), 4), DpUtil.dp2px(getContext(), 4), DpUtil.dp2px(getContext(), 4));
            key.setLayoutParams(ll);
            key.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
            key.setGravity(Gravity.CENTER);
            key.setMinWidth(DpUtil.dp2px(getContext(), 50));
            key.setMinHeight(DpUtil.dp2px(getContext(), 38));
            key.setPadding(DpUtil.dp2px(getContext(), 4), 0, DpUtil.dp2px(getContext(), 4), 0);
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap fills the leftmost empty slot; the word is checked when none is left.
                    for (int i = 0; i < ifWriteList.size(); i++) {
                        if (!ifWriteList.get(i)) {
                            ((TextView) iflowlayout.getChildAt(i)).setText(key.getText());
                            ifWriteList.set(i, true);
                            // Grading runs only on the tap that fills the final empty slot; once
                            // all are full, further key taps find no empty slot and do nothing
                            // until a slot is cleared.
                            if (!ifWriteList.contains(false)) {
                                boolean if_all_true = true;
                                // Each letter slot is compared with the character at the same
                                // index, spaces skipped, and turns green on a match or red
                                // otherwise; one mismatch makes the whole word wrong.
                                for (int q = 0; q < word.length(); q++) {
                                    if (word.substring(q, q + 1).equals(" ")) {
                                        continue;
                                    }
                                    TextView slot = (TextView) iflowlayout.getChildAt(q);
                                    if (!slot.getText().toString().equals(word.substring(q, q + 1))) {
                                        slot.setTextColor(getResources().getColor(R.color.truered));
                                        if_all_true = false;
                                    } else {
                                        slot.setTextColor(getResources().getColor(R.color.truegreen));
                                    }
                                }
                                if (if_all_true) {
                                    playRightAudio();
                                } else {
                                    playErrorAudio();
                                }
                            }
                            break;
                        }
                    }
                }
            });
            flowlayout.addView(key);
        }
        // Only the last position of the set shows the game button area, e.g. summ 10 shows it at
        // poos 9.
        if (poos == summ - 1) {
            yx_rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plays the word's first audio: the cached file when there is one, else through the proxy.
     */
    private void playAudio() {
        String url;
        // Old users take the audio from a fixed remote folder by caption; others use the cached
        // file for the current book and caption, falling back to a proxy URL built from the word's
        // host when that file does not exist.
        if (myuser.m_olduser) {
            url = "http://words.example/upload/word/mp3/" + nowword.getCaption();
        } else {
            url = BaseMyApplication.audioCachePath + myuser.m_CurBookid + "_" + nowword.getCaption();
            if (!new File(url).exists()) {
                url = BaseMyApplication.getProxy().getProxyUrl(nowword.host + "&filename=" + nowword.getCaption());
            }
        }
        // The shared player is created once and reset before each new source, since setDataSource
        // needs a player in its idle state.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(url);
            // Preparation is asynchronous: the prepared listener starts playback and sets the
            // playing icon, and the completion listener switches the icon back.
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
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Nulling the released player makes the next playAudio create a fresh one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setListener() {
        play_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAudio();
            }
        });
        // The back area finishes the whole host activity.
        lf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        yx_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts ActivityCjcGameLian with no extras.
                Intent intent = new Intent(getContext(), ActivityCjcGameLian.class);
                startActivity(intent);
            }
        });
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties every letter slot and resets its colour, leaving space gaps marked
                // filled, so the next key tap starts from the first letter.
                for (int q = 0; q < word.length(); q++) {
                    if (!word.substring(q, q + 1).equals(" ")) {
                        ifWriteList.set(q, false);
                        TextView slot = (TextView) iflowlayout.getChildAt(q);
                        slot.setText("  ");
                        slot.setTextColor(getResources().getColor(R.color.exercisetextColor));
                    }
                }
            }
        });
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the whole word as a hint for 3000 ms, then hides it through a Handler on
                // the click's thread.
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText(word);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tish_tv.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });
    }
}
