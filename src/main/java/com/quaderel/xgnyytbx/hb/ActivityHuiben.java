/*
 * Shows the shared AppData.taskList as a swipeable pager of storybook pages, one StorybookFragment
 * per WordGroup. initData takes the list into hUnits, sets the title from the first group and
 * calls initFragemntData, which builds the fragments and the adapter and keeps the title in step
 * with the selected page. The right-hand button stores the first group's answer in AppData.lastUrl
 * before opening ActivityHbWordList.
 */
package com.quaderel.xgnyytbx.hb;

import app.data.common.AppData;
import app.core.main.storybook.StorybookFragment;
import app.core.main.storybook.WordGroup;
import com.gyf.immersionbar.ImmersionBar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.vw.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

@ContentView(R.layout.hbunit_main_activity)
public class ActivityHuiben extends BaseActivity {


    @ViewInject(R.id.viewPager)
    public CustomViewPager viewPager;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.right_tv)
    public TextView right_tv;


    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.right_ll)
    private LinearLayout right_ll;

    private UnitPagerAdapter myFragmentAdapter;
    private ArrayList<Fragment> mFragments;
    /**
     * The same list object as AppData.taskList. The right-button handler reads its first element,
     * and the list is only set once initData has found a non-empty task list.
     */
    private ArrayList<WordGroup> hUnits;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void setListener() {
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        right_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This always uses the first group, whatever page is showing. The value is passed
                // on through the static AppData field, not as an Intent extra.
                AppData.lastUrl = hUnits.get(0).getAnswer();
                Intent intent = new Intent(ActivityHuiben.this, ActivityHbWordList.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initView() {

    }

    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.titleBar(R.id.toolbar);
        mImmersionBar.statusBarDarkFont(true);
        mImmersionBar.init();
    }

    @Override
    public void initData() {
        // With a null or empty list nothing is built: no fragments, no adapter, and hUnits stays
        // null.
        if(AppData.taskList!=null && AppData.taskList.size()>0){
            right_ll.setVisibility(View.VISIBLE);
            right_tv.setText("单词表");
            mFragments = new ArrayList<>();
            hUnits = AppData.taskList;
            // The title reads the group's letters over the total; for example, letters "ab" with 4
            // groups gives "ab/4".
            title_tv.setText(hUnits.get(0).getLetters()+"/"+hUnits.size());
            initFragemntData(hUnits);
        }

    }

    /**
     * Creates every fragment before any page is shown, one per unit, so list indices line up with
     * pager positions.
     */
    public void initFragemntData(final ArrayList<WordGroup> units) {

        for (int i = 0; i < units.size(); i++) {
            StorybookFragment fragment = new StorybookFragment();
            mFragments.add(fragment);
        }


        myFragmentAdapter = new UnitPagerAdapter(units,getSupportFragmentManager(), mFragments, units.size());
        // 设置ViewPager的适配器
        viewPager.setAdapter(myFragmentAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the title matched to the page: selecting position 2 of 5 shows the third
                // group's letters followed by "/5".
                title_tv.setText(units.get(position).getLetters()+"/"+units.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Hands out the pre-built fragments by position. Only at that point does each fragment learn
     * which unit it shows, through load(units, position, count).
     */
    public class UnitPagerAdapter extends FragmentPagerAdapter {

        @Override
        public int getCount() {
            return this.fragmentCount;
        }

        @Override
        public Fragment getItem(int position) {
           StorybookFragment fragment = (StorybookFragment)this.fragments.get(position);
            // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
            // for that position yet. So load runs when a page is first created, not on every
            // visit.
            fragment.load(units,position, fragmentCount);
            return fragment;
        }

        public UnitPagerAdapter(ArrayList<WordGroup> units,FragmentManager fragmentManager, List<Fragment> fragments, int fragmentCount) {
            super(fragmentManager);
            this.fragmentCount = fragmentCount;
            this.fragments = fragments;
            this.units = units;
        }

        public int fragmentCount;
        public List<Fragment> fragments;
        public ArrayList<WordGroup> units;
    }



}
