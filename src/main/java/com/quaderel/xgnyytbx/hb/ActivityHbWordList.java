/*
 * Shows the word list for the chapter at AppData.lastUrl, loaded through ApiClient, whose reply
 * arrives as a Message on wordsHandler on the main thread. The handler either takes a ready word
 * list or builds WordDetail objects from JSON rows. initWordLists then cleans their text and binds
 * them to the list view through WordListAdapter. Tapping a row or the first button puts the list
 * into the static AppData.chapterList and opens the word pager at that index; the second button
 * puts the same list there and opens the game screen.
 */
package com.quaderel.xgnyytbx.hb;

import app.data.common.AppData;
import common.app.core.adapter.BaseListAdapter;
import base.app.core.WordGroupItem.ApiClient;
import app.base.common.util.AppPrefs;
import common.app.core.util.ToastUtil;
import app.core.main.storybook.WordDetail;
import com.gyf.immersionbar.ImmersionBar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 单词列表
 */
@ContentView(R.layout.hbword_list_activity)
public class ActivityHbWordList extends BaseActivity {

	@ViewInject(R.id.listview)
	public ListViewForScrollView listview;
	@ViewInject(R.id.left_ll) public LinearLayout left_ll;
	@ViewInject(R.id.title_tv) public TextView title_tv;
	@ViewInject(R.id.bt1) public Button bt1;
	@ViewInject(R.id.bt2) public Button bt2;


	/**
	 * Replaced each time initWordLists binds a list.
	 */
	private WordListAdapter listViewAdapter;
	/**
	 * Holds the most recently loaded list and stays null until the first usable reply arrives; the
	 * click handlers hand over whatever it holds at click time.
	 */
	private ArrayList<WordDetail> words;

	@Override
	public void initImmersionBar() {
	    ImmersionBar mImmersionBar = ImmersionBar.with(this);
	    mImmersionBar.titleBar(R.id.toolbar);
	   

	    mImmersionBar.statusBarDarkFont(true);
		mImmersionBar.init();
	}
	@Override
	public void initView() {
		super.initView();
		
	}

	@Override
	public void setListener() {
		super.setListener();
		//开始学习
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(ActivityHbWordList.this,ActivityHuiWordMain.class);
				// ActivityHuiWordMain reads AppData.chapterList in initData, so it must be set
				// before startActivity; "_position" 0 starts the pager at the first word.
				AppData.chapterList=words;
				Bundle bundle = new Bundle();//该类用作携带数据
				bundle.putInt("_position",0);
				i.putExtras(bundle);
				startActivity(i);
			}
		});
		//开始测试
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same hand-over as the first button, but no start index is passed.
				AppData.chapterList=words;
				
						Intent i=new Intent(ActivityHbWordList.this,ActivityHbGameLian.class);
						startActivity(i);
					
			}
		});
		//返回
		left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityHbWordList.this.finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title_tv.setText("单词趣背");
		// Picks the loader from myuser.nightMode; both branches use AppData.lastUrl and report
		// back through wordsHandler.
		if(myuser.nightMode)
		{
			ApiClient.getInstance(wordsHandler).loadHbWordList(AppPrefs.getUserId(this), AppData.lastUrl);
		}
		else
		{
			ApiClient.getInstance(wordsHandler).loadWordsByType(AppData.lastUrl,"wd");
		}
		
		
	}

	/**
	 * Bound to the main looper so list binding and toasts run on the UI thread whatever thread
	 * posts the reply.
	 */
	public Handler wordsHandler=new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg!=null)
			{
				switch (msg.what) {
				case 58:
					// Code 58 carries an already-built list, used as is apart from the clean-up in
					// initWordLists.
					words=((ArrayList<WordDetail>)msg.obj);
					initWordLists(words);
					break;
				case 151:
					JSONArray list = (JSONArray)msg.obj;
					// A null payload ends handling with no toast and leaves words unchanged.
					if (list==null) {
						return;
					}
					// A fresh list is built, so earlier results are dropped.
					words=new ArrayList<WordDetail>();
					for(int i=0;i<list.length();i++)
					{
			             // Each row is a positional array; optInt and optString give 0 or "" for
			             // columns that are absent, so short rows still produce an entry.
			             JSONArray ja=list.optJSONArray(i);
						  int userId=ja.optInt(0, 0);
		            	  int bookId=ja.optInt(1, 0);
		            	  int sectionId=ja.optInt(2, 0);
		            	  String sectionName=ja.optString(3, "");
		            	  String word=ja.optString(4, "");
		            	  String pinyin=ja.optString(5, "");
		            	  String meaning=ja.optString(6, "");
		            	  String phonetic=ja.optString(7, "");
		            	  String sentence=ja.optString(8, "");
		            	  String scoreImg=ja.optString(9, "");
		            	  String scoreAud=ja.optString(10, "");
		            	  String audioUrl=ja.optString(11, "");
		            	  String imageUrl=ja.optString(12, "");
		            	  String queueImg=ja.optString(13, "");
		            	  WordDetail wd=new WordDetail();
		            	  wd.setAudioUrl(String.valueOf(userId));
		            	  wd.setNotes(String.valueOf(bookId));
		            	  wd.setSentence(String.valueOf(sectionId));
		            	  wd.setImageUrl(String.valueOf(sectionId));
		            	  wd.setWord(word);
		            	  wd.setMeaning(pinyin);
		            	  wd.setPinyin(meaning);
		            	  wd.setCategory(sentence);
		            	  wd.setPhonetic(phonetic);
		            	  wd.imageUrl=imageUrl;
		            	  wd.audioUrl=audioUrl;
		            	  words.add(wd);	
					}
					// An empty result shows a toast and leaves whatever adapter is already on the
					// list view in place.
					if(words.size()>0)
					{
						initWordLists(words);
					}
					else
					{
						ToastUtil.show("内容整理中...");
					}
					break;
					
				default:
					// Any other message code is treated as a failed load.
					ToastUtil.show("未获取到单词！");
				}
			}
		}
	};

	/**
	 * Edits each entry in place, so the same objects reach the next screen through
	 * AppData.chapterList. From the meaning it removes '#', '<i>' and '</i>' and turns '<br>' into
	 * two spaces, so "a<br>b" becomes "a  b". A non-empty pinyin without '[' is wrapped in
	 * brackets, so "ni hao" becomes "[ni hao]". Because of the '[' check, running it again does
	 * not wrap the pinyin twice.
	 */
	private void initWordLists(ArrayList<WordDetail> words2) {
		
		for (int i=0;i<words2.size();i++)
		{
			if(words2.get(i).getMeaning()!=null){
				words2.get(i).setMeaning(words2.get(i).getMeaning().replaceAll("#", "").replaceAll("<br>", "  ")
				.replaceAll("<i>","").replaceAll("</i>",""));
				
			}
			if(words2.get(i).getPinyin()!=null&&!words2.get(i).getPinyin().equals("")&&words2.get(i).getPinyin().indexOf("[")<0)
			{
				words2.get(i).setPinyin("["+words2.get(i).getPinyin()+"]");
			}
		listViewAdapter = new WordListAdapter(getBaseContext(), words2);
		listview.setAdapter(listViewAdapter);
		}
	}
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		public TextView wordView;
		public ImageView doIcon;
		public TextView meaningView;
		public TextView pronunciationView;
		public ImageView finishIcon;

		public void setPhonetic(String phonetic) {
			// Does nothing.
			
		}

		public ViewHolder(TextView wordView, TextView pronunciationView,
				TextView meaningView, ImageView doIcon, ImageView finishedIcon, ImageView selectIcon,ImageView collectIcon) {

			this.wordView = wordView;
			this.pronunciationView = pronunciationView;
			this.meaningView = meaningView;
			this.doIcon = doIcon;
			this.finishIcon = finishedIcon;
		}
	}
	public class WordListAdapter extends BaseListAdapter<WordDetail> {


		public WordListAdapter(Context context, ArrayList<WordDetail> arrayTitle) {
			super(context, arrayTitle);
		}

		@Override
		public long getItemId(int position) {
			// The row index is used as the id.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflate and look up the children only for new rows; recycled rows get their holder
			// back from the tag.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.word_list_item3, null);
				TextView wordView=(TextView) convertView.findViewById(R.id.tv);
				TextView pronunciationView=(TextView) convertView.findViewById(R.id.tv2);
				TextView meaningView=(TextView) convertView.findViewById(R.id.tv3);
				ImageView doIcon = (ImageView) convertView.findViewById(R.id.do_iv);
				ImageView finishedIcon = (ImageView)  convertView.findViewById(R.id.finish_iv);
				ImageView selectIcon = (ImageView)  convertView.findViewById(R.id.select_iv);
				ImageView collectIcon = (ImageView)  convertView.findViewById(R.id.collect_iv);
				holder = new ViewHolder(wordView,pronunciationView,
						meaningView, doIcon, finishedIcon, selectIcon,collectIcon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			WordDetail hp = list.get(position);;
			holder.setPhonetic(hp.getSentence());
			holder.wordView.setText(hp.getWord());
			holder.pronunciationView.setText(hp.getPinyin());
			holder.meaningView.setText(hp.getMeaning());
				// Both icons are hidden on every bind, so a recycled row never shows them.
				holder.doIcon.setVisibility(View.GONE);
				holder.finishIcon.setVisibility(View.GONE);
			// A new listener is set on each bind so it captures this row's position. It passes
			// that position as "_position", and the pager starts at the tapped word.
			convertView.setOnClickListener(new View.OnClickListener()   {

				@Override
				public void onClick(View v) {
					Intent i=new Intent(ActivityHbWordList.this,ActivityHuiWordMain.class);
					Bundle bundle = new Bundle();//该类用作携带数据
					AppData.chapterList=words;
					bundle.putInt("_position",position);
					i.putExtras(bundle);
					startActivity(i);
				}
				
			});
			
			return convertView;
		}
		
	}
	
}
