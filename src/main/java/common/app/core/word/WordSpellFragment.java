/*
 * Builds a spelling exercise for the entry picked by load, so load must run before initData and
 * initView read it. initData turns the word into a row of answer slots and a pad of letter
 * buttons. The list ifWriteList is shared by the slot taps, the pad taps and the clear button. A
 * full row is checked letter by letter, and a right answer goes to spelledRight. Audio goes
 * through one MediaPlayer held in a static field by every instance, and only the instance that
 * last played releases it.
 */
package common.app.core.word;

import app.core.data.model.WordEntry;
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
import com.quaderel.xgnyytbx.gm.ActivityGameUnitList;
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
import base.app.core.WordGroupItem.ApiClient;
import app.base.common.util.DpUtil;
import common.app.core.util.ToastUtil;

/**
 * Spelling page of the word pager: empty slots are filled by tapping a sorted pad of the word's
 * distinct letters, and the answer is checked once every slot is full. A right spelling earns the
 * word's spelling stars (title/width): 3 with no wrong letter before, 2 with up to two, else 1.
 * They are sent with submitWriteScore and handed to the host, which must implement
 * OnSpellDataChangedListener.
 */
@ContentView(R.layout.fragment_hb_word_spell)
public class WordSpellFragment extends BaseFragment {

    /**
     * The whole pager list; it is handed back to the host after a star change so the host sees the
     * changed entry in place.
     */
    public List<WordEntry> wordArrayList;
    /**
     * The entry at _index: its kind is the word to spell, sortKey the translation, hint the audio
     * file name, width and title the stars.
     */
    private WordEntry nowword;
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

    /**
     * Entry i is true once slot i holds a letter; spaces start as true and stay true.
     */
    private List<Boolean> ifWriteList;
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;

    /**
     * Wrong letters counted over all checks of this page.
     */
    private int wrong_time;

    /**
     * Position of nowword in wordArrayList, shown one-based in the title.
     */
    private int _index;
    /**
     * Copy of nowword.getKind(); character i matches slot i, which is child i of iflowlayout
     * because every character, spaces included, adds exactly one view.
     */
    private String word;
    @ViewInject(R.id.yx_rl)
    private RelativeLayout yx_rl;
    @ViewInject(R.id.yx_bt)
    private Button yx_bt;
    /**
     * Page position and page count of the pager; the game entry shows when poos == summ - 1, e.g.
     * poos 4 of summ 5.
     */
    private int poos;
    private int summ;
    /**
     * One player for all instances of this class; a later play resets it instead of making a new
     * one.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * The instance that last started playback; only it may release the shared player.
     */
    private static WordSpellFragment playerOwner;
    /**
     * Taken from the host activity in initData; a host that does not implement the interface fails
     * the cast there.
     */
    private OnSpellDataChangedListener onSpellDataChangedListener;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying a page that is not the owner must not release a player that another page is
        // still using.
        if (playerOwner == this && mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            playerOwner = null;
        }
    }

    /**
     * Plays the word's first audio: a cached file cacheDir + book id + "_" + hint, else the proxy
     * URL built from its prefix, or the server path for the old API.
     */
    private void playAudio() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // reset returns the reused player to its idle state so setDataSource is allowed again.
            mediaPlayer.reset();
        }
        playerOwner = this;
        try {
            if (!myuser.m_olduser) {
                // Cached copy, e.g. book id 12 and hint "a.mp3" give cacheDir + "12_a.mp3".
                String mp3file = BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + nowword.getHint();
                if (!new File(mp3file).exists()) {
                    // No cached file: the proxy URL is built from the entry's subCaption, then
                    // "&filename=" and the hint.
                    mp3file = BaseMyApplication.getProxy().getProxyUrl(nowword.subCaption + "&filename=" + nowword.getHint());
                }
                mediaPlayer.setDataSource(mp3file);
            } else {
                // Old-API users always stream from the server path, with no cache lookup.
                mediaPlayer.setDataSource("http://files.example/upload/word/mp3/" + nowword.getHint());
            }
            // Preparation runs in the background; playback and the icon change start in
            // onPrepared.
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
            // A failed setDataSource is only printed, so nothing plays and the icon stays as it
            // was.
            e.printStackTrace();
        }
    }

    /**
     * Stars for a right spelling, kept only when they raise the word's spelling stars.
     */
    private void spelledRight() {
        // wrong_time counts over every check of this page, e.g. 0 gives 3, 1 or 2 give 2, and 3 or
        // more give 1; a first wrong try with two bad letters followed by a right one yields 2.
        int stars = wrong_time == 0 ? 3 : (wrong_time <= 2 ? 2 : 1);
        // Stars never go down and are not sent again: width 2 with a new result of 2 returns with
        // no submit, toast or callback.
        if (nowword.getWidth() >= stars) {
            return;
        }
        // width keeps the number and title a string copy of it; the title is what gets submitted.
        nowword.setWidth(stars);
        nowword.setTitle(String.valueOf(stars));
        ApiClient.getInstance(null).submitWriteScore(nowword.getBadge(), nowword.getRemark(), String.valueOf(nowword.index), nowword.getTitle());
        // stars is between 1 and 3, so charAt(stars - 1) picks index 0 to 2 of the three-character
        // string.
        ToastUtil.show("恭喜您在此环节已获得" + "一两三".charAt(stars - 1) + "颗星!");
        // The host is told only when the stars went up.
        onSpellDataChangedListener.OnSpellDataChanged(wordArrayList);
    }

    @Override
    public void initData() {
        onSpellDataChangedListener = (OnSpellDataChangedListener) getActivity();
        // A rebuilt view starts its wrong count again at 0.
        wrong_time = 0;
        word = nowword.getKind();
        if (nowword.getSortKey() != null) {
            zh_tv.setText(nowword.getSortKey());
        }

        // The slot list is rebuilt along with the views, so it always has one entry per character
        // of word.
        ifWriteList = new ArrayList<Boolean>();
        List<String> slist = new ArrayList<>();

        // One slot per character; a space is a fixed gap.
        for (int i = 0; i < word.length(); i++) {
            TextView wordtiv = new TextView(getActivity());
            wordtiv.setHeight(DpUtil.dp2px(getContext(), 50));
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            wordtiv.setPadding(0, 0, 0, 5);
            // The tag is the slot's index into ifWriteList.
            wordtiv.setTag(i);
            // A space gets a blank, untappable gap that counts as filled and never goes into the
            // pad.
            if (word.substring(i, i + 1).equals(" ")) {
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
                final TextView finalWordtiv = wordtiv;
                wordtiv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a slot empties it and restores the neutral colour left by a
                        // check; wrong_time is not lowered.
                        finalWordtiv.setText("  ");
                        finalWordtiv.setTextColor(getResources().getColor(R.color.exercisetextColor));
                        ifWriteList.set((int) finalWordtiv.getTag(), false);
                    }
                });
                // The pad holds each letter once and its buttons can be tapped again, e.g. "apple"
                // gives a, e, l, p, and p is tapped twice.
                if (!slist.contains(word.substring(i, i + 1))) {
                    slist.add(word.substring(i, i + 1));
                }
            }
            iflowlayout.addView(wordtiv);
        }

        final String[] words = slist.toArray(new String[slist.size()]);
        // The natural String order puts the pad out of word order, with upper case before lower,
        // e.g. "Apple" gives A, e, l, p.
        Arrays.sort(words);
        for (int i = 0; i < words.length; i++) {
            TextView wordtiv = new TextView(getContext());
            wordtiv.setTag(i);
            wordtiv.setTextColor(Color.parseColor("#ffffff"));
            wordtiv.setHeight(DpUtil.dp2px(getContext(), 38));
            wordtiv.setTextSize(8);
            wordtiv.setText(words[i]);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setMargins(DpUtil.dp2px(getContext(), 4), DpUtil.dp2px(getContext(), 4), DpUtil.dp2px(getContext(), 4), DpUtil.dp2px(getContext(), 4));
            wordtiv.setLayoutParams(ll);
            wordtiv.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
            wordtiv.setGravity(Gravity.CENTER);
            wordtiv.setMinWidth(DpUtil.dp2px(getContext(), 50));
            wordtiv.setMinHeight(DpUtil.dp2px(getContext(), 38));
            wordtiv.setPadding(DpUtil.dp2px(getContext(), 4), 0, DpUtil.dp2px(getContext(), 4), 0);

            final TextView finalWordtiv1 = wordtiv;
            wordtiv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap fills the leftmost empty slot; when the last slot is filled, every
                    // letter is checked and coloured green or red.
                    for (int i = 0; i < ifWriteList.size(); i++) {
                        // Only the first empty slot is filled; once every slot is full the loop
                        // finds none, so further pad taps do nothing until a slot is emptied.
                        if (!ifWriteList.get(i)) {
                            ((TextView) iflowlayout.getChildAt(i)).setText(finalWordtiv1.getText());
                            ifWriteList.set(i, true);
                            if (!ifWriteList.contains(false)) {
                                boolean if_all_true = true;
                                for (int q = 0; q < word.length(); q++) {
                                    if (!word.substring(q, q + 1).equals(" ")) {
                                        TextView abc = (TextView) iflowlayout.getChildAt(q);
                                        // Each wrong letter adds one to wrong_time, e.g. "cat"
                                        // entered as "cta" adds 2.
                                        if (!abc.getText().toString().equals(word.substring(q, q + 1))) {
                                            abc.setTextColor(getResources().getColor(R.color.truered));
                                            if_all_true = false;
                                            wrong_time = wrong_time + 1;
                                        } else {
                                            abc.setTextColor(getResources().getColor(R.color.truegreen));
                                        }
                                    }
                                }
                                // A right answer plays its sound and then awards stars; a wrong
                                // one only plays the error sound, and the user must empty slots to
                                // try again.
                                if (if_all_true) {
                                    playRightAudio();
                                    spelledRight();
                                } else {
                                    playErrorAudio();
                                }
                            }
                            break;
                        }
                    }
                }
            });
            flowlayout.addView(wordtiv);
        }
        // Only the last page of the pager shows the game entry.
        if (poos == summ - 1) {
            yx_rl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.keyboardEnable(false);
        immersionBar.statusBarDarkFont(false);
        immersionBar.init();
    }

    @Override
    public void initView() {
        // One-based position, e.g. _index 0 of 10 entries shows 1/10.
        title_tv.setText("单词拼写" + (_index + 1) + "/" + wordArrayList.size());
    }

    /**
     * Must run before the view is built; i must be a valid index of the list.
     */
    public void load(List<WordEntry> wordArrayList, int i, int poos, int summ) {
        // Only stores the arguments; nothing is built until initData.
        this.wordArrayList = wordArrayList;
        this._index = i;
        this.nowword = wordArrayList.get(i);
        this.poos = poos;
        this.summ = summ;
    }

    @Override
    public void setListener() {
        play_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAudio();
            }
        });
        lf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back area closes the whole host activity, not just this page.
                getActivity().finish();
            }
        });
        yx_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), ActivityGameUnitList.class));
            }
        });
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear empties every non-space slot and resets its colour; spaces stay filled and
                // wrong_time is kept.
                for (int q = 0; q < word.length(); q++) {
                    if (!word.substring(q, q + 1).equals(" ")) {
                        ifWriteList.set(q, false);
                        TextView abc = (TextView) iflowlayout.getChildAt(q);
                        abc.setText("  ");
                        abc.setTextColor(getResources().getColor(R.color.exercisetextColor));
                    }
                }
            }
        });
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hint shows the whole word for 3000 ms; each tap posts its own hide, so an
                // earlier post can hide a later hint early.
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

    /**
     * Called with the whole list only after a right spelling raises the entry's stars.
     */
    public interface OnSpellDataChangedListener {
        void OnSpellDataChanged(List<WordEntry> wordArrayList);
    }
}
