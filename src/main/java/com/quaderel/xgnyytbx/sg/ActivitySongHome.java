/*
 * Lists the songs of the unit held in AppData.bookmarkConfig and opens ActivitySongDetail for a
 * tapped row. ActivitySongUnit stores that unit before starting this screen. initData builds a
 * SongHomeAdapter over the unit's items. Each row shows only the item title, with the upper label
 * and the lock overlay hidden. A tap passes the row position as the "songindex" extra, and the
 * back area in the title bar finishes the activity.
 */
package com.quaderel.xgnyytbx.sg;

import app.data.common.AppData;
import common.app.core.adapter.BaseListAdapter;
import app.main.core.paylist.PayList;
import com.gyf.immersionbar.ImmersionBar;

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

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.song_home_activity)
public class ActivitySongHome extends BaseActivity {


    @Override
    public void initImmersionBar() {
        //使用ImmersionBar
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        // The toolbar is registered as the title bar so ImmersionBar can offset it below the
        // status bar. init applies the settings made on this builder, so it must come after them.
        mImmersionBar.titleBar(R.id.toolbar);
        mImmersionBar.statusBarDarkFont(true);  //重点，这里是深灰色。
        mImmersionBar.init();
    }


    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        title_tv.setText("边学边唱");

        // The items come from the unit that ActivitySongUnit put in the shared
        // AppData.bookmarkConfig field just before it started this screen.
        final List<PayList.PayItem> list = AppData.bookmarkConfig.getItems();
        listview.setAdapter(new SongHomeAdapter(getBaseContext(), list));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }


    @Override
    public void setListener() {

        left_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivitySongHome.this.finish();
            }
        });
    }


    /**
     * Adapter over the unit's items. Row positions equal list indexes, so the position serves as
     * the item id and as the song index sent to the detail screen.
     */
    public class SongHomeAdapter extends BaseListAdapter<PayList.PayItem> {

        public SongHomeAdapter(Context context, List<PayList.PayItem> dataList) {
            super(context, dataList);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder mHolder;

            // Views are inflated and looked up only for a new row. The holder cached in the tag
            // lets recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.unit_grid_item6, null);
                TextView titleView = convertView.findViewById(R.id.tv);
                TextView subtitleView = convertView.findViewById(R.id.tv2);

                LinearLayout lockLayout = (LinearLayout) convertView.findViewById(R.id.lock_ll);

                mHolder = new ViewHolder(titleView, subtitleView, lockLayout);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            convertView.setBackgroundColor(Color.parseColor("#61AF02"));
            final PayList.PayItem payItem = dataList.get(position);

            mHolder.subtitleView.setText(payItem.getTitle());
            // Both the upper label and the lock overlay are hidden on every bind, so song rows,
            // new or recycled, never show a lock.
            mHolder.titleView.setVisibility(View.GONE);
            mHolder.lockLayout.setVisibility(View.GONE);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivitySongHome.this, ActivitySongDetail.class);
                    Bundle bundle = new Bundle();
                    // The tapped position goes under "songindex"; for example, tapping the third
                    // row sends 2.
                    bundle.putInt("songindex", position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return convertView;
        }

    }

    /**
     * Holds the three row views found at inflation so getView can rebind recycled rows.
     */
    public class ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public LinearLayout lockLayout;


        public ViewHolder(TextView tv, TextView tv2, LinearLayout lock_ll) {
            titleView = tv;
            subtitleView = tv2;
            lockLayout = lock_ll;
        }
    }

    @ViewInject(R.id.listview)
    private ListView listview;


    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    @ViewInject(R.id.title_tv)
    public TextView title_tv;

}
