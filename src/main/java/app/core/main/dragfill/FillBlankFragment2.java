/*
 * Runs one fill-in-the-blank exercise. The answer text is cut into words or single characters, an
 * empty slot is laid out for each piece, and a sorted set of the distinct pieces is offered as
 * tappable choices. load must run before initData, which reads the exercise at the stored index
 * and builds both FlowLayouts. setListener then wires the hint, clear and submit buttons to the
 * same options array, ifWriteList and slot views. Slot i in iflowlayout always matches options[i],
 * so filling, clearing and grading all address slot i as child i. After submission the exercise
 * stores the user's pieces joined by ^, and when it is reopened initData rebuilds the slots
 * read-only and colored by correctness.
 */
package app.core.main.dragfill;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.R;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import com.quaderel.xgnyytbx.fgt.BaseFragment;
import app.base.common.util.DpUtil;
import app.core.main.dragfill.ExerciseBank.ExerciseGroup.Exercise;
import com.gyf.immersionbar.ImmersionBar;

@ContentView(R.layout.fragment_exercise10)
public class FillBlankFragment2 extends BaseFragment{

    /**
     * Holds the answer slots, one TextView per piece of the answer, with child i matching
     * options[i].
     */
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;

    /**
     * Holds the choice buttons, with each distinct piece appearing once in sorted order.
     */
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;

    /**
     * Shows tishi, the full answer, as a hint; it is left visible after submission.
     */
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;

    @ViewInject(R.id.submit_bt)
    private Button submit_bt;

    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;

    @ViewInject(R.id.clear_bt)
    private Button clear_bt;

    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;// 问题TextView

    /**
     * The exercise at ex_index, picked in initData; its answered flag gates every edit and the
     * submit.
     */
    private Exercise exercise;

    private ArrayList<Exercise> exercises;// 所有练习题
    private  int ex_index;// 当前题目下标

    private List<Boolean> ifWriteList;// 标记第n个空位是否被填写
    /**
     * The expected piece for each slot, in answer order; its length sets the slot count used by
     * initData, clear and submit.
     */
    private String[] options;
    private String[] keys;

    /**
     * The full answer text, shown as the hint.
     */
    private String tishi ;

    /**
     * Bound to the main looper so the delayed hide touches tish_tv on the UI thread; the hint and
     * submit buttons share it and both clear its queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Must be called before initData, which indexes exercises with ex_index; an index outside the
     * list makes that get throw.
     */
    public void load(ArrayList<Exercise> exercises,int ex_index, int txsize) {
        this.exercises = exercises;
        this.ex_index = ex_index;
    }

    @Override
    public void initImmersionBar (){
        ImmersionBar
                .with(this)
                .statusBarDarkFont(false)
                .fitsSystemWindows(false)
                .init ();
    }


    @Override
    public void initView() {

    }

    @Override
    public void initData() {

        this.exercise = this.exercises.get(ex_index);

        zh_tv.setText(exercise.getQuestion());


        tishi = exercise.getAnswerInfo();

        // 答案含空格时按单词拆分，否则按单个字符拆分
        if(exercise.getAnswerInfo().indexOf(" ")>=0){
            // For example, "go to school" gives three word slots: "go", "to" and "school". A
            // double space would add an empty piece, since split keeps inner empty strings.
            keys = exercise.getAnswerInfo().split (" ");
            options = exercise.getAnswerInfo().split (" ");
        }else{
            // Without a space, "cat" becomes "c", "a", "t": one slot per character, repeats
            // included.
            keys = new String[exercise.getAnswerInfo().length()];
            options = new String[exercise.getAnswerInfo().length()];
            for (int i = 0;i < exercise.getAnswerInfo().length();i++){
                keys[i] = exercise.getAnswerInfo().substring(i,i+1);
                options[i] = exercise.getAnswerInfo().substring(i,i+1);
            }
        }




        // Rebuilt on every initData call with one false flag per slot, and kept index-aligned with
        // the children of iflowlayout.
        ifWriteList = new ArrayList<>();
        // Collects each distinct piece once, so "apple" yields a, p, l, e; this list becomes the
        // choice set.
        final List<String> options_info = new ArrayList<>();

        // Unanswered: build empty, tappable slots and active choice buttons.
        if (!exercise.isAnswered()) {

            for (int i = 0; i < options.length; i++) {
                ifWriteList.add(i, false);
                TextView textView = new TextView(getActivity());
                textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                textView.setHeight(DpUtil.dp(getContext(),38));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dp(getContext(),7));
                textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(5, 0, 5, 0);
                textView.setLayoutParams(lp);
                textView.setBackgroundResource(R.mipmap.word_line_bg_03);
                textView.setPadding(0, 0, 0, 5);
                textView.setMinHeight(DpUtil.dp(getContext(),38));

                // The tag holds the slot index, so the click handler can reset the matching
                // ifWriteList entry.
                textView.setTag(i);
                // Two spaces stand for an empty slot and keep the underline background at a
                // visible width; clear_bt restores the same text.
                textView.setText("  ");
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!exercise.isAnswered()) {
                            // A blank holds two spaces, so the text is never empty here; any tap
                            // on an unsubmitted slot empties it and frees it for the next choice.
                            if (textView.getText().length() > 0) {
                                textView.setText("  ");
                                textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                                ifWriteList.set((int) textView.getTag(), false);
                            }
                        }
                    }
                });

                iflowlayout.addView(textView);
                if(!options_info.contains(options[i])){
                    options_info.add(options[i]);
                }
            }


           String[] options1 =  options_info.toArray(new String[options_info.size()]);
            // Sorting hides the answer order: for "apple" the buttons read a, e, l, p.
            Arrays.sort(options1);
            for (int i = 0; i < options1.length; i++) {
                TextView textView = new TextView(getContext());
                textView.setTag(i);
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setHeight(DpUtil.dp(getContext(),38));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dp(getContext(),8));
                textView.setText("" + options1[i]);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DpUtil.dp(getContext(),4), DpUtil.dp(getContext(),4), DpUtil.dp(getContext(),4), DpUtil.dp(getContext(),4));
                textView.setLayoutParams(lp);
                textView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                textView.setGravity(Gravity.CENTER);
                textView.setMinWidth(DpUtil.dp(getContext(),50));
                textView.setMinHeight(DpUtil.dp(getContext(),38));
                textView.setPadding(DpUtil.dp(getContext(),4), 0, DpUtil.dp(getContext(),4), 0);

                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!exercise.isAnswered()) {
                            // 填入第一个尚未填写的空位
                            for (int j = 0; j < ifWriteList.size(); j++) {
                                // Slots fill into the first free index. After clearing slot 1 of
                                // three filled slots, the next tap goes to slot 1; with every slot
                                // filled, the tap does nothing. A piece can be tapped any number
                                // of times, so repeated letters can be entered.
                                if (!ifWriteList.get(j)) {
                                    ((TextView) iflowlayout.getChildAt(j)).setText(textView.getText());

                                    ifWriteList.set(j, true);
                                    break;
                                }
                            }
                        }
                    }
                });
                flowlayout.addView(textView);
            }
        }else{
            // Answered: show the answer and rebuild the slots from the stored user answer, with no
            // click handlers.
            tish_tv.setText(tishi);
            tish_tv.setVisibility(View.VISIBLE);

            String userAnswerinfo =  exercise.getUserAnswer();
            // The stored answer is split back on ^ into one element per slot, e.g. "c^a^t";
            // element i is compared with options[i] to choose green or red.
            String [] userAnswerArray = userAnswerinfo.split("\\^");
            for (int i = 0; i < options.length; i++) {

                TextView textView = new TextView(getActivity());
                textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                textView.setHeight(DpUtil.dp(getContext(),40));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dp(getContext(),10));
                textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(5, 0, 5, 0);
                textView.setLayoutParams(lp);
                textView.setBackgroundResource(R.mipmap.word_line_bg_03);
                textView.setPadding(0, 0, 0, 5);
                textView.setMinHeight(DpUtil.dp(getContext(),50));
                textView.setTag(i);
                textView.setText(userAnswerArray[i]);
                if(userAnswerArray[i].equals(options[i])){
                    textView.setTextColor(getResources().getColor(R.color.truegreen));
                }else{
                    textView.setTextColor(getResources().getColor(R.color.truered));
                }

                iflowlayout.addView(textView);
                if(!options_info.contains(options[i])){
                    options_info.add(options[i]);
                }
            }
            String[] options1 =  options_info.toArray(new String[options_info.size()]);
            Arrays.sort(options1);
            // Choice buttons are redrawn for display only and get no listener, so nothing can be
            // entered after submission.
            for (int i = 0; i < options1.length; i++) {
                TextView textView = new TextView(getContext());
                textView.setTag(i);
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setHeight(DpUtil.dp(getContext(),38));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dp(getContext(),8));
                textView.setText("" + options1[i]);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DpUtil.dp(getContext(),4), DpUtil.dp(getContext(),4), DpUtil.dp(getContext(),4), DpUtil.dp(getContext(),4));
                textView.setLayoutParams(lp);
                textView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                textView.setGravity(Gravity.CENTER);
                textView.setMinWidth(DpUtil.dp(getContext(),50));
                textView.setMinHeight(DpUtil.dp(getContext(),38));
                textView.setPadding(DpUtil.dp(getContext(),4), 0, DpUtil.dp(getContext(),4), 0);

                flowlayout.addView(textView);
            }}
    }

    @Override
    public void setListener() {

        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the full answer on demand, even before submission.
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText(tishi);

                // postDelayed hides the hint 3000 ms after the latest tap. A new tap cancels the
                // pending hide.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        tish_tv.setVisibility(View.GONE);
                    }
                } , 3000);

            }
        });

        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is blocked after submission so the graded colors stay. Otherwise every
                // slot returns to blank text, the default color and an unfilled flag.
                if (!exercise.isAnswered()) {
                    for(int i =0 ;i<options.length;i++){
                        ifWriteList.set(i,false);
                        TextView textView = (TextView) iflowlayout.getChildAt(i);
                        textView.setText("  ");
                        textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                    }
                }
            }
        });

        submit_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submit works once: answered is set first, so later submits, slot taps, choice
                // taps and clears all do nothing.
                if (!exercise.isAnswered()) {
                    exercise.setAnswered(true);
                    boolean istrue = true;
                    String usertruestr = "";
                    for (int i = 0; i < options.length; i++) {
                        TextView textView = (TextView) iflowlayout.getChildAt(i);
                        // 用户答案以 ^ 分隔保存
                        if(i< options.length -1){
                            // Slot texts are joined with ^ so initData can split them back; a
                            // blank slot contributes its two spaces, e.g. "c^  ^t".
                            usertruestr = usertruestr+textView.getText().toString()+"^";
                        }else{
                            usertruestr = usertruestr+textView.getText().toString();
                        }

                        // Each slot is graded against the piece at the same index; a single
                        // mismatch makes istrue false.
                        if (!textView.getText().equals(options[i])) {
                            textView.setTextColor (getResources ().getColor (R.color.truered));
                            istrue = false;
                        }else{
                            textView.setTextColor(getResources().getColor(R.color.truegreen));
                        }
                    }

                    exercise.setUserAnswer(usertruestr);

                    // The revealed flag records whether every slot matched, and the matching sound
                    // is played.
                    if (istrue) {
                        exercise.setRevealed(true);
                        playRightAudio();
                    } else {
                        exercise.setRevealed(false);
                        playErrorAudio();
                    }
                    // Pending hide tasks from the hint button are dropped first; otherwise a hide
                    // posted before submit would hide the answer shown here.
                    handler.removeCallbacksAndMessages(null);
                    tish_tv.setText(tishi);
                    tish_tv.setVisibility(View.VISIBLE);
                }
            }
        });

    }
}
