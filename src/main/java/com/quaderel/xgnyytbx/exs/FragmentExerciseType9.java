/*
 * Runs one drag-and-drop fill-in-the-blank exercise and grades it. load stores the exercise list
 * and index, and initData reads them. initData splits the question and answer on "^" into one
 * Dragobj per question segment, each with one or two blanks, then builds a word bank sorted
 * alphabetically and binds the rows adapter. A long press on a tile starts a drag; a row's drag
 * listener writes the dropped word into its blanks and hides the tile, and a tap on a row returns
 * its words to the bank. Reset clears every fill; submit joins the fills back into a "^" string,
 * marks the exercise submitted and has the adapter redraw rows in green or red.
 */
package com.quaderel.xgnyytbx.exs;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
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

import com.gyf.barlibrary.ImmersionBar;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.adp.AdapterSimpleBase;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import com.quaderel.xgnyytbx.ut.DisplayUtil;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;
import com.quaderel.xgnyytbx.vw.ToastMaker;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Holds the per-exercise state that initData, the two button listeners and the row adapter share:
 * the exercise, the Dragobj rows, the blank offsets in anspos and the tile being dragged.
 */
@ContentView(R.layout.fragment_exercise9)
public class FragmentExerciseType9 extends BaseFragment {

    /**
     * Submit button; its listener grades the fills and stores them on the exercise.
     */
    @ViewInject(R.id.sb_bt)
    private Button sb_bt;
    /**
     * Reset button; its listener puts every word back in the bank.
     */
    @ViewInject(R.id.rt_bt)
    private Button rt_bt;
    /**
     * Word bank. Each child is a tile tagged with its word, and a GONE tile is a word currently
     * placed in a row.
     */
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    /**
     * Shows one row per "^" segment of the question.
     */
    @ViewInject(R.id.listview)
    ListViewForScrollView listview;
    ImageOptions imageOptions;
    /**
     * The answer words sorted alphabetically, with duplicates kept. Each word gets one tile.
     */
    private List<String> quesions;
    /**
     * Set by load; initData reads the entry at ex_index.
     */
    private ArrayList<ExercisesBean.SectionsBean.DatalistBean> exercises;
    private ExercisesBean.SectionsBean.DatalistBean exercise;
    private int ex_index;
    private ListViewAdapterSimpleBase listViewAdapter;
    /**
     * The tile from the most recent long press. The drop handler hides it once its word lands in a
     * row.
     */
    private TextView nowDragTextView;
    /**
     * One entry per row, at the same position as dragobjs. It holds the blank's start offset, or
     * "start_end" for two blanks; for example, "I ____ a ____." gives "2_9".
     */
    private ArrayList<String> anspos;

    @Override
    protected void initData() {
        // Image options for 120dp images with 5dp corners, using the launcher icon while loading
        // and on failure.
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)//设置图片的scaleType
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        // exercises is null until load runs, so load must come before initData.
        exercise = exercises.get(ex_index);

        // Nine-underscore runs become eight, then eight become four. The blanks matched later are
        // therefore four characters long, which is the width the "- 4" offset shifts assume.
        exercise.setQuestion(exercise.getQuestion().replace("_________", "________"));
        exercise.setQuestion(exercise.getQuestion().replace("________", "____"));

        // users is sorted for the bank while anss keeps answer order for grading; for example,
        // "go^am^is" gives the bank am, go, is and anss go, am, is.
        String[] users = exercise.getAnswer().split("\\^");
        String[] anss = exercise.getAnswer().split("\\^");
        Arrays.sort(users);
        quesions = Arrays.asList(users);
        // Each "^" segment of the question becomes one row.
        String[] qs = exercise.getQuestion().split("\\^");

        anspos = new ArrayList<>();

        // Blank positions per question: "start" for one blank, "start_end" for two
        for (int i = 0; i < qs.length; i++) {
            // A single blank has equal first and last offsets. A segment with no blank also
            // matches here, since both offsets are -1, and is stored as "-1".
            if (qs[i].indexOf("____") == qs[i].lastIndexOf("____")) {
                anspos.add(qs[i].indexOf("____") + "");
            } else {
                anspos.add(qs[i].indexOf("____") + "_" + qs[i].lastIndexOf("____"));
            }
        }

        // Before submission the rows start empty and the bank is built; after submission the
        // stored answer refills the rows and no bank is shown.
        if (!exercise.isIf_submitted()) {


            // Leaves dragobjs null and binds no adapter, so both buttons then return at once.
            if (anss.length < qs.length) {
                ToastMaker.showShortToast("数据初始化失败!");
                return;
            }
            // trand counts the two-blank rows seen so far, and row i takes answer i + trand.
            // Example: rows single, double, single with anss a,b,c,d give a; b and c; then anss[2
            // + 1] = d.
            int trand = 0;
            dragobjs = new ArrayList<>();

            for (int i = 0; i < qs.length; i++) {
                if (anspos.get(i).indexOf("_") < 0) {
                    Dragobj dragobj = new Dragobj();
                    dragobj.setQuestion(qs[i]);
                    dragobj.setUserFill("");
                    dragobj.setSecondUserFill("");
                    // Both arms take anss[i + trand]; with trand 0 that is anss[i].
                    if (trand == 0)
                        dragobj.setAnswer(anss[i]);
                    else dragobj.setAnswer(anss[i + trand]);
                    dragobjs.add(dragobj);
                } else {
                    Dragobj dragobj = new Dragobj();
                    dragobj.setQuestion(qs[i]);
                    dragobj.setUserFill("");
                    dragobj.setSecondUserFill("");
                    if (trand == 0) {

                        dragobj.setAnswer(anss[i]);
                        // A two-blank row uses the next answer slot as well.
                        dragobj.setSecondAnswer(anss[i + 1]);
                    } else {

                        dragobj.setAnswer(anss[i + trand]);
                        dragobj.setSecondAnswer(anss[i + 1 + trand]);
                    }
                    // Every later row's answers now sit one slot further on.
                    trand++;
                    dragobjs.add(dragobj);
                }
            }
            // One tile per sorted word, so a word that appears twice in the answer gets two tiles
            // with equal tags.
            for (int i = 0; i < quesions.size(); i++) {
                TextView textView = new TextView(getContext());
                // The tag is the word. Taps and drops find a hidden tile by comparing tags with a
                // row's fill.
                textView.setTag(quesions.get(i));
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setHeight(DisplayUtil.dip2px(getContext(), 38));
                // Words for which isChinese returns true get 6dp text and the rest get 7dp, both
                // passed as pixel sizes.
                if (isChinese(quesions.get(i))) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(getContext(), 6));
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(getContext(), 7));
                }
                textView.setText("" + quesions.get(i));
                LinearLayout.LayoutParams lparm = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lparm.setMargins(DisplayUtil.dip2px(getContext(), 5), DisplayUtil.dip2px(getContext(), 5),
                        DisplayUtil.dip2px(getContext(), 5), DisplayUtil.dip2px(getContext(), 5));
                textView.setLayoutParams(lparm);
                textView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                textView.setGravity(Gravity.CENTER);
                textView.setMinWidth(DisplayUtil.dip2px(getContext(), 40));
                textView.setMinHeight(DisplayUtil.dip2px(getContext(), 38));
                textView.setPadding(DisplayUtil.dip2px(getContext(), 5), 0, DisplayUtil.dip2px(getContext(), 5), 0);
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Once submitted, the long press refuses to start a drag, so drops only
                        // ever happen before submission.
                        if (exercise.isIf_submitted()) {
                            return false;
                        }
                        // Remembered so that the row that takes the drop can hide this tile.
                        nowDragTextView = (TextView) v;
                        // The clip carries the tile's tag as plain text; the drop handler reads
                        // the text of item 0.
                        ClipData.Item item = new ClipData.Item((String) v.getTag());
                        ClipData dragData = new ClipData(
                                "",

                                new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                                item);
                        View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(v);
                        // No local state and no flags; the row listeners read the word from the
                        // clip and the tile from nowDragTextView.
                        v.startDrag(
                                dragData,
                                dragShadowBuilder,
                                null,
                                0
                        );
                        return true;
                    }
                });
                flowlayout.addView(textView);
            }

            listViewAdapter = new ListViewAdapterSimpleBase(getContext(), dragobjs);
            listview.setAdapter(listViewAdapter);
        } else {
            // A limit of -1 keeps trailing empty strings, so an unfilled last blank still has its
            // slot; for example, "am^" gives ["am", ""].
            String[] uas = exercise.getUser_answer().split("\\^", -1);


            if (anss.length < qs.length) {
                ToastMaker.showShortToast("数据初始化失败!");
                return;
            }
            // uas is mapped with the same i + trand rule as anss, because submit writes the fills
            // in the same row and blank order.
            int trand = 0;
            dragobjs = new ArrayList<>();

            for (int i = 0; i < qs.length; i++) {
                if (anspos.get(i).indexOf("_") < 0) {
                    Dragobj dragobj = new Dragobj();
                    dragobj.setQuestion(qs[i]);
                    // Single rows take only uas[i + trand] and keep an empty second fill.
                    dragobj.setUserFill(uas[i + trand]);
                    dragobj.setSecondUserFill("");

                    if (trand == 0)
                        dragobj.setAnswer(anss[i]);
                    else dragobj.setAnswer(anss[i + trand]);
                    dragobjs.add(dragobj);
                } else {
                    Dragobj dragobj = new Dragobj();
                    dragobj.setQuestion(qs[i]);
                    if (trand == 0) {
                        dragobj.setUserFill(uas[i]);
                        dragobj.setSecondUserFill(uas[i + 1]);
                        dragobj.setAnswer(anss[i]);
                        dragobj.setSecondAnswer(anss[i + 1]);
                    } else {
                        dragobj.setUserFill(uas[i + trand]);
                        dragobj.setSecondUserFill(uas[i + 1 + trand]);
                        dragobj.setAnswer(anss[i + trand]);
                        dragobj.setSecondAnswer(anss[i + 1 + trand]);
                    }

                    trand++;
                    dragobjs.add(dragobj);
                }
            }

            // Rows are bound without a word bank, and the adapter's submitted branch colours them.
            listViewAdapter = new ListViewAdapterSimpleBase(getContext(), dragobjs);
            listview.setAdapter(listViewAdapter);
        }
    }

    @Override
    protected void setListener() {
        rt_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing after submission, or when initData stopped before building rows.
                if (exercise.isIf_submitted() || dragobjs == null) {
                    return;
                }

                // Showing every tile returns every placed word to the bank.
                for (int i = 0; i < flowlayout.getChildCount(); i++) {
                    flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
                // Only two-blank rows have their second fill cleared; single rows already hold "".
                for (int i = 0; i < dragobjs.size(); i++) {
                    dragobjs.get(i).setUserFill("");
                    if (dragobjs.get(i).getSecondAnswer() != null) {
                        dragobjs.get(i).setSecondUserFill("");
                    }
                }
                // Rebinding resets each row's text to its raw question segment.
                listViewAdapter.notifyDataSetChanged();
            }
        });
        sb_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exercise.isIf_submitted() || dragobjs == null) {
                    return;
                }
                // Marked first; the adapter redraw below and the tap and long-press handlers all
                // branch on this flag.
                exercise.setIf_submitted(true);
                boolean if_right = true;
                // Fills are joined in row and blank order. For example, a single row "am" and a
                // double row "is","a" give "am^is^a", which the submitted branch of initData
                // splits back through the same index mapping.
                String us = "";
                for (int i = 0; i < dragobjs.size(); i++) {

                    if (dragobjs.get(i).getSecondAnswer() == null) {
                        if (i < dragobjs.size() - 1) {
                            us = us + dragobjs.get(i).getUserFill() + "^";
                        } else {
                            us = us + dragobjs.get(i).getUserFill();

                        }
                        // An exact string comparison, so an empty fill is wrong unless the answer
                        // is empty too.
                        if (!dragobjs.get(i).getUserFill().equals(dragobjs.get(i).getAnswer())) {
                            if_right = false;
                        }
                    } else {
                        if (i < dragobjs.size() - 1) {
                            us = us + dragobjs.get(i).getUserFill() + "^" + dragobjs.get(i).getSecondUserFill() + "^";
                        } else {
                            us = us + dragobjs.get(i).getUserFill() + "^" + dragobjs.get(i).getSecondUserFill();
                        }
                        if (!dragobjs.get(i).getUserFill().equals(dragobjs.get(i).getAnswer())
                                || !dragobjs.get(i).getSecondUserFill().equals(dragobjs.get(i).getSecondAnswer())) {
                            if_right = false;
                        }
                    }
                }
                exercise.setUser_answer(us);
                // if_right stays true only when every blank in every row matched.
                if (if_right) {
                    exercise.setIf_right(true);
                    playRightAudio();
                } else {
                    exercise.setIf_right(false);
                    playErrorAudio();
                }
                // Redraws every row in the submitted style, with colours and answer lines.
                listViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets the immersive bar style with status bar colour transform and keyboard handling both
     * turned off.
     */
    @Override
    public void initImmersionBar() {
        //设置共同沉浸式样式
        ImmersionBar.with(this)
                .statusBarColorTransformEnable(false)
                .keyboardEnable(false)

                .init();
    }

    @Override
    protected void initView() {


    }

    /**
     * Stores the list reference and the index for initData; sectionIndex is not kept.
     */
    public void load(ArrayList<ExercisesBean.SectionsBean.DatalistBean> exs, int ex_index, int sectionIndex) {
        this.exercises = exs;
        this.ex_index = ex_index;

    }

    /**
     * View holder for a row: textView shows the question, textView2 the fill and textView3 the
     * answer line.
     */
    private class TextViewTag {
        public TextView textView;
        public TextView textView2;
        public TextView textView3;

        public TextViewTag(TextView textView, TextView textView2, TextView textView3) {
            this.textView = textView;
            this.textView2 = textView2;
            this.textView3 = textView3;
        }
    }

    /**
     * One row. A null secondAnswer marks a single-blank row, and every handler picks its path on
     * that; an empty fill is "".
     */
    private class Dragobj {
        private String question;
        private String userFill;
        private String answer;
        private String secondUserFill;
        private String secondAnswer;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getUserFill() {
            return userFill;
        }

        public void setUserFill(String userFill) {
            this.userFill = userFill;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getSecondUserFill() {
            return secondUserFill;
        }

        public void setSecondUserFill(String secondUserFill) {
            this.secondUserFill = secondUserFill;
        }

        public String getSecondAnswer() {
            return secondAnswer;
        }

        public void setSecondAnswer(String secondAnswer) {
            this.secondAnswer = secondAnswer;
        }
    }

    /**
     * Stays null until initData gets past its length check.
     */
    private ArrayList<Dragobj> dragobjs;

    private class ListViewAdapterSimpleBase extends AdapterSimpleBase {

        public ListViewAdapterSimpleBase(Context context, List<Dragobj> list) {
            super(context, list);
        }

        /**
         * The item id is simply the row position.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Binds a row's text, its submitted colouring, a tap listener and a drag listener, and
         * reads anspos at the same position as the row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            View view;
            TextViewTag viewTag;
            // New rows inflate the layout and keep their TextViewTag as the view tag; recycled
            // rows read it back.
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.word_ex5_list_item, null);
                TextView tv = (TextView) view.findViewById(R.id.tv);
                TextView tv2 = (TextView) view.findViewById(R.id.tv2);
                TextView tv3 = (TextView) view.findViewById(R.id.tv3);
                viewTag = new TextViewTag(tv, tv2, tv3);
                view.setTag(viewTag);
            } else {
                view = convertView;
                viewTag = (TextViewTag) view.getTag();
            }

            final Dragobj dragobj = (Dragobj) datas.get(position);
            viewTag.textView.setText((dragobj.getQuestion()));
            viewTag.textView2.setText(dragobj.getUserFill());

            // This answer text is replaced below by the version with the 答案： prefix.
            if (dragobj.getSecondAnswer() != null) {
                viewTag.textView3.setText((dragobj.getAnswer() + "  " + dragobj.getSecondAnswer()));
            } else {
                viewTag.textView3.setText(dragobj.getAnswer());
            }
            // Before submission qq stays the raw segment. Filled text shows only as written
            // directly by the drop handler.
            String qq = dragobj.getQuestion();
            if (exercise.isIf_submitted()) {
                // With both fills present, the first blank takes the first fill and every
                // remaining blank takes the second. A second fill without a first leaves qq
                // unchanged.
                if (!dragobj.getSecondUserFill().equals("")) {
                    if (!dragobj.getUserFill().equals("")) {
                        qq = qq.replaceFirst("____", "" + dragobj.getUserFill());
                        if (!dragobj.getSecondUserFill().equals(""))
                            qq = qq.replace("____", dragobj.getSecondUserFill());
                    }

                } else if (!dragobj.getUserFill().equals(""))
                    qq = qq.replaceFirst("____", dragobj.getUserFill());

            }

            viewTag.textView.setText(qq);
            // Only the first answer is trimmed before display.
            if (dragobj.getSecondAnswer() == null) {
                viewTag.textView3.setText(("答案：" + dragobj.getAnswer().trim()));
            } else {
                viewTag.textView3.setText(("答案：" + dragobj.getAnswer().trim() + "  " + dragobj.getSecondAnswer()));
            }
            final TextViewTag finalTextViewTag = viewTag;
            if (exercise.isIf_submitted()) {
                if (dragobj.getSecondAnswer() == null) {

                    SpannableString spannableString = new SpannableString(viewTag.textView.getText().toString());

                    // For a single row the anspos entry is a plain offset, and the placed word
                    // starts there.
                    int jj = Integer.parseInt(anspos.get(position));
                    if (!dragobj.getUserFill().equals("")) {
                        // The span covers exactly the word, since the word replaced the blank at
                        // jj.
                        int kk = dragobj.getUserFill().length();

                        // A wrong word turns red and shows the answer line; a right one turns
                        // green and hides it.
                        if (!dragobj.getUserFill().equals(dragobj.getAnswer())) {
                            spannableString.setSpan(new ForegroundColorSpan(Color.RED), jj, jj + kk, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new UnderlineSpan(), jj, jj + kk, 0);
                            viewTag.textView3.setVisibility(View.VISIBLE);
                        } else {
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), jj, jj + kk, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new UnderlineSpan(), jj, jj + kk, 0);
                            viewTag.textView3.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty blank is still shown as the four-character "____" and is
                        // underlined in red.
                        spannableString.setSpan(new ForegroundColorSpan(Color.RED), jj, jj + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new UnderlineSpan(), jj, jj + 4, 0);
                        viewTag.textView3.setVisibility(View.VISIBLE);
                    }


                    viewTag.textView.setText((spannableString));
                } else {

                    SpannableString spannableString = new SpannableString(viewTag.textView.getText().toString());
                    int jj = Integer.parseInt(anspos.get(position).split("_")[0]);
                    // Example: "I ____ a ____." gives jj 2 and jj1 9. A first fill "am" (kk 2)
                    // moves the second blank to 9 - 4 + 2 = 7, while an empty first fill sets kk
                    // to 4 and leaves jj1 at 9.
                    int jj1 = Integer.parseInt(anspos.get(position).split("_")[1]);
                    int kk;
                    if (!dragobj.getUserFill().equals("")) {
                        kk = dragobj.getUserFill().length();

                        if (!dragobj.getUserFill().equals(dragobj.getAnswer())) {
                            spannableString.setSpan(new ForegroundColorSpan(Color.RED), jj, jj + kk, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new UnderlineSpan(), jj, jj + kk, 0);
                            viewTag.textView3.setVisibility(View.VISIBLE);
                        } else {
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), jj, jj + kk, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new UnderlineSpan(), jj, jj + kk, 0);
                            viewTag.textView3.setVisibility(View.GONE);
                        }
                    } else {
                        kk = 4;
                        spannableString.setSpan(new ForegroundColorSpan(Color.RED), jj, jj + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new UnderlineSpan(), jj, jj + 4, 0);
                        viewTag.textView3.setVisibility(View.VISIBLE);
                    }
                    // -4 是原先的____长度  +kk是第一个填入的长度
                    jj1 = jj1 - 4 + kk;
                    if (!dragobj.getSecondUserFill().equals("")) {
                        int kk1 = dragobj.getSecondUserFill().length();
                        if (!dragobj.getSecondUserFill().equals(dragobj.getSecondAnswer())) {
                            spannableString.setSpan(new ForegroundColorSpan(Color.RED), jj1, jj1 + kk1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new UnderlineSpan(), jj1, jj1 + kk1, 0);
                            viewTag.textView3.setVisibility(View.VISIBLE);
                        } else {
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), jj1, jj1 + kk1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new UnderlineSpan(), jj1, jj1 + kk1, 0);
                            // The answer line is hidden only when both blanks are right.
                            if (!dragobj.getUserFill().equals(dragobj.getAnswer())) {
                                viewTag.textView3.setVisibility(View.VISIBLE);
                            } else {
                                viewTag.textView3.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        spannableString.setSpan(new ForegroundColorSpan(Color.RED), jj1, jj1 + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new UnderlineSpan(), jj1, jj1 + 4, 0);
                        viewTag.textView3.setVisibility(View.VISIBLE);
                    }

                    viewTag.textView.setText((spannableString));
                }

            } else {
                // The answer line stays hidden until submission.
                viewTag.textView3.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind, so a recycled row acts on the dragobj it now
            // shows.
            finalTextViewTag.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exercise.isIf_submitted()) {
                        return;
                    }
                    if (dragobj.getSecondAnswer() == null) {

                        if (dragobj.getUserFill() != null && !dragobj.getUserFill().equals("")) {
                            for (int i = 0; i < flowlayout.getChildCount(); i++) {
                                // There is no break here, but the fill becomes "" once it matches,
                                // so later tags no longer match and only one hidden tile per word
                                // comes back.
                                if (flowlayout.getChildAt(i).getTag().equals(dragobj.getUserFill()) && flowlayout.getChildAt(i).getVisibility() == View.GONE) {
                                    flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                    dragobj.setUserFill("");
                                    finalTextViewTag.textView.setText(dragobj.getQuestion());
                                }
                            }

                        }
                    } else {
                        if (!dragobj.getUserFill().equals("")) {
                            for (int i = 0; i < flowlayout.getChildCount(); i++) {
                                if (flowlayout.getChildAt(i).getTag().equals(dragobj.getUserFill()) && flowlayout.getChildAt(i).getVisibility() == View.GONE) {
                                    flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                    dragobj.setUserFill("");
                                    finalTextViewTag.textView.setText(dragobj.getQuestion());
                                }
                            }

                        }
                        // Tapping a two-blank row clears both blanks, each returning one tile to
                        // the bank.
                        if (!dragobj.getSecondUserFill().equals("")) {
                            for (int i = 0; i < flowlayout.getChildCount(); i++) {
                                if (flowlayout.getChildAt(i).getTag().equals(dragobj.getSecondUserFill()) && flowlayout.getChildAt(i).getVisibility() == View.GONE) {
                                    flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                    dragobj.setSecondUserFill("");
                                    finalTextViewTag.textView.setText(dragobj.getQuestion());
                                }
                            }
                        }
                    }
                }
            });


            // The whole row is the drop target, not just the question text.
            view.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    switch (event.getAction()) {

                        case DragEvent.ACTION_DRAG_STARTED:
                            // Accepts only plain-text drags, which is what the tiles send.
                            if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                                return true;
                            }

                            // Returns false. During the current drag and drop operation, this View
                            // will not receive events again until ACTION_DRAG_ENDED is sent.
                            return false;
                        case DragEvent.ACTION_DRAG_ENTERED:
                            // A grey background marks the row under the drag; exit and drop reset
                            // it to white.
                            v.setBackgroundColor(Color.LTGRAY);

                            // returns true to indicate that the View can accept the dragged data.
                            return true;

                        case DragEvent.ACTION_DRAG_LOCATION:
                            // Ignore the event
                            break;

                        case DragEvent.ACTION_DRAG_EXITED:


                            v.setBackgroundColor(Color.WHITE);

                            return true;

                        case DragEvent.ACTION_DROP:
                            // A two-blank row with both blanks filled rejects the word, and the
                            // tile stays visible. Single rows always have "" here, so a drop
                            // overwrites them.
                            if (!dragobj.getSecondUserFill().equals("") && !dragobj.getUserFill().equals("")) {
                                v.setBackgroundColor(Color.WHITE);
                                break;
                            }
                            // The dropped word is the tag of the tile that was long-pressed.
                            String fir = event.getClipData().getItemAt(0).getText().toString();
                            if (dragobj.getSecondAnswer() == null) {
                                // When a filled single-blank row receives a new word, one hidden
                                // tile whose tag equals the old fill is shown again. The old word
                                // returns to the bank.
                                if (!dragobj.getUserFill().equals("")) {
                                    // Only the first hidden tile with the old word is shown again,
                                    // so one copy of a duplicated word comes back.
                                    for (int i = 0; i < flowlayout.getChildCount(); i++) {
                                        if (flowlayout.getChildAt(i).getTag().equals(dragobj.getUserFill())
                                                && flowlayout.getChildAt(i).getVisibility() == View.GONE) {
                                            flowlayout.getChildAt(i).setVisibility(View.VISIBLE);
                                            break;
                                        }
                                    }
                                }
                            }

                            if (dragobj.getSecondAnswer() == null) {
                                dragobj.setUserFill(fir);
                                // A single row has one blank, so replacing every "____" fills just
                                // that blank.
                                finalTextViewTag.textView.setText(dragobj.getQuestion().replace("____", fir));
                                v.setBackgroundColor(Color.WHITE);
                                int jj = Integer.parseInt(anspos.get(position));
                                int kk = dragobj.getUserFill().length();
                                SpannableString spannableString = new SpannableString(finalTextViewTag.textView.getText().toString());
                                // Blue marks words placed before submission; the submitted redraw
                                // replaces it with red or green.
                                spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), jj, jj + kk, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannableString.setSpan(new UnderlineSpan(), jj, jj + kk, 0);
                                finalTextViewTag.textView.setText(spannableString);
                                // Hides the dragged tile so its word cannot be placed twice.
                                nowDragTextView.setVisibility(View.GONE);
                            } else {
                                // Two-blank rows fill the first blank first, then the second.
                                if (dragobj.getUserFill().equals("")) {
                                    dragobj.setUserFill(fir);
                                    finalTextViewTag.textView.setText(dragobj.getQuestion().replaceFirst("____", fir));
                                    v.setBackgroundColor(Color.WHITE);
                                    int jj = Integer.parseInt(anspos.get(position).split("_")[0]);
                                    int kk = dragobj.getUserFill().length();
                                    SpannableString spannableString = new SpannableString(finalTextViewTag.textView.getText().toString());
                                    spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), jj, jj + kk, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    spannableString.setSpan(new UnderlineSpan(), jj, jj + kk, 0);
                                    finalTextViewTag.textView.setText(spannableString);
                                    nowDragTextView.setVisibility(View.GONE);
                                } else {
                                    dragobj.setSecondUserFill(fir);
                                    // The displayed text already holds the first word, so only the
                                    // second blank remains to be replaced.
                                    finalTextViewTag.textView.setText(finalTextViewTag.textView.getText().toString().replace("____", fir));

                                    v.setBackgroundColor(Color.WHITE);
                                    int jj = Integer.parseInt(anspos.get(position).split("_")[0]);
                                    int kk = dragobj.getUserFill().length();
                                    int jj1 = Integer.parseInt(anspos.get(position).split("_")[1]);
                                    // -4 是原先的____长度  +kk是第一个填入的长度
                                    jj1 = jj1 - 4 + kk;
                                    // kk1 is the length of the second word. It spans from jj1,
                                    // which has been shifted by the first word's length.
                                    int kk1 = dragobj.getSecondUserFill().length();
                                    SpannableString spannableString = new SpannableString(finalTextViewTag.textView.getText().toString());
                                    spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), jj, jj + kk, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    spannableString.setSpan(new UnderlineSpan(), jj, jj + kk, 0);

                                    spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), jj1, jj1 + kk1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    spannableString.setSpan(new UnderlineSpan(), jj1, jj1 + kk1, 0);

                                    finalTextViewTag.textView.setText(spannableString);
                                    nowDragTextView.setVisibility(View.GONE);
                                }

                            }

                            // Falls through to the final return true, which reports the drop as
                            // handled.
                            break;

                        // The listener reacts to the drag's end by returning true and nothing
                        // more.
                        case DragEvent.ACTION_DRAG_ENDED:

                            // returns true; the value is ignored.
                            return true;

                        // An unknown action type was received.
                        default:
                            // Unknown actions are refused.
                            return false;
                    }


                    // Reached by DRAG_LOCATION and by DROP, and both report the event as handled.
                    return true;
                }
            });
            return view;
        }
    }

}
