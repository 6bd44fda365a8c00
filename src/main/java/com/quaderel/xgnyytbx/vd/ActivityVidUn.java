/*
 * Shows the current book's video units in a grid and sends a tapped unit to a payment screen, a
 * lesson list or a video player. initData reads the stored book JSON and asks ApiClient for video
 * data, picking the request by myuser.nightMode. videosHandler gets the reply on the main looper,
 * builds the Unit list (converting nested JSON arrays for message 152) and installs a new
 * UnitGridAdapter. The adapter labels each cell and locks every cell after the first unless the
 * stored book status is "1" or getIfFree returns 1. An unlocked tap stores the unit in
 * AppData.selectedUnit and AppData.selectedIndex for the next screen to read.
 */
package com.quaderel.xgnyytbx.vd;

import app.data.common.AppData;
import app.base.common.util.AppPrefs;
import base.app.core.WordGroupItem.ApiClient;
import common.app.core.util.ToastUtil;
import common.app.core.adapter.BaseListAdapter;
import common.app.core.model.Unit;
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.bk.Book;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.video_unit_activity)
public class ActivityVidUn extends BaseActivity {

    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;

    @ViewInject(R.id.gridView)
    private GridView gridView;

    /**
     * Parsed in initData and read again by the adapter for labels and routing, so cells are only
     * drawn after the request started there, which needs this to be set.
     */
    private Book book;
    private ActivityVidUn.UnitGridAdapter gridAdapter = null;
    /**
     * Replaced on every list reply; the adapter is given this same list, so the grid shows exactly
     * what the last reply produced.
     */
    private ArrayList<Unit> units;

    @Override
    public void initView() {
        title_tv.setText("视频课程");
    }

    /**
     * With no stored book JSON this returns before any request, so the handler never fires and the
     * grid stays empty.
     */
    @Override
    public void initData() {

        String bookjson = AppPrefs.getBook(this);
        if (bookjson == null || bookjson.equals("")){
            return;
        }
        book = JsonUtil.fromJson(bookjson, Book.class);


        // The nightMode flag picks the request: loadVideos with the user id and book id, or
        // loadTransformVideos with curBookIndex. Either way the reply arrives at videosHandler.
        if (myuser.nightMode) {
            ApiClient.getInstance(videosHandler).loadVideos(AppPrefs.getUserId(this), book.getId());
        } else {
            ApiClient.getInstance(videosHandler).loadTransformVideos(myuser.curBookIndex, 0);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void setListener() {
        left_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Binds one Unit per grid cell; item ids are just positions, so they change when the list is
     * rebuilt.
     */
    public class UnitGridAdapter extends BaseListAdapter<Unit> {

        public UnitGridAdapter(Context context, ArrayList<Unit> dataList) {
            super(context, dataList);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ActivityVidUn.UnitViewHolder holder;
            // A recycled cell already carries its UnitViewHolder as its tag, so the child views
            // are looked up only once per inflated cell.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.unit_grid_item2, null);
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
                LinearLayout lock_layout = (LinearLayout) convertView.findViewById(R.id.lock_ll);
                holder = new ActivityVidUn.UnitViewHolder(tv, tv2, lock_layout);
                convertView.setTag(holder);
            } else {
                holder = (ActivityVidUn.UnitViewHolder) convertView.getTag();
            }
            // 设置背景色
            convertView.setBackgroundColor(Color.parseColor("#18A79B"));

            // final so the click listener below captures the unit shown in this cell, not whatever
            // the recycled view shows later.
            final Unit unitData = this.dataList.get(position);

            // Only the first two space-separated words are shown: "Unit 3 Hello" gives title
            // "Unit" and subtitle "3".
            if ((unitData.getTitle().indexOf("Unit") >= 0 || unitData.getTitle().indexOf("unit") >= 0) && unitData.getTitle().split(" ").length > 1) {
                // Only titles that contain Unit/unit or Lesson/lesson and have a space reach this
                // split; "Lesson 5" gives "Lesson" over "5".
                holder.titleText.setText(unitData.getTitle().split(" ")[0]);
                holder.subtitleText.setText(unitData.getTitle().split(" ")[1]);
            } else if ((unitData.getTitle().indexOf("Lesson") >= 0 || unitData.getTitle().indexOf("lesson") >= 0) && unitData.getTitle().split(" ").length > 1) {
                holder.titleText.setText(unitData.getTitle().split(" ")[0]);
                holder.subtitleText.setText(unitData.getTitle().split(" ")[1]);
            }else{
                //青少版
                if (myuser.nightMode ? book.getPublisher().contains("青少版") : book.getName().contains("青少版")) {
                    // Titles without the keyword get a label chosen from the book: the publisher
                    // (nightMode) or the name is checked for 青少版, and the whole title becomes the
                    // subtitle.
                    holder.titleText.setText("Unit");
                } else {
                    holder.titleText.setText("Lesson");
                }
                holder.subtitleText.setText(unitData.getTitle());
            }

            // Lock rule: position 0 is never locked; for example status "0", getIfFree 0 and
            // position 2 shows the lock overlay. The click handler repeats the same test, so what
            // is shown and what is opened agree.
            if (!AppPrefs.getBookStatus(ActivityVidUn.this).equals("1") && position > 0 && AppPrefs.getIfFree(getApplicationContext()) != 1)
            {
                holder.lockLayout.setVisibility(View.VISIBLE);
            } else {
                holder.lockLayout.setVisibility(View.GONE);
            }

            // A new listener is set on each bind, replacing the one left by the cell's previous
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // A unit whose lessons list is null only shows a toast and opens nothing.
                    if (unitData.getLessons() == null) {
                        ToastUtil.show("暂无数据！");
                    } else {
                        Intent intent = null;
                        // Locked units open DemoPayActivity instead of any video screen, and
                        // AppData is left untouched.
                        if (!AppPrefs.getBookStatus(ActivityVidUn.this).equals("1") && position > 0 && AppPrefs.getIfFree(getApplicationContext()) != 1) {
                            intent = new Intent(ActivityVidUn.this, DemoPayActivity.class);
                        } else {
                            // These shared statics are how ActivityVideoHome and the player
                            // screens learn which unit was picked; they must be set before
                            // startActivity.
                            AppData.selectedIndex = position;
                            AppData.selectedUnit = unitData;

                            // With two or more lessons the user picks one in ActivityVideoHome;
                            // with exactly one, the player opens straight away at videoindex 0.
                            if (AppData.selectedUnit.getLessons().size() > 1) {
                                intent = new Intent(ActivityVidUn.this, ActivityVideoHome.class);
                            } else {
                                // An empty lessons list returns here, so startActivity is never
                                // reached with a null intent.
                                if (AppData.selectedUnit.getLessons().size() <= 0)
                                    return;


                                // The same 青少版 test as the labels picks ActivityVidDil or
                                // ActivityVidDil2 as the player.
                                if (myuser.nightMode ? book.getPublisher().contains("青少版") : book.getName().contains("青少版")) {
                                    intent = new Intent(ActivityVidUn.this, ActivityVidDil.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("videoindex", 0);
                                    intent.putExtras(bundle);
                                } else {
                                    intent = new Intent(ActivityVidUn.this, ActivityVidDil2.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("videoindex", 0);
                                    intent.putExtras(bundle);
                                }
                            }
                        }
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the cell's two labels and lock overlay so getView can rebind a recycled cell without
     * findViewById.
     */
    public class UnitViewHolder {
        public TextView titleText;
        public TextView subtitleText;
        public LinearLayout lockLayout;

        public UnitViewHolder(TextView titleText, TextView subtitleText, LinearLayout lockLayout) {
            super();
            this.titleText = titleText;
            this.subtitleText = subtitleText;
            this.lockLayout = lockLayout;
        }

    }

    /**
     * Bound to the main looper so the grid can be changed here directly, whichever thread
     * ApiClient sends from.
     */
    public Handler videosHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 49:  //视频列表
                        // Message 49 already carries a ready ArrayList of Unit, used as is.
                        units = (ArrayList<Unit>) msg.obj;
                        gridAdapter = new ActivityVidUn.UnitGridAdapter(ActivityVidUn.this, units);
                        gridView.setAdapter(gridAdapter);
                        break;
                    case 152:  //转换视频数据
                        //需要转换数据成本项目数据格式
                        JSONArray datas = (JSONArray) msg.obj;
                        // A missing array stops handling silently: no toast and no adapter change.
                        if(datas == null){
                            return;
                        }
                        //解析数据
                        units = new ArrayList<Unit>();

                        // Each entry is a positional array: 0 id, 1 title, 2 subtitle, 3 file id,
                        // 4 video flag, 5 lesson arrays; missing slots fall back to 0 or "".
                        for (int i = 0; i < datas.length(); i++) {
                            //单元课
                            Unit unit = new Unit();
                            JSONArray data = datas.optJSONArray(i);
                            int unitId = data.optInt(0, 0);
                            String unitName = data.optString(1,"");
                            String unitSubName = data.optString(2,"");
                            String unitFileID = data.optString(3,"");
                            int unitHasVideos = data.optInt(4,0);
                            JSONArray lessonArray = data.optJSONArray(5);

                            unit.setTitle(unitName);
                            unit.setId(unitId);
                            unit.hasVideos  = unitHasVideos>0;

                            // Lesson arrays hold 0 id, 1 name, 2 subtitle, 3 video flag, 4 cover
                            // URL, 5 video arrays; every lesson carries its parent unit's id.
                            List<Unit.Lesson> lessons = new ArrayList<Unit.Lesson>();
                            //小节课
                            if(lessonArray!=null) {
                                for (int j = 0; j < lessonArray.length(); j++) {
                                    Unit.Lesson lesson = new Unit.Lesson();
                                    JSONArray lessonArray1 = lessonArray.optJSONArray(j);
                                    int lessonId = lessonArray1.optInt(0, 0);
                                    String lessonName = lessonArray1.optString(1,"");
                                    String lessonSubName = lessonArray1.optString(2,"");
                                    int lessonHasVideos = lessonArray1.optInt(3,0);
                                    String lessonCoverUrl = lessonArray1.optString(4,"");
                                    JSONArray videoListArray = lessonArray1.optJSONArray(5);
                                    lesson.setUnitId(unitId);
                                    lesson.setSubtitle(lessonSubName);
                                    lesson.setName(lessonName);
                                    lesson.coverUrl = lessonCoverUrl;

                                    //小节课视频
                                    List<Unit.Lesson.Video> videoList = new ArrayList<Unit.Lesson.Video>();
                                    // Videos are read only when the lesson's flag is above 0 and
                                    // the array exists; otherwise the lesson keeps an empty list,
                                    // not null.
                                    if (lessonHasVideos > 0 && videoListArray!=null) {
                                        for (int k = 0; k < videoListArray.length(); k++) {
                                            Unit.Lesson.Video video = new Unit.Lesson.Video();
                                            JSONArray videoArray = videoListArray.optJSONArray(k);
                                            int videoId = videoArray.optInt(0, 0);
                                            String videoStartTime = videoArray.optString(1, "");
                                            String videoEnd = videoArray.optString(2, "");
                                            String videoUrl = videoArray.optString(3, "");
                                            String videoName = videoArray.optString(4, "");
                                            // Video arrays hold 0 id, 1 start, 2 end, 3 URL, 4
                                            // caption; start and end come in as strings and are
                                            // stored as doubles, so "12.5" becomes 12.5.
                                            video.setStartTime(Double.parseDouble(videoStartTime));
                                            video.setEndTime(Double.parseDouble(videoEnd));
                                            video.setUrl(videoUrl);
                                            video.setCaption(videoName);
                                            videoList.add(video);
                                        }
                                    }
                                    lesson.setVideos(videoList);
                                    lessons.add(lesson);
                                }
                            }
                            // Units with no lessons are dropped, so every unit in this grid has a
                            // non-null, non-empty lessons list.
                            if(lessons.size()>0) {
                                unit.setLessons(lessons);
                                units.add(unit);
                            }
                        }
                        // If every unit was dropped the old adapter stays and a toast shows
                        // instead.
                        if(units.size()>0) {
                            gridAdapter = new ActivityVidUn.UnitGridAdapter(ActivityVidUn.this, units);
                            gridView.setAdapter(gridAdapter);
                        }else {
                            ToastUtil.show("数据整理中...");
                        }
                        break;
                    // Any other message code only shows the empty-data toast.
                    default:
                        ToastUtil.show("数据为空！");
                        break;
                }
            }
        }
    };

}
