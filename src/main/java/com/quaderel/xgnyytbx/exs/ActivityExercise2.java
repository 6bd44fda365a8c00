/*
 * Shows the review of a finished quiz. It loads that quiz's exercises again, restores each answer
 * from the saved record, and pages through them in a ViewPager with one fragment per exercise.
 * initData sends the load request to ApiClient, and exUnitsHandler2 gets the result back as
 * message 52 (an ExerciseBank) or 136 (a JSONArray of rows). The handler stores the list in the
 * shared AppData.bookmarkTabs, fills the score panel and answer grid, then calls initData2 to
 * build the pages. The grid, the pager titles and ExercisePagerAdapter.getItem all rely on the
 * list, positionlist and mFragments staying aligned by index.
 */
package com.quaderel.xgnyytbx.exs;

import app.data.common.AppData;
import app.base.common.util.AppPrefs;
import app.data.common.TimeFormatter;
import common.app.core.adapter.BaseListAdapter;
import base.app.core.WordGroupItem.ApiClient;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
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
import app.core.main.dragfill.FillInBlankFragment;
import app.core.main.dragfill.SettingItem;
import app.core.main.dragfill.WordExerciseFragment;
import common.app.core.util.ToastUtil;
import common.data.json.JsonUtil;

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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

@ContentView(R.layout.exercise_main_activity)
public class ActivityExercise2 extends BaseActivity {

    /**
     * Public, and its type is the custom pager class, not the stock ViewPager; every page change
     * in this class goes through it.
     */
    @ViewInject(R.id.viewPager)
    public CustomViewPager viewPager;
    @ViewInject(R.id.ll_main_answer)
    private LinearLayout ll_main_answer;
    @ViewInject(R.id.gridView_answer)
    private MyGridView gridView_answer;
    /**
     * Rebuilt in each handler branch over the current exercise list, and again after a submit, so
     * grid cells always reflect the latest answered and revealed flags.
     */
    private AnswerGridAdapter gridAnswerAdapter;
    @ViewInject(R.id.time_long_tv)
    private TextView time_long_tv;
    @ViewInject(R.id.create_time_tv)
    private TextView create_time_tv;
    @ViewInject(R.id.listview_result)
    private ListViewForScrollView listview_result;
    /**
     * Set only on the non-nightMode load path; the message 136 branch copies it into each
     * exercise's extra field.
     */
    private String cur_unitid;
    private ResultListAdapter listviewResultAdpater;
    /**
     * Filled only by message 60 of submitTestHandler; element 0 supplies the score, duration and
     * finish time shown at the top.
     */
    private ArrayList<ExerciseInfo> resultTestArrayList;

    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.right_tv)
    private TextView right_tv;
    @ViewInject(R.id.score_tv)
    private TextView score_tv;

    @ViewInject(R.id.name_tv)
    private TextView name_tv;

    @ViewInject(R.id.result_bt)
    private Button result_bt;
    @ViewInject(R.id.his_ll)
    private LinearLayout his_ll;
    @ViewInject(R.id.right_ll)
    private LinearLayout right_ll;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.new_bt)
    private Button new_bt;
    @ViewInject(R.id.continue_rl)
    private RelativeLayout continue_rl;
    /**
     * The same list object as AppData.bookmarkTabs once initData2 runs, so removals made in
     * initFragemntData also change that shared list.
     */
    private ArrayList<ExerciseBank.ExerciseGroup.Exercise> exercises;

    /**
     * Holds one fragment per page, in the same order as exercises and positionlist; getItem casts
     * by index.
     */
    private ArrayList<Fragment> mFragments;
    /**
     * Page count handed to the pager; it ends equal to exercises.size() after unsupported types
     * are removed.
     */
    private int fragment_length = 0;
    private ExercisePagerAdapter myFragmentAdapter;

    private boolean if_submit_all;

    /**
     * One tag per page, "index_typeN", which getItem matches to pick the fragment cast. It is
     * never cleared, so it assumes initFragemntData runs once per activity.
     */
    private List<String> positionlist = new ArrayList<>();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    public void initView() {
    }

    /**
     * Nothing loads unless a saved quiz record is selected in AppData.searchResult and it belongs
     * to the current page, meaning its URL equals pageConfig's id. Without that, the screen stays
     * empty.
     */
    @Override
    public void initData() {

        new_bt.setVisibility(View.GONE);
        his_ll.setVisibility(View.GONE);


        if(AppData.searchResult!=null){
            if(AppData.pageConfig.getId().equals(AppData.searchResult.getUrl())){
                // nightMode picks the loadQuizItems request, keyed by user, book and page id. The
                // other branch loads the unit's exercise list. Both report back through
                // exUnitsHandler2.
                if (myuser.nightMode) {
                    ApiClient.getInstance(exUnitsHandler2).loadQuizItems(AppPrefs.getUserId(this),
                            AppPrefs.getBookId(this),
                            AppData.pageConfig.getId());
                } else{
                    cur_unitid = AppData.pageConfig.getId();
                    ApiClient.getInstance(exUnitsHandler2).loadExerciseList(cur_unitid);
                }
            }
        }


    }

    /**
     * Bound to the main looper so it can update views directly. The 52 and 136 branches both end
     * the same way: store the list, restore answers, fill the score panel and grid, then build
     * pages.
     */
    public Handler exUnitsHandler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    // Flattens the bank's groups into one list, in group order, and skips null
                    // groups. Each exercise's options field is overwritten with its group's title,
                    // which later becomes the page-title prefix.
                    case 52:
                        ExerciseBank exerciseBank = (ExerciseBank) msg.obj;
                        ArrayList<ExerciseBank.ExerciseGroup.Exercise> total_exercises = new ArrayList<>();
                        for (int i = 0; i < exerciseBank.getGroups().size(); i++) {
                            if (exerciseBank.getGroups().get(i) != null) {
                                for (int j = 0; j < exerciseBank.getGroups().get(i).getExercises().size(); j++) {
                                    // Caps the review at 20 exercises. For example, groups of 12
                                    // and 15 give all 12 from the first and 8 from the second. The
                                    // loop still walks the rest but adds none.
                                    if (total_exercises.size() < 20) {
                                        exerciseBank.getGroups().get(i).getExercises().get(j)
                                                .setOptions(exerciseBank.getGroups().get(i).getTitle());
                                        total_exercises
                                                .add(exerciseBank.getGroups().get(i).getExercises().get(j));
                                    }
                                }
                            }
                        }
                        // An empty list leaves the screen untouched, with no page, grid or score.
                        if (total_exercises.size() <= 0) {
                            return;
                        } else {
                            // Stored globally so fragments and other screens can read the same
                            // list.
                            AppData.bookmarkTabs = total_exercises;

                            // The saved record is JSON text of SettingItem entries, one per
                            // exercise, in page order. name holds the exercise label, value holds
                            // the user's answer and enabled holds the correct/incorrect flag.
                            if(AppData.searchResult.getImagePath()!=null){
                                //用历史记录还原每题的作答状态
                                ArrayList<SettingItem>_listresult = JsonUtil.parseList(AppData.searchResult.getImagePath(),SettingItem.class);
                                // The restore runs only when the record and the list have the same
                                // length. Otherwise every exercise stays in its default state.
                                if(_listresult.size()== AppData.bookmarkTabs.size()){
                                    for(int i = 0;i<AppData.bookmarkTabs.size();i++){
                                        // On the first exercise whose label differs from the
                                        // record's name, it shows an error and closes the
                                        // activity. Exercises before it stay marked as restored.
                                        if(!AppData.bookmarkTabs.get(i).getLabel().equals(_listresult.get(i).getName())){
                                            ToastUtil.showError("记录错误！");
                                            finish();
                                            break;
                                        }else{
                                            // Marking answered makes AnswerGridAdapter draw the
                                            // cell as submitted, with the right or wrong image
                                            // picked by the revealed flag set below.
                                            AppData.bookmarkTabs.get(i).setAnswered(true);
                                            AppData.bookmarkTabs.get(i).setUserAnswer(_listresult.get(i).getValue());
                                            AppData.bookmarkTabs.get(i).setRevealed(_listresult.get(i).isEnabled());
                                        }
                                    }
                                }
                            }

                            // Starts in review mode: the answer/result panel is hidden and the
                            // continue area is shown.
                            ll_main_answer.setVisibility(View.GONE);
                            continue_rl.setVisibility(View.VISIBLE);
                            ExerciseInfo _eItem = AppData.searchResult;
                            // The score keeps only the integer part of the stored text. For
                            // example, "87.5" splits on the escaped dot and shows "87", while "90"
                            // shows as is.
                            if(_eItem.getExtra().contains(".")){
                                score_tv.setText(_eItem.getExtra().split("\\.")[0]);
                            }else{
                                score_tv.setText(_eItem.getExtra());
                            }


                            // The description holds the duration in whole seconds. For example,
                            // 125 gives minute 2 and second 5 through secToTime. Text that is not
                            // an integer makes parseInt throw.
                            time_long_tv.setText("答题用时：" + secToTime(Integer.parseInt(_eItem.getDescription())));
                            // At most the first 16 characters of the subtitle are shown.
                            create_time_tv.setText("完成时间：" + _eItem.getSubtitle().substring(0, Math.min(16, _eItem.getSubtitle().length())));

                            // The grid gets the list before initData2, so any unsupported
                            // exercises that initFragemntData later removes also vanish from the
                            // grid's list.
                            gridAnswerAdapter = new AnswerGridAdapter(ActivityExercise2.this, AppData.bookmarkTabs);
                            gridView_answer.setAdapter(gridAnswerAdapter);
                            // Must come after bookmarkTabs is set, because initData2 reads it and
                            // does nothing when it is null or empty.
                            initData2();//加载题目fragment



                        }

                        break;

                    // Each element of the array is itself a row array whose fixed indexes are id,
                    // type, question, options, option translations, answer, audio file, base URL,
                    // comment, translation and image URL.
                    case 136:
                        JSONArray arrs = (JSONArray) msg.obj;
                        if (arrs == null) {
                            return;
                        } else {
                            ArrayList<ExerciseBank.ExerciseGroup.Exercise> total_exercises1 = new ArrayList<>();
                            // Declared outside the loop but reassigned on every row by the switch
                            // below, so no value carries over.
                            String type_name = "";
                            for (int i = 0; i < arrs.length(); i++) {
                                // Missing values fall back to 0 or "" through optInt and
                                // optString, so a short row still yields an exercise, as type 0
                                // ("other").
                                JSONArray objs = arrs.optJSONArray(i);
                                int id = objs.optInt(0, 0);
                                int type = objs.optInt(1, 0);
                                String groupName = objs.optString(2, "");
                                String optionsContent = objs.optString(3, "");
                                String optionsTranslation = objs.optString(4, "");
                                String answerInfo = objs.optString(5, "");
                                String audiofileName = objs.optString(6, "");
                                String proxyBaseUrl = objs.optString(7, "");
                                String comment = objs.optString(8, "");
                                String translation = objs.optString(9, "");
                                String imageurl = objs.optString(10, "");
                                // Text rewrites per type, before the exercise is built. Types
                                // without a branch keep the server text unchanged.
                                if(type==4){
                                    // Red highlight tags become markers: '<font
                                    // color="red">go</font>' turns into "@go$". The translation
                                    // gets the same markers plus "#" for each &nbsp;, and is
                                    // joined to the question after "^".
                                    optionsContent = optionsContent.replace("<font color=\"red\">", "@").replace("</font>", "$");
                                    groupName = groupName + "^" + translation.replace("<font color=\"red\">", "@")
                                            .replace("</font>", "$").replace("&nbsp;", "#");
                                }else if(type==5){
                                    // Option lines arrive joined by "##". For example, "a##b"
                                    // becomes "a", CRLF, "b".
                                    optionsContent = optionsContent.replace("##","\r\n");
                                }else if(type==9){
                                    // Replaces each run of three underscores with four, which
                                    // widens the blank.
                                    groupName = groupName.replace("___","____");
                                }else if(type==10){
                                    // In translation questions, "^" becomes a space. Note that for
                                    // type 4 the code above uses "^" as a separator.
                                    groupName = groupName.replace("^"," ");//译文
                                }else if(type==11){//提示填空
                                    // Blanks become eight underscores, and the answer keeps only
                                    // the text before the first "/". For example, "went/go"
                                    // becomes "went".
                                    groupName = groupName.replace("___","________");
                                    //提示词不显示
                                    if(answerInfo.contains("/")){
                                        answerInfo=answerInfo.split("/")[0];
                                    }

                                }else if(type==13){//完成句子
                                    if(answerInfo.contains("/")){
                                        answerInfo=answerInfo.split("/")[0];
                                    }
                                    // Same widening as type 11, applied after the answer is
                                    // trimmed.
                                    groupName = groupName.replace("___","________");
                                }
                                // Builds one exercise per row. setAnswered(false) at the end marks
                                // it as not yet restored; the record below may change that.
                                ExerciseBank.ExerciseGroup.Exercise _items = new ExerciseBank.ExerciseGroup.Exercise();
                                // The label is the numeric id as text, and the record restore
                                // compares it to each SettingItem name.
                                _items.setLabel(String.valueOf(id));
                                _items.setProxyBaseUrl(String.valueOf(myuser.curBookIndex));
                                _items.setExtra(cur_unitid);
                                _items.setAudioFileName(audiofileName);//音频
                                // The prompt holds the type number as text. initFragemntData and
                                // the pager tags key on it, so types 7, 8 and anything unlisted
                                // get no page.
                                _items.setPrompt(String.valueOf(type));
                                // Maps the type code to the heading text used as the page-title
                                // prefix. Codes without a case, including 7, fall to the "other"
                                // label.
                                switch (type) {
                                    case 1:
                                        type_name = "选择题";
                                        break;
                                    case 2:
                                        type_name = "图片选择题";
                                        break;
                                    case 3:
                                        type_name = "排序题";
                                        break;
                                    case 4:
                                        type_name = "听力选择题";
                                        break;
                                    case 5:
                                        type_name = "匹配题";
                                        break;
                                    case 6:
                                        type_name = "图片匹配题";
                                        break;
                                    case 8:
                                        type_name = "完形填空";
                                        break;
                                    case 9:
                                        type_name = "填空题";
                                        break;
                                    case 10:
                                        type_name = "翻译题";
                                        break;
                                    case 11:
                                        type_name = "提示填空题";
                                        break;
                                    case 12:
                                        type_name = "改写句子题";
                                        break;
                                    case 13:
                                        type_name = "完成句子题";
                                        break;
                                    default:
                                        type_name = "其他题";
                                        break;
                                }
                                // Options carries the heading here, while the actual choices go
                                // into imageNames just below.
                                _items.setOptions(type_name);
                                _items.setRemark(comment);
                                _items.setImageUrl(imageurl);
                                _items.setQuestion(groupName);
                                _items.setImageNames(optionsContent);//选项
                                _items.imageUrls = optionsTranslation;
                                _items.setAnswerInfo(answerInfo);//正确答案（隐藏提示词）
                                _items.setAudioFileName(audiofileName);
                                _items.proxyBaseUrl = proxyBaseUrl;
                                _items.setTranslation(translation);//译文
                                // Type records the row's index in the received array, not the
                                // exercise kind, which lives in the prompt.
                                _items.setType(String.valueOf(i));//对应msg中的题号
                                _items.setAnswered(false);//默认false为未测
                                total_exercises1.add(_items);
                            }


                            // An empty array produces no exercises and leaves the screen
                            // unchanged, as in the 52 branch.
                            if (total_exercises1.size() <= 0) {
                                return;
                            } else {
                                AppData.bookmarkTabs = total_exercises1;

                                // Same restore rule as the 52 branch: equal lengths and matching
                                // labels in order, and the first mismatch closes the activity.
                                if(AppData.searchResult.getImagePath()!=null){
                                    //用历史记录还原每题的作答状态
                                    ArrayList<SettingItem> _listresult = JsonUtil.parseList(AppData.searchResult.getImagePath(),SettingItem.class);
                                    if(_listresult.size()== AppData.bookmarkTabs.size()){
                                        for(int i = 0;i<AppData.bookmarkTabs.size();i++){
                                            if(!AppData.bookmarkTabs.get(i).getLabel().equals(_listresult.get(i).getName())){
                                                ToastUtil.showError("记录错误！");
                                                finish();
                                                break;
                                            }else{
                                                AppData.bookmarkTabs.get(i).setAnswered(true);
                                                AppData.bookmarkTabs.get(i).setUserAnswer(_listresult.get(i).getValue());
                                                AppData.bookmarkTabs.get(i).setRevealed(_listresult.get(i).isEnabled());
                                            }
                                        }
                                    }
                                }

                                ll_main_answer.setVisibility(View.GONE);
                                continue_rl.setVisibility(View.VISIBLE);
                                ExerciseInfo _eItem = AppData.searchResult;
                                // As in the other branch, only the integer part is shown.
                                if(_eItem.getExtra().contains(".")){
                                    score_tv.setText(_eItem.getExtra().split("\\.")[0]);
                                }else{
                                    score_tv.setText(_eItem.getExtra());
                                }

                                // Same duration formatting as above: the description must parse as
                                // whole seconds.
                                time_long_tv.setText("答题用时：" + secToTime(Integer.parseInt(_eItem.getDescription())));
                                create_time_tv.setText("完成时间：" + _eItem.getSubtitle().substring(0, Math.min(16, _eItem.getSubtitle().length())));

                                gridAnswerAdapter = new AnswerGridAdapter(ActivityExercise2.this, AppData.bookmarkTabs);
                                gridView_answer.setAdapter(gridAnswerAdapter);
                                // Builds the pages only after the grid and score panel are set up,
                                // the same order as in the 52 branch.
                                initData2();//加载题目fragment



                            }

                        }

                        break;
                    default:
                        // Any other message code, such as a failed or unknown load result, only
                        // shows a toast and leaves the screen as it is.
                        ToastUtil.showToast("数据整理中！");
                        break;

                }
            }
        }
    };

    /*
    *开始加载数据
    * */
    private void initData2() {

        // A null or empty shared list leaves no pager adapter, so no pages appear.
        if (AppData.bookmarkTabs != null && AppData.bookmarkTabs.size() > 0) {
            // Shares the reference rather than copying it, so the pages, grid and
            // AppData.bookmarkTabs all see the same exercises.
            exercises = AppData.bookmarkTabs;
            mFragments = new ArrayList<>();

            initFragemntData(exercises);

            // The timer starts once the pages are ready.
            start_time = System.currentTimeMillis();
            if_submit_all=false;


        }
    }

    private long start_time;
    private long end_time;

    /**
     * Wires the toolbar and button actions; new_bt repeats the load that initData makes.
     */
    @Override
    public void setListener() {



        // Reopens the result panel over the pager and resets the title; tapping a grid cell hides
        // it again.
        result_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //展示结果
                title_tv.setText("测验结果");
                ll_main_answer.setVisibility(View.VISIBLE);
            }
        });


        // Opens the quiz history screen on top of this one.
        right_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityExercise2.this, ActivityTestHistory.class);
                startActivity(intent);
            }
        });

        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sends the same two requests as initData, chosen by nightMode, so the result again
        // arrives through exUnitsHandler2.
        new_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myuser.nightMode) {
                    ApiClient.getInstance(exUnitsHandler2).loadQuizItems(AppPrefs.getUserId(ActivityExercise2.this),
                            AppPrefs.getBookId(ActivityExercise2.this),
                            AppData.pageConfig.getId());
                } else{
                    cur_unitid = AppData.pageConfig.getId();
                    ApiClient.getInstance(exUnitsHandler2).loadExerciseList(cur_unitid);
                }

            }
        });


    }

    /*
    初始化沉浸式模式
     */
    @Override
    public void initImmersionBar() {
        // Uses the ImmersionBar library to pad the toolbar below the status bar and draw dark
        // status-bar icons.
        com.gyf.immersionbar.ImmersionBar mImmersionBar = com.gyf.immersionbar.ImmersionBar.with(this);
        mImmersionBar.titleBar(R.id.toolbar);
        mImmersionBar.statusBarDarkFont(true);
        mImmersionBar.init();
    }


    /**
     * Handles the reply to a quiz submission. It uses the no-argument Handler constructor, so it
     * runs on the looper of the thread that created the activity.
     */
    public Handler submitTestHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    // Code 60 carries a list of ExerciseInfo results. A null or empty list counts
                    // as a failed submit.
                    case 60:
                        title_tv.setText("测验结果");
                        name_tv.setText(AppData.pageConfig.getTitle());

                        // Kept in a field because the result list adapter below reads it.
                        resultTestArrayList = (ArrayList<ExerciseInfo>) msg.obj;
                        if(resultTestArrayList!=null&&resultTestArrayList.size()>0){
                            ExerciseInfo _eItem = resultTestArrayList.get(0);

                            if(_eItem.getExtra().contains(".")){
                                score_tv.setText(_eItem.getExtra().split("\\.")[0]);
                            }else{
                                score_tv.setText(_eItem.getExtra());
                            }

                            time_long_tv.setText("答题用时：" + secToTime(Integer.parseInt(_eItem.getDescription())));
                            // Unlike the other two branches, this one takes exactly 16 characters
                            // with no length guard, so a shorter subtitle makes substring throw.
                            create_time_tv.setText("完成时间：" + _eItem.getSubtitle().substring(0, 16));

                            listviewResultAdpater = new ResultListAdapter(ActivityExercise2.this, resultTestArrayList);
                            listview_result.setAdapter(listviewResultAdpater);
                            ll_main_answer.setVisibility(View.VISIBLE);
                            // The grid is rebuilt over exercises, the pager's list, so cells show
                            // the flags set during this quiz.
                            gridAnswerAdapter = new AnswerGridAdapter(ActivityExercise2.this, exercises);
                            gridView_answer.setAdapter(gridAnswerAdapter);
                        }else{
                            ToastUtil.showToast("提交失败！");
                        }


                        break;
                    // Code -34 only asks the user to retake the quiz, with no change to the views.
                    case -34:
                        ToastUtil.showToast("请重新测试！");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Lists past results, one row per ExerciseInfo, showing its finish time and its score.
     */
    public class ResultListAdapter extends BaseListAdapter<ExerciseInfo> {

        public ResultListAdapter(Context context, List<ExerciseInfo> dataList) {
            super(context, dataList);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResultViewHolder holder = null;
            if (convertView == null) {
                // Inflates a row only when no recycled view exists, then caches both text views in
                // a holder on the view's tag.
                convertView = inflater.inflate(R.layout.test_result_item, null);
                TextView dateTv = (TextView) convertView.findViewById(R.id.tv);
                TextView scoreTv = (TextView) convertView.findViewById(R.id.tv2);
                holder = new ResultViewHolder(dateTv, scoreTv);
                convertView.setTag(holder);
            } else {
                holder = (ResultViewHolder) convertView.getTag();
            }
            ExerciseInfo item = dataList.get(position);
            // Shows the first 16 characters of the subtitle, and the score as its integer part,
            // the same rule as the header.
            holder.dateTv.setText(item.getSubtitle().substring(0, 16));
            if(item.getExtra().contains(".")){
                holder.scoreTv.setText(item.getExtra().split("\\.")[0]);
            }else{
                holder.scoreTv.setText(item.getExtra());
            }
            return convertView;
        }

    }

    /**
     * Holds a result row's two text views so recycled rows skip findViewById.
     */
    public class ResultViewHolder {
        public TextView dateTv;
        public TextView scoreTv;

        public ResultViewHolder(TextView dateTv, TextView scoreTv) {
            this.dateTv = dateTv;
            this.scoreTv = scoreTv;
        }
    }

    //时间格式化
    public static String secToTime(int time) {
        // Turns a count of seconds into mm:ss below one hour and hh:mm:ss from one hour on, with
        // each part formatted by TimeFormatter.formatTwoDigits.
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Zero and negative counts both show as "00:00".
        if (time <= 0)
            return "00:00";
        else {
            // For example, 125 gives minute 2 and second 5, the mm:ss form.
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = TimeFormatter.formatTwoDigits(minute) + ":" + TimeFormatter.formatTwoDigits(second);
            } else {
                // For example, 3725 gives minute 62, so hour 1, then minute 2 and second 3725 −
                // 3600 − 120 = 5. Any count of 360000 or more (over 99 hours) is capped at
                // "99:59:59".
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = TimeFormatter.formatTwoDigits(hour) + ":" + TimeFormatter.formatTwoDigits(minute) + ":"
                        + TimeFormatter.formatTwoDigits(second);
            }
        }
        return timeStr;
    }

    //两数相除，保留两位小数
    public static String txfloat(int fen1,int fen2) {
        // Divides in float, so a zero divisor does not throw; the pattern always prints two
        // decimals. For example, (2, 3) gives "0.67" and (1, 4) gives "0.25".
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format( ((float) fen1) / fen2 );
    }


    //加载Fragment的方法
    public void initFragemntData(ArrayList<ExerciseBank.ExerciseGroup.Exercise> exercises) {
        BaseFragment mfragment;
        String prompt;
        // Walks the list while it may shrink. fragment_length is refreshed on each pass, so it
        // ends equal to the final size.
        for (int i = 0; i < exercises.size(); i++) {
            fragment_length = exercises.size();

            prompt = exercises.get(i).getPrompt();

            // getItem matches on this tag, for example "0_type4" for a first exercise of type 4.
            positionlist.add(i + "_type" + prompt);
            // Picks the fragment class from the prompt type. Each choice must match the cast that
            // getItem makes for the same tag, or getItem throws a ClassCastException.
            if(prompt.equals("1")){
                mfragment = new ExerciseFragment();
            }else if(prompt.equals("2")){
                mfragment = new WordExerciseFragment();
            }else if(prompt.equals("3")){
                mfragment=new FillExerciseFragment();
            }else if(prompt.equals("4")){
                mfragment = new ExerciseAudioFragment();
            }else if(prompt.equals("5")){
                mfragment = new ExerciseFiveFragment();
            }else if(prompt.equals("6")){
                mfragment = new DragExerciseFragment();
            }else if(prompt.equals("9")){
                mfragment = new FillInBlankFragment();
            }else if(prompt.equals("10")||prompt.equals("12")){//翻译题、改写句子题
                mfragment = new FillBlankFragment2();
            }else if(prompt.equals("11")){//提示填空
                mfragment = new FillBlankFragment();
            }else if(prompt.equals("13")){//完成句子
                mfragment = new FillBlankFragment3();
            }else{
                // An exercise of a type without a fragment is taken out with its tag, so pages,
                // tags and exercises keep the same index.
                exercises.remove(i);
                // The i-- makes the loop look again at the same index, which now holds the next
                // exercise. For example, removing a type 8 at index 3 moves the old index 4 into
                // 3.
                positionlist.remove(i--);
                fragment_length = exercises.size();
                continue;
            }

            mFragments.add(mfragment);
        }
        // The adapter gets the trimmed exercise list, and the fragment list in the same order.
        myFragmentAdapter = new ExercisePagerAdapter(exercises, getSupportFragmentManager(), mFragments, fragment_length);

        viewPager.setAdapter(myFragmentAdapter);
        // Keeps the title in step with swipes: the heading prefix, the 1-based page number, "/"
        // and the total.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                title_tv.setText(exercises.get(position).getOptions() + (position + 1) + "/" + exercises.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Sets the first page's title, because no page-change event fires for the starting page.
        // For example, heading plus "1/20". It assumes at least one exercise survived the filter.
        title_tv.setText(exercises.get(0).getOptions() + 1 + "/" + exercises.size());
    }


    /**
     * Caches the grid cell's RadioButton on the recycled view.
     */
    public class AnswerViewHolder {
        public RadioButton radioButton;

        public AnswerViewHolder(RadioButton radioButton) {
            this.radioButton = radioButton;
        }
    }

    /**
     * Draws one numbered cell per exercise; tapping a cell jumps the pager to that exercise.
     */
    public class AnswerGridAdapter extends BaseListAdapter<ExerciseBank.ExerciseGroup.Exercise> {
        public AnswerGridAdapter(Context context, ArrayList<ExerciseBank.ExerciseGroup.Exercise> dataList) {
            super(context, dataList);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AnswerViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_answer, null);
                RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.rb);
                holder = new AnswerViewHolder(radioButton);
                convertView.setTag(holder);
            } else {
                holder = (AnswerViewHolder) convertView.getTag();
            }
            ExerciseBank.ExerciseGroup.Exercise item = dataList.get(position);

            // Answered exercises, whether restored from the record or submitted, get the right or
            // wrong image from the revealed flag; others get the grey image.
            if (item.isAnswered()) {
                //测验提交后grid显示
                if (item.isRevealed()) {
                    holder.radioButton.setBackgroundResource(R.mipmap.testing_submited_right_img_);
                } else {
                    holder.radioButton.setBackgroundResource(R.mipmap.testing_submited_error_img_);
                }
                holder.radioButton.setTextColor(Color.WHITE);
            } else {
                //未提交前grid显示
                holder.radioButton.setBackgroundResource(R.mipmap.testing_cannot_select);
                holder.radioButton.setTextColor(Color.DKGRAY);
            }
            // Cell labels are 1-based: position 0 shows "1".
            holder.radioButton.setText("" + (position + 1));

            // Set on every bind because recycled views move between positions; the listener
            // captures the final position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    title_tv.setText(exercises.get(position).getOptions() + (position + 1) + "/" + exercises.size());
                    ll_main_answer.setVisibility(View.GONE);
                    viewPager.setCurrentItem(position);
                }
            });

            return convertView;
        }
    }

    /**
     * Serves the fragments made in initFragemntData by index. The state adapter can drop
     * off-screen fragments and ask getItem for them again.
     */
    public class ExercisePagerAdapter extends FragmentStatePagerAdapter {

        public List<Fragment> fragments;
        public int fragmentCount;
        public ArrayList<ExerciseBank.ExerciseGroup.Exercise> exerciseList;

        /**
         * fragmentCount must equal the length of fragments, exerciseList and positionlist, or
         * getItem goes past their ends.
         */
        public ExercisePagerAdapter(ArrayList<ExerciseBank.ExerciseGroup.Exercise> exerciseList, FragmentManager fragmentManager, List<Fragment> fragments, int fragmentCount) {
            super(fragmentManager);
            this.fragmentCount = fragmentCount;
            this.fragments = fragments;
            this.exerciseList = exerciseList;

        }

        /**
         * Also sets the page count the grid's setCurrentItem jumps are limited to.
         */
        @Override
        public int getCount() {
            return fragmentCount;//这个是题目的长度
        }

        @Override
        public Fragment getItem(int position) {
            // Tags are tested with contains, so "type1" also matches "type10" through "type13",
            // which is why those are excluded here. For example, "4_type12" falls through to the
            // FillBlankFragment2 branch. Tags for other types return null.
            if (positionlist.get(position).contains("type1") && !positionlist.get(position).contains("type10")
                    && !positionlist.get(position).contains("type11")&& !positionlist.get(position).contains("type12")
                    && !positionlist.get(position).contains("type13")) {
                // Each fragment gets the whole list, its own index and the page count through load
                // before the pager shows it.
                ExerciseFragment fragment = (ExerciseFragment) fragments.get(position);
                fragment.load(exerciseList, position, fragmentCount);
                return fragment;
            } else if (positionlist.get(position).contains("type2")) {
                WordExerciseFragment fragment = (WordExerciseFragment) fragments.get(position);
                fragment.load(exerciseList, position, fragmentCount);
                return fragment;
            } else if (positionlist.get(position).contains("type3")) {
                FillExerciseFragment fragment = (FillExerciseFragment) fragments.get(position);
                fragment.load(exerciseList, position, fragmentCount);
                return fragment;
            }else if (positionlist.get(position).contains("type4")) {
                ExerciseAudioFragment fragment = (ExerciseAudioFragment) fragments.get(position);
                fragment.load(exerciseList, position, fragmentCount);
                return fragment;
            }else if (positionlist.get(position).contains("type5")) {
                ExerciseFiveFragment fragment = (ExerciseFiveFragment) fragments.get(position);
                fragment.load(exerciseList, position, fragmentCount);
                return fragment;
            }else if (positionlist.get(position).contains("type6")) {
                DragExerciseFragment fragment = (DragExerciseFragment) fragments.get(position);
                fragment.load(exerciseList, position, fragmentCount);
                return fragment;
            }else if (positionlist.get(position).contains("type9")) {
                FillInBlankFragment fragment = (FillInBlankFragment) fragments.get(position);
                fragment.load(exerciseList, position, fragmentCount);
                return fragment;
            }else if (positionlist.get(position).contains("type10")||positionlist.get(position).contains("type12")) {
                FillBlankFragment2 fragment = (FillBlankFragment2) fragments.get(position);
                fragment.load(exerciseList, position, fragmentCount);
                return fragment;
            }else if (positionlist.get(position).contains("type11")) {
                FillBlankFragment fragment = (FillBlankFragment) fragments.get(position);
                fragment.load(exerciseList, position, fragmentCount);
                return fragment;
            }else if (positionlist.get(position).contains("type13")) {
                FillBlankFragment3 fragment = (FillBlankFragment3) fragments.get(position);
                fragment.load(exerciseList, position, fragmentCount);
                return fragment;
            }else{
                return null;
            }
        }
    }

}
