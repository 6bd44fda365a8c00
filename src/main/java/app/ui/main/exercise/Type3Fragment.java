/*
 * Builds a sentence ordering exercise from one content item of a word. The item's text lists the
 * answer words split on "^"; initData lays out one blank per word and one button per distinct
 * word, sorted, and each button tap writes into the first empty blank. ifWriteList tracks filled
 * blanks and options keeps the answer order. Each blank sits in iflowlayout at the index of its
 * word, which is how the tap, blank and clear handlers find it. Filling the last blank colours
 * each one green or red and plays the right or error sound. load must run before initView and
 * initData, which read what it stores.
 */
package app.ui.main.exercise;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.cjc.ActivityCjcGameLian;
import com.quaderel.xgnyytbx.ety.Word;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.common.util.DpUtil;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import com.gyf.immersionbar.ImmersionBar;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Word exercise of type 3: the words of a sentence are tapped into the blanks in order.
 */
@ContentView(R.layout.fragment_word_exercise3)
public class Type3Fragment extends BaseFragment {
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    @ViewInject(R.id.yx_bt)
    private Button yx_bt;
    @ViewInject(R.id.yx_rl)
    private RelativeLayout yx_rl;
    @ViewInject(R.id.left_ll)
    private LinearLayout lf_ll;

    public List<Word> wordArrayList;
    private Word nowword;
    /**
     * Chosen in initData as item ex_index of the current word; its text is the answer and its
     * getSize value is shown in zh_tv.
     */
    private Word.ContentItem exercise;
    private List<Boolean> ifWriteList;
    /** The answer in order: blank i is right only when it holds options[i]. */
    private String[] options;
    /**
     * The answer with spaces between its words, shown by the hint button.
     */
    private String tishi;
    private int _index;
    private int ex_index;
    private int poos;
    private int summ;

    /**
     * Picks the word at _index; ex_index must be a valid position in that word's items when
     * initData runs, and poos and summ only control the game button.
     */
    public void load(List<Word> wordArrayList, int _index, int ex_index, int poos, int summ) {
        this.wordArrayList = wordArrayList;
        this._index = _index;
        this.ex_index = ex_index;
        nowword = wordArrayList.get(_index);
        this.poos = poos;
        this.summ = summ;
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(false);
        mImmersionBar.init();
    }

    @Override
    public void initView() {
        // One-based position in the list, e.g. _index 2 of 8 words gives 3/8 after the title text.
        title_tv.setText("单词练习" + (_index + 1) + "/" + wordArrayList.size());
    }

    @Override
    public void initData() {
        exercise = nowword.getItems().get(ex_index);
        zh_tv.setText(exercise.getSize());
        // The answer words are joined by "^", e.g. "I^like^apples".
        tishi = exercise.getText().replace("^", " ");
        // split drops trailing empty strings, so a trailing "^" adds no blank, while "a^^b" keeps
        // an empty word between a and b.
        options = exercise.getText().split("\\^");
        // Rebuilt here so ifWriteList has one entry per answer word, in the order of the blanks.
        ifWriteList = new ArrayList<>();
        List<String> optionList = new ArrayList<>();
        for (int i = 0; i < options.length; i++) {
            ifWriteList.add(false);
            final TextView tv = new TextView(getActivity());
            tv.setTextColor(getResources().getColor(R.color.exercisetextColor));
            tv.setHeight(DpUtil.dpToPx(getContext(), 40f));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 10f));
            tv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(5, 0, 5, 0);
            tv.setLayoutParams(linearParams);
            tv.setBackgroundResource(R.mipmap.word_line_bg_03);
            tv.setPadding(0, 0, 0, 5);
            tv.setMinHeight(DpUtil.dpToPx(getContext(), 50f));
            // The tag is the blank's index, letting a tap on a filled blank mark its own entry
            // empty again; the next button tap fills it if no earlier blank is empty.
            tv.setTag(i);
            tv.setText("  ");
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv.setText("  ");
                    tv.setTextColor(getResources().getColor(R.color.exercisetextColor));
                    ifWriteList.set((int) tv.getTag(), false);
                }
            });
            iflowlayout.addView(tv);
            if (!optionList.contains(options[i])) {
                optionList.add(options[i]);
            }
        }
        // Sorting is by character code, so capitalised words come before lower-case ones.
        String[] keys = optionList.toArray(new String[optionList.size()]);
        // Sorted, so the buttons do not show the answer order.
        Arrays.sort(keys);
        for (int i = 0; i < keys.length; i++) {
            final TextView tv = new TextView(getContext());
            tv.setTag(i);
            tv.setTextColor(Color.parseColor("#ffffff"));
            tv.setHeight(DpUtil.dpToPx(getContext(), 38f));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 8f));
            tv.setText(keys[i]);
            LinearLayout.LayoutParams marglarams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            marglarams.setMargins(DpUtil.dpToPx(getContext(), 4), DpUtil.dpToPx(getContext(), 4), DpUtil.dpToPx(getContext(), 4), DpUtil.dpToPx(getContext(), 4));
            tv.setLayoutParams(marglarams);
            tv.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
            tv.setGravity(Gravity.CENTER);
            tv.setMinWidth(DpUtil.dpToPx(getContext(), 50f));
            tv.setMinHeight(DpUtil.dpToPx(getContext(), 38f));
            tv.setPadding(DpUtil.dpToPx(getContext(), 4), 0, DpUtil.dpToPx(getContext(), 4), 0);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap fills the first empty blank; the sentence is checked when none is left.
                    for (int i1 = 0; i1 < ifWriteList.size(); i1++) {
                        if (!ifWriteList.get(i1)) {
                            ((TextView) iflowlayout.getChildAt(i1)).setText(tv.getText());
                            ifWriteList.set(i1, true);
                            // Only the tap that fills the final blank grades; with every blank
                            // full, later taps find nothing to fill until one is cleared.
                            if (!ifWriteList.contains(false)) {
                                boolean isOk = true;
                                // Blank i must hold options[i] exactly; any mismatch turns that
                                // blank red and makes the whole sentence wrong.
                                for (int i2 = 0; i2 < options.length; i2++) {
                                    TextView blank = (TextView) iflowlayout.getChildAt(i2);
                                    if (!blank.getText().toString().equals(options[i2])) {
                                        blank.setTextColor(getResources().getColor(R.color.truered));
                                        isOk = false;
                                    } else {
                                        blank.setTextColor(getResources().getColor(R.color.truegreen));
                                    }
                                }
                                if (isOk) {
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
            flowlayout.addView(tv);
        }
        // The game button area shows only at the last position, poos equal to summ - 1, e.g. poos
        // 4 of summ 5.
        if (poos == summ - 1) {
            yx_rl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListener() {
        yx_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ActivityCjcGameLian.class);
                startActivity(intent);
            }
        });
        // Back finishes the host activity.
        lf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties every blank and restores its colour, so the next tap starts again at the
                // first blank.
                for (int i = 0; i < options.length; i++) {
                    ifWriteList.set(i, false);
                    TextView blank = (TextView) iflowlayout.getChildAt(i);
                    blank.setText("  ");
                    blank.setTextColor(getResources().getColor(R.color.exercisetextColor));
                }
            }
        });
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the whole answer sentence for 3000 ms, then hides it through a Handler on
                // the click's thread.
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText(tishi);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        tish_tv.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });
    }
}
