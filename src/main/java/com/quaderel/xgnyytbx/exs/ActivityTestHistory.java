/*
 * Loads and lists past test results for the unit whose id is read from AppData.pageConfig.
 * initData starts a request through ApiClient, and the reply comes back to testHandler on the main
 * thread, either as a finished list or as a JSON array of rows that is turned into ExerciseInfo
 * objects. A non-empty list is bound to ResultAdapter, and most other replies end in a toast and a
 * closed screen. Tapping a row puts that ExerciseInfo in AppData.searchResult and opens
 * ActivityExercise2.
 */
package com.quaderel.xgnyytbx.exs;

import base.app.core.WordGroupItem.ApiClient;
import common.app.core.adapter.BaseListAdapter;
import app.data.common.AppData;
import app.base.common.util.AppPrefs;
import app.core.main.dragfill.ExerciseInfo;
import common.app.core.util.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.test_history_activity)
public class ActivityTestHistory extends BaseActivity {

    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.listview_result)
    private ListView listview_result;


    private ResultAdapter listviewResultAdpater;
    private ArrayList<ExerciseInfo> resultTestArrayList;
    private String unit_id;

    /**
     * The handler is tied to the main looper, so the ListView is updated on the UI thread
     * whichever thread ApiClient posts from. A reply with what 61 carries a ready list and one
     * with what 137 carries a JSON array. Any other code, or a reply that leaves the list null or
     * empty, falls through to the toast and finish() at the end.
     */
    public Handler testHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 61) {
                    // This cast is unchecked, so msg.obj must really be an ArrayList of
                    // ExerciseInfo for the adapter to work.
                    resultTestArrayList = (ArrayList<ExerciseInfo>) msg.obj;
                    if (resultTestArrayList != null && resultTestArrayList.size() > 0) {
                        listviewResultAdpater = new ResultAdapter(ActivityTestHistory.this, resultTestArrayList);
                        listview_result.setAdapter(listviewResultAdpater);
                        return;
                    }
                }else if (msg.what == 137) {

                    JSONArray jsonArray = (JSONArray) msg.obj;

                    if(jsonArray!=null){
                        // A new list replaces the old one, so each reply rebuilds the rows instead
                        // of adding to them.
                        resultTestArrayList = new ArrayList<>();
                        // each row is [id, time, m, s, result, answers]
                        for(int i=0;i<jsonArray.length();i++){
                            JSONArray arr = jsonArray.optJSONArray(i);
                            int id = arr.optInt(0, 0);
                            String time = arr.optString(1, "");
                            int m = arr.optInt(2, 0);
                            int s = arr.optInt(3, 0);
                            String result = arr.optString(4, "");

                            ExerciseInfo exhibitionInfo = new ExerciseInfo();
                            // ExerciseInfo fields are reused to carry each row. The footer holds
                            // the id, the remark holds the user id, the url holds the unit id, the
                            // title holds s, the description holds m, the extra holds the result,
                            // the subtitle holds the time, and imagePath holds the sixth column.
                            // All of these travel with the item when it is clicked.
                            exhibitionInfo.setFooter(String.valueOf(id));

                            exhibitionInfo.setRemark(String.valueOf(AppPrefs.getUserId(ActivityTestHistory.this)));//user_id
                            exhibitionInfo.setUrl(unit_id);//unit_id
                            exhibitionInfo.setTitle(String.valueOf(s));

                            exhibitionInfo.setDescription(String.valueOf(m));
                            exhibitionInfo.setExtra(result);
                            exhibitionInfo.setSubtitle(time);
                            exhibitionInfo.imagePath = arr.optString(5, "");
                            resultTestArrayList.add(exhibitionInfo);
                        }

                    }
                    // If the JSON array was null, the list still holds whatever an earlier reply
                    // left in it.
                    if (resultTestArrayList != null && resultTestArrayList.size() > 0) {
                        listviewResultAdpater = new ResultAdapter(ActivityTestHistory.this, resultTestArrayList);
                        listview_result.setAdapter(listviewResultAdpater);
                        return;
                    }
                }
                ToastUtil.show("暂无记录！");
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {

    }

    @Override
    public void setListener() {
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void initData() {
        title_tv.setText("测验结果");
        unit_id = AppData.pageConfig.getId();
        // When the id is null or empty, an error toast is shown and no request is sent, but the
        // screen stays open with an empty list.
        if (unit_id == null || unit_id.equals("")) {
            ToastUtil.showError("数据错误！");
            return;
        }
        // myuser.nightMode decides which request is sent. Both requests report back to
        // testHandler.
        if (myuser.nightMode == true) {
            ApiClient.getInstance(testHandler).loadUserQuiz(AppPrefs.getUserId(this), unit_id);
        } else {
            ApiClient.getInstance(testHandler).loadExerciseRecord(unit_id);
        }
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public class ResultAdapter extends BaseListAdapter {


        public ResultAdapter(Context context, List<ExerciseInfo> dataList) {
            super(context, dataList);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just list positions, because the items carry no id the adapter uses.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new row view is inflated only when no recycled view is offered. Otherwise the
            // cached ViewHolder is taken from the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.test_result_item, null);
                TextView timeTv = (TextView) convertView.findViewById(R.id.tv);
                TextView scoreTv = (TextView) convertView.findViewById(R.id.tv2);
                viewHolder = new ViewHolder(timeTv, scoreTv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ExerciseInfo info = (ExerciseInfo) dataList.get(position);
            // Keeps only the first 16 characters of the time text. A shorter string is shown
            // whole.
            String subtitle = info.getSubtitle();
            viewHolder.timeTv.setText(subtitle.length() > 16 ? subtitle.substring(0,16) : subtitle);
            // Only the part before the first dot is shown, so "87.5" displays as "87". Text with
            // no dot is shown unchanged.
            if( info.getExtra().contains(".")){
                String[] split = info.getExtra().split("\\.");
                viewHolder.scoreTv.setText(split[0]);
            }else{
                viewHolder.scoreTv.setText(info.getExtra());
            }

            // The listener is set again on every call, so a recycled view opens the item now at
            // this position and not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is passed through the shared AppData.searchResult field rather than
                    // through Intent extras, so it has to be set before startActivity.
                    AppData.searchResult = info;
                    Intent in = new Intent(ActivityTestHistory.this, ActivityExercise2.class);
                    startActivity(in);
                }
            });
            return convertView;

        }


    }

    /**
     * Holds the two text views of a row, so findViewById runs once per inflated view instead of on
     * every getView.
     */
    public class ViewHolder {
        public TextView timeTv;
        public TextView scoreTv;

        public ViewHolder(TextView timeTv, TextView scoreTv) {
            this.timeTv = timeTv;
            this.scoreTv = scoreTv;
        }
    }
}
