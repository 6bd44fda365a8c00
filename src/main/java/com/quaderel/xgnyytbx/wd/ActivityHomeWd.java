/*
 * Shows the unit grid for the book saved in preferences, with a summary of total and learned
 * words. initView parses the stored book and asks ApiClient to load units, with replies sent to
 * unitsHandler. That handler fills unitArrayList and the totals, then binds a UnitAdapter to the
 * grid. Tapping an open unit stores its sid in the shared AppData.defaultZero and opens
 * ActivityWordList; tapping a locked one opens DemoPayActivity. On return, onResume uses that
 * shared sid to request the unit's learned count, which the handler writes into the matching
 * record before rebuilding the summary.
 */
package com.quaderel.xgnyytbx.wd;

import app.data.common.AppData;
import app.base.common.util.AppPrefs;
import base.app.core.WordGroupItem.ApiClient;
import common.app.core.util.ToastUtil;
import app.ui.main.word.ExerciseRecord;
import common.app.core.adapter.BaseListAdapter;
import com.gyf.immersionbar.ImmersionBar;
import common.data.json.JsonUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.bk.Book;
import com.quaderel.xgnyytbx.bk.BookActivity;
import com.quaderel.xgnyytbx.vw.MyGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.word_home_activity)
public class ActivityHomeWd extends BaseActivity {

    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.summary_tv)
    private TextView summary_tv;
    @ViewInject(R.id.gridView)
    public MyGridView gridView;
    /**
     * Holds the book parsed from the stored JSON in initView; every handler branch that fills the
     * summary reads its name.
     */
    @ViewInject(R.id.right_ll)
    private Book book;

    /**
     * One record per unit, in server order; the adapter, the 159 branch and onResume all read this
     * same list.
     */
    private ArrayList<ExerciseRecord> unitArrayList;
    /**
     * Running totals shown in the summary; the 130 branch resets them, while the 2 branch adds
     * onto whatever they already hold.
     */
    private int wordSum;
    private int learned;

    @Override
    public void initView() {
        title_tv.setText("趣背单词");
        // An empty or absent stored string leaves book as it was, so the book name in the summary
        // comes only from a successful parse.
        String book_str=AppPrefs.getBook(ActivityHomeWd.this);
        if (book_str != null && !book_str.equals("")) {
            book = JsonUtil.fromJson(book_str, Book.class);
        }
        if (AppPrefs.getBookId(ActivityHomeWd.this).length() > 0) {
            // Resetting the shared unit marker to "0" keeps onResume from asking for a learned
            // count until a unit has been opened from the grid.
            AppData.defaultZero ="0";

            // The user's nightMode flag picks the loader: the unit list by user and book id, or
            // word units by the current book index.
            if (myuser.nightMode) {
                //获取单元列表
                ApiClient.getInstance(unitsHandler).loadUnitList(AppPrefs.getUserId(ActivityHomeWd.this), AppPrefs.getBookId(ActivityHomeWd.this));
            } else {
                ApiClient.getInstance(unitsHandler).loadWordUnits(String.valueOf(myuser.curBookIndex));

            }

        } else {
            //未选定课本
            startActivity(new Intent(ActivityHomeWd.this, BookActivity.class));
        }
    }

    public Handler unitsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null)
                return;

            // Message codes pick the payload type: 2 carries a ready list of records, 130 a raw
            // JSON array of rows, 159 a learned count for one unit; any other code shows an error
            // toast.
            if (msg.what == 2) {
                //已整理好的单元列表，累加到现有统计上
                unitArrayList = (ArrayList<ExerciseRecord>) msg.obj;
                // An empty list returns early, leaving the summary text and grid as they were.
                if (unitArrayList.size() <= 0)
                    return;
                for (int i = 0; i < unitArrayList.size(); i++) {
                    ExerciseRecord unitRecord = unitArrayList.get(i);
                    // answer holds the unit's word total and translation its learned count, both
                    // as numeric strings, so each record adds, for example, 20 and 4 to the
                    // totals.
                    wordSum = wordSum + Integer.parseInt(unitRecord.getAnswer());
                    learned = learned + Integer.parseInt(unitRecord.getTranslation());
                }
                summary_tv.setText(book.getName() + "共有" + wordSum + "个词，已学" + learned + "个。");
                gridView.setAdapter(new UnitAdapter(getBaseContext(), unitArrayList));

            } else if (msg.what == 130) {
                //单元数据的原始数组
                JSONArray datas = (JSONArray) msg.obj;
                // A null payload returns before the list and totals are reset, so the previous
                // grid stays shown.
                if (datas == null)
                    return;
                unitArrayList = new ArrayList<ExerciseRecord>();
                int index = 0;
                wordSum = 0;
                learned = 0;
                for (int i = 0; i < datas.length(); i++) {
                    // 1-based position of the row, later stored with setNote, so the first unit
                    // gets "1".
                    index = index + 1;
                    ExerciseRecord myword = new ExerciseRecord();
                    // Each row is a positional array; a missing slot falls back to 0 or "", and
                    // only slots 1, 2, 4, 5, 6 and 12 reach the record.
                    JSONArray pp = datas.optJSONArray(i);
                    int _id = pp.optInt(0, 0);
                    int units_sid = pp.optInt(1, 0);
                    String unit_name = pp.optString(2, "");
                    String pub = pp.optString(3, "");
                    String url = pp.optString(4, "");
                    int already_learned = pp.optInt(5, 0);
                    int total_words = pp.optInt(6, 0);
                    int am_date = pp.optInt(7, 0);
                    int open_level = pp.optInt(8, 0);
                    int Is_finish = pp.optInt(9, 0);
                    int t_burnin = pp.optInt(10, 0);
                    int t_listening = pp.optInt(11, 0);
                    String summer = pp.optString(12, "");
                    String term = pp.optString(13, "");
                    String ex_unit_name="";

                    //截取单元名称的前缀部分，过短的名称原样保留
                    if (unit_name.contains("Starter") && unit_name.contains("Module") && unit_name.length() >= 16) {
                        if(unit_name.length()==16){
                            ex_unit_name = unit_name.substring(0, 16);
                        }else {
                            ex_unit_name = unit_name.substring(0, 17);
                        }
                    }else if (unit_name.contains("Starter") && (unit_name.contains("unit") || unit_name.contains("Unit")) && unit_name.length() >= 14) {
                        if(unit_name.length()==14){
                            ex_unit_name = unit_name.substring(0, 14);
                        }else
                        ex_unit_name = unit_name.substring(0, 15);

                    }else if (unit_name.contains("Module") && unit_name.length() >= 8) {
                        if(unit_name.length()==8){
                            ex_unit_name = unit_name.substring(0, 8);
                        }else
                        ex_unit_name = unit_name.substring(0, 9);

                    }else if (unit_name.contains("Unit") && unit_name.length() >= 6) {
                        if(unit_name.length()==6){
                            ex_unit_name = unit_name.substring(0, 6);
                        }else
                        ex_unit_name = unit_name.substring(0, 7);
                    }else {
                        ex_unit_name=unit_name;
                    }
                    // Field mapping used by every branch of this handler: remark holds the unit
                    // sid, text holds the book id, answer holds the total words, translation holds
                    // the learned count, and note holds the 1-based position.
                    myword.setRemark(String.valueOf(units_sid));
                    // The text field gets the current book index from myuser, which the click
                    // handler later sends as the book_id extra.
                    myword.setText(String.valueOf(myuser.curBookIndex));
                    myword.setSound(ex_unit_name);
                    myword.setUrl(url);
                    myword.setSource(summer);
                    myword.setNote(String.valueOf(index));
                    myword.setAnswer(String.valueOf(total_words));
                    myword.setTranslation(String.valueOf(already_learned));
                    unitArrayList.add(myword);
                    wordSum = wordSum + total_words;
                    learned = learned + already_learned;
                }
                // A missing semester on the shared book object is set to an empty string.
                if (book.getSemester()==null){
                    book.setSemester("");
                }
                summary_tv.setText(book.getName() + "共有" + wordSum + "个词，已学" + learned + "个。");
                gridView.setAdapter(new UnitAdapter(getBaseContext(), unitArrayList));

            } else if (msg.what == 159) {
                //当前单元的已学数
                JSONArray jsonArray1=(JSONArray) msg.obj;
                if (jsonArray1==null||jsonArray1.length()<=0)
                    return;
                // These locals shadow the fields, so this branch rebuilds the summary from the
                // list and leaves the wordSum and learned fields unchanged.
                int wordSum=0;
                int learnedSum=0;

                // Only the first array element is read; a count of zero or less leaves every
                // record and the summary untouched.
                int burnin = jsonArray1.optInt(0, 0);
                if (burnin>0) {
                    if (unitArrayList!=null&&unitArrayList.size()>0){
                        for ( int k = 0; k < unitArrayList.size(); k++) {
                            ExerciseRecord recordDataModel=unitArrayList.get(k);
                            // Matches the unit whose sid was stored in AppData.defaultZero when it
                            // was tapped, and replaces its learned count with the new value.
                            if (recordDataModel.getRemark().equals(AppData.defaultZero)){
                                recordDataModel.setTranslation(String.valueOf(burnin));
                                ((UnitAdapter)gridView.getAdapter()).notifyDataSetChanged();
                            }
                            wordSum=wordSum+Integer.parseInt(recordDataModel.getAnswer());
                            learnedSum=learnedSum+Integer.parseInt(recordDataModel.getTranslation());
                        }
                        summary_tv.setText(book.getName() + "共有" + wordSum + "个词，已学" + learnedSum + "个。");
                    }
                }
            }else ToastUtil.show("获取单词单元信息出错！");
        }
    };


    /**
     * Caches the five views of one grid cell in the cell's tag, so a reused cell is rebound
     * without new lookups.
     */
    public class ViewHolder {
        public ViewHolder(TextView tv, TextView tv2, TextView tv3,LinearLayout lock_ll,LinearLayout content_ll) {
            this.labelTv = tv;
            this.titleTv = tv2;
            this.countTv = tv3;
            this.lockLayout = lock_ll;
            this.contentLayout=content_ll;
        }
        public TextView labelTv;
        public TextView titleTv;
        public TextView countTv;
        public LinearLayout lockLayout;
        public LinearLayout contentLayout;

    }

    public class UnitAdapter extends BaseListAdapter {
        public UnitAdapter(Context context, ArrayList<ExerciseRecord> arr) {
            super(context, arr);
        }

        @Override
        public long getItemId(int position) {

            // The position itself is the id, since records carry no numeric key here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new cell is inflated and its views cached only when the grid has no view to reuse;
            // otherwise the tag holds the holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.unit_grid_item3, null);
                TextView tv1 = (TextView) convertView.findViewById(R.id.tv);
                TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
                TextView tv3 = (TextView) convertView.findViewById(R.id.tv3);
                LinearLayout lock_ll = (LinearLayout) convertView.findViewById(R.id.lock_ll);
                LinearLayout content_ll = (LinearLayout) convertView.findViewById(R.id.content_ll);
                viewHolder = new ViewHolder(tv1, tv2, tv3,lock_ll,content_ll);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ExerciseRecord recordDataModel = (ExerciseRecord) dataList.get(position);
            String ss = recordDataModel.getSound();
            // Any unit name containing "Unit" is labelled "Unit" and all others "Lesson".
            if (ss.indexOf("Unit") >= 0) {
                viewHolder.labelTv.setText("Unit");
            } else viewHolder.labelTv.setText("Lesson");
            // Takes the second space-separated token, or the whole name when it has no space.
            viewHolder.titleTv.setText(recordDataModel.getSound().split(" ").length > 1 ? recordDataModel.getSound().split(" ")[1] : recordDataModel.getSound());
            // Shows learned over total, for example "4/20".
            viewHolder.countTv.setText(recordDataModel.getTranslation() + "/" + recordDataModel.getAnswer());
            // A started unit gets one background and an unstarted one another; an empty count
            // leaves whatever background the reused cell already had.
            if (recordDataModel.getTranslation() !=null&&!recordDataModel.getTranslation().equals("")){
                if (Integer.parseInt(recordDataModel.getTranslation())>0){
                    viewHolder.contentLayout.setBackgroundResource(R.drawable.book_detail_selector2);
                }else {
                    viewHolder.contentLayout.setBackgroundResource(R.drawable.book_detail_selector3);
                }
            }
            //判断是否是免费试用
            if (!AppPrefs.getBookStatus(ActivityHomeWd.this).equals("1")) {
                if (position > 0) {
                    if (AppPrefs.getIfFree(getApplicationContext())!=1){
                        viewHolder.lockLayout.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.lockLayout.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.lockLayout.setVisibility(View.GONE);
                }
            }else {
                viewHolder.lockLayout.setVisibility(View.GONE);

            }
            // A new listener on each bind captures this position and record, so a reused cell
            // opens the unit it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断是否是免费试用
                    Intent intent = null;
                    // Repeats the lock test from the bind step, so a locked cell leads to the pay
                    // screen and an open one to the word list.
                    if (!AppPrefs.getBookStatus(ActivityHomeWd.this).equals("1")) {
                        if (position > 0) {
                            if (AppPrefs.getIfFree(getApplicationContext())!=1) {
                                //跳转到充值接口
                                intent = new Intent(ActivityHomeWd.this, DemoPayActivity.class);
                            }else {
                                // Storing the sid before leaving lets onResume ask for this unit's
                                // learned count when the user comes back.
                                AppData.defaultZero = recordDataModel.getRemark();
                                intent = new Intent(ActivityHomeWd.this, ActivityWordList.class);
                                // The book_id extra carries the value stored by setText, which the
                                // 130 branch fills with the book id.
                                intent.putExtra("book_id", recordDataModel.getText());
                                intent.putExtra("unit_id", recordDataModel.getRemark());
                                intent.putExtra("unit_name", recordDataModel.getSound());
                            }
                        } else {
                            AppData.defaultZero = recordDataModel.getRemark();
                            intent = new Intent(ActivityHomeWd.this, ActivityWordList.class);
                            intent.putExtra("book_id", recordDataModel.getText());
                            intent.putExtra("unit_id", recordDataModel.getRemark());
                            intent.putExtra("unit_name", recordDataModel.getSound());


                        }
                    } else {
                        AppData.defaultZero = recordDataModel.getRemark();
                        intent = new Intent(ActivityHomeWd.this, ActivityWordList.class);
                        intent.putExtra("book_id", recordDataModel.getText());
                        intent.putExtra("unit_id", recordDataModel.getRemark());
                        intent.putExtra("unit_name", recordDataModel.getSound());

                    }
                    // Every branch above assigns the intent.
                    startActivity(intent);
                }
            });

            return convertView;
        }

    }

    @Override
    public void setListener() {
        // The back area in the toolbar closes this screen.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only after the list has loaded and a unit has been opened, since initView resets
        // the marker to "0"; the reply comes back as a 159 message.
        if (unitArrayList!=null&&unitArrayList.size()>0&&Integer.parseInt(AppData.defaultZero)>0){
            //刷新当前单元的已学记录
            ApiClient.getInstance(unitsHandler).loadStudiedWords(AppData.defaultZero);
        }

    }
    @Override
    public void initImmersionBar() {
        //设置共同沉浸式样式
        ImmersionBar.with(this).titleBar(R.id.toolbar).statusBarDarkFont(true).init();
    }
}
