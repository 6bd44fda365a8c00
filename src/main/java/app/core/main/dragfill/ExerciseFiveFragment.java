/*
 * Runs one drag-to-fill exercise: words from the exercise's answer info appear as chips in a flow
 * layout, and the user long-presses a chip and drops it onto a list row to fill that row's "___"
 * blank. initData builds one DragObject per line of the exercise's image-names text, pairs it with
 * the answer at the same position, and hands the list to DragAdapter, whose rows accept drops and,
 * on tap, give the word back to the pool. The reset and submit buttons work on the same dragobjs
 * list and the same chips. Submit joins the inputs with "^", marks the exercise answered and
 * redraws the rows in their graded form. load must store the exercise list before initData runs.
 */
package app.core.main.dragfill;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import com.quaderel.xgnyytbx.fgt.BaseFragment;
import common.app.core.adapter.BaseListAdapter;
import common.app.core.util.ToastUtil;
import app.base.common.util.DpUtil;
import app.core.main.dragfill.ExerciseBank.ExerciseGroup.Exercise;
import com.gyf.immersionbar.ImmersionBar;

@ContentView(R.layout.fragment_exercise5)
public class ExerciseFiveFragment extends BaseFragment {
    /**
     * Exercise list and index come from load; initData reads the entry at ex_index into exercise.
     */
    private ArrayList<Exercise> exercises;
    private int ex_index;
    private Exercise exercise;
    private DragAdapter listViewAdapter;
    @ViewInject(R.id.listview)
    public ListViewForScrollView listview;
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    @ViewInject(R.id.rt_bt)
    private Button rt_bt;
    @ViewInject(R.id.sb_bt)
    private Button sb_bt;
    /**
     * Answer words sorted alphabetically, one chip per word, so chip order differs from the row
     * order of the answers unless those were already sorted.
     */
    private List<String> quesions;
    /**
     * One entry per row, in answer order; it stays null if initData returned before building it,
     * which the submit listener checks.
     */
    private ArrayList<DragObject> dragobjs;
    public ImageOptions imageOptions;
    /**
     * The chip picked by the latest long press; the drop handler hides whichever chip this points
     * to.
     */
    private TextView nowDragTextView;

    @Override
    public void initData() {
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        exercise = exercises.get(ex_index);
        // Both arrays come from the same split: mw is sorted for the chips while sw keeps the
        // original order, so sw[i] is the answer for line i. For example "b^a^c" gives sw [b, a,
        // c] and chips a, b, c.
        String[] mw = exercise.getAnswerInfo().split("\\^");
        String[] sw = exercise.getAnswerInfo().split("\\^");
        Arrays.sort(mw);
        quesions = Arrays.asList(mw);
        String[] quesions2;
        // Lines are split on "\n" or "\r\n" depending on myuser.m_olduser. The wrong choice
        // would leave a trailing "\r" on each line, or return the whole text as one line.
        if(myuser.m_olduser)quesions2= exercise.getImageNames().split("\n");
        else quesions2= exercise.getImageNames().split("\r\n");
        // An unanswered exercise gets empty blanks and one chip per word; an answered one restores
        // the saved inputs and creates no chips.
        if(!exercise.isAnswered()){
            // When the answer and line counts differ, setup stops here with a toast. No adapter is
            // set on listview in that case.
            if (sw.length != quesions2.length) {
                ToastUtil.show("数据初始化失败!");
                return;
            }
            dragobjs = new ArrayList<DragObject>();
            // Text before the first "^" is the sentence and text after it goes to setHint. A
            // sentence without "___" gets " ___" appended so every row has a blank: "I ___
            // tea^drink" gives "I ___ tea", and "Good morning" gives "Good morning ___".
            for (int i = 0; i < sw.length; i++) {
                DragObject obj = new DragObject();
                if (quesions2[i].contains("^")) {
                    obj.setQuestion(quesions2[i].split("\\^")[0]);
                    if (!quesions2[i].split("\\^")[0].contains("___")) {
                        obj.setQuestion(quesions2[i].split("\\^")[0] + " ___");
                    }
                    // With limit -1 a line ending in "^" still yields element 1 as an empty
                    // string, where a plain split would drop it and the index would throw.
                    if (quesions2[i].split("\\^", -1)[1] != null) {
                        obj.setHint(quesions2[i].split("\\^", -1)[1]);
                    }
                } else {
                    obj.setQuestion(quesions2[i]);
                    if (!quesions2[i].contains("___")) {
                        obj.setQuestion(quesions2[i].split("\\^")[0] + " ___");
                    }
                    obj.setHint("");
                }
                obj.setUserInput("");
                obj.setAnswer(sw[i]);
                dragobjs.add(obj);
            }

            // One chip per sorted word, with 5dp margins, 38dp minimum width and height, and 5dp
            // side padding.
            for (int i = 0; i < quesions.size(); i++) {
                TextView tv = new TextView(getContext());
                // The tag holds the word itself: it becomes the drag payload and is how the tap
                // and drop handlers find this chip again to show it.
                tv.setTag(quesions.get(i));
                tv.setTextColor(Color.parseColor("#ffffff"));
                tv.setHeight(DpUtil.dp2px(getContext(), 38));
                // Text size is set in pixels from dp2px: 6 for text that isChinese accepts, 7
                // otherwise.
                if(isChinese(quesions.get(i)))tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dp2px(getContext(), 6));
                else tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dp2px(getContext(), 7));
                tv.setText("" + quesions.get(i));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(DpUtil.dp2px(getContext(), 5),DpUtil.dp2px(getContext(), 5),DpUtil.dp2px(getContext(), 5),DpUtil.dp2px(getContext(), 5));
                tv.setLayoutParams(layoutParams);
                tv.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                tv.setGravity(Gravity.CENTER);
                tv.setMinWidth(DpUtil.dp2px(getContext(), 38));
                tv.setMinHeight(DpUtil.dp2px(getContext(), 38));
                tv.setPadding(DpUtil.dp2px(getContext(), 5),0,DpUtil.dp2px(getContext(), 5),0);
                tv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Remember the pressed chip so the drop handler can hide it once its word
                        // lands in a blank.
                        nowDragTextView=(TextView)view;
                        ClipData.Item item = new ClipData.Item((String) view.getTag());
                        String mimeTypes[] = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                        ClipData data = new ClipData("", mimeTypes, item);
                        View.DragShadowBuilder myShadowBuilder = new View.DragShadowBuilder(view);
                        // The clip carries the word as plain text, the only type the row drag
                        // listeners accept; no local state is passed.
                        view.startDrag(data, myShadowBuilder, null, 0);
                        return true;
                    }
                });
                flowlayout.addView(tv);
            }
            listViewAdapter = new DragAdapter(getContext(), dragobjs);
        }else{
            // Here more lines than answers are tolerated, and since the loop runs over sw only,
            // extra lines get no row.
            if (sw.length > quesions2.length) {
                ToastUtil.show("数据初始化失败!");
                return;
            }
            dragobjs = new ArrayList<DragObject>();
            // keep trailing empty entries so every item has its own user answer
            String[] useranswer = exercise.getUserAnswer().split("\\^", -1);
            for (int i = 0; i < sw.length; i++) {
                DragObject obj = new DragObject();
                if (quesions2[i].contains("^")) {
                    obj.setQuestion(quesions2[i].split("\\^")[0]);
                    if (!quesions2[i].split("\\^")[0].contains("___")) {
                        obj.setQuestion(quesions2[i].split("\\^")[0] + " ___");
                    }
                    if (quesions2[i].split("\\^", -1)[1] != null) {
                        obj.setHint(quesions2[i].split("\\^", -1)[1]);
                    }
                } else {
                    obj.setQuestion(quesions2[i]);
                    if (!quesions2[i].contains("___")) {
                        obj.setQuestion(quesions2[i].split("\\^")[0] + " ___");
                    }
                    obj.setHint("");
                }
                // useranswer[i] is the word submit saved for row i, empty for a row left blank.
                obj.setUserInput(useranswer[i]);
                obj.setAnswer(sw[i]);
                dragobjs.add(obj);
            }
            listViewAdapter = new DragAdapter(getContext(), dragobjs);
        }
        // The mismatch return in the answered branch also skips this line.
        listview.setAdapter(listViewAdapter);
    }

    @Override
    public void initImmersionBar() {
        // Light status bar text and navigation icons, applied by init.
        ImmersionBar bar = ImmersionBar.with(this);
        bar.statusBarDarkFont(false);
        bar.navigationBarDarkIcon(false);
        bar.init();
    }

    @Override
    public void initView() {

    }

    /**
     * Only stores the list and index. initData dereferences them, so this has to be called before
     * it.
     */
    public void load(ArrayList<Exercise> exercises, int ex_index, int position) {
        this.exercises = exercises;
        this.ex_index = ex_index;
    }

    @Override
    public void setListener() {
        rt_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset works only before submit: every chip is shown again and every blank
                // cleared. Indexing dragobjs by chip position lines up because both have one entry
                // per "^"-separated answer word.
                if(!exercise.isAnswered()) {
                    for (int ik = 0; ik < flowlayout.getChildCount(); ik++) {
                        flowlayout.getChildAt(ik).setVisibility(View.VISIBLE);
                        dragobjs.get(ik).setUserInput("");
                        listViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        sb_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exercise is marked answered first, so a second tap does nothing; the null
                // check covers an initData that returned early.
                if(!exercise.isAnswered() && dragobjs != null) {
                    exercise.setAnswered(true);
                    boolean rightit = true;
                    String useranswer="";
                    for (int j = 0; j < dragobjs.size(); j++) {
                        // Inputs are joined with "^" and no trailing separator, so inputs a, "", c
                        // give "a^^c", which initData splits back into three entries with limit
                        // -1.
                        useranswer = useranswer + (j < dragobjs.size() - 1 ? (dragobjs.get(j).getUserInput() + "^") : (dragobjs.get(j).getUserInput()));
                        // Exact string match; an empty blank never equals a non-empty answer, so
                        // it counts as wrong.
                        if (!dragobjs.get(j).getUserInput().equals(dragobjs.get(j).getAnswer())) {
                            rightit = false;
                        }
                    }
                    exercise.setUserAnswer(useranswer);
                    // Revealed is set true only when every row matched, and the matching sound
                    // plays either way.
                    if (rightit) {
                        exercise.setRevealed(true);
                        playRightAudio();
                    } else {
                        playErrorAudio();
                        exercise.setRevealed(false);
                    }
                    // Redraw so getView switches every row to its graded form.
                    listViewAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * One row's state: the question text containing "___", the expected answer, and the word
     * dropped into the blank ("" when empty).
     */
    public class DragObject {
        public String question;
        public String answer;
        public String userInput;

        public String getAnswer() {
            return answer;
        }

        public void setUserInput(String s) {
            this.userInput = s;
        }

        public String getQuestion() {
            return question;
        }

        public void setHint(String s) {
            // the hint is not stored
        }

        public void setAnswer(String s) {
            this.answer = s;
        }

        public void setQuestion(String s) {
            this.question = s;
        }

        public String getUserInput() {
            return userInput;
        }

    }

    /**
     * Renders dragobjs through the inflater and dataList of BaseListAdapter; each row is also a
     * drop target for chips.
     */
    public class DragAdapter extends BaseListAdapter {
        public DragAdapter(Context ctx, List<DragObject> mHttpInfors) {
            super(ctx, mHttpInfors);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            WordViewHolder viewHolder;
            // Rows are recycled through WordViewHolder. The listeners below are attached on every
            // call because they capture the dragObject of the current position.
            if (view == null) {

                view = inflater.inflate(R.layout.word_ex5_list_item, null);
                TextView tv_it = view.findViewById(R.id.tv);
                TextView user_answer = view.findViewById(R.id.tv2);
                TextView right_answer = view.findViewById(R.id.tv3);

                viewHolder = new WordViewHolder(tv_it, user_answer, right_answer);
                view.setTag(viewHolder);
            } else {
                viewHolder = (WordViewHolder) view.getTag();
            }

            final DragObject dragObject = (DragObject) dataList.get(position);
            viewHolder.inputView.setText(dragObject.getUserInput());
            // The correct answer is always written into tipView; only its visibility changes with
            // the state.
            viewHolder.tipView.setText("答案：" + dragObject.getAnswer().trim());

            // After submit, an empty blank shows the bare question with the answer tip. A filled
            // one shows the word in place of "___", red and underlined with the tip when wrong,
            // and green without the tip when right.
            if (exercise.isAnswered()) {
                if (TextUtils.isEmpty(dragObject.getUserInput())) {
                    viewHolder.questionView.setText(dragObject.getQuestion());
                    viewHolder.tipView.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.questionView.setText(dragObject.getQuestion().replaceAll("___", dragObject.getUserInput()));
                    SpannableString spannableString = new SpannableString(viewHolder.questionView.getText().toString());
                    int start = viewHolder.questionView.getText().toString().indexOf(dragObject.getUserInput());
                    int end = start + dragObject.getUserInput().length();
                    if (!dragObject.getUserInput().equals("") && !dragObject.getUserInput().equals(dragObject.getAnswer())) {
                        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truered)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new UnderlineSpan(), start, end, 0);
                        viewHolder.tipView.setVisibility(View.VISIBLE);
                    }else{
                        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truegreen)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new UnderlineSpan(), start, end, 0);
                        viewHolder.tipView.setVisibility(View.GONE);

                    }
                    viewHolder.questionView.setText(spannableString);
                }
            } else {
                viewHolder.questionView.setText(dragObject.getQuestion());
                viewHolder.tipView.setVisibility(View.GONE);
            }
            viewHolder.questionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Before submit, tapping a filled row puts its word back: the hidden chip with
                    // the same tag is shown and the blank is cleared.
                    if (!exercise.isAnswered()) {
                        if (!dragObject.getUserInput().equals("")) {
                            //查询并恢复word
                            for (int i = 0; i < flowlayout.getChildCount(); i++) {
                                if (flowlayout.getChildAt(i).getTag().equals(dragObject.getUserInput()) && flowlayout.getChildAt(i).getVisibility() == View.GONE) {
                                    flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                    dragObject.setUserInput("");
                                    viewHolder.questionView.setText(dragObject.getQuestion());
                                }
                            }
                        }
                    }
                }
            });
            // The whole row accepts drops, not just the blank.
            view.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            if (event.getClipDescription().hasMimeType(
                                    ClipDescription.MIMETYPE_TEXT_PLAIN)) { // 检查是否是特定的数据格式，此处以纯文本为例
                                return true;
                            } else {
                                return false; // 检查到数据格式不符(非纯文本),则不接收后续事件
                            }
                        case DragEvent.ACTION_DRAG_ENTERED:
                            v.setBackgroundColor(Color.LTGRAY); // 改变背景颜色
                            return true;

                        case DragEvent.ACTION_DRAG_LOCATION:
                            return true;

                        case DragEvent.ACTION_DROP:
                            // After submit, drops are refused and the highlight is removed.
                            if (exercise.isAnswered()) {
                                v.setBackgroundColor(Color.WHITE);
                                return false;
                            }
                            String clipData = event.getClipData().getItemAt(0).getText()
                                    .toString();
                            // If the blank already held a word, its chip is shown again first so
                            // that replacing a word keeps it in the pool; the break stops at one
                            // chip when two chips hold the same word.
                            if(!dragObject.getUserInput().equals("")){
                                //查询并恢复word
                                for(int i = 0; i<flowlayout.getChildCount(); i++){
                                    if(flowlayout.getChildAt(i).getTag().equals(dragObject.getUserInput()) && flowlayout.getChildAt(i).getVisibility() == View.GONE){
                                        flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                            }
                            // The fresh fill is colored blue, unlike the graded view, and
                            // dragObject keeps the word for submit.
                            dragObject.setUserInput(clipData);
                            viewHolder.questionView.setText(dragObject.getQuestion().replaceAll("___", clipData));
                            v.setBackgroundColor(Color.WHITE);
                            SpannableString spannableString = new SpannableString(viewHolder.questionView.getText().toString());
                            int start = viewHolder.questionView.getText().toString().indexOf(dragObject.getUserInput());
                            int end = start + dragObject.getUserInput().length();
                            spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new UnderlineSpan(), start, end, 0);
                            viewHolder.questionView.setText(spannableString);
                            // The dragged chip leaves the pool until it is tapped back, replaced
                            // or reset.
                            nowDragTextView.setVisibility(View.GONE);
                            return true;

                        case DragEvent.ACTION_DRAG_EXITED:
                            v.setBackgroundColor(Color.WHITE); // 恢复背景颜色
                            return true;

                        case DragEvent.ACTION_DRAG_ENDED:
                            return true;

                        default:
                            break;
                    }
                    // Actions not handled above return false.
                    return false;
                }
            });

            return view;
        }

    }

    /**
     * Holds the three TextViews of one row: tv as the question, tv2 as the input, tv3 as the
     * answer tip.
     */
    public class WordViewHolder {
        public TextView questionView;//题目试题
        public TextView inputView;
        public TextView tipView;

        public WordViewHolder(TextView it, TextView input, TextView tiv) {
            this.questionView = it;
            this.inputView = input;
            this.tipView = tiv;
        }
    }
}
