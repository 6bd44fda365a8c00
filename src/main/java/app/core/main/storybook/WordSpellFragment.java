/*
 * Runs one word-spelling exercise. load supplies the word list and position, then initData turns
 * the word into one slot per character plus one button per distinct letter. Each tap fills the
 * leftmost empty slot; once every slot is filled, the letters are checked. This relies on three
 * sequences staying index-aligned: the characters of word, the entries of ifWriteList and the
 * children of iflowlayout. A single static MediaPlayer is shared by all instances, and playerOwner
 * decides which instance releases it.
 */
package app.core.main.storybook;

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
import com.quaderel.xgnyytbx.hb.ActivityHbGameLian;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import com.gyf.immersionbar.ImmersionBar;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import app.base.common.util.DpUtil;

@ContentView(R.layout.fragment_hb_word_spell)
public class WordSpellFragment extends BaseFragment {

    /**
     * Set by load; initView shows its size as the total in the title counter.
     */
    public List<WordDetail> wordArrayList;
    private WordDetail nowword;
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
     * One flag per character of word, true once that slot holds a letter. Spaces start true, so
     * they are never filled and never hold up the completion check.
     */
    private List<Boolean> ifWriteList;
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;

    /**
     * Adds one for each mismatched letter at every full-word check and keeps accumulating across
     * checks; it is reset to 0 only in initData.
     */
    private int wrong_time;

    private int _index;
    /**
     * Assigned from nowword.audioUrl only in the non-old-user branch of initData.
     */
    private String word_audiourl;
    private String word;
    @ViewInject(R.id.yx_rl)
    private RelativeLayout yx_rl;
    @ViewInject(R.id.yx_bt)
    private Button yx_bt;
    private int poos;
    private int summ;
    /**
     * Static, so every instance plays through one player; the listeners set in playAudio update
     * the play_iv of whichever instance called it last.
     */
    private static MediaPlayer mediaPlayer;
    /** The instance whose views the current player's listeners update. */
    private static WordSpellFragment playerOwner;


    private void playAudio() {

        // Claims the shared player, so this instance's onDestroyView, and not an earlier
        // instance's, is the one that releases it.
        playerOwner = this;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                // setDataSource can throw IOException; it is only printed, so nothing plays and
                // the icon stays unchanged.
                mediaPlayer.setDataSource(word_audiourl);
                mediaPlayer.prepareAsync();
                // prepareAsync returns at once. Playback starts in onPrepared, which also switches
                // the icon to icon_play, and onCompletion switches it back to role_hf0.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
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
        } else {


            try {
                // MediaPlayer accepts a new data source only in the idle state, which reset
                // restores. The listeners are then attached again so they point at this instance's
                // play_iv.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(word_audiourl);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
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
    }


    @Override
    public void initData() {

        wrong_time = 0;
        word = nowword.getWord();
        // When the inherited m_olduser flag is set, only the word's source is consulted; otherwise
        // the audio URL is taken from the audioUrl field.
        if (myuser.m_olduser) {
            if (nowword.getSource() != null) {
                nowword.getSource().getSourceSet();
            }

        } else {

            word_audiourl = nowword.audioUrl;

        }


        // A null meaning leaves zh_tv as the layout defined it.
        if (nowword.getMeaning() != null) {

            zh_tv.setText(nowword.getMeaning());
        }

        ifWriteList = new ArrayList<Boolean>();


        List<String> slist = new ArrayList<>();

        // Adds exactly one child to iflowlayout per character, and i always advances by one, so
        // child k shows character k. For example, "ice cream" (9 characters) yields 9 slots, with
        // slot 3 as a spacer.
        for (int i = 0; i < word.length(); ) {
            if (word.substring(i, i + 1).contains(" ")) {
                // i equals the list's current size here, so add(i, …) appends.
                ifWriteList.add(i, true);

                // The spacer for a space has no underline background and no click handler; its
                // 30dp minimum width only renders the gap.
                TextView wordtiv = new TextView(getActivity());
                wordtiv.setHeight(DpUtil.dp2px(getContext(), 50));
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                wordtiv.setLayoutParams(ll);
                wordtiv.setPadding(0, 0, 0, 5);
                wordtiv.setMinWidth(DpUtil.dp2px(getContext(), 30));
                wordtiv.setTag(i);
                wordtiv.setText("    ");
                iflowlayout.addView(wordtiv);
                i = i + 1;

            } else {
                // A letter slot starts unfilled, showing a two-space placeholder over the
                // underline background.
                ifWriteList.add(i, false);

                TextView wordtiv = new TextView(getActivity());
                wordtiv.setTextColor(getResources().getColor(R.color.exercisetextColor));
                wordtiv.setHeight(DpUtil.dp2px(getContext(), 50));
                wordtiv.setTextSize(14);
                wordtiv.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.setMargins(5, 0, 5, 0);
                wordtiv.setLayoutParams(ll);
                wordtiv.setBackgroundResource(R.mipmap.word_line_bg_03);
                wordtiv.setPadding(0, 0, 0, 5);
                wordtiv.setMinHeight(DpUtil.dp2px(getContext(), 50));
                wordtiv.setTag(i);

                wordtiv.setText("  ");
                final TextView finalWordtiv = wordtiv;
                // Tapping a slot resets it to the placeholder and default colour and marks its
                // position unfilled. The next letter-button tap fills the leftmost unfilled slot,
                // which need not be this one.
                wordtiv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finalWordtiv.getText().length() > 0) {
                            finalWordtiv.setText("  ");
                            finalWordtiv.setTextColor(getResources().getColor(R.color.exercisetextColor));

                            ifWriteList.set((int) finalWordtiv.getTag(), false);
                        }
                    }
                });
                iflowlayout.addView(wordtiv);
                i = i + 1;
            }

            // Collects each distinct non-space character once, in order of first appearance; for
            // example, "apple" gives a, p, l, e.
            if (!slist.contains(word.substring(i - 1, i)) && !word.substring(i - 1, i).equals(" ")) {
                slist.add(word.substring(i - 1, i));
            }
        }


        final String[] words = slist.toArray(new String[slist.size()]);

        // Natural String order puts uppercase before lowercase; "apple" gives buttons a, e, l, p.
        Arrays.sort(words);
        // One button per distinct letter; a repeated letter such as the two p's in "apple" is
        // entered by tapping the same button twice.
        for (int i = 0; i < words.length; i++) {

            TextView wordtiv = new TextView(getContext());
            wordtiv.setTag(i);
            wordtiv.setTextColor(Color.parseColor("#ffffff"));
            wordtiv.setHeight(DpUtil.dp2px(getContext(), 38));
            wordtiv.setTextSize(8);
            wordtiv.setText("" + words[i]);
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

                    // Writes into the first position whose flag is false. If every slot is already
                    // filled, the loop finds nothing and the tap has no effect.
                    for (int i = 0; i < ifWriteList.size(); i++) {
                        if (!ifWriteList.get(i)) {
                            ((TextView) iflowlayout.getChildAt(i)).setText(finalWordtiv1.getText());
                            ifWriteList.set(i, true);
                            boolean is_all_yes = true;
                            for (int j = 0; j < ifWriteList.size(); j++) {
                                if (!ifWriteList.get(j)) {
                                    is_all_yes = false;

                                    break;
                                }
                            }
                            // The check runs only on the tap that fills the last empty slot.
                            if (is_all_yes) {//单词全部填满


                                boolean if_all_true = true;

                                // Each letter slot turns green if it matches word's character at
                                // the same index; otherwise it turns red and adds one to
                                // wrong_time. For example, "cut" entered for "cat" colours c and t
                                // green and u red, adds 1 to wrong_time and plays the error sound.
                                for (int q = 0; q < word.length(); ) {
                                    if (word.substring(q, q + 1).contains(" ")) {

                                        q = q + 1;

                                    } else {
                                        TextView abc = (TextView) iflowlayout.getChildAt(q);
                                        if (!abc.getText().equals(word.substring(q, q + 1))) {
                                            abc.setTextColor(getResources().getColor(R.color.truered));

                                            if_all_true = false;
                                            wrong_time = wrong_time + 1;
                                        } else {

                                            abc.setTextColor(getResources().getColor(R.color.truegreen));
                                        }

                                        q = q + 1;
                                    }

                                }

                                // A single mismatch is enough to choose the error sound.
                                if (if_all_true) {
                                    playRightAudio();

                                } else {

                                    playErrorAudio();


                                }

                            }

                            // Stops after filling one slot, so each tap enters exactly one letter.
                            break;
                        }
                    }

                }
            });


            flowlayout.addView(wordtiv);

        }
        // yx_rl is shown only when poos equals summ - 1, for example poos 4 with summ 5.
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
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player only if this instance played last. Nulling both statics makes the
        // next playAudio call create a new player.
        if (mediaPlayer != null && playerOwner == this) {
            mediaPlayer.release();
            mediaPlayer = null;
            playerOwner = null;
        }
    }

    @Override
    public void initView() {

        // _index is zero-based, so position 0 in a list of 5 shows the prefix followed by "1/5".
        title_tv.setText("单词拼写" + (_index + 1) + "/" + wordArrayList.size());
    }

    /**
     * Must run before initView and initData, which read wordArrayList, _index and nowword. get(i)
     * throws IndexOutOfBoundsException if i is outside the list.
     */
    public void load(List<WordDetail> wordArrayList, int i, int poos, int summ) {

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

                getActivity().finish();
            }
        });

        yx_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ActivityHbGameLian.class);

                startActivity(intent);

            }
        });
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resets every letter slot and its flag. Spaces are skipped, so they stay marked
                // as filled; wrong_time is left unchanged.
                for (int q = 0; q < word.length(); ) {
                    if (word.substring(q, q + 1).contains(" ")) {

                        q = q + 1;

                    } else {
                        ifWriteList.set(q, false);
                        TextView abc = (TextView) iflowlayout.getChildAt(q);
                        abc.setText("  ");
                        abc.setTextColor(getResources().getColor(R.color.exercisetextColor));
                        q = q + 1;
                    }
                }
            }
        });
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the whole answer in tish_tv, then hides it after 3000 ms through a Handler
                // bound to the looper of the thread that handled the click.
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
