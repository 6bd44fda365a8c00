/*
 * Runs one word-ordering exercise. The answer string is split on '^'. Each word gets a blank slot
 * in iflowlayout, and each distinct word gets a button in flowlayout. load must run first to
 * supply the exercise list and index. initData then builds the views, and the clear, hint and
 * submit listeners set in initView act on the slots and the per-slot filled flags it created. An
 * exercise that is already answered is rebuilt read-only, showing the stored answer colored slot
 * by slot.
 */
package app.core.main.dragfill;

import app.base.common.util.DpUtil;
import app.core.data.model.WordEntry;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import com.gyf.immersionbar.ImmersionBar;

import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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

/**
 * Tapping a word button fills the first empty slot, and tapping a slot empties it. Submit grades
 * every slot against the word at the same position.
 */
@ContentView(R.layout.fragment_exercise3)
public class FillExerciseFragment extends BaseFragment{
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;
    @ViewInject(R.id.submit_bt)
    private Button submit_bt;
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    @ViewInject(R.id.left_ll)
    private LinearLayout lf_ll;
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;

    private String[] keys;
    private String[] options;
    private int summ;
    /**
     * One flag per slot, at the same index as the slot's child position in iflowlayout. A flag is
     * true once a word button has filled that slot.
     */
    private List<Boolean> ifWriteList;
    /**
     * Whole answer with each '^' replaced by a space. It is shown by the hint button and again
     * after submit.
     */
    private String tishi;
    private WordEntry nowword;
    private ArrayList<ExerciseBank.ExerciseGroup.Exercise> exercises;
    private ExerciseBank.ExerciseGroup.Exercise exercise;
    private int poos,ex_index;
    /**
     * Uses the looper of the thread that constructs the fragment. It only carries the delayed hint
     * hide, so clearing all its callbacks cancels just that hide.
     */
    private final Handler handler = new Handler();

    @Override
    public void setListener() {

    }

    @Override
    public void initData() {
        // Needs load to have run first, and ex_index must be a valid position in exercises.
        exercise=exercises.get(ex_index);
        zh_tv.setText(exercise.getQuestion());
        tishi=exercise.getAnswerInfo().replace("^"," ");
        keys = exercise.getAnswerInfo().split("\\^");
        options = exercise.getAnswerInfo().split("\\^");
        ifWriteList=new ArrayList<>();

        List<String> list=new ArrayList<>();
        if(!exercise.isAnswered()){
            //未答过情况下
            //创建输入答案显示框
            for (int i = 0; i < options.length; i++) {
                // Every slot starts unfilled, and its flag index equals the order in which it is
                // added to iflowlayout.
                ifWriteList.add(i,false);
                final TextView textView = new TextView(getActivity());
                textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                textView.setHeight(DpUtil.dpToPx(getContext(), 40));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 10));
                textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(5, 0, 5, 0);
                textView.setLayoutParams(layoutParams);
                textView.setBackgroundResource(R.mipmap.word_line_bg_03);
                textView.setPadding(0, 0, 0, 5);
                textView.setMinHeight(DpUtil.dpToPx(getContext(), 50));
                // The tag holds the slot index, which the click listener reads back to clear that
                // slot's flag.
                textView.setTag(i);
                // Two spaces mark an empty slot. Submit records this text for an unfilled slot, so
                // that slot never matches a word.
                textView.setText("  ");
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Since "  " has length 2, tapping an already empty slot also passes this
                        // check and simply resets it again.
                        if(!exercise.isAnswered()&&textView.getText().length()>0){
                            textView.setText("  ");
                            textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                            ifWriteList.set((Integer) textView.getTag(),false);
                        }

                    }
                });
                iflowlayout.addView(textView);
                // Duplicate words share one button. For example, "the^cat^the" builds three slots
                // but only the buttons "cat" and "the", and tapping "the" twice fills two slots.
                if(!list.contains(options[i]))
                    list.add(options[i]);
            }
            //sort
            String[] arr= list.toArray(new String[list.size()]);
            // Natural String order is case-sensitive, so uppercase sorts first: "Zoo" comes before
            // "apple".
            Arrays.sort(arr);
            //创建可选词按钮
            for (int i = 0; i < arr.length; i++) {
                final TextView textView = new TextView(getContext());
                // This tag is the index in the sorted array, not a slot index, and the listener
                // does not read it.
                textView.setTag(i);
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setHeight(DpUtil.dpToPx(getContext(), 38));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 8));
                textView.setText(""+arr[i]);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(DpUtil.dpToPx(getContext(), 4), DpUtil.dpToPx(getContext(), 4), DpUtil.dpToPx(getContext(), 4), DpUtil.dpToPx(getContext(), 4));
                textView.setLayoutParams(layoutParams);
                textView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                textView.setGravity(Gravity.CENTER);
                textView.setMinWidth(DpUtil.dpToPx(getContext(), 50));
                textView.setMinHeight(DpUtil.dpToPx(getContext(), 38));
                textView.setPadding(DpUtil.dpToPx(getContext(), 4), 0, DpUtil.dpToPx(getContext(), 4), 0);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!exercise.isAnswered()){
                            // Scans slots in order and writes into the first unfilled one. If
                            // slots 0 and 2 are empty, slot 0 is filled. When all slots are
                            // filled, the tap does nothing.
                            for(int i=0;i<ifWriteList.size();i++){
                                if(!ifWriteList.get(i)){
                                    TextView tv_wrtie= (TextView) iflowlayout.getChildAt(i);
                                    tv_wrtie.setText(textView.getText());
                                    ifWriteList.set(i,true);
                                    break;
                                }
                            }
                        }

                    }
                });
                flowlayout.addView(textView);

            }
        }else{
            //已经答过情况下
            tish_tv.setText(tishi);
            tish_tv.setVisibility(View.VISIBLE);
            // The stored answer holds one piece per slot joined by '^', so ss[i] pairs with
            // options[i].
            String[] ss=exercise.getUserAnswer().split("\\^");
            for (int i = 0; i < options.length; i++) {
                final TextView textView = new TextView(getActivity());
                textView.setHeight(DpUtil.dpToPx(getContext(), 40));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 10));
                textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(5, 0, 5, 0);
                textView.setLayoutParams(layoutParams);
                textView.setBackgroundResource(R.mipmap.word_line_bg_03);
                textView.setPadding(0, 0, 0, 5);
                textView.setMinHeight(DpUtil.dpToPx(getContext(), 50));
                textView.setTag(i);
                textView.setText(ss[i]);
                // Uses the same per-slot comparison that submit used, so the colors match what was
                // shown at grading.
                if(ss[i].equals(options[i])){
                    textView.setTextColor(getResources().getColor(R.color.truegreen));
                }else{
                    textView.setTextColor(getResources().getColor(R.color.truered));
                }
                iflowlayout.addView(textView);

            }
        }

    }

    @Override
    public void initView() {
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once submitted, clear does nothing, so the graded slots keep their text and
                // colors.
                if(!exercise.isAnswered()){
                    // Loops over options.length, which equals the number of slots added in the
                    // unanswered branch.
                    for(int i=0;i<options.length;i++){
                        ifWriteList.set(i,false);
                        TextView tv= (TextView) iflowlayout.getChildAt(i);
                        tv.setText("  ");
                        tv.setTextColor(getResources().getColor(R.color.exercisetextColor));
                    }
                }

            }
        });
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works whether or not the exercise is answered.
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText(tishi);
                // Each tap cancels any pending hide and schedules a new one after 3000 ms.
                // Submit also cancels it, so the hint shown after submit stays.
                handler.removeCallbacksAndMessages(null);
                //延时隐藏提示
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tish_tv.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!exercise.isAnswered()){
                    // Marked answered before grading. A second submit tap returns at the check
                    // above, and the slot and word listeners stop acting.
                    exercise.setAnswered(true);
                    boolean iscorrect =true;
                    String  user="";
                    for(int i=0;i<options.length;i++){
                        TextView tv= (TextView) iflowlayout.getChildAt(i);
                        // '^' goes only between slots: "I", "am", "a" becomes "I^am^a", the same
                        // format the answered branch splits.
                        if(i<options.length-1)
                            user+=tv.getText().toString()+"^";
                        else
                            user+=tv.getText().toString();
                        // Compares each slot's displayed text with its word. Any mismatch marks
                        // the whole answer wrong, but every slot is still colored.
                        if(!tv.getText().equals(options[i])){
                            iscorrect=false;
                            tv.setTextColor(getResources().getColor(R.color.truered));
                        }
                        else{
                            tv.setTextColor(getResources().getColor(R.color.truegreen));
                        }
                    }
                    exercise.setUserAnswer(user);
                    if(iscorrect){
                        //答对
                        exercise.setRevealed(true);
                        playRightAudio();
                    }
                    else{
                        //答错
                        exercise.setRevealed(false);
                        playErrorAudio();
                    }
                    handler.removeCallbacksAndMessages(null);
                    // Shows the full sentence after grading, whether the answer was right or
                    // wrong.
                    tish_tv.setText(tishi);
                    tish_tv.setVisibility(View.VISIBLE);

                }

            }
        });
    }

    /**
     * Sets the system bars for this screen. Each setter only records a choice until init applies
     * them.
     */
    @Override
    public void initImmersionBar() {
        //沉浸式
        ImmersionBar immersionBar = ImmersionBar.with(this);
        // Status bar text stays light.
        immersionBar.statusBarDarkFont(false);
        //底部导航栏图标不使用深色
        immersionBar.navigationBarDarkIcon(false);
        immersionBar.init();
    }
    /**
     * Stores the list and index that initData reads, so it must be called before initData. summ is
     * only kept in its field.
     */
    public void load(ArrayList<ExerciseBank.ExerciseGroup.Exercise> exercises,int ex_index,int summ){
        this.exercises=exercises;
        this.ex_index=ex_index;
        this.summ=summ;
    }


}
