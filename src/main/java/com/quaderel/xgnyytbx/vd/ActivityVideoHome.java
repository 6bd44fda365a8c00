/*
 * Lists the lessons of the unit stored in AppData.selectedUnit and opens a video player for the
 * tapped one. initData reads that shared unit, so this screen relies on ActivityVidUn having set
 * it before starting it. Each tap re-reads the stored book JSON to choose between ActivityVidDil
 * and ActivityVidDil2, passing the lesson's position as "videoindex". The status bar is styled
 * through ImmersionBar with dark icons over the toolbar.
 */
package com.quaderel.xgnyytbx.vd;

import app.data.common.AppData;
import app.base.common.util.AppPrefs;
import common.app.core.adapter.BaseListAdapter;
import common.app.core.model.Unit;
import com.gyf.immersionbar.ImmersionBar;
import common.data.json.JsonUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.bk.Book;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.song_home_activity)
public class ActivityVideoHome extends BaseActivity{

    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.listview)
    private ListView listview;

    @Override
    public void initView() {

    }

    /**
     * titleBar pads R.id.toolbar so it is not covered by the status bar, and init must come last
     * for the settings above it to take effect.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void initData() {
        title_tv.setText("视频课程");

        // No null check: this screen assumes AppData.selectedUnit was filled in by the unit grid
        // and has a lessons list.
        List<Unit.Lesson> lessons = AppData.selectedUnit.getLessons();
        listview.setAdapter(new VideoHomeAdapter(getBaseContext(),  lessons));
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
     * Same holder pattern as the unit grid; here only the subtitle label is used, and the title
     * and lock views are hidden on every bind.
     */
    public class VideoViewHolder{
        public TextView titleText;
        public TextView subtitleText;
        public LinearLayout lockLayout;

        public VideoViewHolder(TextView  titleText,TextView  subtitleText,LinearLayout lockLayout) {
            super();
            this.titleText = titleText;
            this.subtitleText = subtitleText;
            this.lockLayout = lockLayout;
        }

    }
    public class VideoHomeAdapter extends BaseListAdapter<Unit.Lesson>{

        public VideoHomeAdapter(Context context, List<Unit.Lesson> data) {
            super(context,  data);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Each row shows only the lesson name; titleText and lockLayout are hidden on every bind
         * so recycled rows never keep them, and no lesson is ever locked on this screen.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            VideoViewHolder holder;

            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.unit_grid_item6, null);
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
                LinearLayout lock_layout = (LinearLayout) convertView.findViewById(R.id.lock_ll);
                holder = new VideoViewHolder(tv, tv2, lock_layout);
                // 将内部类的对象当做标签（储物柜），塞入到convertView中
                convertView.setTag(holder);
            } else
            {
                holder = (VideoViewHolder) convertView.getTag(); // 获取标签
            }

            // 设置背景色
            convertView.setBackgroundColor(Color.parseColor("#18A79B"));

            final Unit.Lesson lesson = this.dataList.get(position);

            holder.subtitleText.setText(lesson.getName());
            holder.titleText.setVisibility(View.GONE);
            holder.lockLayout.setVisibility(View.GONE);


            // position is captured as the "videoindex" extra, so the player is expected to index
            // the same lessons list that AppData.selectedUnit still holds.
            convertView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    Intent intent = null;


                    // The book is read at tap time rather than once in initData; an empty or
                    // missing stored value leaves book null.
                    String bookjson = AppPrefs.getBook(ActivityVideoHome.this);
                    Book book = null;
                    if (bookjson != null && !bookjson.equals("")){
                        book = JsonUtil.fromJson(bookjson, Book.class);
                    }

                    if (book!=null) {
                        //青少版
                        String bookname =  myuser.nightMode? book.getPublisher() : book.getName();
                        // The publisher is checked under nightMode and the name otherwise; a null
                        // string counts as not 青少版 and falls to ActivityVidDil2.
                        if (bookname != null && bookname.contains("青少版")) {
                            intent = new Intent(ActivityVideoHome.this,ActivityVidDil.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("videoindex", position);
                            intent.putExtras(bundle);
                        } else {
                            intent = new Intent(ActivityVideoHome.this,ActivityVidDil2.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("videoindex", position);
                            intent.putExtras(bundle);
                        }
                    }else {
                        // With no stored book the player defaults to ActivityVidDil2.
                        intent = new Intent(ActivityVideoHome.this,ActivityVidDil2.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("videoindex", position);
                        intent.putExtras(bundle);
                    }
                    // Every branch above builds an intent, so one is always started here.
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

}
