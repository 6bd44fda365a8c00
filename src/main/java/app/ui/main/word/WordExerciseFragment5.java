/*
 * Runs one word-ordering exercise. The keyword is split on "^" into the expected parts, with one
 * blank slot per part in iflowlayout and one chip per distinct part, sorted, in flowlayout.
 * Tapping a chip fills the first empty slot. Once every slot is filled, each slot is checked
 * against the part at the same index, coloured green or red, and the right or error sound plays.
 * load must run before initData and initView because both read the state it sets.
 */
package app.ui.main.word;

import app.core.data.model.WordEntry;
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
import com.quaderel.xgnyytbx.gm.ActivityGameUnitList;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.common.util.DpUtil;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import com.gyf.immersionbar.ImmersionBar;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_word_exercise3)
public class WordExerciseFragment5 extends BaseFragment {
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
    public List<WordEntry> wordArrayList;
    /**
     * One flag per slot, index-aligned with the iflowlayout children and with options; true means
     * the slot holds a chip's text.
     */
    private List<Boolean> ifWriteList;
    private String[] keys;
    /**
     * Expected answer parts in their correct order; a slot at index i is correct only when its
     * text equals options[i].
     */
    private String[] options;
    private WordEntry nowword;
    private WordEntry.PageItem exercise;
    private int ex_index;
    private int _index;
    @ViewInject(R.id.yx_bt)
    private Button yx_bt;
    @ViewInject(R.id.yx_rl)
    private RelativeLayout yx_rl;
    /**
     * Hint text: the whole keyword with each "^" turned into a space, shown by the hint button.
     */
    private String tishi;
    @ViewInject(R.id.left_ll)
    private LinearLayout lf_ll;
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    /**
     * Position of this exercise in the sequence; compared with summ to detect the last one.
     */
    private int poos;

    private int summ;
    @Override
    public void initData() {
        // nowword comes from load, so load must have run first or this dereference fails.
        exercise = (WordEntry.PageItem) nowword.getItems().get(ex_index);
        zh_tv.setText(exercise.getLabel());
        tishi = exercise.getKeyword().replace("^"," ");
        keys = exercise.getKeyword().split("\\^");
        options = exercise.getKeyword().split("\\^");
        ifWriteList = new ArrayList<>();
        List<String> optionList = new ArrayList<>();
        // For keyword "go^to^go", this builds three blank slots with tags 0 to 2, and optionList
        // collects ["go", "to"].
        for (int i = 0; i < options.length; i++) {
            ifWriteList.add(i, false);

            final TextView tv = new TextView(getActivity());
            tv.setTextColor(getResources().getColor(R.color.exercisetextColor));
            tv.setHeight(DpUtil.dpToPx(getContext(), 40f));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 10f));
            tv.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(5, 0, 5, 0);
            tv.setLayoutParams(linearParams);
            tv.setBackgroundResource(R.mipmap.word_line_bg_03);
            tv.setPadding(0, 0, 0, 5);
            tv.setMinHeight(DpUtil.dpToPx(getContext(), 50f));
            tv.setTag(i);
            // Two spaces stand for an empty slot; the clear button writes the same placeholder.
            tv.setText("  ");
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The placeholder itself has length 2, so this test passes on an empty slot
                    // too; the slot is reset to the placeholder and unmarked either way.
                    if (tv.getText().length()>0){
                    tv.setText("  ");
                    tv.setTextColor(getResources().getColor(R.color.exercisetextColor));
                    // The tag holds the slot index, so the matching flag is cleared. After this,
                    // the next chip tap can refill this slot before any later empty one.
                    ifWriteList.set((int) tv.getTag(), false);}
                }
            });
            iflowlayout.addView(tv);
            if (!optionList.contains(options[i]))
                optionList.add(options[i]);
        }
        // This local array shadows the field keys. It holds each distinct part once, sorted, so a
        // repeated part such as "go" gets a single chip that can be tapped several times.
        String[] keys = optionList.toArray(new String[optionList.size()]);
        Arrays.sort(keys);
        for (int i = 0; i < keys.length; i++) {
            final TextView tv = new TextView(getContext());
            tv.setTag(i);
            tv.setTextColor(Color.parseColor("#ffffff"));
            tv.setHeight(DpUtil.dpToPx(getContext(), 38f));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 8f));
            tv.setText(keys[i] + "");
            LinearLayout.LayoutParams marglarams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            marglarams.setMargins(DpUtil.dpToPx(getContext(), 4), DpUtil.dpToPx(getContext(), 4), DpUtil.dpToPx(getContext(), 4), DpUtil.dpToPx(getContext(), 4));
            tv.setLayoutParams(marglarams);
            tv.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
            tv.setGravity(Gravity.CENTER);
            tv.setMinWidth(DpUtil.dpToPx(getContext(), 50f));
            tv.setMinHeight(DpUtil.dpToPx(getContext(), 38f));
            tv.setPadding(DpUtil.dpToPx(getContext(), 4),0,DpUtil.dpToPx(getContext(), 4),0);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only the first unfilled slot, by index, takes the chip text. The break at
                    // the end stops the scan, so one tap fills at most one slot, and a tap when
                    // all slots are full changes nothing.
                    for (int i1 = 0; i1 < ifWriteList.size(); i1++) {
                        if (!ifWriteList.get(i1)) {
                            TextView tv1 = (TextView) iflowlayout.getChildAt(i1);
                            tv1.setText(tv.getText());
                            ifWriteList.set(i1, true);
                            // The answer is judged only when this fill left no empty slot. A
                            // partial answer is never coloured.
                            boolean isOk = true;
                            for (int i2=0;i2<ifWriteList.size();i2++){
                                if (!ifWriteList.get(i2)){
                                    isOk = false;
                                    break;
                                }
                            }
                            if (isOk){
                                isOk = true;
                                // Every slot is coloured, not just up to the first mismatch. This
                                // way the user sees all wrong positions; a single mismatch makes
                                // the whole attempt play the error sound.
                                for (int i2 = 0; i2 < options.length; i2++) {
                                    TextView tv3 = (TextView) iflowlayout.getChildAt(i2);
                                    if (!tv3.getText().equals(options[i2])){
                                        tv3.setTextColor(getResources().getColor(R.color.truered));
                                        isOk = false;
                                    }else {
                                        tv3.setTextColor(getResources().getColor(R.color.truegreen));
                                    }
                                }
                                if (isOk){
                                    playRightAudio();
                                }else playErrorAudio();
                            }

                            break;
                        }
                    }


                }
            });
            flowlayout.addView(tv);
        }
        // With summ 5, only the exercise at poos 4 shows yx_rl, the last one in the sequence.
        if (poos==summ-1){
            yx_rl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(false);
        mImmersionBar.navigationBarDarkIcon(false);
        mImmersionBar.init();
    }

    @Override
    public void initView() {
        // Shows the one-based word position against the list size. For example, _index 0 with
        // three words gives "1/3".
        title_tv.setText("单词练习" + (_index + 1) + "/" + wordArrayList.size());
    }

    /**
     * Stores the word list and indexes. It also picks the current word here, so an out-of-range
     * _index fails in this method, not later in initData.
     */
    public void load(List<WordEntry> wordArrayList, int _index,int ex_index,int poos,int summ) {
        this.wordArrayList = wordArrayList;
        this._index = _index;
        this.ex_index = ex_index;
        nowword = wordArrayList.get(_index);
        this.poos = poos;
        this.summ = summ;
    }

    @Override
    public void setListener() {
        yx_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the unit list screen without finishing this screen, which stays on the
                // back stack.
                Intent intent = new Intent(getContext(), ActivityGameUnitList.class);
                startActivity(intent);
            }
        });
        lf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets every slot and flag to its empty state and restores the default colour.
                // This lets the user retry after a red/green result, since filled slots block
                // further chip taps.
                for (int i=0;i<options.length;i++){
                    ifWriteList.set(i,false);
                    TextView tv1 = (TextView) iflowlayout.getChildAt(i);
                    tv1.setText("  ");
                    tv1.setTextColor(getResources().getColor(R.color.exercisetextColor));
                }
            }
        });

        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText(tishi);
                // A new Handler is made per tap, and each tap posts its own hide. Several quick
                // taps can therefore hide the hint 3000 ms after the first of them, not the last.
                Handler handler = new Handler();
                Runnable r = new Runnable() {

                    public void run() {
                        tish_tv.setVisibility(View.GONE);
                    }
                };
                handler.postDelayed(r, 3000);
            }
        });
    }
}
