/*
 * Presents one fill-in-the-blank exercise in which the learner spells the missing words by tapping
 * letter tiles. load stores the exercise list and index. initData then selects the exercise, and
 * loadData rebuilds two flow layouts: the sentence with one blank per answer word, and a sorted
 * pool of letter tiles. The fields word, both and answer_index are filled by loadData and shared
 * with the clear, hint and submit listeners from setListener, so those taps assume loadData has
 * run. Submitting stores the blank texts joined by '^', and loadData on an answered exercise
 * redraws that stored answer colored right or wrong.
 */
package app.core.main.dragfill;

import android.graphics.Color;
import android.graphics.Typeface;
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

import app.base.common.util.DpUtil;
import app.core.main.dragfill.ExerciseBank.ExerciseGroup.Exercise;
import common.app.core.util.ToastUtil;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import com.gyf.immersionbar.ImmersionBar;

/**
 * The Button, TextView and FlowLayout fields below are bound by xUtils view injection from this
 * content layout.
 */
@ContentView(R.layout.fragment_exercise13)
public class FillBlankFragment3 extends BaseFragment {

    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;//填空框的流布局
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;//流布局
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    /**
     * Shared by the hint button and submit, so submit can cancel a pending hide and keep the
     * answer visible.
     */
    private final Handler handler = new Handler();
    @ViewInject(R.id.submit_bt)
    private Button submit_bt;

    private ArrayList<Exercise> exercises;
    private Exercise exercise;
    private int ex_index;
    private String word;
    /**
     * One array per '^'-separated group of the answer, holding that group's space-separated words;
     * e.g. "look after^go" gives [[look, after], [go]].
     */
    private ArrayList<String[]> wordss;
    /**
     * The words of wordss flattened in order, so both[j] is the expected text of the j-th blank;
     * for the example above it is [look, after, go].
     */
    private String[] both;
    /**
     * The child index in iflowlayout of each blank, in sentence order; position j pairs with
     * both[j] and with the j-th '^' part of the user answer.
     */
    private ArrayList<Integer> answer_index;


    @Override
    public void initView() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        getUserVisibleHint();
    }


    @Override
    public void initData() {
        // exercises is only set by load, so load has to be called before this runs; ex_index picks
        // the exercise to show.
        exercise = exercises.get(ex_index);
        if (exercise != null) {
            loadData();
        } else {
            ToastUtil.showToast("数据错误！");
        }

    }

    private void loadData() {
        // Both layouts are emptied first so a repeated call does not add a second copy of the
        // sentence and tiles.
        iflowlayout.removeAllViews();
        flowlayout.removeAllViews();

        // With no hint, a question of the form "hint<br>sentence" is split and written back to the
        // exercise, so a later call finds the hint set and takes the else branch. A question
        // without "<br>" leaves zh_tv unchanged.
        if (exercise.getHint() == null || exercise.getHint().equals("")) {
            if (exercise.getQuestion().indexOf("<br>") >= 0) {
                exercise.setHint(exercise.getQuestion().split("<br>")[0]);
                exercise.setQuestion(exercise.getQuestion().split("<br>")[1]);
                zh_tv.setText(exercise.getHint());
            }
        } else {
            zh_tv.setText(exercise.getHint());
        }

        // Trimmed answer text, shown by the hint button and after submitting.
        word = exercise.getAnswerInfo().trim();

        //处理输入框的长度

        wordss = new ArrayList<>();
        // Splits first on '^' into groups, then each group on single spaces into words.
        for (int i = 0; i < word.split("\\^").length; i++) {
            String[] currentItem = word.split("\\^")[i].split(" ");
            wordss.add(currentItem);

        }
        // Nine-underscore gaps are shortened to eight, so that every gap matches the
        // eight-underscore pattern used by the loop below.
        exercise.setQuestion(exercise.getQuestion().replaceAll("_________", "________"));
        // Each answer group replaces the next eight-underscore gap with one four-underscore slot
        // per word, separated by spaces. For example, "look after" turns a gap into "____ ____",
        // so the later split on spaces gives one token per word. Groups left over once no gap
        // remains change nothing.
        for (int i = 0; i < wordss.size(); i++) {
            if (exercise.getQuestion().contains("________")) {
                String s = "";
                for (int j = 0; j < wordss.get(i).length; j++) {
                    if (wordss.get(i).length > 1) {
                        if (j < wordss.get(i).length - 1) {
                            s += "____ ";
                        } else {
                            s += "____";
                        }
                    } else {
                        s += "____";
                    }

                }
                exercise.setQuestion(exercise.getQuestion().replaceFirst("________", s));
            }
        }
        // Punctuation attached to a slot is moved into its own token. "____," then becomes a blank
        // followed by a plain "," token, instead of a blank that hides the comma.
        exercise.setQuestion(exercise.getQuestion().replace("____,", "____ ,"));
        exercise.setQuestion(exercise.getQuestion().replace("____.", "____ ."));
        exercise.setQuestion(exercise.getQuestion().replace("____?", "____ ?"));
        exercise.setQuestion(exercise.getQuestion().replace("____!", "____ !"));
        List<String> sss = new ArrayList<String>();

        // Tokens of the sentence; in both branches each token adds exactly one child to
        // iflowlayout, which keeps token index and child index equal.
        final String[] bb = exercise.getQuestion().split(" ");
        // count is the total number of answer words, the size of both; e.g. [[look, after], [go]]
        // gives 3.
        int count = 0;
        for (int i = 0; i < wordss.size(); i++) {
            count += wordss.get(i).length;
        }
        both = new String[count];
        int cc = 0;
        for (int i = 0; i < wordss.size(); i++) {
            for (int j = 0; j < wordss.get(i).length; j++) {
                both[cc] = wordss.get(i)[j];
                cc += 1;
            }
        }
        answer_index = new ArrayList<Integer>();
        // Unanswered: blanks and tiles are interactive. Answered: the else branch shows the stored
        // answer read-only.
        if (!exercise.isAnswered()) {
            if (bb != null && bb.length > 0) {
                for (int i = 0; i < bb.length; i++) {
                    TextView tv_content;
                    // Any token containing a four-underscore slot becomes an empty blank, and its
                    // position is recorded in answer_index.
                    if (bb[i].contains("____")) {//输入框
                        answer_index.add(i);
                        tv_content = new TextView(getContext());
                        tv_content.setTextColor(getResources().getColor(R.color.exercisetextColor));
                        tv_content.setHeight(DpUtil.dpToPx(getContext(), 40));
                        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 8));
                        tv_content.setMinWidth(DpUtil.dpToPx(getContext(), 38));
                        tv_content.setGravity(Gravity.CENTER);

                        LinearLayout.LayoutParams params_item = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params_item.setMargins(10, 0, 10, 0);
//参数依次是左、上、右、下边的间距，单位像素
                        tv_content.setLayoutParams(params_item);

                        tv_content.setBackgroundResource(R.mipmap.word_line_bg_03);

                        tv_content.setPadding(0, 0, 0, 5);

                        tv_content.setMinHeight(DpUtil.dpToPx(getContext(), 40));

                        tv_content.setTag(i);
                        tv_content.setText("");
                        // Tapping a filled blank empties it completely and restores the default
                        // color, so a word is respelled from scratch. Once the exercise is
                        // answered, the tap does nothing.
                        tv_content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!exercise.isAnswered()) {
                                    if (tv_content.getText().length() > 0) {
                                        tv_content.setText("");
                                        tv_content.setTextColor(getResources().getColor(R.color.exercisetextColor));
                                    }
                                }
                            }
                        });
                        tv_content.setTypeface(Typeface.MONOSPACE);
                        iflowlayout.addView(tv_content);

                    } else {
                        // Non-blank tokens, punctuation included, are shown as plain text.
                        tv_content = new TextView(getContext());
                        tv_content.setHeight(DpUtil.dpToPx(getContext(), 38));
                        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 7));
                        tv_content.setGravity(Gravity.CENTER);

                        LinearLayout.LayoutParams params_item = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params_item.setMargins(10, 0, 10, 0);
                        tv_content.setLayoutParams(params_item);
                        tv_content.setPadding(0, 0, 0, 5);
                        tv_content.setMinWidth(DpUtil.dpToPx(getContext(), 20));
                        tv_content.setTag(i);
                        tv_content.setText(bb[i]);
                        tv_content.setTypeface(Typeface.MONOSPACE);
                        iflowlayout.addView(tv_content);

                    }

                }
            }

            // The pool starts with each distinct character of the raw answer, in first-seen order,
            // skipping spaces and the '^' group separator. Case is kept, so 'A' and 'a' become
            // separate tiles.
            for (int ii = 0; ii < exercise.getAnswerInfo().length(); ii++) {

                if (!sss.contains(exercise.getAnswerInfo().substring(ii, ii + 1))) {
                    if (!exercise.getAnswerInfo().substring(ii, ii + 1).equals(" ")) {
                        if (!exercise.getAnswerInfo().substring(ii, ii + 1).equals("^")) {
                            sss.add(exercise.getAnswerInfo().substring(ii, ii + 1));

                        }
                    }
                }

            }
            List<String> list = new ArrayList<String>();

            for (int i = 0; i < sss.size(); i++) {
                list.add(sss.get(i));
            }

            // Small pools are padded with unused lowercase letters from 'a' upward. A pool of 10
            // or fewer characters grows to 10 tiles, and one of 11 to 15 grows to 15; larger pools
            // get no padding. E.g. "go^up" gives g, o, u, p, and then a through f are added to
            // reach 10.
            if (sss.size() <= 10) {
                for (int i = 0; i < 26; i++) {//这个循环26次，1次1个字母
                    if (!list.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (list.size() >= 10) {
                            break;
                        } else {
                            list.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                        }


                    }
                }


            } else if (sss.size() > 10 && sss.size() <= 15) {
                for (int i = 0; i < 26; i++) {//这个循环26次，1次1个字母
                    if (!list.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (list.size() >= 15) {
                            break;
                        } else {
                            list.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                        }


                    }
                }
            }
            String[] strings = list.toArray(new String[list.size()]);
            // Arrays.sort orders by character value, so uppercase tiles come before lowercase
            // ones; the example above ends as a b c d e f g o p u.
            Arrays.sort(strings);

            for (int i = 0; i < strings.length; i++) {
                final TextView textView = new TextView(getContext());
                textView.setTag(i);
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setHeight(DpUtil.dpToPx(getContext(), 40));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 8));
                textView.setText(strings[i] + "");
                LinearLayout.LayoutParams params_item = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params_item.setMargins(DpUtil.dpToPx(getContext(), 5), DpUtil.dpToPx(getContext(), 5), DpUtil.dpToPx(getContext(), 5), DpUtil.dpToPx(getContext(), 5));
                textView.setLayoutParams(params_item);

                textView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                textView.setGravity(Gravity.CENTER);
                textView.setMinWidth(DpUtil.dpToPx(getContext(), 44));

                textView.setMinHeight(DpUtil.dpToPx(getContext(), 40));

                // Appends the tapped letter to the first blank, in sentence order, whose text is
                // shorter than its expected word both[j], then returns. Once every blank has
                // reached its word's length, a tap changes nothing. E.g. with both = [go, up],
                // tapping g, o, u gives "go" and "u".
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!exercise.isAnswered()) {
                            for (int j = 0; j < answer_index.size(); j++) {

                                TextView tv_kong = (TextView) iflowlayout.getChildAt(answer_index.get(j));

                                if (tv_kong.getText().length() < both[j].length()) {
                                    if (j == answer_index.size() - 1) {
                                        if (both[j].length() - tv_kong.getText().length() != 1) {
                                            if (tv_kong.getText() != null && tv_kong.getText().length() > 0) {
                                                tv_kong.setText(tv_kong.getText() + "" + textView.getText());
                                            } else {
                                                tv_kong.setText(textView.getText() + "");
                                            }
                                            return;
                                        } else {
                                            if (tv_kong.getText() != null && tv_kong.getText().length() > 0) {
                                                tv_kong.setText(tv_kong.getText() + "" + textView.getText());
                                            } else {
                                                tv_kong.setText(textView.getText() + "");
                                            }
                                            return;
                                        }

                                    } else {
                                        if (tv_kong.getText() != null && tv_kong.getText().length() > 0) {
                                            tv_kong.setText(tv_kong.getText() + "" + textView.getText());
                                        } else {
                                            tv_kong.setText(textView.getText() + "");
                                        }
                                        return;
                                    }

                                }
                            }
                        }

                    }
                });

                textView.setTypeface(Typeface.MONOSPACE);
                flowlayout.addView(textView);

            }

        } else {

            // For an answered exercise the full answer stays visible, and the blanks get no click
            // listener.
            tish_tv.setText(word);
            tish_tv.setVisibility(View.VISIBLE);

            // keep trailing empty answers so every blank has an entry
            String[] md = exercise.getUserAnswer().split("\\^", -1);

            if (bb != null && bb.length > 0) {
                for (int i = 0; i < bb.length; i++) {
                    TextView tv_content;
                    if (bb[i].contains("____")) {//输入框
                        answer_index.add(i);
                        tv_content = new TextView(getContext());
                        tv_content.setTextColor(getResources().getColor(R.color.exercisetextColor));
                        tv_content.setHeight(DpUtil.dpToPx(getContext(), 40));
                        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 8));
                        tv_content.setMinWidth(DpUtil.dpToPx(getContext(), 40));
                        tv_content.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams params_item = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params_item.setMargins(10, 0, 10, 0);
                        //参数依次是左、上、右、下边的间距，单位像素
                        tv_content.setLayoutParams(params_item);
                        tv_content.setBackgroundResource(R.mipmap.word_line_bg_03);

                        tv_content.setPadding(0, 0, 0, 5);

                        tv_content.setMinHeight(DpUtil.dpToPx(getContext(), 40));

                        tv_content.setTag(i);
                        tv_content.setText("");
                        tv_content.setTypeface(Typeface.MONOSPACE);
                        iflowlayout.addView(tv_content);

                    } else {
                        tv_content = new TextView(getContext());
                        tv_content.setHeight(DpUtil.dpToPx(getContext(), 40));
                        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 8));
                        tv_content.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams params_item = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params_item.setMargins(10, 0, 10, 0);
                        tv_content.setLayoutParams(params_item);
                        tv_content.setPadding(0, 0, 0, 5);
                        tv_content.setMinWidth(DpUtil.dpToPx(getContext(), 20));
                        tv_content.setTag(i);
                        tv_content.setText(bb[i]);
                        tv_content.setTypeface(Typeface.MONOSPACE);
                        iflowlayout.addView(tv_content);

                    }

                }

                // Each blank receives its stored entry and turns green when its text equals the
                // expected word both[i], red otherwise; this is the same test submit uses.
                for (int i = 0; i < answer_index.size(); i++) {

                    TextView tv_kong = (TextView) iflowlayout.getChildAt(answer_index.get(i));

                    tv_kong.setText(md[i]);
                    if (tv_kong.getText().equals(both[i])) {
                        tv_kong.setTextColor(getResources().getColor(R.color.truegreen));
                    } else {
                        tv_kong.setTextColor(getResources().getColor(R.color.truered));
                    }

                }

            }

            // Builds the same tile pool as the unanswered branch, but these tiles get no click
            // listener, so they are display only.
            for (int ii = 0; ii < exercise.getAnswerInfo().length(); ii++) {

                if (!sss.contains(exercise.getAnswerInfo().substring(ii, ii + 1))) {
                    if (!exercise.getAnswerInfo().substring(ii, ii + 1).equals(" ")) {
                        if (!exercise.getAnswerInfo().substring(ii, ii +1).equals("^")) {
                            sss.add(exercise.getAnswerInfo().substring(ii, ii + 1));

                        }
                    }

                }

            }
            List<String> list = new ArrayList<String>();

            for (int i = 0; i < sss.size(); i++) {
                list.add(sss.get(i));
            }

            if (sss.size() <= 10) {
                for (int i = 0; i < 26; i++) {//这个循环26次，1次1个字母
                    if (!list.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (list.size() >= 10) {
                            break;
                        } else {
                            list.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                        }

                    }
                }

            } else if (sss.size() > 10 && sss.size() <= 15) {
                for (int i = 0; i < 26; i++) {//这个循环26次，1次1个字母
                    if (!list.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (list.size() >= 15) {
                            break;
                        } else {
                            list.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                        }


                    }
                }
            }
            String[] strings = list.toArray(new String[list.size()]);
            Arrays.sort(strings);

            for (int i = 0; i < strings.length; i++) {
                final TextView textView = new TextView(getContext());
                textView.setTag(i);
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setHeight(DpUtil.dpToPx(getContext(), 40));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 8));
                textView.setText(strings[i] + "");
                LinearLayout.LayoutParams params_item = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params_item.setMargins(DpUtil.dpToPx(getContext(), 5), DpUtil.dpToPx(getContext(), 5), DpUtil.dpToPx(getContext(), 5), DpUtil.dpToPx(getContext(), 5));
                textView.setLayoutParams(params_item);

                textView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                textView.setGravity(Gravity.CENTER);
                textView.setMinWidth(DpUtil.dpToPx(getContext(), 44));
                textView.setTypeface(Typeface.MONOSPACE);
                flowlayout.addView(textView);

            }

        }


    }

    /**
     * Stores the exercise list and the position of the exercise to show; initData reads both, so
     * this must be called before it.
     */
    public void load(ArrayList<Exercise> exercises, int ex_index, int ex_num) {
        this.exercises = exercises;
        this.ex_index = ex_index;
    }

    @Override
    public void initImmersionBar() {
        // Requests light rather than dark status-bar text and navigation-bar icons while this
        // fragment is shown.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(false);
        immersionBar.navigationBarDarkIcon(false);
        immersionBar.init();
    }


    @Override
    public void setListener() {
        //清空
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While unanswered, empties every blank and resets its color. The tiles stay as
                // they are, so the learner can fill the blanks again.
                if (!exercise.isAnswered()) {
                    if (iflowlayout != null) {
                        for (int j = 0; j < answer_index.size(); j++) {
                            if (iflowlayout.getChildAt(j) != null) {

                                TextView tv_kong = (TextView) iflowlayout.getChildAt(answer_index.get(j));
                                tv_kong.setText("");
                                tv_kong.setTextColor(getResources().getColor(R.color.exercisetextColor));

                            }
                        }
                    }

                }
            }
        });
        //单词提示
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the full answer for 3000 ms after the latest tap, then hides it again.
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText(word);
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tish_tv.setVisibility(View.GONE);
                    }
                }, 3000);


            }
        });
        //提交

        submit_bt.setOnClickListener(new View.OnClickListener() {
            // Acts only once per exercise: answered is set first, so later taps on submit, tiles,
            // blanks and clear do nothing.
            @Override
            public void onClick(View v) {
                if (!exercise.isAnswered()) {
                    exercise.setAnswered(true);
                    boolean flag = true;
                    String md = "";
                    // Joins the blank texts with '^', one entry per blank, e.g. blanks "go" and
                    // "up" give "go^up". An empty blank still adds an empty entry, which loadData
                    // keeps by splitting with limit -1.
                    for (int j = 0; j < answer_index.size(); j++) {

                        TextView tv_kong = (TextView) iflowlayout.getChildAt(answer_index.get(j));
                        if (j < answer_index.size() - 1) {
                            md += tv_kong.getText().toString() + "^";
                        } else {
                            md += tv_kong.getText().toString();
                        }

                        // A blank counts as right only when its text equals the expected word
                        // exactly, case included; any mismatch clears flag.
                        if (tv_kong.getText().equals(both[j])) {
                            tv_kong.setTextColor(getResources().getColor(R.color.truegreen));
                        } else {
                            tv_kong.setTextColor(getResources().getColor(R.color.truered));
                            flag = false;
                        }
                    }

                    exercise.setUserAnswer(md);
                    // revealed is set to true only when every blank matched, and the right or
                    // error sound is played to match.
                    if (flag) {
                        exercise.setRevealed(true);
                        playRightAudio();
                    } else {
                        exercise.setRevealed(false);
                        playErrorAudio();
                    }
                    // Any pending hide posted by the hint button is cancelled, so the full answer
                    // stays on screen after submitting.
                    handler.removeCallbacksAndMessages(null);
                    tish_tv.setVisibility(View.VISIBLE);
                    tish_tv.setText(word);

                }
            }
        });


    }

}
