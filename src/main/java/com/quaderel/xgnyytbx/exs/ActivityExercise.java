/*
 * Runs one exercise session: the exercise list held in AppData.readerTabs becomes swipeable
 * fragment pages, one page per exercise, with the page class chosen by the exercise's prompt
 * value. initData builds the pages and starts the timer. The result button checks that every
 * exercise is answered, scores the ones marked revealed, and sends the result through ApiClient;
 * submitTestHandler then fills the result panel with the score, duration, finish time, history
 * list and answer grid. The new-set button asks ApiClient for fresh exercises; exUnitsHandler2
 * converts the reply, stores it in AppData.readerTabs and calls initData again. The positionlist
 * tags and mFragments share their indexes with the exercise list, and myuser.nightMode picks which
 * ApiClient calls are used.
 */
package com.quaderel.xgnyytbx.exs;

import com.gyf.immersionbar.ImmersionBar;
import common.data.json.JsonUtil;
import app.data.common.AppData;
import app.data.common.TimeFormatter;
import common.app.core.adapter.BaseListAdapter;
import app.core.main.dragfill.FillInBlankFragment;
import app.core.main.dragfill.DragExerciseFragment;
import app.core.main.dragfill.ExerciseAudioFragment;
import app.core.main.dragfill.ExerciseBank;
import app.core.main.dragfill.ExerciseFiveFragment;
import app.core.main.dragfill.ExerciseFragment;
import app.core.main.dragfill.ExerciseInfo;
import app.core.main.dragfill.FillBlankFragment;
import app.core.main.dragfill.FillBlankFragment2;
import app.core.main.dragfill.FillBlankFragment3;
import app.core.main.dragfill.FillExerciseFragment;
import app.core.main.dragfill.SettingItem;
import app.core.main.dragfill.WordExerciseFragment;
import base.app.core.WordGroupItem.ApiClient;
import app.base.common.util.AppPrefs;
import common.app.core.util.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.vw.CustomViewPager;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;
import com.quaderel.xgnyytbx.vw.MyGridView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * xUtils annotations name the layout and bind every field marked ViewInject to the view with that
 * id.
 */
@ContentView(R.layout.exercise_main_activity)
public class ActivityExercise extends BaseActivity {
    @ViewInject(R.id.continue_rl)
    private RelativeLayout continue_rl;
    @ViewInject(R.id.create_time_tv)
    private TextView create_time_tv;
    /**
     * Set only by the new-set button when nightMode is off; exUnitsHandler2 copies it into the
     * extra of each exercise it builds from JSON rows.
     */
    private String cur_unitid;
    /**
     * Stamped when the result is submitted; together with start_time it gives the duration in
     * whole seconds.
     */
    private long end_time;
    /**
     * The same list object as AppData.readerTabs, so exercises that initFragemntData removes also
     * leave AppData.readerTabs.
     */
    private ArrayList<ExerciseBank.ExerciseGroup.Exercise> exercises;
    private AnswerGridAdapter gridAnswerAdapter;
    @ViewInject(R.id.gridView_answer)
    private MyGridView gridView_answer;
    /**
     * False after initData and true once a result has been sent; after that the result button only
     * reopens the panel, and every page shows continue_rl.
     */
    private boolean if_submit_all;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    private ResultListAdapter listviewResultAdpater;
    @ViewInject(R.id.listview_result)
    private ListViewForScrollView listview_result;
    @ViewInject(R.id.ll_main_answer)
    private LinearLayout ll_main_answer;
    /**
     * Holds one fragment per exercise, at the same index as the exercise and its positionlist tag.
     */
    private ArrayList<Fragment> mFragments;
    private ExercisePagerAdapter myFragmentAdapter;
    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.new_bt)
    private Button new_bt;
    private ArrayList<ExerciseInfo> resultTestArrayList;
    @ViewInject(R.id.result_bt)
    private Button result_bt;
    @ViewInject(R.id.right_ll)
    private LinearLayout right_ll;
    @ViewInject(R.id.right_tv)
    private TextView right_tv;
    @ViewInject(R.id.score_tv)
    private TextView score_tv;
    private long start_time;
    @ViewInject(R.id.time_long_tv)
    private TextView time_long_tv;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.viewPager)
    public CustomViewPager viewPager;
    /**
     * Page count given to the pager adapter; after initFragemntData it equals the size of the
     * filtered exercise list.
     */
    private int fragment_length = 0;
    /**
     * Tags of the form index + "_type" + prompt, for example "3_type11", which the pager adapter
     * reads to pick the cast for each page.
     */
    private List<String> positionlist = new ArrayList();

    /**
     * Formats a number of seconds as mm:ss below one hour and as hh:mm:ss from one hour up, each
     * part passed through TimeFormatter.formatTwoDigits; for example 3725 gives minute 62, hour 1,
     * minuteOfHour 2 and seconds 3725 - 3600 - 120 = 5.
     */
    public static String secToTime(int time) {
        // Zero and negative durations both show as "00:00".
        if (time <= 0) {
            return "00:00";
        }
        int minute = time / 60;
        if (minute < 60) {
            return new StringBuilder().append(TimeFormatter.formatTwoDigits(minute)).append(":").append(TimeFormatter.formatTwoDigits(time % 60)).toString();
        }
        int hour = minute / 60;
        // An hour count above 99 means at least 360000 seconds, and that is shown as the fixed cap
        // "99:59:59".
        if (hour > 99) {
            return "99:59:59";
        }
        int minuteOfHour = minute % 60;
        return new StringBuilder().append(TimeFormatter.formatTwoDigits(hour)).append(":").append(TimeFormatter.formatTwoDigits(minuteOfHour)).append(":").append(TimeFormatter.formatTwoDigits((time - (hour * 3600)) - (minuteOfHour * 60))).toString();
    }

    /**
     * Ratio of numerator to denominator, rounded to two decimals by DecimalFormat, so 2 and 3
     * give "0.67". The result is parsed back with Double.parseDouble by the callers.
     */
    public static String txfloat(int numerator, int denominator) {
        // The float cast keeps 2 and 3 from dividing to 0 as integers, and Locale.US keeps the
        // decimal separator a period so Double.parseDouble can read the text on any device locale.
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format((float) numerator / denominator);
    }

    /**
     * Wires the result, history, back and new-set controls; the result and new-set handlers both
     * hand their replies to the Handler fields declared below.
     */
    @Override
    public void setListener() {
        this.result_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first press checks, scores and submits; once if_submit_all is true, presses
                // only show the result panel again.
                if (!ActivityExercise.this.if_submit_all) {
                    Boolean true_all = true;
                    // The loop does not stop at the first gap; any unanswered exercise leads to a
                    // toast and nothing is sent.
                    for (int i = 0; i < ActivityExercise.this.exercises.size(); i++) {
                        if (!ActivityExercise.this.exercises.get(i).isAnswered()) {
                            true_all = false;
                        }
                    }
                    if (!true_all) {
                        ToastUtil.show("还有题目没有完成！");
                        return;
                    }
                    ActivityExercise.this.title_tv.setText("测验结果");
                    ActivityExercise.this.ll_main_answer.setVisibility(View.VISIBLE);
                    // One SettingItem per exercise: name is its label, value the user's answer,
                    // enabled its isRevealed flag; count_num counts the revealed ones, the same
                    // ones the answer grid draws with the right image.
                    List<SettingItem> setings = new ArrayList<>();
                    int count_num = 0;
                    for (int i = 0; i < ActivityExercise.this.exercises.size(); i++) {
                        SettingItem setting = new SettingItem();
                        setting.setName(ActivityExercise.this.exercises.get(i).getLabel());
                        setting.setValue(ActivityExercise.this.exercises.get(i).getUserAnswer());
                        setting.setEnabled(ActivityExercise.this.exercises.get(i).isRevealed());
                        setings.add(setting);
                        if (ActivityExercise.this.exercises.get(i).isRevealed()) {
                            count_num++;
                        }
                    }
                    // Percentage text cut to four characters: 1 revealed of 2 gives "0.50", then
                    // 50.0, then "50.0"; 1 of 4 gives "25.0".
                    String result = "" + (Double.parseDouble(ActivityExercise.txfloat(count_num, ActivityExercise.this.exercises.size())) * 100.0d);
                    if (result.length() > 4) {
                        result = result.substring(0, 4);
                    }
                    ActivityExercise.this.end_time = System.currentTimeMillis();
                    // Integer division drops the milliseconds, so 95400 ms becomes 95 seconds;
                    // start_time was taken in initData.
                    long long_time = (ActivityExercise.this.end_time - ActivityExercise.this.start_time) / 1000;
                    double sq = Double.parseDouble(ActivityExercise.txfloat(count_num, ActivityExercise.this.exercises.size())) * 100.0d;
                    // The same percentage rounded to a whole number, so 0.50 gives 50 and is sent
                    // as "50".
                    int int_sq = (int) Math.round(sq);
                    String int_sq_str = "" + int_sq;
                    // With nightMode off the truncated text and the rounded integer are sent; with
                    // it on the user id is added and sq goes out as its double text, such as
                    // "50.0". Replies go to submitTestHandler.
                    if (!ActivityExercise.this.myuser.nightMode) {
                        ApiClient.getInstance(ActivityExercise.this.submitTestHandler).submitTestResult(AppData.pageConfig.getId(), JsonUtil.toJson(setings), result, "" + long_time, int_sq_str);
                    } else {
                        ApiClient.getInstance(ActivityExercise.this.submitTestHandler).addUserQuiz(AppPrefs.getUserId(ActivityExercise.this), AppData.pageConfig.getId(), JsonUtil.toJson(setings), result, "" + long_time, "" + sq);
                    }
                    // Set as soon as the request is sent, before any reply, so later presses take
                    // the branch below.
                    ActivityExercise.this.if_submit_all = true;
                    return;
                }
                ActivityExercise.this.title_tv.setText("测验结果");
                ActivityExercise.this.ll_main_answer.setVisibility(View.VISIBLE);
            }
        });
        // Opens the test history screen.
        this.right_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(ActivityExercise.this, ActivityTestHistory.class);
                ActivityExercise.this.startActivity(it);
            }
        });
        this.left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityExercise.this.finish();
            }
        });
        // Requests a fresh exercise set; exUnitsHandler2 receives it and rebuilds the pages
        // through initData.
        this.new_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ActivityExercise.this.myuser.nightMode) {
                    // Only this branch refreshes cur_unitid from the current page config.
                    ActivityExercise.this.cur_unitid = AppData.pageConfig.getId();
                    ApiClient.getInstance(ActivityExercise.this.exUnitsHandler2).loadExerciseList(ActivityExercise.this.cur_unitid);
                    return;
                }
                // With nightMode on, the quiz items are requested by user id, book id and page
                // config id.
                ApiClient.getInstance(ActivityExercise.this.exUnitsHandler2).loadQuizItems(AppPrefs.getUserId(ActivityExercise.this), AppPrefs.getBookId(ActivityExercise.this), AppData.pageConfig.getId());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
    }

    /**
     * Does nothing when AppData.readerTabs is null or empty, so the pages already shown stay in
     * place.
     */
    @Override
    public void initData() {
        ArrayList<ExerciseBank.ExerciseGroup.Exercise> arrayList = AppData.readerTabs;
        if (arrayList != null && arrayList.size() > 0) {
            // Fresh fragment and tag lists are needed because initFragemntData only appends;
            // leftover entries from an earlier set would shift every index.
            this.mFragments = new ArrayList<>();
            this.positionlist.clear();
            this.exercises = AppData.readerTabs;
            initFragemntData(this.exercises);
            // The timer restarts with each new set, so the submitted duration covers only that
            // set.
            this.start_time = System.currentTimeMillis();
            this.right_ll.setVisibility(View.VISIBLE);
            this.right_tv.setText("刷题记录");
            this.if_submit_all = false;
        }
    }

    /**
     * Builds one fragment per exercise from its prompt string, tags it in positionlist, removes
     * exercises of other types, then sets the adapter and the title. The filtered list must keep
     * at least one exercise, since the title reads item 0.
     */
    public void initFragemntData(final ArrayList<ExerciseBank.ExerciseGroup.Exercise> exercises) {
        for (int i = 0; i < exercises.size(); i++) {
            // Re-read on each pass so that, after removals, it ends as the final list size.
            this.fragment_length = exercises.size();
            String type = exercises.get(i).getPrompt();
            this.positionlist.add(i + "_type" + type);
            // Prompts are compared as strings; the codes with pages are 1 to 6 and 9 to 13, where
            // 10 and 12 share FillBlankFragment2.
            if (type.equals("1")) {
                ExerciseFragment exerciseFragment = new ExerciseFragment();
                this.mFragments.add(exerciseFragment);
            } else if (type.equals("2")) {
                WordExerciseFragment exerciseFragment2 = new WordExerciseFragment();
                this.mFragments.add(exerciseFragment2);
            } else if (type.equals("3")) {
                FillExerciseFragment exerciseFragment3 = new FillExerciseFragment();
                this.mFragments.add(exerciseFragment3);
            } else if (type.equals("4")) {
                ExerciseAudioFragment exerciseFragment4 = new ExerciseAudioFragment();
                this.mFragments.add(exerciseFragment4);
            } else if (type.equals("5")) {
                ExerciseFiveFragment exerciseFragment5 = new ExerciseFiveFragment();
                this.mFragments.add(exerciseFragment5);
            } else if (type.equals("6")) {
                DragExerciseFragment dragExerciseFragment = new DragExerciseFragment();
                this.mFragments.add(dragExerciseFragment);
            } else if (type.equals("9")) {
                FillInBlankFragment clozeFragment = new FillInBlankFragment();
                this.mFragments.add(clozeFragment);
            } else if (type.equals("10") || type.equals("12")) {
                FillBlankFragment2 fillBlankFragment = new FillBlankFragment2();
                this.mFragments.add(fillBlankFragment);
            } else if (type.equals("11")) {
                FillBlankFragment fillBlankFragment2 = new FillBlankFragment();
                this.mFragments.add(fillBlankFragment2);
            } else if (type.equals("13")) {
                FillBlankFragment3 fillBlankFragment3 = new FillBlankFragment3();
                this.mFragments.add(fillBlankFragment3);
            } else {
                // An exercise of a type without a fragment is taken out of the set with its tag,
                // so pages, tags and exercises keep the same index.
                exercises.remove(i);
                // The tag at i is removed first, then i is stepped back so the next pass looks at
                // index i again; for prompts 1, 8, 2 the 8 is removed at i = 1, i drops to 0, and
                // the loop moves to index 1, now holding the 2.
                this.positionlist.remove(i--);
                this.fragment_length = exercises.size();
            }
        }
        // The adapter is given the same list, fragments and count, so its index i refers to the
        // same exercise, tag and fragment.
        this.myFragmentAdapter = new ExercisePagerAdapter(exercises, getSupportFragmentManager(), this.mFragments, this.fragment_length);
        this.viewPager.setAdapter(this.myFragmentAdapter);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Title is the type label kept in options plus a 1-based counter, such as the
                // label followed by "3/10" on the third of ten pages.
                ActivityExercise.this.title_tv.setText(exercises.get(arg0).getOptions() + (arg0 + 1) + "/" + exercises.size());
                // The continue bar shows on the last page and on every page once the result has
                // been submitted.
                if (arg0 == exercises.size() - 1 || ActivityExercise.this.if_submit_all) {
                    ActivityExercise.this.continue_rl.setVisibility(View.VISIBLE);
                } else {
                    ActivityExercise.this.continue_rl.setVisibility(View.GONE);
                }
            }
        });
        // The page listener runs only when the selected page changes, so the title for the first
        // page is set here.
        this.title_tv.setText(exercises.get(0).getOptions() + "1/" + exercises.size());
    }

    /**
     * Fills the result grid with one numbered cell per exercise, coloured by its state; tapping a
     * cell hides the panel and opens that exercise's page. It reads inflater and items from
     * BaseListAdapter.
     */
    public class AnswerGridAdapter extends BaseListAdapter {
        public AnswerGridAdapter(Context context, ArrayList<ExerciseBank.ExerciseGroup.Exercise> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int arg0) {
            // The position serves as the row id.
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AnswerHolder holder;
            // A new row is inflated only when there is no view to reuse; a reused view brings its
            // holder back through its tag.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.item_answer, (ViewGroup) null);
                RadioButton b = (RadioButton) convertView.findViewById(R.id.rb);
                holder = new AnswerHolder(b);
                convertView.setTag(holder);
            } else {
                holder = (AnswerHolder) convertView.getTag();
            }
            ExerciseBank.ExerciseGroup.Exercise item = (ExerciseBank.ExerciseGroup.Exercise) this.items.get(position);
            // Answered and revealed gives the right image, answered and not revealed the error
            // image, both with white text; unanswered gives the cannot-select image with dark gray
            // text.
            if (item.isAnswered()) {
                if (item.isRevealed()) {
                    holder.radioButton.setBackgroundResource(R.mipmap.testing_submited_right_img_);
                } else {
                    holder.radioButton.setBackgroundResource(R.mipmap.testing_submited_error_img_);
                }
                holder.radioButton.setTextColor(Color.WHITE);
            } else {
                holder.radioButton.setBackgroundResource(R.mipmap.testing_cannot_select);
                holder.radioButton.setTextColor(Color.DKGRAY);
            }
            holder.radioButton.setText("" + (position + 1));
            // The listener is set on each bind so that a reused view jumps to its current position
            // and not to the one it was first made for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityExercise.this.title_tv.setText(ActivityExercise.this.exercises.get(position).getOptions() + (position + 1) + "/" + ActivityExercise.this.exercises.size());
                    // Hides the result panel so the chosen exercise can be seen.
                    ActivityExercise.this.ll_main_answer.setVisibility(View.GONE);
                    ActivityExercise.this.viewPager.setCurrentItem(position);
                }
            });
            return convertView;
        }
    }

    /**
     * Keeps the row's RadioButton so findViewById runs once per inflated row.
     */
    public class AnswerHolder {
        public RadioButton radioButton;

        public AnswerHolder(RadioButton radioButton) {
            this.radioButton = radioButton;
        }
    }

    /**
     * Lists earlier results, each row showing a date and a score from an ExerciseInfo.
     */
    public class ResultListAdapter extends BaseListAdapter {
        public ResultListAdapter(Context context, List<ExerciseInfo> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResultHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.test_result_item, (ViewGroup) null);
                TextView tv1 = (TextView) convertView.findViewById(R.id.tv);
                TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
                holder = new ResultHolder(tv1, tv2);
                convertView.setTag(holder);
            } else {
                holder = (ResultHolder) convertView.getTag();
            }
            ExerciseInfo info = (ExerciseInfo) this.items.get(position);
            // The date shows at most the first 16 characters of the subtitle.
            holder.dateView.setText(info.getSubtitle().substring(0, Math.min(16, info.getSubtitle().length())));
            // The score loses anything after the first period, so "50.0" shows as "50"; the period
            // is escaped because split takes a regular expression.
            if (info.getExtra().contains(".")) {
                holder.scoreView.setText(info.getExtra().split("\\.")[0]);
            } else {
                holder.scoreView.setText(info.getExtra());
            }
            return convertView;
        }
    }

    /**
     * Keeps a result row's two TextViews so they are looked up once per inflated row.
     */
    public class ResultHolder {
        public TextView dateView;
        public TextView scoreView;

        public ResultHolder(TextView dateView, TextView scoreView) {
            this.dateView = dateView;
            this.scoreView = scoreView;
        }
    }

    @Override
    public void initImmersionBar() {
        // ImmersionBar lays the toolbar out below the status bar and switches the status bar to
        // dark icons and text; init applies these settings.
        ImmersionBar bar = ImmersionBar.with(this);
        bar.titleBar(R.id.toolbar);
        bar.statusBarDarkFont(true);
        bar.init();
    }

    /**
     * Hands out the fragments built in initFragemntData, calling load on each with the exercise
     * list, its index and the page count before returning it.
     */
    public class ExercisePagerAdapter extends FragmentStatePagerAdapter {
        public ArrayList<ExerciseBank.ExerciseGroup.Exercise> exercises;
        public int fragmentCount;
        public List<Fragment> fragments;

        public ExercisePagerAdapter(ArrayList<ExerciseBank.ExerciseGroup.Exercise> exercises, androidx.fragment.app.FragmentManager fm, List<Fragment> fragments, int fragmentCount) {
            super(fm);
            this.fragmentCount = fragmentCount;
            this.fragments = fragments;
            this.exercises = exercises;
        }

        @Override
        public int getCount() {
            // Returns the count fixed when the adapter was made, not the current size of the list.
            return this.fragmentCount;
        }

        @Override
        public Fragment getItem(int arg0) {
            // Tags are matched by substring, and "type1" is also inside "type10" to "type13", so
            // those four are excluded here; "type2" and "type3" do not occur inside "type12" or
            // "type13", so the later checks need no such exclusions. Each cast must match the
            // class that initFragemntData created for the same prompt, so the two ladders have to
            // change together.
            if (ActivityExercise.this.positionlist.get(arg0).contains("type1") && !ActivityExercise.this.positionlist.get(arg0).contains("type10") && !ActivityExercise.this.positionlist.get(arg0).contains("type11") && !ActivityExercise.this.positionlist.get(arg0).contains("type12") && !ActivityExercise.this.positionlist.get(arg0).contains("type13")) {
                ExerciseFragment exerciseFragment = (ExerciseFragment) this.fragments.get(arg0);
                exerciseFragment.load(this.exercises, arg0, this.fragmentCount);
                return exerciseFragment;
            } else if (ActivityExercise.this.positionlist.get(arg0).contains("type2")) {
                WordExerciseFragment exerciseFragment2 = (WordExerciseFragment) this.fragments.get(arg0);
                exerciseFragment2.load(this.exercises, arg0, this.fragmentCount);
                return exerciseFragment2;
            } else if (ActivityExercise.this.positionlist.get(arg0).contains("type3")) {
                FillExerciseFragment exerciseFragment3 = (FillExerciseFragment) this.fragments.get(arg0);
                exerciseFragment3.load(this.exercises, arg0, this.fragmentCount);
                return exerciseFragment3;
            } else if (ActivityExercise.this.positionlist.get(arg0).contains("type4")) {
                ExerciseAudioFragment exerciseFragment4 = (ExerciseAudioFragment) this.fragments.get(arg0);
                exerciseFragment4.load(this.exercises, arg0, this.fragmentCount);
                return exerciseFragment4;
            } else if (ActivityExercise.this.positionlist.get(arg0).contains("type5")) {
                ExerciseFiveFragment exerciseFragment5 = (ExerciseFiveFragment) this.fragments.get(arg0);
                exerciseFragment5.load(this.exercises, arg0, this.fragmentCount);
                return exerciseFragment5;
            } else if (ActivityExercise.this.positionlist.get(arg0).contains("type6")) {
                DragExerciseFragment fragment = (DragExerciseFragment) this.fragments.get(arg0);
                fragment.load(this.exercises, arg0, this.fragmentCount);
                return fragment;
            } else if (ActivityExercise.this.positionlist.get(arg0).contains("type9")) {
                FillInBlankFragment clozeFragment = (FillInBlankFragment) this.fragments.get(arg0);
                clozeFragment.load(this.exercises, arg0, this.fragmentCount);
                return clozeFragment;
            } else if (ActivityExercise.this.positionlist.get(arg0).contains("type10") || ActivityExercise.this.positionlist.get(arg0).contains("type12")) {
                FillBlankFragment2 fillBlankFragment2 = (FillBlankFragment2) this.fragments.get(arg0);
                fillBlankFragment2.load(this.exercises, arg0, this.fragmentCount);
                return fillBlankFragment2;
            } else if (ActivityExercise.this.positionlist.get(arg0).contains("type11")) {
                FillBlankFragment fillBlankFragment = (FillBlankFragment) this.fragments.get(arg0);
                fillBlankFragment.load(this.exercises, arg0, this.fragmentCount);
                return fillBlankFragment;
            } else if (ActivityExercise.this.positionlist.get(arg0).contains("type13")) {
                FillBlankFragment3 fillBlankFragment3 = (FillBlankFragment3) this.fragments.get(arg0);
                fillBlankFragment3.load(this.exercises, arg0, this.fragmentCount);
                return fillBlankFragment3;
            } else {
                return null;
            }
        }
    }

    /**
     * Runs on the main looper, so it can update views directly. Code 136 carries JSON rows and
     * code 52 an ExerciseBank; both store a new list in AppData.readerTabs and end in initData,
     * while other codes only show a toast.
     */
    public Handler exUnitsHandler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 136) {
                    JSONArray data = (JSONArray) msg.obj;
                    // A missing payload leaves the current set as it is.
                    if (data == null) {
                        return;
                    }
                    ArrayList<ExerciseBank.ExerciseGroup.Exercise> activityTab = new ArrayList<>();
                    // Each row holds the fields of one exercise by position.
                    for (int j = 0; j < data.length(); j++) {
                        JSONArray unitObj = data.optJSONArray(j);
                        // Fields are read by position; missing ints become 0 and missing strings
                        // become empty.
                        int id = unitObj.optInt(0, 0);
                        int type = unitObj.optInt(1, 0);
                        String question = unitObj.optString(2, "");
                        String imageNames = unitObj.optString(3, "");
                        String imageUrls = unitObj.optString(4, "");
                        String answerInfo = unitObj.optString(5, "");
                        String audioFileName = unitObj.optString(6, "");
                        String proxyBaseUrl = unitObj.optString(7, "");
                        String comment = unitObj.optString(8, "");
                        String translation = unitObj.optString(9, "");
                        String imageUrl = unitObj.optString(10, "");
                        if (type == 4) {
                            // Listening items turn the red font tags into '@' and '$' markers. The
                            // translation, with &nbsp; turned into '#', is appended to the
                            // question after a '^'.
                            imageNames = imageNames.replace("<font color=\"red\">", "@").replace("</font>", "$");
                            question = question + "^" + translation.replace("<font color=\"red\">", "@").replace("</font>", "$").replace("&nbsp;", "#");
                        } else if (type == 5) {
                            // Matching items turn each "##" in imageNames into a CRLF line break.
                            imageNames = imageNames.replace("##", "\r\n");
                        } else if (type == 9) {
                            // Blank markers of three underscores are widened to four.
                            question = question.replace("___", "____");
                        } else if (type == 10) {
                            // Carets in the question become spaces.
                            question = question.replace("^", " ");
                        } else if (type == 11 || type == 13) {
                            // Blanks widen to eight underscores, and only the text before the
                            // first slash of the answer is kept, so "am/'m" becomes "am".
                            question = question.replace("___", "________");
                            if (answerInfo.contains("/")) {
                                answerInfo = answerInfo.split("/")[0];
                            }
                        }
                        ExerciseBank.ExerciseGroup.Exercise exercise = new ExerciseBank.ExerciseGroup.Exercise();
                        // The row id becomes the label, which is later sent as the name of each
                        // SettingItem.
                        exercise.setLabel(String.valueOf(id));
                        exercise.setProxyBaseUrl(String.valueOf(ActivityExercise.this.myuser.curBookIndex));
                        exercise.setExtra(ActivityExercise.this.cur_unitid);
                        exercise.setAudioFileName(audioFileName);
                        // The type code is kept as a string in prompt, which initFragemntData
                        // turns into a page.
                        exercise.setPrompt(String.valueOf(type));
                        // Type labels are stored in options. Type 8 gets a label, but
                        // initFragemntData builds no fragment for it and leaves it out.
                        if (type == 1) {
                            exercise.setOptions("选择题");
                        } else if (type == 2) {
                            exercise.setOptions("图片选择题");
                        } else if (type == 3) {
                            exercise.setOptions("排序题");
                        } else if (type == 4) {
                            exercise.setOptions("听力选择题");
                        } else if (type == 5) {
                            exercise.setOptions("匹配题");
                        } else if (type == 6) {
                            exercise.setOptions("图片匹配题");
                        } else if (type == 8) {
                            exercise.setOptions("完型填空");
                        } else if (type == 9) {
                            exercise.setOptions("填空题");
                        } else if (type == 10) {
                            exercise.setOptions("翻译题");
                        } else if (type == 11) {
                            exercise.setOptions("提示填空题");
                        } else if (type == 12) {
                            exercise.setOptions("改写句子题");
                        } else if (type == 13) {
                            exercise.setOptions("完成句子题");
                        } else {
                            exercise.setOptions("其他题");
                        }
                        exercise.setRemark(comment);
                        exercise.setImageUrl(imageUrl);
                        exercise.setQuestion(question);
                        exercise.setImageNames(imageNames);
                        exercise.imageUrls = imageUrls;
                        exercise.setAnswerInfo(answerInfo);
                        exercise.setAudioFileName(audioFileName);
                        exercise.proxyBaseUrl = proxyBaseUrl;
                        exercise.setTranslation(translation);
                        // The type field holds the exercise's row index as text, starting at "0".
                        exercise.setType(String.valueOf(j));
                        // Every new exercise starts unanswered, so the result button waits until
                        // all are answered again.
                        exercise.setAnswered(false);
                        activityTab.add(exercise);
                    }
                    // An empty reply keeps the current set.
                    if (activityTab.size() <= 0) {
                        return;
                    }
                    AppData.readerTabs = activityTab;
                    // The result panel and continue bar are hidden for the new set before the
                    // pages are rebuilt.
                    ActivityExercise.this.ll_main_answer.setVisibility(View.GONE);
                    ActivityExercise.this.continue_rl.setVisibility(View.GONE);
                } else if (msg.what == 52) {
                    ExerciseBank bank = (ExerciseBank) msg.obj;
                    ArrayList<ExerciseBank.ExerciseGroup.Exercise> mExercises = new ArrayList<>();
                    // Takes at most 20 exercises, labelled with their group title.
                    for (int i = 0; i < bank.getGroups().size(); i++) {
                        // Null groups are skipped.
                        if (bank.getGroups().get(i) != null) {
                            // The limit check sits in the inner loop condition, so groups of 15
                            // and 10 exercises give all 15 and then the first 5 of the second
                            // group.
                            for (int j = 0; j < bank.getGroups().get(i).getExercises().size() && mExercises.size() < 20; j++) {
                                bank.getGroups().get(i).getExercises().get(j).setOptions(bank.getGroups().get(i).getTitle());
                                mExercises.add(bank.getGroups().get(i).getExercises().get(j));
                            }
                        }
                    }
                    if (mExercises.size() <= 0) {
                        return;
                    }
                    AppData.readerTabs = mExercises;
                    ActivityExercise.this.ll_main_answer.setVisibility(View.GONE);
                    ActivityExercise.this.continue_rl.setVisibility(View.GONE);
                } else {
                    ToastUtil.show("数据整理中！");
                    return;
                }
                // Rebuilds the pages from the list just stored, restarting the timer and clearing
                // if_submit_all.
                ActivityExercise.this.initData();
            }
        }
    };
    /**
     * Handles the reply to a submitted result: code 60 carries a ready list of ExerciseInfo and
     * code 138 JSON rows. A non-empty list fills the result panel; an empty or missing one ends in
     * a failure toast, and any other code shows an error toast asking for a new test.
     */
    public Handler submitTestHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 60) {
                    ActivityExercise.this.title_tv.setText("测验结果");
                    ActivityExercise.this.name_tv.setText(AppData.pageConfig.getTitle());
                    ActivityExercise.this.resultTestArrayList = (ArrayList) msg.obj;
                    if (ActivityExercise.this.resultTestArrayList != null && ActivityExercise.this.resultTestArrayList.size() > 0) {
                        // The first item provides the score, duration and finish time shown at the
                        // top; the whole list feeds the history rows.
                        ExerciseInfo mExerciseInfo = ActivityExercise.this.resultTestArrayList.get(0);
                        // As in ResultListAdapter, the part after the first period is dropped from
                        // the score.
                        if (mExerciseInfo.getExtra().contains(".")) {
                            ActivityExercise.this.score_tv.setText(mExerciseInfo.getExtra().split("\\.")[0]);
                        } else {
                            ActivityExercise.this.score_tv.setText(mExerciseInfo.getExtra());
                        }
                        // The time length must be an integer number of seconds; the subtitle is cut
                        // to at most 16 characters.
                        ActivityExercise.this.time_long_tv.setText("答题用时：" + ActivityExercise.secToTime(Integer.parseInt(mExerciseInfo.getDescription())));
                        ActivityExercise.this.create_time_tv.setText("完成时间：" + mExerciseInfo.getSubtitle().substring(0, Math.min(16, mExerciseInfo.getSubtitle().length())));
                        ActivityExercise.this.listviewResultAdpater = new ResultListAdapter(ActivityExercise.this, ActivityExercise.this.resultTestArrayList);
                        ActivityExercise.this.listview_result.setAdapter(ActivityExercise.this.listviewResultAdpater);
                        ActivityExercise.this.ll_main_answer.setVisibility(View.VISIBLE);
                        // The grid is built from the current exercises, so each cell shows that
                        // exercise's right or error state.
                        ActivityExercise.this.gridAnswerAdapter = new AnswerGridAdapter(ActivityExercise.this, ActivityExercise.this.exercises);
                        ActivityExercise.this.gridView_answer.setAdapter(ActivityExercise.this.gridAnswerAdapter);
                        // Returning here skips the failure toast at the end.
                        return;
                    }
                } else if (msg.what == 138) {
                    JSONArray data = (JSONArray) msg.obj;
                    if (data != null) {
                        ActivityExercise.this.resultTestArrayList = new ArrayList();
                        for (int i = 0; i < data.length(); i++) {
                            JSONArray unitObj = data.optJSONArray(i);
                            int id = unitObj.optInt(0, 0);
                            String label = unitObj.optString(1, "");
                            // Read with optInt so the stored description is always digits, which
                            // Integer.parseInt needs when the duration is shown.
                            int description = unitObj.optInt(2, 0);
                            int title = unitObj.optInt(3, 0);
                            String image = unitObj.optString(4, "");
                            ExerciseInfo e = new ExerciseInfo();
                            e.setFooter(String.valueOf(id));
                            e.setRemark(String.valueOf(ActivityExercise.this.myuser.curBookIndex));
                            e.setUrl(AppData.pageConfig.getId());
                            e.setTitle(String.valueOf(title));
                            e.setDescription(String.valueOf(description));
                            // The score text goes into extra, the field the panel and history rows
                            // read it from.
                            e.setExtra(image);
                            e.setSubtitle(label);
                            ActivityExercise.this.resultTestArrayList.add(e);
                        }
                    }
                    if (ActivityExercise.this.resultTestArrayList != null && ActivityExercise.this.resultTestArrayList.size() > 0) {
                        ActivityExercise.this.title_tv.setText("测验结果");
                        ActivityExercise.this.name_tv.setText(AppData.pageConfig.getTitle());
                        ExerciseInfo mExerciseInfo = ActivityExercise.this.resultTestArrayList.get(0);
                        // This branch shows the score text whole, without cutting it at a period.
                        ActivityExercise.this.score_tv.setText(mExerciseInfo.getExtra());
                        ActivityExercise.this.time_long_tv.setText("答题用时：" + ActivityExercise.secToTime(Integer.parseInt(mExerciseInfo.getDescription())));
                        ActivityExercise.this.create_time_tv.setText("完成时间：" + mExerciseInfo.getSubtitle().substring(0, Math.min(16, mExerciseInfo.getSubtitle().length())));
                        ActivityExercise.this.listviewResultAdpater = new ResultListAdapter(ActivityExercise.this, ActivityExercise.this.resultTestArrayList);
                        ActivityExercise.this.listview_result.setAdapter(ActivityExercise.this.listviewResultAdpater);
                        ActivityExercise.this.ll_main_answer.setVisibility(View.VISIBLE);
                        ActivityExercise.this.gridAnswerAdapter = new AnswerGridAdapter(ActivityExercise.this, ActivityExercise.this.exercises);
                        ActivityExercise.this.gridView_answer.setAdapter(ActivityExercise.this.gridAnswerAdapter);
                        return;
                    }
                } else {
                    ToastUtil.show("提交做题结果出错，请重新测试！");
                    return;
                }
                // Reached when either branch ends with a null or empty result list.
                ToastUtil.show("提交失败！");
            }
        }
    };
}
