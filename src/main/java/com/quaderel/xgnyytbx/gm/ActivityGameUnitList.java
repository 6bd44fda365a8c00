/*
 * Shows the current book's units as a grid of game tiles and opens the matching-game screen for a
 * tapped unit. onCreate asks ApiClient for the units, choosing one of two requests by
 * myuser.nightMode, and both replies arrive as messages on unitsHandler, which runs on the main
 * thread. Message 2 carries ready-made records and message 153 carries JSON rows that are turned
 * into records. Unit names are cut down to a short prefix, in path 2 only when the stored book's
 * grade contains "初", and then a new UnitAdapter is set on the grid. The adapter's drawing and
 * click handling use the same unlock test, so a locked tile opens DemoPayActivity instead of the
 * game.
 */
package com.quaderel.xgnyytbx.gm;

import common.app.core.adapter.BaseListAdapter;
import base.app.core.WordGroupItem.ApiClient;
import app.ui.main.word.ExerciseRecord;
import app.base.common.util.AppPrefs;
import common.app.core.util.ToastUtil;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.game_unit_list_activity)
public class ActivityGameUnitList extends BaseActivity {

    /**
     * Makes the toolbar the ImmersionBar title bar so its content sits below the status bar;
     * init() comes last because it applies the options set before it.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.titleBar(R.id.toolbar);
        mImmersionBar.fitsSystemWindows(true);
        mImmersionBar.init();
    }

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    @ViewInject(R.id.gridView)
    public GridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title_tv.setText("游戏");

        // The branch picks the request: loadUnitList keyed by the saved user and book ids, or
        // loadGameUnits keyed by myuser.curBookIndex with 0 as the second argument. Neither
        // returns the units; they come back later as a message to unitsHandler.
        if(myuser.nightMode )
        {
            ApiClient.getInstance(unitsHandler).loadUnitList(AppPrefs.getUserId(this), AppPrefs.getBookId(getBaseContext()));
        }
        else
        {
            ApiClient.getInstance(unitsHandler).loadGameUnits(String.valueOf(myuser.curBookIndex), 0);

        }
    }

    @Override
    public void setListener() {
        super.setListener();
        // The left area of the title bar closes this screen.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Keeps a grid item's three child views in the item's tag so a recycled view skips the
     * findViewById calls.
     */
    public class ViewHolder {
        public ViewHolder(TextView lessonLabel1, TextView titleView1, LinearLayout lockLayout1) {
            lessonLabel = lessonLabel1;
            titleView = titleView1;
            lockLayout = lockLayout1;
        }

        public TextView lessonLabel, titleView;
        public LinearLayout lockLayout;
    }

    public class UnitAdapter extends BaseListAdapter<ExerciseRecord> {

        public UnitAdapter(Context context, ArrayList<ExerciseRecord> lists) {
            super(context, lists);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids follow list order rather than the records.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A null convertView means nothing can be recycled, so the item is inflated and its
            // holder created; otherwise the holder is read back from the tag.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.game_unit_grid_item, null);
                TextView lessonLabel = (TextView) convertView.findViewById(R.id.tv);
                TextView titleView = (TextView) convertView.findViewById(R.id.tv2);
                LinearLayout lockLayout = (LinearLayout) convertView.findViewById(R.id.lock_ll);
                holder = new ViewHolder(lessonLabel, titleView, lockLayout);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            ExerciseRecord record = dataList.get(position);
            // The length check guarantees index 1 exists; a bare "Lesson" with no space goes to
            // the else branch and is shown whole.
            if(record.getSound().contains("Lesson") && record.getSound().split(" ").length > 1) {
                holder.lessonLabel.setVisibility(View.VISIBLE);
                holder.lessonLabel.setText("Lesson");
                // Shows the second space-separated word, so "Lesson 3" displays "Lesson" and "3".
                holder.titleView.setText(record.getSound().split(" ")[1]);
            }
            else {
                holder.lessonLabel.setVisibility(View.GONE);
                holder.titleView.setText(record.getSound());
            }

            // units after the first are locked unless the book status is "1" or everything is free
            if((AppPrefs.getBookStatus(ActivityGameUnitList.this).equals("1")) || (position <= 0) || (AppPrefs.getIfFree(getApplicationContext()) == 1) ) {
                holder.lockLayout.setVisibility(View.GONE);
            }else {
                holder.lockLayout.setVisibility(View.VISIBLE);
            }

            // Repeats the unlock test at tap time, reading the preferences again rather than
            // trusting the drawn lock. For an open unit the extras come from the record: book_id
            // from text, unit_id from remark and unit_name from the possibly shortened sound.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    if((AppPrefs.getBookStatus(ActivityGameUnitList.this).equals("1")) || (position <= 0) || (AppPrefs.getIfFree(getApplicationContext()) == 1) ) {
                        intent = new Intent(getApplicationContext(), ActivityGameLian.class);
                        intent.putExtra("book_id", dataList.get(position).getText());
                        intent.putExtra("unit_id", dataList.get(position).getRemark());
                        intent.putExtra("unit_name", dataList.get(position).getSound());
                    }
                    else {
                        intent = new Intent(getApplicationContext(), DemoPayActivity.class);
                    }

                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Bound to the main looper, so setAdapter here runs on the UI thread. Message 2 brings an
     * ArrayList of records, 153 a JSONArray of rows, and anything else shows a toast.
     */
    public Handler unitsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null)
                return;
            switch (msg.what) {
                case 2:

                    ArrayList<ExerciseRecord> units = (ArrayList<ExerciseRecord>) msg.obj;
                    // If the list is empty or no book JSON is stored, the grid is left unchanged
                    // and no toast appears. Otherwise the stored book is parsed to read its grade.
                    if (units.size() > 0 && !AppPrefs.getBook(ActivityGameUnitList.this).equals("")) {
                        Book book = JsonUtil.fromJson(AppPrefs.getBook(ActivityGameUnitList.this), Book.class);
                        // Grades without "初" keep the full unit names.
                        if (!book.getGrade().contains("初")) {
                            gridView.setAdapter(new UnitAdapter(getBaseContext(), units));
                        } else {
                            // shorten unit names to their "Starter Module/Unit", "Module" or "Unit" prefix
                            for (int i = 0; i < units.size(); i++) {
                                ExerciseRecord r = units.get(i);
                                String name = r.getSound();

                                // The tests run in order: Starter plus Module with 16 or more
                                // characters keeps 16 or 17, Starter plus unit or Unit with 14 or
                                // more keeps 14 or 15, Module with 8 or more keeps 8 or 9, and
                                // Unit with 6 or more keeps 6 or 7. Any other name stays
                                // unchanged. When the length equals the lower bound the whole name
                                // is kept. The cut counts characters, not words, so "Unit 3 Hello"
                                // (12 characters) becomes "Unit 3 " with its trailing space, while
                                // "Unit 12 Fun" becomes "Unit 12".
                                if (!name.contains("Starter") || !(name.contains("Module") && name.length() >= 16))  {
                                    if (!name.contains("Starter") || !((name.contains("unit") || name.contains("Unit")) && name.length() >= 14)) {
                                        if (!name.contains("Module") || !(name.length() >= 8)) {
                                            if (name.contains("Unit") && name.length() >= 6) {

                                                if(name.length() == 6)
                                                    name = name.substring(0, 6);
                                                else
                                                    name = name.substring(0, 7);
                                            }
                                        }
                                        else {
                                            if(name.length() == 8)
                                                name = name.substring(0, 8);
                                            else
                                                name = name.substring(0, 9);
                                        }
                                    }
                                    else {
                                        if(name.length() == 14)
                                            name = name.substring(0, 14);
                                        else
                                            name = name.substring(0, 15);
                                    }
                                }
                                else {
                                    if(name.length() == 16)
                                        name = name.substring(0, 16);
                                    else
                                        name = name.substring(0, 17);
                                }

                                // Writes the short name back into the same record object, so the
                                // adapter built next shows it.
                                r.setSound(name);
                            }
                            gridView.setAdapter(new UnitAdapter(getBaseContext(), units));
                        }
                    }
                    break;
                case 153:
                    // Each element is itself an array; only column 1, read as the remark, and
                    // column 2, the name, are used. Missing values fall back to 0 or "".
                    final JSONArray arrOid = (JSONArray) msg.obj;
                    if (arrOid != null) {
                        ArrayList<ExerciseRecord> curUnitLists = new ArrayList<ExerciseRecord>();
                        for (int i = 0; i < arrOid.length(); i++) {
                            ExerciseRecord item2 = new ExerciseRecord();
                            JSONArray arr2 = arrOid.optJSONArray(i);

                            int type = arr2.optInt(0, 0);
                            int remark = arr2.optInt(1, 0);
                            String name = arr2.optString(2, "");
                            int note = arr2.optInt(3, 0);
                            int unitID = arr2.optInt(4, 0);
                            int ID = arr2.optInt(5, 0);

                            // The same prefix cutting as for message 2, but applied without any
                            // grade check. For example, "Module 1 Greetings" has 18 characters,
                            // fails the two Starter tests, and passes the Module test, so it keeps
                            // 9 characters: "Module 1 ".
                            if (!name.contains("Starter") || !(name.contains("Module") && name.length() >= 16))  {
                                if (!name.contains("Starter") || !((name.contains("unit") || name.contains("Unit")) && name.length() >= 14)) {
                                    if (!name.contains("Module") || !(name.length() >= 8)) {
                                        if (name.contains("Unit") && name.length() >= 6) {

                                            if(name.length() == 6)
                                                name = name.substring(0, 6);
                                            else
                                                name = name.substring(0, 7);
                                        }
                                    }
                                    else {
                                        if(name.length() == 8)
                                            name = name.substring(0, 8);
                                        else
                                            name = name.substring(0, 9);
                                    }
                                }
                                else {
                                    if(name.length() == 14)
                                        name = name.substring(0, 14);
                                    else
                                        name = name.substring(0, 15);
                                }
                            }
                            else {
                                if(name.length() == 16)
                                    name = name.substring(0, 16);
                                else
                                    name = name.substring(0, 17);
                            }

                            // These fields feed the click extras: remark becomes unit_id and text
                            // becomes book_id, set from curBookIndex rather than from the row.
                            // Note stores the row index.
                            item2.setRemark(String.valueOf(remark));
                            item2.setText(String.valueOf(myuser.curBookIndex));
                            item2.setSound(name);
                            item2.setNote(String.valueOf(i));
                            curUnitLists.add(item2);
                        }
                        gridView.setAdapter(new UnitAdapter(getBaseContext(), curUnitLists));
                    }
                    break;
                // Any what value other than 2 or 153 shows the toast and leaves the grid as it is.
                default: {
                    ToastUtil.show("数据为空！");
                }
            }
        }
    };
}
