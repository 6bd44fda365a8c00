/*
 * Lists the phonics units stored in preferences and opens the chosen unit's player screen, or a
 * payment screen when that unit is locked. onCreate reads the saved book and unit list as JSON and
 * drops the final unit before handing the rest to the adapter. The adapter checks the saved book
 * each time it binds a row, to show or hide the lock overlay. It runs the same check again on
 * click to pick the target screen. The book is parsed before the adapter is created, so it is in
 * place by the time rows are bound.
 */
package com.quaderel.xgnyytbx.dupin;

import app.ui.main.word.ExerciseRecord;
import common.app.core.adapter.BaseListAdapter;
import app.base.common.util.AppPrefs;
import com.gyf.immersionbar.ImmersionBar;
import common.data.json.JsonUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.bk.Book;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.zrpd_list_activity)
public class ActivityListPd extends BaseActivity {

    /**
     * Units parsed from preferences; stays null, and no adapter is set, when the stored string is
     * empty or parses to nothing.
     */
    private ArrayList<ExerciseRecord> unitlist;
    private UnitListAdapter listViewAdapter;

    @ViewInject(R.id.listview)
    private ListViewForScrollView listView;

    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    /**
     * Book parsed from stored JSON in onCreate; the adapter reads its active flag on every bind
     * and every click.
     */
    private Book book;

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    @Override
    public void initImmersionBar() {
        // Pads the toolbar below the status bar and uses dark status-bar icons.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.title_tv.setText("自然拼读");
        book = JsonUtil.fromJson(AppPrefs.getBook(this), Book.class);

        String datas = AppPrefs.getUnits(this);
        // An empty stored string skips parsing, so the list view is left without an adapter.
        if (datas.length()>0){
            unitlist = JsonUtil.fromJsonList(datas,ExerciseRecord.class);
            if(unitlist!=null && unitlist.size()>0){
                unitlist.remove(unitlist.size()-1);//去掉最后1条数据
                // Example: five stored units leave four rows, since the last one was removed just
                // above.
                listViewAdapter = new UnitListAdapter(ActivityListPd.this, unitlist);
                listView.setAdapter(listViewAdapter);
            }
        }

    }

    @Override
    public void setListener() {
        super.setListener();

        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityListPd.this.finish();
            }
        });
    }

    public class UnitListAdapter extends BaseListAdapter {

        public UnitListAdapter(Context c, ArrayList<ExerciseRecord> list) {
            super(c, list);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, because the records carry no id the list uses.
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the child views only for new rows; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.video_play_item, null);
                TextView textView = (TextView) convertView.findViewById(R.id.tv);
                LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.ll);
                LinearLayout lock_ll = (LinearLayout) convertView.findViewById(R.id.lock_ll);

                holder = new ViewHolder(textView, layout,lock_ll);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The base adapter's dataList is the list passed to the constructor, so each element
            // is an ExerciseRecord.
            final ExerciseRecord record = (ExerciseRecord) dataList.get(position);

            holder.textView.setText(record.getSound());
            //试听锁按钮
            if(!book.isActive() && !AppPrefs.getBookStatus(ActivityListPd.this).equals("1") && position>0 && AppPrefs.getIfFree(getApplicationContext())!=1)
            {
                // The lock shows only when all four hold: the book is not active, the book-status
                // preference is not "1", the row is not the first, and the free flag is not 1. Row
                // 0 is therefore never locked.
                holder.lockLl.setVisibility(LinearLayout.VISIBLE);
            }
            else{
                holder.lockLl.setVisibility(LinearLayout.GONE);
            }
            // A new listener is set on every bind so a recycled row opens its current record and
            // position, not those of an earlier row.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    //试听锁按钮
                    if(!book.isActive() && !AppPrefs.getBookStatus(ActivityListPd.this).equals("1") && position>0 && AppPrefs.getIfFree(getApplicationContext())!=1)
                        intent = new Intent(ActivityListPd.this, DemoPayActivity.class);
                    else
                    {
                        // ActivityMainPd needs a non-empty unit_id, taken here from the record's
                        // remark, or it shows a toast and closes.
                        intent = new Intent(ActivityListPd.this, ActivityMainPd.class);
                        intent.putExtra("name",record.getSound());
                        intent.putExtra("unit_id",record.getRemark());
                    }
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's title, its clickable container and its lock overlay, so they are not looked up
     * again on recycling.
     */
    public class ViewHolder {
        public LinearLayout layout;
        public TextView textView;
        public LinearLayout lockLl;
        public ViewHolder(TextView textView, LinearLayout layout,LinearLayout lockLl) {
            this.lockLl = lockLl;
            this.textView = textView;
            this.layout = layout;
        }
    }
}
