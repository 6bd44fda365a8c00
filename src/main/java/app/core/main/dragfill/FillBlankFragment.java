/*
 * Runs a spelling fill-in-the-blank exercise. The question sentence is laid out word by word in
 * one flow layout, with an empty slot for each answer word, and each tap on a sorted pool of
 * letter tiles in the other layout fills the first unfinished slot. load must supply the exercise
 * list and index before initData reads them, and loadData then builds every view from the
 * exercise's question and answer text. Submit grades each slot against the flattened answer words
 * and stores the slot texts joined by "^" as the user answer. A later load of an answered exercise
 * rebuilds the slots read-only from that string, while one MediaPlayer plays the exercise audio on
 * tap or shortly after the page becomes visible.
 */
package app.core.main.dragfill;

import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import com.gyf.immersionbar.ImmersionBar;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import common.app.core.util.ToastUtil;
import app.base.common.util.DpUtil;

@ContentView(R.layout.fragment_exercise11)
public class FillBlankFragment extends BaseFragment {

    private boolean if_finish;
    /**
     * Position in exercises of the exercise shown; setUserVisibleHint schedules autoplay only when
     * it is above -1.
     */
    private int ex_index;
    private ArrayList<ExerciseBank.ExerciseGroup.Exercise> exercises;
    /**
     * Entry read by initData. loadData rewrites its question text in place, and submit sets its
     * answered flag, user answer and revealed flag.
     */
    private ExerciseBank.ExerciseGroup.Exercise exercise;

    /**
     * Pool of letter tiles the user taps.
     */
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    /**
     * Holds one TextView per question token in token order, so a token's index is also its child
     * index here.
     */
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;
    @ViewInject(R.id.play_iv)
    private ImageView play_iv;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    @ViewInject(R.id.submit_bt)
    private Button submit_bt;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;

    /**
     * Built by loadData; stays null when the exercise has no audio file name, and playAudio then
     * returns at once.
     */
    private String word_audiourl;
    /**
     * Trimmed answer text, also what the hint view shows.
     */
    private String word;
    /**
     * Answer split first at "^" into one group per question blank, then at spaces into words; "red
     * apple^is" gives [["red","apple"],["is"]].
     */
    private ArrayList<String[]> wordss;
    private int kong_index;
    /**
     * Token positions of the slots, which are also their child positions in iflowlayout; the i-th
     * entry is paired with both[i].
     */
    private ArrayList<Integer> answer_index;
    /**
     * All answer words flattened in order, one per slot; the example above gives
     * {"red","apple","is"}.
     */
    private String both[];

    private MediaPlayer mediaPlayer;
    /**
     * Carries the delayed hiding of the hint; the hint button and submit clear its pending
     * messages.
     */
    private final Handler handler = new Handler();

    @Override
    public void initView() {

    }

    /**
     * Must run before initData, which reads exercises at ex_index.
     */
    public void load(ArrayList<ExerciseBank.ExerciseGroup.Exercise> exercises, int ex_index, int page) {
        this.exercises = exercises;
        this.ex_index = ex_index;
    }

    @Override
    public void initData() {
        // ArrayList.get throws if ex_index is outside the list; a null entry only shows a toast
        // and builds no views.
        exercise = exercises.get(ex_index);
        if (exercise != null) {
            loadData();
        } else {
            ToastUtil.show("数据错误！");
        }
    }

    private void loadData() {
        // Clearing both layouts first keeps child indices equal to the token indices produced by
        // the question split below.
        iflowlayout.removeAllViews();
        flowlayout.removeAllViews();
        if (this.exercise.getAudioFileName() != null && this.exercise.getAudioFileName().length() > 0) {
            String url = "";
            // Old users stream from a fixed remote folder. Other users get a local file keyed by
            // book id and file name, and a proxy URL when that file is absent.
            if (myuser.m_olduser) {
                url = "http://files.example/upload/" + exercise.getAudioFileName();
            } else {
                url = BaseMyApplication.LOCAL_AUDIO_ROOT_URL + myuser.m_CurBookid + "_" + exercise.getAudioFileName();
                File file = new File(url);
                if (!file.exists()) {
                    url = BaseMyApplication.getProxy().getProxyUrl(exercise.proxyBaseUrl + "&filename=" + exercise.getAudioFileName());
                }
            }
            word_audiourl = url;
        } else {
            // Without an audio file name the play icon is hidden and word_audiourl stays null.
            play_iv.setVisibility(View.GONE);
        }
        word = this.exercise.getAnswerInfo().trim();
        wordss = new ArrayList<>();
        // Groups are separated by "^" and words within a group by single spaces; the split is
        // repeated on each pass.
        for (int i = 0; i < word.split("\\^").length; i++) {
            String[] words = word.split("\\^")[i].split(" ");
            wordss.add(words);
        }
        // Turns nine-underscore blanks into eight, so every blank matches the eight-underscore
        // pattern the expansion below searches for.
        this.exercise.setQuestion(this.exercise.getQuestion().replaceAll("_________", "________"));
        //每个空按答案的单词数拆成多个"____"
        for (int x = 0; x < wordss.size(); x++) {
            String s = "";
            // Each answer group replaces the first remaining eight-underscore blank: two words
            // give "____ ____" and one word gives "____". The replacement contains spaces, so it
            // no longer matches and the next group takes the next blank. If there are fewer blanks
            // than groups, the extra groups replace nothing.
            if (this.exercise.getQuestion().contains("________")) {
                for (int i = 0; i < wordss.get(x).length; i++) {
                    s = s + ((wordss.get(x).length > 1) ? (i < wordss.get(x).length - 1 ? "____ " : "____") : "____");
                }
                this.exercise.setQuestion(this.exercise.getQuestion().replaceFirst("________", s));
            }
        }

        // Detaches trailing punctuation from a blank, so after splitting on spaces "____," becomes
        // a "____" slot and a separate "," label.
        this.exercise.setQuestion(this.exercise.getQuestion().replace("____,", "____ ,").replace("____.", "____ .").replace("____?", "____ ?").replace("____!", "____ !"));
        List<String> abc = new ArrayList<>();
        // Any token containing "____" becomes a slot; all other tokens become labels.
        String question[] = this.exercise.getQuestion().split(" ");
        int sum = 0;
        // Counts every answer word; [["red","apple"],["is"]] gives 3, the length of both.
        for (int i = 0; i < wordss.size(); i++) {
            sum += wordss.get(i).length;
        }
        both = new String[sum];
        int m = 0;
        for (int i = 0; i < wordss.size(); i++) {
            for (int j = 0; j < wordss.get(i).length; j++) {
                both[m] = wordss.get(i)[j];
                m++;
            }
        }

        answer_index = new ArrayList<>();
        // Unanswered: slots start empty and can be tapped, and letter tiles fill them. The else
        // branch shows the stored answers read-only.
        if (!exercise.isAnswered()) {
            if (question != null && question.length > 0) {
                for (int i = 0; i < question.length; i++) {
                    if (!question[i].contains("____")) {
                        // Plain tokens become labels without a click listener; the tag holds the
                        // token index.
                        final TextView blankView = new TextView(getContext());

                        blankView.setHeight(DpUtil.dpToPx(getContext(), 38.0F));
                        blankView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 7.0F));
                        blankView.setGravity(Gravity.CENTER);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 10, 0);
                        blankView.setLayoutParams(params);
                        blankView.setPadding(0, 0, 0, 5);
                        blankView.setMinWidth(DpUtil.dpToPx(getContext(), 20.0F));
                        blankView.setTag(i);
                        blankView.setText(question[i]);
                        blankView.setTypeface(Typeface.MONOSPACE);
                        iflowlayout.addView(blankView);
                    } else {
                        // Records the slot's token index; the view is added in the same pass, so
                        // the index matches its child position.
                        answer_index.add(i);
                        final TextView blankView = new TextView(getContext());
                        blankView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        blankView.setHeight(DpUtil.dpToPx(getContext(), 40.0F));
                        blankView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 8.0F));
                        blankView.setMinWidth(DpUtil.dpToPx(getContext(), 38.0F));
                        blankView.setGravity(Gravity.CENTER);
                        params.setMargins(10, 0, 10, 0);
                        blankView.setLayoutParams(params);
                        blankView.setBackgroundResource(R.mipmap.word_line_bg_03);
                        blankView.setPadding(0, 0, 0, 5);
                        blankView.setMinHeight(DpUtil.dpToPx(getContext(), 40.0F));
                        blankView.setTag(i);
                        blankView.setText("");
                        // Tapping a filled slot clears it and resets its colour. The next letter
                        // taps refill it, because tiles always target the first slot shorter than
                        // its word.
                        blankView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!exercise.isAnswered()) {
                                    if (blankView.getText().length() > 0) {
                                        blankView.setText("");
                                        blankView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                                    }
                                }
                            }
                        });
                        blankView.setTypeface(Typeface.MONOSPACE);
                        iflowlayout.addView(blankView);
                    }
                }
            }
            // Collects the distinct characters of the untrimmed answer, skipping spaces and "^",
            // in first-seen order; "red^is" gives r,e,d,i,s.
            for (int i = 0; i < this.exercise.getAnswerInfo().length(); i++) {
                if (!abc.contains(this.exercise.getAnswerInfo().substring(i, i + 1)) && (!this.exercise.getAnswerInfo().substring(i, i + 1).equals(" ")) && !this.exercise.getAnswerInfo().substring(i, i + 1).equals("^")) {
                    abc.add(this.exercise.getAnswerInfo().substring(i, i + 1));
                }
            }
            List<String> abcd = new ArrayList<>();
            for (int i = 0; i < abc.size(); i++) {
                abcd.add(abc.get(i));
            }
            //用其他字母补足到10个或15个
            if (abc.size() <= 10) {
                // Up to 10 distinct characters are padded to exactly 10 with unused letters taken
                // from a upward. For r,e,d,i,s the letters a,b,c,f,g are added; 11 to 15
                // characters are padded to 15, and more than 15 are left as they are.
                for (int i = 0; i < 26; i++) {
                    if (!abcd.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (abcd.size() >= 10) {
                            break;
                        }
                        abcd.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                    }
                }
            } else if (abc.size() > 10 && abc.size() <= 15) {
                for (int i = 0; i < 26; i++) {
                    if (!abcd.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (abcd.size() >= 15) {
                            break;
                        }
                        abcd.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                    }
                }
            }
            String s[] = abcd.toArray(new String[abcd.size()]);

            // For the example the tiles read a,b,c,d,e,f,g,i,r,s.
            Arrays.sort(s);
            for (int i = 0; i < s.length; i++) {
                final TextView textView = new TextView(getContext());
                textView.setTag(i);
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setHeight(DpUtil.dpToPx(getContext(), 40.0F));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 8.0F));
                textView.setText(s[i] + "");
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(DpUtil.dpToPx(getContext(), 5.0F), DpUtil.dpToPx(getContext(), 5.0F), DpUtil.dpToPx(getContext(), 5.0F), DpUtil.dpToPx(getContext(), 5.0F));
                textView.setLayoutParams(params);
                textView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                textView.setGravity(Gravity.CENTER);
                textView.setMinWidth(DpUtil.dpToPx(getContext(), 44.0F));
                textView.setMinHeight(DpUtil.dpToPx(getContext(), 40.0F));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!exercise.isAnswered()) {
                            // Walks the slots in order and appends the tapped letter to the first
                            // slot shorter than its word in both, then stops. With both
                            // {"red","is"}, taps r,e,d fill slot 0 and the next tap goes to slot
                            // 1. Once every slot is full, a tap changes nothing.
                            for (int i = 0; i < answer_index.size(); i++) {
                                TextView child = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                                if (child.getText().length() < both[i].length()) {
                                    // On the last slot both branches append the same way; skipping
                                    // the break there has no effect because no slot follows.
                                    if ((i == answer_index.size() - 1) && ((both[i].length() - child.getText().length() == 1))) {
                                        child.setText(child.getText() != null && child.getText().length() > 0 ? child.getText() + "" + textView.getText() : textView.getText() + "");
                                    } else {
                                        child.setText(child.getText() != null && child.getText().length() > 0 ? child.getText() + "" + textView.getText() : textView.getText() + "");
                                        break;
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
            // Answered: the correct answer stays visible in the hint view.
            tish_tv.setText(word);
            tish_tv.setVisibility(View.VISIBLE);
            // The limit -1 keeps trailing empty entries, so a last slot saved empty as "red^"
            // still yields two entries and userAnswer[j] lines up with slot j.
            String userAnswer[] = exercise.getUserAnswer().split("\\^", -1);
            if (question != null && question.length > 0) {
                for (int i = 0; i < question.length; i++) {
                    if (!question[i].contains("____")) {
                        final TextView blankView = new TextView(getContext());

                        blankView.setHeight(DpUtil.dpToPx(getContext(), 40.0F));
                        blankView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 8.0F));
                        blankView.setGravity(Gravity.CENTER);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 10, 0);
                        blankView.setLayoutParams(params);
                        blankView.setPadding(0, 0, 0, 5);
                        blankView.setMinWidth(DpUtil.dpToPx(getContext(), 20.0F));
                        blankView.setTag(i);
                        blankView.setText(question[i]);
                        blankView.setTypeface(Typeface.MONOSPACE);
                        iflowlayout.addView(blankView);
                    } else {
                        answer_index.add(i);
                        // These slots get no click listener, so saved answers can't be cleared.
                        final TextView blankView = new TextView(getContext());
                        blankView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        blankView.setHeight(DpUtil.dpToPx(getContext(), 40.0F));
                        blankView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 8.0F));
                        blankView.setMinWidth(DpUtil.dpToPx(getContext(), 40.0F));
                        blankView.setGravity(Gravity.CENTER);
                        params.setMargins(10, 0, 10, 0);
                        blankView.setLayoutParams(params);
                        blankView.setBackgroundResource(R.mipmap.word_line_bg_03);
                        blankView.setPadding(0, 0, 0, 5);
                        blankView.setMinHeight(DpUtil.dpToPx(getContext(), 40.0F));
                        blankView.setTag(i);
                        blankView.setText("");
                        blankView.setTypeface(Typeface.MONOSPACE);
                        iflowlayout.addView(blankView);
                    }
                }
                // Restores each saved slot text and colours it green when it equals the matching
                // word in both, red otherwise.
                for (int j = 0; j < answer_index.size(); j++) {
                    TextView child = (TextView) iflowlayout.getChildAt(answer_index.get(j));
                    child.setText(userAnswer[j]);
                    if (child.getText().equals(both[j])) {
                        child.setTextColor(getResources().getColor(R.color.truegreen));
                    } else {
                        child.setTextColor(getResources().getColor(R.color.truered));
                    }
                }
            }
            // Builds the same letter pool as the unanswered branch, but the tiles below get no
            // click listener.
            for (int i = 0; i < this.exercise.getAnswerInfo().length(); i++) {
                if (!abc.contains(this.exercise.getAnswerInfo().substring(i, i + 1)) && (!this.exercise.getAnswerInfo().substring(i, i + 1).equals(" ")) && !this.exercise.getAnswerInfo().substring(i, i + 1).equals("^")) {
                    abc.add(this.exercise.getAnswerInfo().substring(i, i + 1));
                }
            }
            List<String> abcd = new ArrayList<>();
            for (int i = 0; i < abc.size(); i++) {
                abcd.add(abc.get(i));
            }
            //用其他字母补足到10个或15个
            if (abc.size() <= 10) {
                for (int i = 0; i < 26; i++) {
                    if (!abcd.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (abcd.size() >= 10) {
                            break;
                        }
                        abcd.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                    }
                }
            } else if (abc.size() > 10 && abc.size() <= 15) {
                for (int i = 0; i < 26; i++) {
                    if (!abcd.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (abcd.size() >= 15) {
                            break;
                        }
                        abcd.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                    }
                }
            }
            String s[] = abcd.toArray(new String[abcd.size()]);

            Arrays.sort(s);
            for (int i = 0; i < s.length; i++) {
                final TextView textView = new TextView(getContext());
                textView.setTag(i);
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setHeight(DpUtil.dpToPx(getContext(), 40.0F));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dpToPx(getContext(), 8.0F));
                textView.setText(s[i] + "");
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(DpUtil.dpToPx(getContext(), 5.0F), DpUtil.dpToPx(getContext(), 5.0F), DpUtil.dpToPx(getContext(), 5.0F), DpUtil.dpToPx(getContext(), 5.0F));
                textView.setLayoutParams(params);
                textView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                textView.setGravity(Gravity.CENTER);
                textView.setMinWidth(DpUtil.dpToPx(getContext(), 44.0F));
                textView.setMinHeight(DpUtil.dpToPx(getContext(), 40.0F));
                textView.setTypeface(Typeface.MONOSPACE);
                flowlayout.addView(textView);
            }
        }
    }

    @Override
    public void initImmersionBar() {
        // Turns off keyboard adjustment and uses light status bar text before applying the bar
        // settings.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.keyboardEnable(false);
        immersionBar.statusBarDarkFont(false);
        immersionBar.init();
    }

    @Override
    public void setListener() {
        play_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //播放音频
                playAudio();
            }
        });
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While unanswered, empties every slot and resets its colour; letter taps then
                // fill from the first slot again.
                if (!exercise.isAnswered()) {
                    if (iflowlayout != null) {
                        for (int i = 0; i < answer_index.size(); i++) {
                            if (iflowlayout.getChildAt(i) != null) {
                                TextView child = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                                child.setText("");
                                child.setTextColor(getResources().getColor(R.color.exercisetextColor));
                            }
                        }
                    }
                }
            }
        });
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText(word);
                // The hint is shown for 3 seconds after the latest tap and then hidden again.
                handler.removeCallbacksAndMessages(null);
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
            public void onClick(View view) {
                // The answered flag is set first, so later taps on submit, on slots, on letter
                // tiles and on clear do nothing.
                if (!exercise.isAnswered()) {
                    exercise.setAnswered(true);
                    boolean flag = true;
                    String ua = "";
                    for (int i = 0; i < answer_index.size(); i++) {
                        TextView child = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                        // Slot texts are joined with "^" in slot order, so "red" and "iz" give
                        // "red^iz", the form the answered branch of loadData splits back apart.
                        ua = (i < answer_index.size() - 1) ? (ua + child.getText().toString() + "^") : (ua + child.getText().toString());
                        if (child.getText().equals(both[i])) {
                            child.setTextColor(getResources().getColor(R.color.truegreen));
                        } else {
                            child.setTextColor(getResources().getColor(R.color.truered));
                            flag = false;
                        }
                    }
                    exercise.setUserAnswer(ua);
                    // revealed becomes true only when every slot matched its word; the right or
                    // error sound follows.
                    if (flag) {
                        exercise.setRevealed(true);
                        playRightAudio();
                    } else {
                        exercise.setRevealed(false);
                        playErrorAudio();
                    }
                    // Cancels any pending hide from the hint button, so the answer stays visible
                    // after submitting.
                    handler.removeCallbacksAndMessages(null);
                    tish_tv.setVisibility(View.VISIBLE);
                    tish_tv.setText(word);
                }
            }
        });
    }

    /**
     * Each call plays word_audiourl from the start: the first call creates the player, and later
     * calls reset it and set the source again. Playback begins in the prepared callback because
     * prepareAsync returns before the source is ready. An IOException from setDataSource is only
     * printed.
     */
    private void playAudio() {
        if (word_audiourl == null) return;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(word_audiourl);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        // icon_play is shown while the audio plays, and role_hf0 is restored when
                        // playback completes.
                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        play_iv.setImageResource(R.mipmap.role_hf0);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(word_audiourl);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        play_iv.setImageResource(R.mipmap.role_hf0);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releasing frees the player's resources; setting the field to null makes a later
        // playAudio create a new player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, autoplay is posted 500 ms later on a new local Handler,
        // so neither the hint button nor submit cancels it. When the page is hidden, audio that is
        // playing is paused, not released.
        if (getUserVisibleHint() && ex_index > -1) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Autoplay skips exercises whose audio source is null or empty.
                    if (word_audiourl != null && !word_audiourl.equals("")) {
                        playAudio();
                    }
                }
            }, 500);
        } else {
            //不可见 停止播放
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }
}
