/*
 * Builds a drag-and-drop exercise from one content item of a word. The item's text gives one
 * answer per sentence split on "^", its name gives the sentences one per line, and each sentence
 * becomes a DragItem shown as a row of DragAdapter. Long-pressing a sorted word chip starts a drag
 * carrying the chip's word; dropping it on a row fills that sentence and hides the chip, and a tap
 * on a filled sentence returns the word through showChip. Submit grades once every sentence is
 * filled and the adapter redraws the rows green or red; reset clears the answers and shows every
 * chip. dragItems, nowDragTextView and if_submitted are shared by the chip, row and button
 * handlers, and load must run before initView and initData.
 */
package app.ui.main.exercise;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.cjc.ActivityCjcGameLian;
import com.quaderel.xgnyytbx.ety.Word;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import common.app.core.adapter.BaseListAdapter;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import common.app.core.util.ToastUtil;
import app.base.common.util.DpUtil;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Word exercise of type 5: word chips are dragged into the blanks of sentences, then submitted.
 */
@ContentView(R.layout.fragment_word_exercise5)
public class Type5Fragment extends BaseFragment {
    @ViewInject(R.id.listview)
    public ListViewForScrollView listview;
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.left_ll)
    private LinearLayout leftLayout;
    @ViewInject(R.id.yx_rl)
    private RelativeLayout yx_rl;
    @ViewInject(R.id.yx_bt)
    private Button yx_bt;
    @ViewInject(R.id.sb_bt)
    private Button sb_bt;
    @ViewInject(R.id.rt_bt)
    private Button rt_bt;

    public List<Word> wordArrayList;
    private Word nowWord;
    private Word.ContentItem exercise;
    private int index;
    private int exerciseIndex;
    /**
     * position and total only decide the game button, which shows when position is total - 1.
     */
    private int position;
    private int total;
    /**
     * One entry per sentence, created in initData; not built when the data fail the count check.
     */
    private ArrayList<DragItem> dragItems;
    /**
     * The chip of the latest long press; the drop handler hides it, and the long press that starts
     * each drag sets it first.
     */
    private TextView nowDragTextView;
    /**
     * True after a complete submit until reset; while true, rows show their grading colours and
     * taps on sentences do nothing.
     */
    private boolean if_submitted = false;
    /**
     * Not created when initData stops early, which is why both the reset and submit buttons check
     * it for null first.
     */
    private DragAdapter listViewAdapter;

    /**
     * Picks the word at index; exerciseIndex must be a valid item of that word when initData runs.
     */
    public void load(List<Word> list, int index, int exerciseIndex, int position, int total) {
        this.wordArrayList = list;
        this.index = index;
        this.exerciseIndex = exerciseIndex;
        nowWord = wordArrayList.get(index);
        this.position = position;
        this.total = total;
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar b = ImmersionBar.with(this);
        b.keyboardEnable(false);
        b.statusBarDarkFont(false);
        b.init();
    }

    @Override
    public void initView() {
        // One-based position, e.g. index 0 of 5 words gives 1/5 after the title text.
        title_tv.setText("单词练习" + (index + 1) + "/" + wordArrayList.size());
    }

    @Override
    public void initData() {
        if_submitted = false;
        exercise = nowWord.getItems().get(exerciseIndex);
        // Answers in sentence order, e.g. "cat^apple"; the chips show them sorted.
        String[] answers = exercise.getText().split("\\^");
        // A second split gives an independent array to sort, so answers keep the sentence order.
        String[] chips = exercise.getText().split("\\^");
        Arrays.sort(chips);
        // One sentence a line, each "sentence^hint".
        String[] lines;
        // The line separator depends on the user type: "\n" for old users, "\r\n" otherwise.
        if (myuser.m_olduser) {
            lines = exercise.getName().split("\n");
        } else {
            lines = exercise.getName().split("\r\n");
        }
        // Each sentence needs exactly one answer; on a count mismatch the toast shows and nothing
        // is built, leaving no chips, rows or adapter.
        if (answers.length != lines.length) {
            ToastUtil.show("数据初始化失败!");
            return;
        }
        dragItems = new ArrayList<>();
        for (int i = 0; i < answers.length; i++) {
            DragItem dragItem = new DragItem();
            // Only the part before the first "^" is the sentence; one without "___" gets a blank
            // appended, e.g. "Red" becomes "Red ___".
            String question = lines[i].split("\\^")[0];
            if (!question.contains("___")) {
                question = question + " ___";
            }
            dragItem.setQuestion(question);
            // An empty user answer marks an unfilled sentence for grading, display and returning
            // chips.
            dragItem.setUserAnswer("");
            dragItem.setAnswer(answers[i]);
            dragItems.add(dragItem);
        }
        // Unlike in Type3Fragment, chips are not deduplicated, so a word that answers two
        // sentences gives two chips.
        for (int i = 0; i < chips.length; i++) {
            TextView tv = new TextView(getContext());
            // The tag holds the chip's word; drops and clearing match on it.
            tv.setTag(chips[i]);
            tv.setTextColor(Color.parseColor("#ffffff"));
            tv.setHeight(DpUtil.dp2px(getContext(), 38));
            // isChinese picks a text size of 6 for Chinese words and 7 otherwise.
            tv.setTextSize(BaseFragment.isChinese(chips[i]) ? 6 : 7);
            tv.setText(chips[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(DpUtil.dp2px(getContext(), 5), DpUtil.dp2px(getContext(), 5), DpUtil.dp2px(getContext(), 5), DpUtil.dp2px(getContext(), 5));
            tv.setLayoutParams(params);
            tv.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
            tv.setGravity(Gravity.CENTER);
            tv.setMinWidth(DpUtil.dp2px(getContext(), 38));
            tv.setMinHeight(DpUtil.dp2px(getContext(), 38));
            tv.setPadding(DpUtil.dp2px(getContext(), 5), 0, DpUtil.dp2px(getContext(), 5), 0);
            tv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Remembers the chip and starts a drag whose clip holds the chip's word as
                    // plain text; returning true consumes the long press.
                    nowDragTextView = (TextView) view;
                    ClipData.Item item = new ClipData.Item((String) view.getTag());
                    String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                    ClipData dragData = new ClipData("", mimeTypes, item);
                    view.startDrag(dragData, new View.DragShadowBuilder(view), null, 0);
                    return true;
                }
            });
            flowlayout.addView(tv);
        }
        listViewAdapter = new DragAdapter(getContext(), dragItems);
        listview.setAdapter(listViewAdapter);
        if (position == total - 1) {
            yx_rl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListener() {
        // Reset shows every chip again, empties every sentence and clears the submitted state
        // before the list redraws.
        rt_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listViewAdapter == null) {
                    return;
                }
                if_submitted = false;
                for (int i = 0; i < flowlayout.getChildCount(); i++) {
                    flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < dragItems.size(); i++) {
                    dragItems.get(i).setUserAnswer("");
                }
                listViewAdapter.notifyDataSetChanged();
            }
        });
        sb_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listViewAdapter == null) {
                    return;
                }
                // Graded once until reset, and only when every sentence is filled.
                if (!if_submitted) {
                    boolean isComplete = true;
                    boolean isAllRight = true;
                    for (int i = 0; i < dragItems.size(); i++) {
                        // An empty answer makes the set incomplete and a filled wrong one makes it
                        // not all right; e.g. two sentences with one still empty give the toast
                        // and no grading.
                        if (dragItems.get(i).getUserAnswer().equals("")) {
                            isComplete = false;
                        } else if (!dragItems.get(i).getUserAnswer().equals(dragItems.get(i).getAnswer())) {
                            isAllRight = false;
                        }
                    }
                    if (isComplete) {
                        if_submitted = true;
                        if (isAllRight) {
                            playRightAudio();
                        } else {
                            playErrorAudio();
                        }
                        // Redraws so getView shows the graded colours and the answer line of each
                        // wrong sentence.
                        listViewAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show("未作答完毕！");
                    }
                }
            }
        });
        yx_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), ActivityCjcGameLian.class);
                startActivity(i);
            }
        });
        // Back finishes the host activity.
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    /**
     * Shows each DragItem as a sentence row with an answer line and makes the row a drop target
     * for chips; it reads the fragment's if_submitted and restores chips through showChip.
     */
    public class DragAdapter extends BaseListAdapter<DragItem> {

        public DragAdapter(Context ctx, List<DragItem> list) {
            super(ctx, list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TextView questionView;
            final TextView answerView;
            // New rows keep their two text views as tags keyed by their ids, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_ex5_list_item, null);
                convertView.setTag(R.id.tv, convertView.findViewById(R.id.tv));
                convertView.setTag(R.id.tv3, convertView.findViewById(R.id.tv3));
            }
            questionView = (TextView) convertView.getTag(R.id.tv);
            answerView = (TextView) convertView.getTag(R.id.tv3);
            final DragItem item = list.get(position);
            // The answer line, with its label, is filled for every row but shown only after submit
            // and only for wrong sentences.
            answerView.setText("答案：" + item.getAnswer().trim());
            if (if_submitted) {
                // The user's word is green when right, red and underlined with the answer when wrong.
                String text = item.getQuestion().replace("___", item.getUserAnswer());
                SpannableString ss = new SpannableString(text);
                int start = item.getQuestion().indexOf("___");
                int end = start + item.getUserAnswer().length();
                boolean right = item.getUserAnswer().equals(item.getAnswer());
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(right ? R.color.truegreen : R.color.truered)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new UnderlineSpan(), start, end, 0);
                questionView.setText(ss);
                answerView.setVisibility(right ? View.GONE : View.VISIBLE);
            } else {
                questionView.setText(item.getQuestion().replace("___", item.getUserAnswer().equals("") ? "___" : item.getUserAnswer()));
                answerView.setVisibility(View.GONE);
            }
            // A tap on a filled sentence gives its word back to the chips.
            questionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only before submit and only on a filled sentence: its word's chip
                    // reappears, the answer empties and the plain sentence shows again.
                    if (!if_submitted && !item.getUserAnswer().equals("")) {
                        showChip(item.getUserAnswer());
                        item.setUserAnswer("");
                        questionView.setText(item.getQuestion());
                    }
                }
            });
            // The listener is set each time the row is drawn, so a recycled row drops into the
            // DragItem it now shows.
            convertView.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            // Accepts only plain-text drags; returning false here means this row
                            // gets no further events of that drag.
                            return event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                        case DragEvent.ACTION_DRAG_ENTERED:
                            v.setBackgroundColor(Color.LTGRAY);
                            return true;
                        case DragEvent.ACTION_DRAG_EXITED:
                            v.setBackgroundColor(Color.WHITE);
                            return true;
                        case DragEvent.ACTION_DROP:
                            String itemName = event.getClipData().getItemAt(0).getText().toString();
                            // Dropping onto a filled sentence first gives its old word back to the
                            // chips, so no word is lost.
                            if (!item.getUserAnswer().equals("")) {
                                showChip(item.getUserAnswer());
                            }
                            item.setUserAnswer(itemName);
                            String text = item.getQuestion().replace("___", itemName);
                            SpannableString ss = new SpannableString(text);
                            int start = item.getQuestion().indexOf("___");
                            // The dropped word shows blue and underlined until grading redraws the
                            // row.
                            ss.setSpan(new ForegroundColorSpan(Color.BLUE), start, start + itemName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ss.setSpan(new UnderlineSpan(), start, start + itemName.length(), 0);
                            questionView.setText(ss);
                            v.setBackgroundColor(Color.WHITE);
                            // Hides the dragged chip; it comes back through showChip or reset.
                            nowDragTextView.setVisibility(View.GONE);
                            return true;
                        default:
                            return true;
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Shows again the first hidden chip whose tag equals the word and stops, so with two chips of
     * one word only one returns per call; if none is hidden, nothing changes.
     */
    private void showChip(String word) {
        for (int i = 0; i < flowlayout.getChildCount(); i++) {
            if (flowlayout.getChildAt(i).getTag().equals(word) && flowlayout.getChildAt(i).getVisibility() != View.VISIBLE) {
                flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    /**
     * One sentence: the answer, the sentence with its blank, and the word dropped into it ("" until
     * one is).
     */
    public class DragItem {
        private String question;
        private String userAnswer;
        private String answer;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getUserAnswer() {
            return userAnswer;
        }

        public void setUserAnswer(String userAnswer) {
            this.userAnswer = userAnswer;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }
}
