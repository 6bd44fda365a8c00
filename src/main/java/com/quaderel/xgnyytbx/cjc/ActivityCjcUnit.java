/*
 * Lists the units of the book chosen on the home screen and opens either the word list for a unit
 * or, when the unit is locked, the pay screen. initData reads the book from AppData.currentBook,
 * so that must be set before this activity starts. It then asks ApiClient for the units, using
 * loadUnits with the user id in night mode and loadWordUnits otherwise. Replies come back through
 * unitsHandler, which fills the ListView with a UnitAdapter. Each row decides from AppPrefs and
 * its position whether it is unlocked, and uses the same test for both the lock icon and the tap
 * target.
 */
package com.quaderel.xgnyytbx.cjc;

import app.data.common.AppData;
import common.app.core.adapter.BaseListAdapter;
import base.app.core.WordGroupItem.ApiClient;
import app.ui.main.word.ExerciseRecord;
import app.base.common.util.AppPrefs;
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
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.bk.Book;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Reuses the home screen layout, so this screen has the same toolbar, back area and list.
 */
@ContentView(R.layout.cjc_home_activity)
public class ActivityCjcUnit extends BaseActivity
{
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    @Override
    public void initImmersionBar()
    {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.titleBar(R.id.toolbar);
        bar.statusBarDarkFont(true);
        bar.init();
    }

    @ViewInject(R.id.listview)
    private ListView listview;
    private Book book;
    /**
     * The current book id, used to build rows in unitsHandler; it is set in initData before either
     * load call.
     */
    private String m_bookid;
    
    /**
     * Runs on the main looper. Code 56 carries a ready-made list of records and code 130 a
     * JSONArray to convert; any other code is ignored and leaves the list as it was.
     */
    public Handler unitsHandler = new Handler(Looper.getMainLooper()) 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			if (msg != null) {							
				switch (msg.what) {
					
				case 56:
				{
					ArrayList words = (ArrayList) msg.obj;					
					// An empty list keeps the previous adapter in place instead of clearing it.
					if(words.size() > 0)
					{
						listview.setAdapter(new UnitAdapter(getBaseContext(),words));
					}	
				}		
				break;
						
				case 130:
				{
					JSONArray ja = (JSONArray) msg.obj;					
					if(ja != null)
					{	
						ArrayList<ExerciseRecord> units = new ArrayList<ExerciseRecord>();	
						
						for (int i = 0; i < ja.length(); i++) 
						{
							JSONArray ja2 = ja.optJSONArray(i);

							ExerciseRecord curUnit = new ExerciseRecord();
														
							// Rows are read by position, with 0 or the empty string for a missing
							// cell. For the row [1, 5, "Unit 1", "", "intro"] the record gets
							// remark "5", sound "Unit 1", url "intro", and the current book id as
							// its text.
							int unit_no = ja2.optInt(0, 0);
							int item_no = ja2.optInt(1, 0);
							String unit_name = ja2.optString(2, "");
							String r_username = ja2.optString(3, "");
							String content = ja2.optString(4, "");	

							// When the row is opened, the remark becomes the unit_id extra and the
							// text becomes the book_id extra, so these record fields carry ids
							// here.
							curUnit.setRemark(String.valueOf(item_no));
					    	curUnit.setText(m_bookid);
					    	curUnit.setSound(unit_name);
					    	curUnit.setUrl(content);
					    	units.add(curUnit);
						}

						// As with code 56, zero rows keep the old adapter.
						if(units.size() > 0)
						{
							listview.setAdapter(new UnitAdapter(getBaseContext(),units));
						}
					}						
				}		
				break;				
				
				}
			}
		}
    };
    
    /**
     * Item ids are positions and do not survive a reload as stable ids.
     */
    public class UnitAdapter extends BaseListAdapter
    {
        public UnitAdapter(Context context, ArrayList<ExerciseRecord> items)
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
            UnitItemHolder tag;
            // The row is inflated once and its holder is kept in the tag. Recycled views reuse the
            // holder, so every view below is set again on each bind.
            if (convertView==null)
            {
                //加载XML文件 并设置属性
                convertView = this.inflater.inflate(R.layout.unit_grid_item2, null);
                TextView subtitleView = (TextView)convertView.findViewById(R.id.tv);
                TextView titleView = (TextView)convertView.findViewById(R.id.tv2);
                LinearLayout lockLayout = (LinearLayout)convertView.findViewById(R.id.lock_ll);
                
                tag = new UnitItemHolder(subtitleView, titleView,lockLayout);//初始化数据并绑定中内部类
                convertView.setTag(tag);//绑定内部类
            }
            else
            {
                tag =(UnitItemHolder)convertView.getTag();//获取内部类的数据
            }
            convertView.setBackgroundColor(Color.parseColor("#EA5D60"));
            //绑定数据
            final ExerciseRecord e = (ExerciseRecord)this.items.get(position);
            
            tag.titleView.setText(e.getSound());

            // The subtitle is hidden only for a null url. Rows from code 130 never have one,
            // because optString falls back to the empty string, so for them the subtitle stays
            // visible even when its text is empty.
            if(e.getUrl() != null)
            {
            	tag.subtitleView.setText(e.getUrl());
            	tag.subtitleView.setVisibility(View.VISIBLE);	
            }
            else
            {
            	tag.subtitleView.setVisibility(View.GONE);	
            }
            
            // A row is open when the book status is "1", when it is the first row, or when the
            // free flag is 1. For example, with status "0" and flag 0, row 0 is open and row 3
            // shows the lock.
            if(AppPrefs.getBookStatus(ActivityCjcUnit.this).equals("1") || position==0 || AppPrefs.getIfFree(getApplicationContext())==1)
            {
            	tag.lockLayout.setVisibility(View.GONE);
            }
            else
            {
            	tag.lockLayout.setVisibility(View.VISIBLE);
            }
            
            // The test below runs again at tap time, so a preference that changes after the row
            // was drawn decides where the tap goes.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View p1)
                {
                	Intent intent = null;
                	// This is the same test as the one for the lock icon, so an unlocked row opens
                	// the word list and a locked row opens the pay screen.
                	if(AppPrefs.getBookStatus(ActivityCjcUnit.this).equals("1") || position==0 || AppPrefs.getIfFree(getApplicationContext())==1)
                    {
                    	 intent = new Intent(ActivityCjcUnit.this, ActivityWordList.class);//跳转到下一页
                    	 // book_id comes from the record text, unit_id from its remark and
                    	 // unit_name from its sound, as set in unitsHandler.
                    	 intent.putExtra("book_id", e.getText());
                         intent.putExtra("unit_id", e.getRemark());
                         intent.putExtra("unit_name", e.getSound());
                    }
                    else
                    {
                    	intent = new Intent(ActivityCjcUnit.this, DemoPayActivity.class);//跳转到下一页
                    }	
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
    //显示数据的内部类
    public class UnitItemHolder
    {
        public TextView titleView;
        public TextView subtitleView;
        public LinearLayout lockLayout;

        public UnitItemHolder(TextView subtitleView, TextView titleView,LinearLayout lockLayout)
        {
            this.subtitleView = subtitleView;
            this.titleView = titleView;
            this.lockLayout = lockLayout;
        }
    }
    @Override
    public void initData()
    {
        // Reads whatever the home screen stored; if it is null, the getName call below fails.
        book = AppData.currentBook;
        title_tv.setText(book.getName());
        m_bookid = book.getId();
        // Night mode loads units with the user id as well as the book id; day mode loads by book
        // id alone.
        if(myuser.nightMode)
    	{
    		ApiClient.getInstance(unitsHandler).loadUnits(AppPrefs.getUserId(this),m_bookid);
    	}
        else
        {
        	ApiClient.getInstance(unitsHandler).loadWordUnits(m_bookid);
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
