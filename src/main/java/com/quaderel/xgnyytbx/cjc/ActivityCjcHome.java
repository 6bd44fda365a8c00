/*
 * Shows a list of word books and opens the unit screen for the one tapped. In night mode initData
 * builds seven fixed books locally; otherwise onCreate asks ApiClient for the books in group
 * myuser.curBookIndex, and booksHandler turns the reply into Book rows on the main thread. Both
 * paths end by giving the ListView a new BookAdapter over the books field. A tap stores the chosen
 * Book in AppData.currentBook before starting ActivityCjcUnit, which reads it from there, so that
 * write has to come first.
 */
package com.quaderel.xgnyytbx.cjc;

import app.data.common.AppData;
import common.app.core.adapter.BaseListAdapter;
import base.app.core.WordGroupItem.ApiClient;
import common.app.core.util.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.quaderel.xgnyytbx.bk.Book;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Home list of word books. Rows come from a fixed built-in set in initData or from the server
 * through booksHandler, chosen by myuser.nightMode.
 */
@ContentView(R.layout.cjc_home_activity)
public class ActivityCjcHome extends BaseActivity
{
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    @Override
    public void initImmersionBar()
    {
        // Marks the toolbar as the title bar so ImmersionBar can keep it clear of the status bar,
        // and asks for dark status bar icons.
        ImmersionBar bar = ImmersionBar.with(this);
        bar.titleBar(R.id.toolbar);
        bar.statusBarDarkFont(true);
        bar.init();
    }

    @ViewInject(R.id.listview)
    private ListView listview;
    private ArrayList<Book> books;
    private BookAdapter listviewAdapter;
    
    /**
     * Bound to the main looper, so the adapter and toasts are touched on the UI thread whatever
     * thread the reply comes from. Code 147 carries a JSONArray of books; every other code is
     * treated as a failure.
     */
    public Handler booksHandler = new Handler(Looper.getMainLooper()) 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			if (msg != null) {							
				switch (msg.what) {						
				case 147:
				{
					JSONArray ja = (JSONArray) msg.obj;					
					if(ja != null)
					{		
						// Each reply replaces the books list rather than appending to it, so a
						// second reply shows only its own rows.
						books = new ArrayList<Book>();
						for (int i = 0; i < ja.length(); i++) 
						{
							// Each row is an array read by position: 0 is the id, 2 the displayed
							// name, 3 the photo and 4 the url. Missing cells fall back to 0 or the
							// empty string, so a short row still yields a Book; for example, [12]
							// gives id "12" and an empty name.
							JSONArray ja2 = ja.optJSONArray(i);
														
							int course_id = ja2.optInt(0, 0);
							String course_name = ja2.optString(1, "");
							String course_alias = ja2.optString(2, "");
							String course_pic = ja2.optString(3, "");
							String course_url = ja2.optString(4, "");	

							Book curBook = new Book();
							// The numeric id is stored as a string, so 12 becomes "12", the same
							// form as the fixed ids in initData.
							curBook.setId(String.valueOf(course_id));
							curBook.setName(course_alias);
							curBook.setPhoto(course_pic);
							curBook.photourl = course_url;
							books.add(curBook);
						}

						// The list is filled only when there is one or more books. Zero rows
						// show the "being organized" toast and leave the list as it was. A
						// null array does neither.
						if(books.size()>0)
						{
							listview.setAdapter(new BookAdapter(getBaseContext(), books));
						}
						else
						{
							ToastUtil.show("内容整理中...");
						}
					}						
				}					
				break;
				
				// Any code other than 147 shows the error toast and hides the list; nothing in
				// this class makes it visible again.
				default:
				{
					ToastUtil.show("获取书本信息出错！");
					listview.setVisibility(View.GONE);
					break;
				}		
				
				}
			}
		}
    };
    
    /**
     * Adapts Book rows to the shared grid item layout. Item ids are just positions, so they do not
     * stay stable across a reload.
     */
    public class BookAdapter extends BaseListAdapter
    {
        public BookAdapter(Context context, ArrayList<Book> items)
        {
            super(context, items);
        }
        /**
         * 返回外层显示项目的id
         */
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        /**
         * 返回项目的布局样式
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            //初始化
            BookItemHolder tag;
            // The row is inflated once and its views are kept in a holder in the tag. A recycled
            // view reuses that holder, which is why every view is set again below on each call.
            if (convertView==null)
            {
                //加载XML文件 并设置属性
                convertView = this.inflater.inflate(R.layout.unit_grid_item2, null);
                TextView hintView = (TextView)convertView.findViewById(R.id.tv);
                TextView nameView = (TextView)convertView.findViewById(R.id.tv2);
                LinearLayout lockLayout = (LinearLayout)convertView.findViewById(R.id.lock_ll);
                
                tag = new BookItemHolder(hintView, nameView,lockLayout);//初始化数据并绑定中内部类
                convertView.setTag(tag);//绑定内部类
            }
            else
            {
                tag =(BookItemHolder)convertView.getTag();//获取内部类的数据
            }
            convertView.setBackgroundColor(Color.parseColor("#EA5D60"));
            // The hint view is always hidden here, so only the book name shows.
            tag.hintView.setVisibility(View.GONE);
            //绑定数据
            final Book e = (Book)this.items.get(position);
            tag.nameView.setText(e.getName());

            // A new listener is set on each bind, so a recycled view opens the book now at this
            // position, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View p1)
                {
                    // This has to be set before startActivity, because ActivityCjcUnit takes its
                    // book from AppData.currentBook in initData.
                    AppData.currentBook = e;
                    Intent intent = new Intent(ActivityCjcHome.this, ActivityCjcUnit.class);//跳转到下一页
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
    //显示数据的内部类
    public class BookItemHolder
    {
        /**
         * Holds the two text views looked up once per inflated row.
         */
        public TextView hintView;
        public TextView nameView;

        public BookItemHolder(TextView hintView, TextView nameView,LinearLayout lockLayout)
        {
            this.hintView = hintView;
            this.nameView = nameView;
        }
    }
    @Override
    public void initData()
    {
        // The title is set in both modes. The list is filled here only when nightMode is on;
        // otherwise it waits for booksHandler.
        title_tv.setText("英语常见词");
        
        if(myuser.nightMode)
    	{
    		// Seven fixed books with ids "23" to "29". ActivityCjcUnit passes the chosen id to
    		// ApiClient to load its units. Photos are set, but the adapter shows only the name.
    		books = new ArrayList<Book>();
    		Book curBook = new Book();
			curBook.setId("23");
			curBook.setName("爱学习系列");
			curBook.setPhoto("15755244120.jpg");
			books.add(curBook);
			
			Book curBook2 = new Book();
			curBook2.setId("24");
			curBook2.setName("好身体系列");
			curBook2.setPhoto("15755244350.jpg");
			books.add(curBook2);
			
			Book curBook3 = new Book();
			curBook3.setId("25");
			curBook3.setName("快乐时光系列");
			curBook3.setPhoto("15755244630..jpg");
			books.add(curBook3);
			
			Book curBook4 = new Book();
			curBook4.setId("26");
			curBook4.setName("小吃货系列");
			curBook4.setPhoto("15755244820.jpg");
			books.add(curBook4);
			
			Book curBook5 = new Book();
			curBook5.setId("27");
			curBook5.setName("我的世界系列");
			curBook5.setPhoto("15755245320.gif");
			books.add(curBook5);
			
			Book curBook6 = new Book();
			curBook6.setId("28");
			curBook6.setName("踏青系列");
			curBook6.setPhoto("15755248200.jpg");
			books.add(curBook6);
			
			Book curBook7 = new Book();
			curBook7.setId("29");
			curBook7.setName("动感呆萌系列");
			curBook7.setPhoto("15755249650.jpg");
			books.add(curBook7);
			
			listview.setAdapter(new BookAdapter(getBaseContext(), books));
    	}
    }

    @Override
    public void initView()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(!myuser.nightMode)
        {
        	// This request is made only in day mode, and the reply arrives later through
        	// booksHandler, so the list stays empty until then.
        	ApiClient.getInstance(booksHandler).loadBooksInGroup(myuser.curBookIndex, 0);
        }
     
    }

    @Override
    public void setListener()
    {
        // The back area in the toolbar closes this screen.
        left_ll.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
    }
}
