/*
 * Shows the units of the stored book as a grid and sends a tap either to payment or to the songs
 * of that unit. initData parses the saved book from AppPrefs and asks ApiClient to load data, and
 * the replies arrive at videosHandler on the main thread. The handler either takes a ready list of
 * PayList units or builds them from a nested JSON array, then installs a new GridImgAdapter. Each
 * cell derives its two labels from the unit title and shows a lock on paid units. Tapping an open
 * unit stores it in AppData.bookmarkConfig before starting ActivitySongHome or ActivitySongDetail.
 */
package com.quaderel.xgnyytbx.sg;

import app.data.common.AppData;
import app.base.common.util.AppPrefs;
import common.app.core.adapter.BaseListAdapter;
import app.main.core.paylist.PayList;
import base.app.core.WordGroupItem.ApiClient;
import common.app.core.util.ToastUtil;
import common.data.json.JsonUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
public class ActivitySongUnit extends BaseActivity {

    @Override
    public void initData() {
        // Without a saved book nothing is requested, so the grid stays empty.
        String str = AppPrefs.getBook(ActivitySongUnit.this);
        if (str == null || str.equals("")) {
            return;
        }
        // book is set before the load is requested, so it is ready when getView reads its
        // publisher or name for titles that lack a Unit or Lesson word.
        book = JsonUtil.fromJson(str, Book.class);
        // VIP users load the songs for the stored user and book. Others load the transform videos
        // for myuser.curBookIndex with a second argument of 1.
        if (myuser.nightMode) {
            ApiClient.getInstance(videosHandler).loadSongs(AppPrefs.getUserId(this), AppPrefs.getBookId(this));
        } else {
            ApiClient.getInstance(videosHandler).loadTransformVideos(myuser.curBookIndex, 1);
        }

    }

    /**
     * Bound to the main looper, so the grid updates made here run on the UI thread.
     */
    public Handler videosHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }

            // 50：直接返回列表；152：返回 JSON 数组，需在此解析
            switch (msg.what) {
                case 50:

                    // The list arrives already built. It replaces units, and a fresh adapter is
                    // set, so earlier grid contents are dropped.
                    units = (ArrayList<PayList>) msg.obj;
                    gridImgAdapter = new GridImgAdapter(ActivitySongUnit.this, units);
                    gridView.setAdapter(gridImgAdapter);
                    break;
                case 152:

                    // Each entry of the array is itself an array read by position: [sortIndex,
                    // listName, publisher, grade, vn, videos]. Missing fields fall back to 0 or an
                    // empty string.
                    JSONArray dataArray = (JSONArray) msg.obj;
                    if (dataArray == null) {
                        return;
                    }

                    // A new list is built on each reply, so a later reply replaces the grid rather
                    // than appending to it.
                    units = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        PayList payList = new PayList();

                        JSONArray listArray = dataArray.optJSONArray(i);
                        int listSortIndex = listArray.optInt(0, 0);
                        String listName = listArray.optString(1, "");
                        String publisher = listArray.optString(2, "");
                        String grade = listArray.optString(3, "");
                        int vn = listArray.optInt(4, 0);
                        JSONArray videoArray = listArray.optJSONArray(5);

                        payList.setListTitle(listName);
                        // The entry's sort index is stored on the list through setPageSize and
                        // repeated on every item it contains.
                        payList.setPageSize(listSortIndex);

                        List<PayList.PayItem> items = new ArrayList<>();
                        if (videoArray != null) {
                            for (int j = 0; j < videoArray.length(); j++) {
                                PayList.PayItem PayItem = new PayList.PayItem();

                                // Each video entry is read as [id, name, code, optionLen, note,
                                // options]. The name becomes the item title, the code its code and
                                // the note its subtitle.
                                JSONArray videoArray2 = videoArray.optJSONArray(j);
                                int videoId = videoArray2.optInt(0, 0);
                                String videoName = videoArray2.optString(1, "");
                                String videoCode = videoArray2.optString(2, "");
                                int optionLen = videoArray2.optInt(3, 0);
                                String note = videoArray2.optString(4, "");
                                JSONArray optionArray2 = videoArray2.optJSONArray(5);

                                PayItem.setSortIndex(listSortIndex);
                                PayItem.setCode(videoCode);
                                PayItem.setTitle(videoName);
                                PayItem.subtitle = note;

                                ArrayList<PayList.PayItem.PayItemOption> options = new ArrayList<>();
                                // Options are parsed only when the declared count is positive and
                                // the array exists. Otherwise the item gets an empty option list
                                // rather than null.
                                if (optionLen > 0 && optionArray2 != null) {
                                    for (int k = 0; k < optionArray2.length(); k++) {
                                        PayList.PayItem.PayItemOption PayItemOption = new PayList.PayItem.PayItemOption();

                                        // Each option is read as [number, price, discount, label,
                                        // hint], with price and discount sent as strings and
                                        // converted to double.
                                        JSONArray optionArray3 = optionArray2.optJSONArray(k);
                                        int snum = optionArray3.optInt(0, 0);
                                        String scode = optionArray3.optString(1, "");
                                        String dcode = optionArray3.optString(2, "");
                                        String note2 = optionArray3.optString(3, "");
                                        String hint = optionArray3.optString(4, "");

                                        PayItemOption.setPrice(Double.parseDouble(scode));
                                        PayItemOption.setDiscount(Double.parseDouble(dcode));
                                        PayItemOption.setLabel(note2);
                                        PayItemOption.setHint(hint);

                                        options.add(PayItemOption);
                                    }
                                }
                                PayItem.setOptions(options);
                                items.add(PayItem);
                            }
                        }

                        // A unit with no videos is dropped, so the grid shows only units that have
                        // at least one item.
                        if (items.size() > 0) {
                            payList.setItems(items);
                            units.add(payList);
                        }
                    }

                    // If every unit was dropped, a toast is shown and the current adapter is left
                    // in place.
                    if (units.size() <= 0) {
                        ToastUtil.show("数据整理中...");
                        return;
                    }

                    gridImgAdapter = new GridImgAdapter(ActivitySongUnit.this, units);
                    gridView.setAdapter(gridImgAdapter);
                    break;

                // Any other message code is treated as an empty result.
                default:
                    ToastUtil.show("数据为空！");
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        title_tv.setText("边学边唱");
    }

    @Override
    public void setListener() {
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySongUnit.this.finish();
            }
        });
    }

    /**
     * Grid adapter over the units, using the position as id. Position 0 is never locked by the
     * rule below.
     */
    public class GridImgAdapter extends BaseListAdapter<PayList> {

        public GridImgAdapter(Context context, ArrayList<PayList> dataList) {
            super(context, dataList);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            UnitViewHolder mHolder;

            // A new cell inflates the layout once and caches its views in the tag, and recycled
            // cells reuse them.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.unit_grid_item2, null);
                TextView titleView = convertView.findViewById(R.id.tv);
                TextView subtitleView = convertView.findViewById(R.id.tv2);

                LinearLayout lockLayout = (LinearLayout) convertView.findViewById(R.id.lock_ll);

                mHolder = new UnitViewHolder(titleView, subtitleView, lockLayout);
                convertView.setTag(mHolder);
            } else {
                mHolder = (UnitViewHolder) convertView.getTag();
            }
            convertView.setBackgroundColor(Color.parseColor("#61AF02"));
            final PayList payList = dataList.get(position);


            // Titles that contain Unit or Lesson and have at least one space are split on spaces.
            // "Unit 3" shows Unit above 3, and only the first two words are used, so "Unit 3 Food"
            // also shows Unit and 3.
            if ((payList.getListTitle().indexOf("Unit") >= 0 || payList.getListTitle().indexOf("unit") >= 0) && payList.getListTitle().split(" ").length > 1) {
                mHolder.titleView.setText(payList.getListTitle().split(" ")[0]);
                mHolder.subtitleView.setText(payList.getListTitle().split(" ")[1]);
            } else if ((payList.getListTitle().indexOf("Lesson") >= 0 || payList.getListTitle().indexOf("lesson") >= 0) && payList.getListTitle().split(" ").length > 1) {
                mHolder.titleView.setText(payList.getListTitle().split(" ")[0]);
                mHolder.subtitleView.setText(payList.getListTitle().split(" ")[1]);
            } else {
                // Otherwise the upper label is chosen by checking the book's publisher (when
                // myuser.nightMode is set) or its name for the marker string. The whole title goes
                // in the subtitle.
                if ((myuser.nightMode ? book.getPublisher() : book.getName()).contains("青少版")) {
                    mHolder.titleView.setText("Unit");
                } else {
                    mHolder.titleView.setText("Lesson");
                }
                mHolder.subtitleView.setText(payList.getListTitle());
            }

            // A cell is locked only when all three hold: the book status is not "1", the position
            // is past the first, and the free flag is not 1. For example, status "0" with free
            // flag 0 locks positions 1 and up, while position 0 stays open.
            if (!AppPrefs.getBookStatus(ActivitySongUnit.this).equals("1") && position > 0 && AppPrefs.getIfFree(getApplicationContext()) != 1) {
                mHolder.lockLayout.setVisibility(View.VISIBLE);
            } else {
                mHolder.lockLayout.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A unit whose item list was never set cannot be opened; the 152 path always
                    // sets one, and the 50 path depends on the list it receives.
                    if (payList.getItems() == null) {
                        ToastUtil.show("暂无数据！");
                        return;
                    }

                    Intent intent;
                    // The same test as the lock overlay is repeated at click time, so it reads the
                    // current AppPrefs values rather than those from when the cell was bound.
                    if (!AppPrefs.getBookStatus(ActivitySongUnit.this).equals("1") && position > 0 && AppPrefs.getIfFree(getApplicationContext()) != 1) { // 跳转支付
                        intent = new Intent(ActivitySongUnit.this, DemoPayActivity.class);
                    } else {
                        // The chosen unit reaches ActivitySongHome or ActivitySongDetail through
                        // this shared static field, so it must be assigned before either starts.
                        AppData.bookmarkConfig = payList;
                        // More than one song opens the song list, and exactly one goes straight to
                        // its detail at index 0. An empty list does nothing.
                        if (AppData.bookmarkConfig.getItems().size() > 1) {
                            intent = new Intent(ActivitySongUnit.this, ActivitySongHome.class);
                        } else if (payList.getItems().size() > 0) {
                            intent = new Intent(ActivitySongUnit.this, ActivitySongDetail.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("songindex", 0);
                            intent.putExtras(bundle);
                        } else {
                            return;
                        }
                    }
                    startActivity(intent);
                }
            });

            return convertView;
        }

    }

    /**
     * Caches the title, subtitle and lock views of one grid cell.
     */
    public class UnitViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public LinearLayout lockLayout;


        public UnitViewHolder(TextView tv, TextView tv2, LinearLayout lock_ll) {
            titleView = tv;
            subtitleView = tv2;
            lockLayout = lock_ll;
        }
    }

    /**
     * units holds the list behind the current adapter, and book is the parsed saved book used for
     * the fallback labels.
     */
    private GridImgAdapter gridImgAdapter;
    private ArrayList<PayList> units;
    private com.quaderel.xgnyytbx.bk.Book book;
    @ViewInject(R.id.gridView)
    private GridView gridView;
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    @ViewInject(R.id.title_tv)
    public TextView title_tv;

}
