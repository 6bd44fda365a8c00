/*
 * Pages through the words in AppData.chapterList, starting at the index given in the "_position"
 * extra. Each word from there to the end gets three pages in a row: detail, read and spell.
 * initFragemntData fills two matching lists: positionlist holds an "index_kind" key for each page
 * and mFragments the fragment for that page. WordPagerAdapter.getItem reads the key to choose the
 * fragment type and the word index, then calls load on that fragment before returning it.
 */
package com.quaderel.xgnyytbx.hb;

import app.data.common.AppData;
import app.core.main.storybook.WordDetail;
import app.core.main.storybook.WordDetailFragment;
import app.core.main.storybook.WordReadFragment;
import app.core.main.storybook.WordSpellFragment;
import com.gyf.immersionbar.ImmersionBar;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.vw.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;

/**
 * 趣背单词详情
 */
@ContentView(R.layout.word_detail_activity)
public class ActivityHuiWordMain extends BaseActivity {

	@ViewInject(R.id.viewPager) public CustomViewPager viewPager;
	private  WordPagerAdapter myFragmentAdapter;
	private List<WordDetail> wordArrayList;

	private  ArrayList<Fragment> mFragments;
	/**
	 * Page count, three per word from the start index on; for example 10 words starting at index 7
	 * give 9 pages.
	 */
	private int fragment_length=0;
	private List<String> positionlist=new ArrayList<String>();
	public Bundle bundle;
	private int _position;
	@Override
	public void initImmersionBar() {
	    ImmersionBar mImmersionBar = ImmersionBar.with(this);
	    mImmersionBar.titleBar(R.id.toolbar);
	   

	    mImmersionBar.statusBarDarkFont(true);
		mImmersionBar.init();
	}
	@Override
	public void initView() {
		
	}

	@Override
	public void initData() {

		// The launching intent must carry extras, because the bundle is read without a null check.
		bundle = getIntent().getExtras();
		_position=bundle.getInt("_position", 0);
		// Holds a reference to the shared static list, so later changes to it show up here.
		wordArrayList=AppData.chapterList;
		mFragments=new ArrayList<Fragment>();
		fragment_length=0;
		positionlist=new ArrayList<String>();
		initFragemntData(_position,wordArrayList);
	}
	public void initFragemntData(int position,final List<WordDetail> wordArrayList)
	{
		// Example: start index 2 with 4 words gives the keys "2_detail", "2_read", "2_spell",
		// "3_detail", "3_read", "3_spell" on pages 0 to 5.
		for(int i=position;i<wordArrayList.size();i++)
		{
			positionlist.add(i+"_detail");
			positionlist.add(i+"_read");
			positionlist.add(i+"_spell");
			fragment_length+=3;
			WordDetailFragment fragment = new WordDetailFragment();
			mFragments.add(fragment);
			WordReadFragment fragment2 = new WordReadFragment();
			mFragments.add(fragment2);
			WordSpellFragment fragment3 = new WordSpellFragment();
			mFragments.add(fragment3);
		}

		myFragmentAdapter = new WordPagerAdapter(wordArrayList,getSupportFragmentManager(), mFragments, fragment_length);
		viewPager.setAdapter(myFragmentAdapter);
		
	}

	public class WordPagerAdapter extends FragmentPagerAdapter {
		public List<Fragment> fragments;
		public List<WordDetail> words;
		public int pageCount;

		public WordPagerAdapter(List<WordDetail> wordArrayList,FragmentManager fm,
				List<Fragment> fragments, int sum) {
			super(fm);
			this.pageCount = sum;
			this.fragments = fragments;
			this.words = wordArrayList;

		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public Fragment getItem(int position) {
			// The number before "_" is the absolute word index, not the page index; page 4 in the
			// example above yields word 3.
			if(positionlist.get(position).contains("detail"))
			{
			WordDetailFragment fragment = (WordDetailFragment) fragments.get(position);
			fragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), position, viewPager);
			return fragment;
			}
			if(positionlist.get(position).contains("read"))
			{
			WordReadFragment fragment = (WordReadFragment) fragments.get(position);
			fragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]));
			return fragment;
			}
			if(positionlist.get(position).contains("spell"))
			{
			WordSpellFragment fragment = (WordSpellFragment) fragments.get(position);
			// The spell page also receives its page index and the total page count.
			fragment.load(words, Integer.parseInt(positionlist.get(position).split("_")[0]), position, pageCount);
			return fragment;
			}
			// Reached only for a key that has none of the three kind names.
			return null;
		}
	}

	@Override
	public void setListener() {
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
