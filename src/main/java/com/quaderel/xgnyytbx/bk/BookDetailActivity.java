/*
 * Shows a grid of books for the grade passed in the launching intent. It requests the book list
 * through ApiClient and builds the grid when booksHandler receives message 105 carrying a
 * JSONArray of rows. onCreate derives the column count, title line count and cover height from the
 * device type and screen width, and the adapter reads those fields and imageOptions when it binds
 * each cell. Tapping a cell saves that book to preferences and to the user's current book index,
 * sets the ads preference to an empty string, logs out and opens LoginActivity.
 */
package com.quaderel.xgnyytbx.bk;

import app.base.common.util.AppPrefs;
import app.base.common.util.AppUtils;
import common.app.core.adapter.BaseListAdapter;
import base.app.core.WordGroupItem.ApiClient;
import com.gyf.immersionbar.ImmersionBar;
import common.data.json.JsonUtil;
import common.app.core.util.ToastUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.LoginActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择书本
 */

@ContentView(R.layout.activity_book_detail)
@SuppressLint("NonConstantResourceId")
public class BookDetailActivity extends BaseActivity {
	public ImageOptions imageOptions;
	
	@ViewInject(R.id.title_tv)
	public TextView title_tv;
	@ViewInject(R.id.left_ll)
	public LinearLayout left_ll;
	@ViewInject(R.id.gridView)
	public GridView gridView;

	/**
	 * Book tapped last in this activity; while it is null no cell is highlighted.
	 */
	private Book nowbook;
	/**
	 * Title line count and cover height in pixels, both set in onCreate and read by every getView
	 * call.
	 */
	private int gridTextLine;
	private int gridImgHeight;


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
		imageOptions = new ImageOptions.Builder()
				.setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
				.setRadius(DensityUtil.dip2px(5))
				.setImageScaleType( ImageView.ScaleType.FIT_XY)
				.setLoadingDrawableId(R.mipmap.ic_launcher)
				.setFailureDrawableId(R.mipmap.ic_launcher)
				.build();

		Intent intent = getIntent();
		String gradetype = intent.getStringExtra("gradetype");
		title_tv.setText(gradetype);
		ApiClient.getInstance(booksHandler).loadBookList(gradetype);
		int gridViewNum = 3;
		// Tablets get three columns with two title lines, phones two columns with three title
		// lines.
		if (AppUtils.isTablet(this)) {
			// 平板
			gridTextLine = 2;
			gridViewNum = 3;
		}else{
			gridTextLine = 3;
			gridViewNum = 2;
		}

		// 图片显示的相关参数，例如高度
		int mScreenWidth = BaseMyApplication.getInstance().screenWidth;
		int padding = DensityUtil.dip2px(30);// 多余出的左右边距
		int gridColumnWidtn = DensityUtil.dip2px(20);
		int itemWidth = 0;

		// Example: a 1080 px screen at density 3 gives padding 90 and gap 60, so a phone cell is
		// (1080 - 90) / 2 - 60 = 435 px wide.
		itemWidth = (mScreenWidth - padding) / gridViewNum - gridColumnWidtn;// 显示出来的宽度
		// Height is about √2 times the width, truncated by the cast: 435 * 1.414 = 615.09, giving
		// 615.
		int itemHeight = (int) (itemWidth * 1.414);// 显示出来的高度
		gridImgHeight = itemHeight;

		gridView.setNumColumns(gridViewNum);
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

	
	// 图书列表
	public Handler booksHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg !=null){
				// 105: 书本列表加载成功，其余均视为出错
				if (msg.what == 105) {
					// Each row is an array read by position: 0 id, 1 publisher, 2 grade, 3 cover
					// file name, 4 cover URL base, 5 title shown in the grid.
					JSONArray rows = (JSONArray) msg.obj;
					if (rows != null) {
						ArrayList<Book> bookArrayList = new ArrayList<Book>();
						
						for (int i = 0; i < rows.length(); i++) {
							JSONArray book = rows.optJSONArray(i);
							int id = book.optInt(0, 0);
							String publisher = book.optString(1, "");
							String grade = book.optString(2, "");
							String photo = book.optString(3, "");
							String listfile = book.optString(4, "");
							String listname = book.optString(5, "");
							Book book2 = new Book();
							book2.setPhoto(photo);
							// Field 4 is kept as photourl and becomes the base of the cover URL
							// built in getView.
							book2.photourl = listfile;
							book2.setName(publisher + " " + grade);
							book2.setPublisher(publisher);
							book2.setGrade(grade);
							book2.setListname(listname);
							// The integer id is stored as a string, so it parses back cleanly when
							// a cell is tapped.
							book2.setId(String.valueOf(id));
							bookArrayList.add(book2);
						}
						// A new adapter replaces any earlier one each time a success message
						// arrives.
						BaseListAdapter<Book> mAdapter = new BookGridAdapter(getBaseContext(), bookArrayList);
						gridView.setAdapter(mAdapter);
					}
				} else {
					ToastUtil.showToast("获取书本信息出错！");
				}
			}
		}

	};

	
	// 图书信息
	public static class BookViewHolder {
		public TextView titleView;
		public TextView subtitleView;
		public ImageView imageView;

		public BookViewHolder(TextView titleView, TextView subtitleView, ImageView imageView) {
			this.titleView = titleView;
			this.subtitleView = subtitleView;
			this.imageView = imageView;
		}

	}


	// 图书信息
	public class BookGridAdapter extends BaseListAdapter<Book> {

		public BookGridAdapter(Context context, ArrayList<Book> listStats) {
			super(context, listStats);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookViewHolder holder = null;
			// Only a newly inflated view gets a holder; recycled views reuse the holder stored in
			// their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.book_grid_item2, parent, false);
				ImageView imageView=(ImageView) convertView.findViewById(R.id.iv);
				TextView textView=(TextView) convertView.findViewById(R.id.tv);
				TextView typeTv = (TextView) convertView.findViewById(R.id.tv2);
				holder = new BookViewHolder(textView, typeTv, imageView);
				convertView.setTag(holder);
			} else {
				holder = (BookViewHolder) convertView.getTag();
			}

			// Height and line counts are reapplied on every bind because a recycled view may come
			// from any position.
			ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
			lp.height = gridImgHeight;
			holder.imageView.setLayoutParams(lp);

			holder.titleView.setMaxLines(gridTextLine);
			holder.titleView.setMinLines(gridTextLine);

			
			final Book book = list.get(position);
			// For photourl ending in ?id=7 and photo a.jpg, the remote source ends in
			// ?id=7&filename=a.jpg.
			String imgsrc = book.photourl + "&filename=" + book.getPhoto();
			// 优先使用本地缓存的封面图片
			String fpath = BaseMyApplication.cachePrefix + myuser.curBookIndex + "_" + book.getPhoto();
			File bf = new File(fpath);
			if(bf.exists()){
				imgsrc = fpath;
			}else{
				// Without a cached file, the remote URL is loaded through the application's proxy
				// URL.
				imgsrc = BaseMyApplication.getProxy().getProxyUrl(imgsrc);
			}
			
			x.image().bind(holder.imageView, imgsrc, imageOptions, null);

			if (!TextUtils.isEmpty(book.getListname()))
				holder.titleView.setText(book.getListname());
			else
				holder.titleView.setText("");
			// Ids are compared as strings to colour the chosen book in the primary colour and all
			// others in the default colours.
			if (nowbook != null && nowbook.getId().equals(book.getId())) {
				holder.titleView.setTextColor(getResources().getColor(R.color.colorPrimary));
				holder.subtitleView.setTextColor(getResources().getColor(R.color.colorPrimary));
			} else {
				holder.titleView.setTextColor(getResources().getColor(R.color.black));
				holder.subtitleView.setTextColor(getResources().getColor(R.color.github_color));
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					nowbook = book;

					AppPrefs.setBook(BookDetailActivity.this, JsonUtil.toJson(book));

					AppPrefs.setBookId(BookDetailActivity.this, book.getId());

					// The index is parsed from the id string set when the row was built.
					myuser.saveCurBookIndex(Integer.parseInt(book.getId()));

					AppPrefs.setAppAds(BookDetailActivity.this, "");
					// 跳转回登陆画面
					
					BaseMyApplication.getInstance().logout();
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intent);

				}

			});
			return convertView;
		}

	}



}
