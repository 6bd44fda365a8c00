/*
 * Lists the textbook categories and opens BookDetailActivity for the one tapped. onCreate asks
 * ApiClient for the categories with typesHandler as the reply target; the handler, on the main
 * looper, turns message 104's JSON rows into BookClassList items and sets them on the list view
 * through BookTypeAdapter. Each row passes its category name to the detail screen as "gradetype".
 */
package com.quaderel.xgnyytbx.bk;

import common.app.core.adapter.BaseListAdapter;
import base.app.core.WordGroupItem.ApiClient;
import com.gyf.immersionbar.ImmersionBar;
import common.app.core.util.ToastUtil;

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

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择课本类别：列出书本类别，点击后在 BookDetailActivity 中选择该类别的书本
 */
@ContentView(R.layout.activity_book)
public class BookActivity extends BaseActivity {

    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.listview)
    public ListView listview;

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("请选择教材");
        // Called after super.onCreate, so the list view is injected before any reply arrives.
        ApiClient.getInstance(typesHandler).loadBookTypes();
    }

    @Override
    public void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    // 书本类别: 104 rows [id, name]
    public Handler typesHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // Only 104 carries the data; any other code shows the error toast.
                if (msg.what == 104) {
                    JSONArray data = (JSONArray) msg.obj;
                    ArrayList<BookClassList> bookTypes = new ArrayList<BookClassList>();
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            BookClassList bookType = new BookClassList();
                            // Only index 1 of each row is used; the id at index 0 is dropped, and
                            // a row without index 1 gives an empty name.
                            bookType.setName(data.optJSONArray(i).optString(1, ""));
                            bookTypes.add(bookType);
                        }
                    }
                    // Set even when empty, which clears any earlier list.
                    listview.setAdapter(new BookTypeAdapter(getBaseContext(), bookTypes));
                    if (bookTypes.size() == 0) {
                        ToastUtil.show("暂无数据");
                    }
                } else {
                    ToastUtil.showToast("获取书本信息出错！");
                }
            }
        }
    };

    public class BookTypeAdapter extends BaseListAdapter<BookClassList> {

        public BookTypeAdapter(Context context, ArrayList<BookClassList> bookTypes) {
            super(context, bookTypes);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the text and listener are set again on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.book_listview_item, parent, false);
            }
            final BookClassList bookType = list.get(position);
            ((TextView) convertView.findViewById(R.id.tv)).setText(bookType.getName());
            // A new listener on each bind captures this position's category, so a recycled row
            // opens the right one.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(BookActivity.this, BookDetailActivity.class);
                    intent.putExtra("gradetype", bookType.getName());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
