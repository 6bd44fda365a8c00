/*
 * Runs one drag-and-drop fill-in-the-blank exercise for a word. load() must be called first,
 * because it stores the word list and indexes that initData() and initView() read. initData()
 * turns the exercise keyword string into sorted draggable chips in the flow layout, and turns its
 * remark lines into DragItem rows shown by DragAdapter. Long-pressing a chip starts a drag;
 * dropping it on a row records that word as the row's answer and hides the chip, and tapping the
 * row gives the chip back. The submit button sets if_submitted, which the adapter reads to color
 * each row as right or wrong, and the reset button clears every answer and shows every chip.
 */
package app.ui.main.word;

import app.core.data.model.WordEntry;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.gm.ActivityGameUnitList;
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
import common.app.core.util.ToastUtil;
import app.base.common.util.DpUtil;

@ContentView(R.layout.fragment_word_exercise5)
public class WordDragFragment extends BaseFragment {

    private static MediaPlayer mediaPlayer;

    @ViewInject(R.id.listview)
    public ListViewForScrollView listview;

    /**
     * The page item of nowWord at exerciseIndex; its keyword and remark strings drive the whole
     * exercise.
     */
    private WordEntry.PageItem exercise;

    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;

    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    public List<WordEntry> wordArrayList;

    public ImageOptions imageOptions;

    private WordEntry nowWord;

    /**
     * Position of nowWord in wordArrayList, shown 1-based in the title.
     */
    private int index;

    private int exerciseIndex;

    private List<String> questions;

    /**
     * Position of this page among total pages; the last page (position == total - 1) reveals
     * yx_rl.
     */
    private int position;

    private int total;
    private boolean if_playing = true;

    @ViewInject(R.id.left_ll)
    private LinearLayout leftLayout;


    /**
     * Caches a row's three text views on the row's tag so a recycled row skips findViewById.
     */
    public class ItemViewHolder {

        public ItemViewHolder(TextView text0, TextView text1, TextView text2) {
            this.questionView = text0;
            this.userAnswerView = text1;
            this.answerView = text2;

        }

        public TextView questionView, answerView, userAnswerView;
    }

    @ViewInject(R.id.yx_rl)
    private RelativeLayout yx_rl;

    @ViewInject(R.id.yx_bt)
    private Button yx_bt;

    @Override
    public void initData() {
        if_submitted = false;
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();

        // Needs load() to have set nowWord and exerciseIndex, and exerciseIndex must be valid for
        // the word's items.
        exercise = nowWord.getItems().get(exerciseIndex);
        String[] answers = exercise.getKeyword().split("\\^");
        // A second copy is split and sorted so the chips appear in natural String order while
        // answers keeps line order; sorting answers itself would break the index match.
        String[] answersTemp = exercise.getKeyword().split("\\^");

        //排序
        Arrays.sort(answersTemp);

        // questions holds the chip labels, not the question text.
        questions = Arrays.asList(answersTemp);
        String[] questionTXTString;
        // Remark lines are split on "\n" or "\r\n" depending on myuser.m_olduser. Each line
        // becomes one question, matched by index to answers.
        if (myuser.m_olduser) {
            questionTXTString = exercise.getRemark().split("\n");
        } else {
            questionTXTString = exercise.getRemark().split("\r\n");
        }

        // On a count mismatch the method returns before dragItems, the chips or the adapter exist,
        // so dragItems stays null and no chip is created; the submit handler checks for null and
        // the reset loop runs zero times.
        if (answers.length != questionTXTString.length) {
            ToastUtil.show("数据初始化失败!");
            return;
        }

        dragItems = new ArrayList<>();
        for (int i = 0; i < answers.length; i++) {
            DragItem dragItem = new DragItem();
            // A line such as "She ___ fast^verb" gives the question "She ___ fast" and the hint
            // "verb"; a line with no blank, such as "Run^x", becomes "Run ___".
            if (questionTXTString[i].contains("^")) {
                dragItem.setQuestion(questionTXTString[i].split("\\^")[0]);

                if (!questionTXTString[i].split("\\^")[0].contains("___")) {
                    dragItem.setQuestion(questionTXTString[i].split("\\^")[0] + " ___");
                }

                // The limit of -1 keeps a trailing empty field, so "Run^" still has index 1 and
                // gives the hint "".
                if (questionTXTString[i].split("\\^", -1)[1] != null) {
                    dragItem.setHint(questionTXTString[i].split("\\^", -1)[1]);
                }
            } else {
                // Without ^, the whole line is the question, and " ___" is appended when the line
                // has no blank.
                dragItem.setQuestion(questionTXTString[i]);

                if (!questionTXTString[i].contains("___")) {
                    dragItem.setQuestion(questionTXTString[i].split("\\^")[0] + " ___");
                }

                dragItem.setHint("");
            }
            // "" marks an unanswered row for the submit, reset and tap handlers.
            dragItem.setUserAnswer("");
            dragItem.setAnswer(answers[i]);
            dragItems.add(dragItem);
        }
        // One chip is created per sorted keyword, and its tag holds that keyword. A row's answer
        // is later matched against this tag to find the chip to show again, so duplicate keywords
        // give chips with equal tags.
        for (int i = 0; i < questions.size(); i++) {

            TextView tv = new TextView(getContext());
            tv.setTag(questions.get(i));
            tv.setTextColor(Color.parseColor("#ffffff"));
            tv.setHeight(DpUtil.dp2px(getContext(), 38));
            // Size 6 is used when BaseFragment.isChinese reports the word as Chinese, and 7
            // otherwise.
            tv.setTextSize(BaseFragment.isChinese(questions.get(i)) ? 6 : 7);
            tv.setText("" + questions.get(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置子控件的间距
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
                    // Stores the exact chip view being dragged so the drop handler can hide that
                    // chip even when several chips share a tag.
                    nowDragTextView = (TextView) view;
                    now_drag_txt = (String) view.getTag();
                    ClipData.Item item = new ClipData.Item((String) view.getTag());
                    String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                    ClipData dragData = new ClipData("", mimeTypes, item);

                    // Instantiates the drag shadow builder.
                    View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
                    // The clip carries the keyword as plain text, which the row's listener checks
                    // at ACTION_DRAG_STARTED and reads at ACTION_DROP; returning true consumes the
                    // long press.
                    view.startDrag(dragData,  // the data to be dragged
                            myShadow,  // the drag shadow builder
                            null,      // no need to use local data
                            0          // flags (not currently used, set to 0)
                    );
                    return true;
                }
            });
            flowlayout.addView(tv);

        }

        listViewAdapter = new DragAdapter(getContext(), dragItems);
        listview.setAdapter(listViewAdapter);

        // yx_rl is shown only on the last page.
        if (position == (total - 1)) {
            yx_rl.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void initImmersionBar() {
        com.gyf.immersionbar.ImmersionBar b = com.gyf.immersionbar.ImmersionBar.with(this);
        b.keyboardEnable(false);
        b.statusBarDarkFont(false);
        b.init();
    }

    @Override
    public void initView() {
        // Shows the 1-based word number over the word count; for example, index 2 in a list of 5
        // words gives 单词练习3/5.
        title_tv.setText("单词练习" + (index + 1) + "/" + wordArrayList.size());

    }

    /**
     * Must run before initView() and initData(), which read wordArrayList and nowWord; list.get
     * throws IndexOutOfBoundsException if index is out of range.
     */
    public void load(List<WordEntry> list, int index, int exerciseIndex, int position, int total) {

        this.wordArrayList = list;
        this.index = index;
        this.exerciseIndex = exerciseIndex;
        nowWord = wordArrayList.get(this.index);
        this.position = position;
        this.total = total;
    }

    @Override
    public void setListener() {

        rt_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing if_submitted before the refresh makes the adapter drop the grading
                // colors and hide the answer lines.
                if_submitted = false;

                // The chip count equals the dragItems size because both come from the same keyword
                // count, so one index walks both lists; every chip ends visible and every answer
                // ends empty.
                for (int i = 0; i < flowlayout.getChildCount(); i++) {
                    flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                    dragItems.get(i).setUserAnswer("");
                    listViewAdapter.notifyDataSetChanged();
                }

            }
        });

        sb_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After a submit, further presses do nothing until reset clears if_submitted;
                // dragItems is null when initData() failed.
                if (!if_submitted && dragItems != null) {
                    boolean isComplete = true;

                    for (int i = 0; i < dragItems.size(); i++) {
                        // Any empty row blocks grading and leads to the "未作答完毕！" toast.
                        if (dragItems.get(i).getUserAnswer().equals("")) {
                            isComplete = false;
                        }
                    }

                    if (isComplete) {
                        if_submitted = true;

                        boolean isAllRight = true;
                        for (int i = 0; i < dragItems.size(); i++) {
                            // An exact, case-sensitive comparison with the untrimmed keyword; the
                            // first mismatch is enough to choose the error sound.
                            if (!dragItems.get(i).getUserAnswer().equals(dragItems.get(i).getAnswer())) {
                                isAllRight = false;

                                break;
                            }
                        }

                        if (isAllRight) {
                            playRightAudio();
                        } else {
                            playErrorAudio();
                        }

                        // Now that if_submitted is true, the refresh makes getView redraw every
                        // row with grading colors.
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

                Intent i = new Intent(getContext(), ActivityGameUnitList.class);
                startActivity(i);
            }
        });
        this.leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

    }

    private ArrayList<DragItem> dragItems;

    private TextView nowDragTextView;

    private String now_drag_txt = "";

    private static final String IMAGEVIEW_TAG = "已经拖到目标区域了";


    //是否已经提交答案
    private boolean if_submitted = false;

    //绑定布局控件集合listview集合适配器
    private DragAdapter listViewAdapter;

    @ViewInject(R.id.sb_bt)
    private Button sb_bt;

    @ViewInject(R.id.rt_bt)
    private Button rt_bt;


    public class DragAdapter extends BaseListAdapter {

        public DragAdapter(Context ctx, List<DragItem> list) {
            super(ctx, list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemViewHolder itemViewHolder;
            // Standard holder pattern: a new row is inflated and tagged with its holder, and a
            // recycled row reuses the holder from its tag.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.word_ex5_list_item, null);

                TextView questionView = convertView.findViewById(R.id.tv);
                TextView userAnswerView = convertView.findViewById(R.id.tv2);
                TextView answerView = convertView.findViewById(R.id.tv3);

                itemViewHolder = new ItemViewHolder(questionView, userAnswerView, answerView);

                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }

            // The listeners below capture this item and holder and are set again on each call, so
            // a recycled row always acts on its current item.
            DragItem item = (DragItem) list.get(position);

            itemViewHolder.questionView.setText(item.getQuestion());
            itemViewHolder.userAnswerView.setText(item.getUserAnswer());
            itemViewHolder.answerView.setText(item.getAnswer());

            if (if_submitted) {//如果已提交
                // After a submit, each ___ in the question is replaced by the user's word.
                itemViewHolder.questionView.setText(item.getQuestion().replaceAll("___", item.getUserAnswer()));
            } else {
                itemViewHolder.questionView.setText(item.getQuestion());
            }

            itemViewHolder.answerView.setText("答案：" + item.getAnswer().trim());

            if (if_submitted) {

                SpannableString ss = new SpannableString(itemViewHolder.questionView.getText().toString());
                // The color span covers the user's word where the blank was.
                int start = item.getQuestion().indexOf("___");
                int end = start + item.getUserAnswer().length();

                //如果已填写且回答错误
                if (!item.getUserAnswer().equals("") && !item.getUserAnswer().equals(item.getAnswer())) {
                    // A wrong answer gets red text and shows the correct-answer line; the else
                    // branch gives a correct row green text and hides that line.
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truered)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //添加下划线
                    ss.setSpan(new UnderlineSpan(), start, end, 0);
                    itemViewHolder.answerView.setVisibility(View.VISIBLE);
                } else {
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truegreen)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //添加下划线
                    ss.setSpan(new UnderlineSpan(), start, end, 0);
                    itemViewHolder.answerView.setVisibility(View.GONE);
                }

                itemViewHolder.questionView.setText(ss);
            } else {
                // Before submission, the correct answer stays hidden.
                itemViewHolder.answerView.setVisibility(View.GONE);
            }

            //设置点击结果区域，点击回复到判断大区域
            itemViewHolder.questionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an answered row shows again a hidden chip whose tag matches the
                    // answer, then clears the answer. Once the answer is "", no other chip
                    // carrying that word matches in later iterations.
                    if (!item.getUserAnswer().equals("")) {
                        for (int i = 0; i < flowlayout.getChildCount(); i++) {
                            if (flowlayout.getChildAt(i).getTag().equals(item.getUserAnswer()) && flowlayout.getChildAt(i).getVisibility() != View.VISIBLE) {
                                flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                item.setUserAnswer("");
                                itemViewHolder.questionView.setText(item.getQuestion());
                            }
                        }
                    }
                }
            });

            //进行拖动的监听判断
            convertView.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            // Returning true registers the row for the rest of this drag; drags
                            // without plain text are refused.
                            if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
                                return true;
                            else
                                return false;
                        case DragEvent.ACTION_DRAG_ENTERED:
                            // Gray marks the row under the drag, and ACTION_DRAG_EXITED or a drop
                            // resets it to white.
                            v.setBackgroundColor(Color.LTGRAY);
                            return true;
                        case DragEvent.ACTION_DRAG_ENDED:
                            return true;
                        case DragEvent.ACTION_DRAG_LOCATION:
                            return true;
                        case DragEvent.ACTION_DRAG_EXITED:
                            v.setBackgroundColor(Color.WHITE);
                            return true;
                        case DragEvent.ACTION_DROP:
                            String itemName = event.getClipData().getItemAt(0).getText().toString();

                            // When a row already has an answer, dropping a new word first shows
                            // the first hidden chip carrying the old word.
                            if (!item.getUserAnswer().equals("")) {
                                //将之前填入的选项恢复显示
                                for (int i = 0; i < flowlayout.getChildCount(); i++) {
                                    if (flowlayout.getChildAt(i).getTag().equals(item.getUserAnswer()) && flowlayout.getChildAt(i).getVisibility() != View.VISIBLE) {
                                        flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                            }
                            //进行记录问题答案
                            item.setUserAnswer(itemName);

                            // The row shows its pending answer in blue, with the same start and
                            // end arithmetic as the graded view.
                            itemViewHolder.questionView.setText(item.getQuestion().replaceAll("___", itemName));

                            v.setBackgroundColor(Color.WHITE);

                            SpannableString ss = new SpannableString(itemViewHolder.questionView.getText().toString());
                            int start = item.getQuestion().indexOf("___");
                            int end = start + item.getUserAnswer().length();
                            //设置字体颜色
                            ss.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            //添加下划线
                            ss.setSpan(new UnderlineSpan(), start, end, 0);

                            itemViewHolder.questionView.setText(ss);

                            // Hides the chip saved by the long-press listener, so the word moves
                            // from the flow layout into this row.
                            nowDragTextView.setVisibility(View.GONE);
                            return true;
                    }

                    // Any other drag action is reported as unhandled.
                    return false;
                }
            });

            return convertView;
        }
    }

    /**
     * Holds the question text with its ___ blank, the dropped word ("" while empty) and the
     * correct keyword for one row.
     */
    public class DragItem {
        public String question;
        public String userAnswer;
        public String answer;

        public String getAnswer() {
            return answer;
        }

        public void setUserAnswer(String userAnswer) {
            this.userAnswer = userAnswer;
        }

        public String getQuestion() {
            return question;
        }

        public void setHint(String s) {

        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setQuestion(String q) {
            this.question = q;
        }

        public String getUserAnswer() {
            return userAnswer;
        }

    }
}
