/*
 * Presents a drag-and-drop fill-in-the-blank exercise: the question holds caret-separated
 * sentences with four-underscore blanks, and the exercise's answers appear as chips that are
 * dragged onto those sentences. After load supplies the exercise list and index, initData
 * normalizes the blanks and records each sentence's blank offsets in anspos. It then builds one
 * DragItem per sentence and hands them to the adapter. The adapter's drop and tap handlers move
 * answers between chips and items, while the reset and submit buttons clear or grade every item.
 * The shared exercise's answered flag switches all of this between editable and graded display,
 * and the anspos offsets place every coloured span.
 */
package app.core.main.dragfill;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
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

import common.app.core.adapter.BaseListAdapter;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import app.core.main.dragfill.ExerciseBank.ExerciseGroup.Exercise;
import common.app.core.util.ToastUtil;
import app.base.common.util.DpUtil;
import com.gyf.immersionbar.ImmersionBar;

/**
 * xUtils looks up the fields marked ViewInject from this layout.
 */
@ContentView(R.layout.fragment_exercise9)
public class FillInBlankFragment extends BaseFragment {


    /**
     * Supplied by load; only the entry at ex_index is used, in initData.
     */
    private ArrayList<Exercise> exercises;

    /**
     * The exercise on screen. The buttons and the adapter all read and write its answered flag,
     * saved user answer and revealed flag, so they agree on whether the page is still editable.
     */
    private Exercise exercise;


    /**
     * Position of the shown exercise in exercises, set by load.
     */
    private int ex_index;


    /**
     * One DragItem per sentence, in sentence order. It stays null until initData builds it, so
     * both button handlers check it before acting.
     */
    private ArrayList<DragItem> dragobjs;

    /**
     * Chip texts: the answers sorted with Arrays.sort, so chips appear in sorted order rather than
     * in sentence order.
     */
    private List<String> quesions;

    /**
     * Adapter over dragobjs, created in initData; it is never built if initData returns early on a
     * short answer list.
     */
    private ExerciseFragment listViewAdapter;

    /**
     * The chip being dragged, set on long press and hidden once it is dropped onto a sentence row.
     */
    private TextView nowDragTextView;

    @ViewInject(R.id.listview)
    public ListViewForScrollView listview;

    /**
     * Built in initData: a 120dp square with a 5dp corner radius, showing the launcher icon while
     * loading and on failure.
     */
    public ImageOptions imageOptions;

    /**
     * Grades the exercise; see setListener.
     */
    @ViewInject(R.id.sb_bt)
    private Button sb_bt;

    /**
     * Clears all placed answers while the exercise is ungraded; see setListener.
     */
    @ViewInject(R.id.rt_bt)
    private Button rt_bt;

    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;

    /**
     * One entry per sentence. It holds the blank's character offset as a decimal string, or the
     * first and last offsets joined by an underscore when the sentence has more than one blank,
     * and "-1" when it has none.
     */
    private ArrayList<String> anspos;//放空格位置

    /**
     * Holds a row's three TextViews so a recycled row skips findViewById. sentenceView shows the
     * filled sentence, blankView the raw first user answer, and answerView the correct answers.
     */
    public class ViewHolder {
        public TextView sentenceView;
        public TextView blankView;
        public TextView answerView;

        public ViewHolder(TextView sentenceView, TextView blankView, TextView answerView) {
            this.sentenceView = sentenceView;
            this.blankView = blankView;
            this.answerView = answerView;
        }


    }

    @Override
    public void initImmersionBar() {
        // init applies the settings made before it, so it must come last; keyboard handling is off
        // and status bar text is not dark.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.keyboardEnable(false);
        immersionBar.statusBarDarkFont(false);
        immersionBar.init();
    }

    @Override
    public void setListener() {
        // Reset, only while ungraded. It makes every chip visible again and empties every item's
        // answers, then redraws so each sentence shows its blanks; because all chips come back, no
        // per-chip matching is needed.
        rt_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dragobjs != null && !exercise.isAnswered()) {

                    for (int i = 0; i < flowlayout.getChildCount(); i++) {
                        flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                    }

                    for (int i = 0; i < dragobjs.size(); i++) {
                        dragobjs.get(i).setUserAnswer("");
                        // Only two-blank items, whose secondAnswer is non-null, have a second
                        // answer to clear.
                        if(dragobjs.get(i).getSecondAnswer()!=null) {
                            dragobjs.get(i).setSecondUserAnswer("");
                        }
                    }
                    listViewAdapter.notifyDataSetChanged();

                }
            }
        });


        // Submit grades only once, because the answered flag set below blocks later taps.
        sb_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dragobjs != null && !exercise.isAnswered()) {
                    // Set before grading, so any later drag, tap, reset or submit sees the
                    // exercise as graded.
                    exercise.setAnswered(true);
                    boolean result = true;
                    // Answers are joined with ^ in blank order, two entries for a two-blank item,
                    // matching the order of the answer info. For example, items "go", then "a" and
                    // "b", then "c" give "go^a^b^c"; a last blank left empty gives "go^a^b^".
                    String userAnswerStr="";
                    for (int i = 0; i < dragobjs.size(); i++) {
                        // The separator is left off only after the last item, so the string has
                        // one entry per blank.
                        if(dragobjs.get(i).getSecondAnswer()==null){
                            if(i<dragobjs.size()-1) {
                                userAnswerStr+=dragobjs.get(i).getUserAnswer()+"^";
                            }else{
                                userAnswerStr+=dragobjs.get(i).getUserAnswer();
                            }
                            // An empty blank compares unequal to any non-empty answer, so an
                            // unanswered blank counts as wrong.
                            if (!dragobjs.get(i).getUserAnswer().equals(dragobjs.get(i).getAnswer())) {
                                result = false;
                            }
                        }else{
                            if(i<dragobjs.size()-1) {
                                userAnswerStr+=dragobjs.get(i).getUserAnswer()+"^"+dragobjs.get(i).getSecondUserAnswer()+"^";
                            }else{
                                userAnswerStr+=dragobjs.get(i).getUserAnswer()+"^"+dragobjs.get(i).getSecondUserAnswer();
                            }
                            // A two-blank item is right only if each blank matches its own answer;
                            // swapping the two answers makes both wrong.
                            if (!dragobjs.get(i).getUserAnswer().equals(dragobjs.get(i).getAnswer())||!dragobjs.get(i).getSecondUserAnswer().equals(dragobjs.get(i).getSecondAnswer())) {
                                result = false;
                            }
                        }
                    }
                    exercise.setUserAnswer(userAnswerStr);
                    // revealed records whether every blank was right; the redraw then colours each
                    // blank on its own.
                    if (result == true) {
                        exercise.setRevealed(true);
                        playRightAudio();
                    } else {
                        exercise.setRevealed(false);
                        playErrorAudio();
                    }
                    listViewAdapter.notifyDataSetChanged();



                }
            }
        });
    }

    /**
     * Adapter drawing one row per DragItem; the item list and the inflater come from
     * BaseListAdapter. Each row renders its graded state and also hosts the drop target and the
     * tap-to-remove handler for its item.
     */
    public class ExerciseFragment extends BaseListAdapter {

        public ExerciseFragment(Context context, List<DragItem> lsts) {
            super(context, lsts);
        }


        @Override
        public long getItemId(int arg0) {
            // The row position doubles as the id.
            return arg0;
        }


        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder viewHolder;
            // Inflates only when there is no recycled row; otherwise it reuses the holder kept in
            // the tag. Every path below sets answerView's visibility, so a recycled row never
            // keeps the previous item's state.
            if (convertView == null) {
                view = inflater.inflate(R.layout.word_ex5_list_item, null);
                TextView tv = (TextView) view.findViewById(R.id.tv);
                TextView tv2 = (TextView) view.findViewById(R.id.tv2);
                TextView tv3 = (TextView) view.findViewById(R.id.tv3);
                viewHolder = new ViewHolder(tv, tv2, tv3);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The listeners capture this item and position i. anspos is indexed by i, which works
            // because dragobjs and anspos are both in sentence order.
            final DragItem item = (DragItem) list.get(i);
            viewHolder.sentenceView.setText(item.getSentence());
            viewHolder.blankView.setText(item.getUserAnswer());
            if(item.getSecondAnswer()!=null){
                viewHolder.answerView.setText(item.getAnswer()+"  "+item.getSecondAnswer());
            }else{
                viewHolder.answerView.setText(item.getAnswer());
            }


            //在句子中填充选项
            String sentence = item.getSentence();
            // Graded rows show the answers inside the sentence. With both answers, replaceFirst
            // fills the first blank and replace fills what is left; with only a first answer, just
            // that blank is filled; if only the second blank was answered, the sentence keeps both
            // blanks.
            if(exercise.isAnswered()){
                if(!item.getSecondUserAnswer().equals("")) {
                    if(!item.getUserAnswer().equals("")) {
                        sentence=sentence.replaceFirst("____", item.getUserAnswer());
                        if(!item.getSecondUserAnswer().equals("")) {
                            sentence=sentence.replace("____",item.getSecondUserAnswer());
                        }
                    }
                }else{
                    if(!item.getUserAnswer().equals("")) {
                        sentence=sentence.replaceFirst("____", item.getUserAnswer());
                    }
                }
            }
            viewHolder.sentenceView.setText(sentence);



            // Replaces the text set above with a labelled version; only the first answer is
            // trimmed.
            if (item.getSecondAnswer() == null) {
                viewHolder.answerView.setText("答案：" + item.getAnswer().trim());
            } else {
                viewHolder.answerView.setText("答案：" + item.getAnswer().trim() + "  " + item.getSecondAnswer());
            }


            //检测对错情况
            if (exercise.isAnswered()) {

                SpannableString builder;
                // Two-blank colouring. The anspos offsets index the unfilled sentence; the first
                // stays valid after filling because nothing before it changes.
                if(item.getSecondAnswer()!=null){
                    builder = new SpannableString(viewHolder.sentenceView.getText().toString());
                    int start = Integer.parseInt(anspos.get(i).split("_")[0]);

                    int end;
                    // A filled blank's span covers the user's text and an empty blank's covers its
                    // four underscores. Green marks a match and red anything else.
                    if (!item.getUserAnswer().equals("")) {
                        end = start + item.getUserAnswer().length();
                        if (item
                                .getUserAnswer()
                                .equals(item.getAnswer())) {
                            //这里就是设置高亮的代码
                            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truegreen)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            //这里就是为文本设置下划线的代码
                            builder.setSpan(new UnderlineSpan(), start, end, 0);
                            // The first blank being right hides the answers only for now; the
                            // second-blank branch below makes the final call.
                            viewHolder.answerView.setVisibility(View.GONE);
                        }else{
                            //这里就是设置高亮的代码
                            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truered)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            //这里就是为文本设置下划线的代码
                            builder.setSpan(new UnderlineSpan(), start, end, 0);
                            viewHolder.answerView.setVisibility(View.VISIBLE);
                        }
                    }else{
                        end = start + 4;
                        //这里就是设置高亮的代码
                        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truered)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //这里就是为文本设置下划线的代码
                        builder.setSpan(new UnderlineSpan(), start, end, 0);
                        viewHolder.answerView.setVisibility(View.VISIBLE);
                    }

                    // the second blank shifts by the length of what filled the first one
                    int start2 = Integer.parseInt(anspos.get(i).split("_")[1])-4+(end-start);
                    // Same rule for the second blank. end-start is 4 when the first blank was left
                    // empty, so start2 then equals the stored second offset.
                    if (!item.getSecondUserAnswer().equals("")) {
                        int end2 = start2 + item.getSecondUserAnswer().length();
                        if (item
                                .getSecondUserAnswer()
                                .equals(item.getSecondAnswer())) {
                            //这里就是设置高亮的代码
                            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truegreen)), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            //这里就是为文本设置下划线的代码
                            builder.setSpan(new UnderlineSpan(), start2, end2, 0);
                            // answerView stays visible if either blank is wrong; when the second
                            // is right, the first blank's result decides.
                            if (!item
                                    .getUserAnswer()
                                    .equals(item.getAnswer())) {
                                viewHolder.answerView.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.answerView.setVisibility(View.GONE);
                            }
                        }else{
                            //这里就是设置高亮的代码
                            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truered)), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            //这里就是为文本设置下划线的代码
                            builder.setSpan(new UnderlineSpan(), start2, end2, 0);
                            viewHolder.answerView.setVisibility(View.VISIBLE);
                        }
                    }else{
                        int end2 = start2 + 4;
                        //这里就是设置高亮的代码
                        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truered)), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //这里就是为文本设置下划线的代码
                        builder.setSpan(new UnderlineSpan(), start2, end2, 0);
                        viewHolder.answerView.setVisibility(View.VISIBLE);
                    }

                }else {

                    builder = new SpannableString(viewHolder.sentenceView.getText().toString());

                    // Single-blank colouring from the stored offset: an empty blank is red over
                    // its underscores, a wrong answer red, and a right answer green with the
                    // answer line hidden.
                    int start = Integer.parseInt(anspos.get(i));
                    if (item.getUserAnswer().equals("")) {
                        int end = start + 4;
                        //这里就是设置高亮的代码
                        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truered)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        //这里就是为文本设置下划线的代码
                        builder.setSpan(new UnderlineSpan(), start, end, 0);
                        viewHolder.answerView.setVisibility(View.VISIBLE);
                    } else {
                        int end = start + item.getUserAnswer().length();
                        if (!item
                                .getUserAnswer()
                                .equals(item.getAnswer())) {
                            //这里就是设置高亮的代码
                            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truered)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            //这里就是为文本设置下划线的代码
                            builder.setSpan(new UnderlineSpan(), start, end, 0);
                            viewHolder.answerView.setVisibility(View.VISIBLE);
                        } else {
                            //这里就是设置高亮的代码
                            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truegreen)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            //这里就是为文本设置下划线的代码
                            builder.setSpan(new UnderlineSpan(), start, end, 0);
                            viewHolder.answerView.setVisibility(View.GONE);
                        }
                    }
                }
                // Replaces the plain text set earlier with the coloured spans.
                viewHolder.sentenceView.setText(builder);
            } else {
                // Ungraded rows never show the answers.
                viewHolder.answerView.setVisibility(View.GONE);
            }


            viewHolder.sentenceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping a sentence before submission takes its answers back out and shows
                    // the matching chips again. The first hidden chip whose tag equals the removed
                    // answer is made visible.
                    if (!exercise.isAnswered()) {
                        // A one-blank item with no placed answer ignores the tap.
                        if (item.getSecondAnswer() == null) {
                            if (item.getUserAnswer() != null && !item.getUserAnswer().equals("")) {
                                // The loop does not stop after a match. Once the answer is
                                // cleared, later chips are compared with the empty string, so a
                                // further match needs a chip whose tag is empty.
                                for (int i = 0; i < flowlayout.getChildCount(); i++) {
                                    if (flowlayout.getChildAt(i).getVisibility() != View.VISIBLE && flowlayout.getChildAt(i).getTag().equals(item.getUserAnswer())) {
                                        flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                        item.setUserAnswer("");
                                        viewHolder.sentenceView.setText(item.getSentence());
                                    }
                                }

                            }
                        }else{
                            // Each answer of a two-blank item goes back to a hidden chip with its
                            // own text. One tap clears both blanks and resets the sentence to its
                            // unfilled text.
                            if(!item.getUserAnswer().equals("")) {
                                for (int i = 0; i < flowlayout.getChildCount(); i++) {
                                    if (flowlayout.getChildAt(i).getVisibility() != View.VISIBLE && flowlayout.getChildAt(i).getTag().equals(item.getUserAnswer())) {
                                        flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                        item.setUserAnswer("");
                                        viewHolder.sentenceView.setText(item.getSentence());
                                    }
                                }
                            }
                            if(!item.getSecondUserAnswer().equals("")) {
                                for (int i = 0; i < flowlayout.getChildCount(); i++) {
                                    if (flowlayout.getChildAt(i).getVisibility() != View.VISIBLE && flowlayout.getChildAt(i).getTag().equals(item.getSecondUserAnswer())) {
                                        flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                        item.setSecondUserAnswer("");
                                        viewHolder.sentenceView.setText(item.getSentence());
                                    }
                                }
                            }
                        }
                    }
                }
            });


            // Each row is a drop target. Returning true from DRAG_STARTED for plain-text clips
            // lets the row receive the later events; clips of any other type are refused.
            view.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                                return true;
                            }
                            return false;

                        case DragEvent.ACTION_DROP:
                            // A two-blank item with both blanks filled refuses the drop; the code
                            // breaks before hiding nowDragTextView, so the chip stays visible. A
                            // one-blank item always has an empty second answer, so it always takes
                            // the drop.
                            if(!item.getSecondUserAnswer().equals("")&&!item.getUserAnswer().equals("")){
                                v.setBackgroundColor(Color.WHITE);
                                break;
                            }
                            // The dropped text is the chip's tag, which the long-press handler
                            // puts into the clip.
                            String uname = event.getClipData().getItemAt(0).getText().toString();

                            // Dropping on a filled one-blank item swaps answers: the first hidden
                            // chip tagged with the old answer is shown again before the new answer
                            // replaces it.
                            if(item.getSecondAnswer()==null) {
                                if(!item.getUserAnswer().equals("")) {
                                    for (int i = 0; i < flowlayout.getChildCount(); i++) {
                                        if (flowlayout.getChildAt(i).getVisibility() != View.VISIBLE && flowlayout.getChildAt(i).getTag().equals(item.getUserAnswer())) {
                                            flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                            break;
                                        }
                                    }
                                }
                            }

                            // The sentence is rebuilt from its unfilled text, so a swapped answer
                            // leaves no trace of the old one, and the placed answer is drawn blue
                            // and underlined from the stored offset.
                            if(item.getSecondAnswer()==null) {
                                item.setUserAnswer(uname);
                                viewHolder.sentenceView.setText(item.getSentence().replace("____", uname));
                                v.setBackgroundColor(Color.WHITE);

                                int start = Integer.parseInt(anspos.get(i));
                                int end = start + item.getUserAnswer().length();

                                SpannableString builder = new SpannableString(viewHolder.sentenceView.getText().toString());
                                //这里就是设置高亮的代码
                                builder.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                //这里就是为文本设置下划线的代码
                                builder.setSpan(new UnderlineSpan(), start, end, 0);
                                viewHolder.sentenceView.setText(builder);
                            }else{
                                // Two-blank items fill in order: the first drop fills the first
                                // blank, the next drop the second.
                                if(!item.getUserAnswer().equals("")) {
                                    item.setSecondUserAnswer(uname);
                                    // This uses the displayed text, which already holds the first
                                    // answer, so the only "____" left is the second blank; it
                                    // relies on the row still showing this item's current fill.
                                    viewHolder.sentenceView.setText(viewHolder.sentenceView.getText().toString().replace("____",uname));
                                    v.setBackgroundColor(Color.WHITE);

                                    int start = Integer.parseInt(anspos.get(i).split("_")[0]);
                                    int end = start + item.getUserAnswer().length();

                                    // The stored second offset belongs to the unfilled sentence,
                                    // and filling the first blank moved it by the answer length
                                    // minus four. For example, "I ____ to ____ school" stores
                                    // "2_10"; after "go" fills the first blank, start2 = 10 - 4 +
                                    // 2 = 8, where the second blank now starts.
                                    int start2 = Integer.parseInt(anspos.get(i).split("_")[1])-4+(end-start);
                                    int end2 = start2 + item.getSecondUserAnswer().length();

                                    SpannableString builder = new SpannableString(viewHolder.sentenceView.getText().toString());
                                    //这里就是设置高亮的代码
                                    builder.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    //这里就是为文本设置下划线的代码
                                    builder.setSpan(new UnderlineSpan(), start, end, 0);

                                    //这里就是设置高亮的代码
                                    builder.setSpan(new ForegroundColorSpan(Color.BLUE), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    //这里就是为文本设置下划线的代码
                                    builder.setSpan(new UnderlineSpan(), start2, end2, 0);
                                    viewHolder.sentenceView.setText(builder);
                                }else{
                                    item.setUserAnswer(uname);
                                    // replaceFirst leaves the second blank as "____" for the next
                                    // drop.
                                    viewHolder.sentenceView.setText(item.getSentence().replaceFirst("____", uname));
                                    v.setBackgroundColor(Color.WHITE);//设置成原背景，因为前面拖拽的时候已经改变了背景颜色

                                    int start = Integer.parseInt(anspos.get(i).split("_")[0]);
                                    int end = start + item.getUserAnswer().length();

                                    SpannableString builder = new SpannableString(viewHolder.sentenceView.getText().toString());
                                    //这里就是设置高亮的代码
                                    builder.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    //这里就是为文本设置下划线的代码
                                    builder.setSpan(new UnderlineSpan(), start, end, 0);
                                    viewHolder.sentenceView.setText(builder);
                                }
                            }

                            //点击完，隐藏掉
                            nowDragTextView.setVisibility(View.GONE);
                            // The break falls through to the return true after the switch,
                            // reporting the drop as handled.
                            break;

                        // Grey shows while a chip hovers over the row; EXITED and each handled
                        // DROP set it back to white.
                        case DragEvent.ACTION_DRAG_ENTERED:
                            //改变点击区域背景颜色
                            v.setBackgroundColor(Color.LTGRAY);
                            return true;

                        case DragEvent.ACTION_DRAG_EXITED:
                            v.setBackgroundColor(Color.WHITE);
                            return true;

                        // 2 is the value of DragEvent.ACTION_DRAG_LOCATION; returning true keeps
                        // movement events coming.
                        case 2://拖动中
                            return true;

                        // Nothing is undone when a drag ends; only the drop handler hides a chip,
                        // so a chip dropped outside every row stays visible.
                        case DragEvent.ACTION_DRAG_ENDED:
                            return true;
                        default:
                            return false;
                    }
                    return true;
                }
            });

            return view;
        }
    }

    @Override
    public void initView() {
    }


    /**
     * Stores the list and the index of the exercise to show. It must run before initData, which
     * reads both; the third argument is not kept.
     */
    public void load(ArrayList<Exercise> exercises, int ex_index, final int index) {
        this.exercises = exercises;
        this.ex_index=ex_index;
    }


    /**
     * Per-sentence state. answer and secondAnswer are the correct texts, with secondAnswer null
     * for a one-blank sentence. userAnswer and secondUserAnswer hold placed chip texts, and ""
     * means an empty blank, since the handlers call equals on them.
     */
    public class DragItem {

        public String answer;
        public String secondAnswer;
        public String userAnswer;
        public String sentence;
        public String secondUserAnswer;

        public String getAnswer() {
            return answer;
        }


        public String getSecondAnswer(){
            return secondAnswer;
        }

        public void setSecondAnswer(String secondAnswer){
            this.secondAnswer=secondAnswer;
        }


        public String getSentence() {
            return sentence;
        }

        public void setUserAnswer(String userAnswer) {
            this.userAnswer = userAnswer;
        }

        public void setSentence(String sentence) {
            this.sentence = sentence;
        }

        public void setSecondUserAnswer(String secondUserAnswer){
            this.secondUserAnswer=secondUserAnswer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getSecondUserAnswer() {
            return secondUserAnswer;
        }

        public String getUserAnswer() {
            return userAnswer;
        }
    }


    @Override
    public void initData() {
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher).build();

        // Needs load to have supplied the list, with ex_index inside it.
        exercise=exercises.get(ex_index);

        // Runs of nine or eight underscores become the four-underscore "____" that every later
        // search and offset uses. A nine-run is first cut to eight so that the second replace
        // turns it into four.
        exercise.setQuestion(exercise.getQuestion().replace("_________","________"));
        exercise.setQuestion(exercise.getQuestion().replace("________","____"));




        // Two copies of the answers: ss is sorted for the chips, while ssuseranswer keeps the
        // given order as the correct answer for each blank, counted across sentences in order.
        String[] ss = exercise.getAnswerInfo().split("\\^");
        String[] ssuseranswer=exercise.getAnswerInfo().split("\\^");
        Arrays.sort(ss);
        quesions = Arrays.asList(ss);

        // Row i of the list is sentence i of this split.
        String[] questionsq = exercise.getQuestion().split("\\^");//每个问句


        //空格的位置
        anspos=new ArrayList<>();
        //得到空格位置
        for (int i = 0; i < questionsq.length; i++) {
            // indexOf equal to lastIndexOf means at most one blank; with none, both are -1. With
            // more than two blanks, only the first and last offsets are recorded.
            if(questionsq[i].indexOf("____")==questionsq[i].lastIndexOf("____")) {
                anspos.add(questionsq[i].indexOf("____") + "");
            }else{
                // For example, "I ____ to ____ school" stores "2_10" and "He ____ home" stores
                // "3".
                anspos.add(questionsq[i].indexOf("____")+"_"+questionsq[i].lastIndexOf("____"));
            }
        }


        //数据加载
        if (!exercise.isAnswered()) {

            // Compares the number of answers with the number of sentences; on failure a toast is
            // shown and no adapter is set.
            if(ssuseranswer.length<questionsq.length){

                ToastUtil.show("数据初始化失败!");
                return;
            }

            dragobjs = new ArrayList<>();
            // Counts the two-blank sentences seen so far; each one takes an extra answer, so later
            // sentences read answers shifted by this count. With blanks 1, 2, 1 and answers
            // a^b^c^d, row 0 gets a, row 1 gets b and c, and row 2 reads index 2+1 and gets d.
            int needAnother=0;//是否需要获取多一个位置
            for (int i = 0; i < questionsq.length; i++) {

                DragItem answerOb;

                // No underscore in the offset string means a single blank. secondAnswer then stays
                // null, which is how the rest of the code tells the two kinds apart.
                if (!anspos.get(i).contains("_")) {
                    answerOb = new DragItem();
                    answerOb.setSentence(questionsq[i]);
                    // Both user answers start as "" because the handlers call equals on them.
                    answerOb.setUserAnswer("");
                    answerOb.setSecondUserAnswer("");
                    answerOb.setAnswer(needAnother==0?ssuseranswer[i]:ssuseranswer[i + needAnother]);
                } else {
                    answerOb = new DragItem();
                    answerOb.setSentence(questionsq[i]);
                    answerOb.setUserAnswer("");
                    answerOb.setSecondUserAnswer("");

                    answerOb.setAnswer(needAnother==0?ssuseranswer[i]:ssuseranswer[i + needAnother]);
                    answerOb.setSecondAnswer(needAnother==0?ssuseranswer[i+1]:ssuseranswer[i + 1+needAnother]);

                    needAnother++;

                }
                dragobjs.add(answerOb);
            }



            //给容器填充标签
            for (int i = 0; i < quesions.size(); i++) {

                TextView textview = new TextView(getContext());
                textview.setTag(quesions.get(i));
                textview.setTextColor(Color.parseColor("#ffffff"));
                textview.setHeight(DpUtil.dip2px(getContext(), 38));
                // isChinese picks 6dp text, otherwise 7dp; the size is passed in pixels after dp
                // conversion.
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, isChinese(quesions.get(i)) ? DpUtil.dip2px(getContext(), 6) : DpUtil.dip2px(getContext(), 7));
                textview.setText(quesions.get(i) + "");

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(DpUtil.dip2px(getContext(),5), DpUtil.dip2px(getContext(),5), DpUtil.dip2px(getContext(),5), DpUtil.dip2px(getContext(),5));
                textview.setLayoutParams(layoutParams);

                textview.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                textview.setGravity(Gravity.CENTER);
                textview.setMinWidth(DpUtil.dip2px(getContext(),40));
                textview.setMinHeight(DpUtil.dip2px(getContext(),38));
                textview.setPadding(DpUtil.dip2px(getContext(),5),0,DpUtil.dip2px(getContext(),5),0);


                //设置监听器
                textview.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!exercise.isAnswered()) {
                            nowDragTextView=(TextView) v;

                            ClipData.Item item = new ClipData.Item((String) v.getTag());
                            String[] mimetype = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                            ClipData data = new ClipData("", mimetype, item);
                            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                            // No local state is passed; the drop reads the answer from the clip.
                            v.startDrag(data, shadowBuilder, null, 0);
                            return true;
                        } else {
                            return false;
                        }

                    }
                });


                flowlayout.addView(textview);

            }

            listViewAdapter = new ExerciseFragment(getContext(), dragobjs);
        } else {//加载已做过的


            // Reloads a graded exercise. Limit -1 keeps trailing empty strings, so "go^a^" still
            // gives three entries and the indices line up with ssuseranswer.
            String[] useranswer = exercise.getUserAnswer().split("\\^", -1);


            if(ssuseranswer.length<questionsq.length){
                ToastUtil.show("数据初始化失败!");
                return;
            }

            dragobjs = new ArrayList<>();
            int needAnother=0;//是否需要获取多一个位置
            for (int i = 0; i < questionsq.length; i++) {

                DragItem answerOb;

                // Same walk as above with the same shifted indices, also filling the user answers
                // from the saved string. No chips are added in this branch, so nothing can be
                // dragged.
                if (anspos.get(i).indexOf("_")<0) {
                    answerOb = new DragItem();
                    answerOb.setSentence(questionsq[i]);
                    answerOb.setUserAnswer(needAnother==0?useranswer[i]:useranswer[i + needAnother]);
                    answerOb.setSecondUserAnswer("");
                    answerOb.setAnswer(needAnother==0?ssuseranswer[i]:ssuseranswer[i + needAnother]);
                } else {
                    answerOb = new DragItem();
                    answerOb.setSentence(questionsq[i]);

                    answerOb.setUserAnswer(needAnother==0?useranswer[i]:useranswer[i + needAnother]);
                    answerOb.setSecondUserAnswer(needAnother==0?useranswer[i+1]:useranswer[i + 1 + needAnother]);

                    answerOb.setAnswer(needAnother==0?ssuseranswer[i]:ssuseranswer[i + needAnother]);
                    answerOb.setSecondAnswer(needAnother==0?ssuseranswer[i+1]:ssuseranswer[i + 1+needAnother]);

                    needAnother++;
                }
                dragobjs.add(answerOb);
            }
            listViewAdapter = new ExerciseFragment(getContext(), dragobjs);
        }

        // Reached only when one of the branches built the adapter; the early returns skip it.
        listview.setAdapter(listViewAdapter);

    }
}
