/*
 * Builds the home screen for the book stored in AppPrefs: with no stored book it opens
 * BookActivity, otherwise it sets the title, may show a rotating pager of ad images, and fills a
 * grid of feature tiles picked from the book's flags and the myuser settings. initView does all
 * the setup, and the handler/task pair then moves the pager every five seconds until onDestroy
 * removes the task. Tapping a tile starts the activity whose class name the tile holds. For the
 * two tile kinds that need cached units, when none are cached, the tap records comme and asks
 * ApiClient for units, and unitsHandler later stores them and opens the activity that comme
 * selects. AdPagerAdapter binds each ad image from a remote path or a cache file, and
 * ImageLoadCallback animates each image once it loads.
 */
package com.quaderel.xgnyytbx;

import app.data.common.AppData;
import app.data.common.HomeItem;
import common.app.core.adapter.BaseListAdapter;
import base.app.core.WordGroupItem.ApiClient;
import app.ui.main.word.ExerciseRecord;
import lib.app.common.purchase.PayItem;
import app.base.common.util.AppPrefs;
import common.app.core.transformer.AdPageTransformer;
import common.app.core.util.ToastUtil;
import common.data.json.JsonUtil;
import com.gyf.immersionbar.ImmersionBar;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.bk.Book;
import com.quaderel.xgnyytbx.bk.BookActivity;
import com.quaderel.xgnyytbx.myu.ActivityCenterMyUser;
import com.quaderel.xgnyytbx.vw.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.main_activity)
public class ActivityMain extends BaseActivity {
    /**
     * Parsed from the stored book JSON in initView; the tile click handler later reads its id, and
     * it stays null when no book was stored, in which case no grid is built.
     */
    private Book book;
    /**
     * Set to "1" or "2" by a tile tap just before a deferred unit load; unitsHandler reads it
     * afterwards to choose which activity to open.
     */
    private String comme;
    /**
     * Holds one inflated page per ad, filled by createPageItems; AdPagerAdapter keeps this same
     * list, so the pager's page count is its size.
     */
    private List<View> viewList = new ArrayList<>();

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    @ViewInject(R.id.gridView)
    public MyGridView gridView;

    @ViewInject(R.id.title_tv)
    private TextView title_tv;

    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;

    @ViewInject(R.id.right_ll)
    private LinearLayout right_ll;

    /**
     * Each HomeItem is reused as a tile: url holds the caption, content holds a hex color for
     * Color.parseColor, and summary holds a fully qualified activity class name.
     */
    private ArrayList<HomeItem> homeItems;

    /**
     * Only the size of the list matters here, and pages are appended, so calling this twice would
     * give the pager twice as many pages as ads; views are inflated without a parent because the
     * pager adds them itself.
     */
    public void createPageItems(List<PayItem> bookItems) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < bookItems.size(); i++) {
            View view = inflater.inflate(R.layout.viewpage_item, null);
            viewList.add(view);
        }
    }

    private List<PayItem> myAdsList;
    /**
     * Index of the ad page on screen; the delayed runnable seeds it from AppPrefs.getHomeAd and
     * task advances it.
     */
    private int now_ad_num = 0;
    /**
     * Shared by every ad image: corners rounded by 5dp, the image stretched with FIT_XY, and the
     * launcher icon shown while loading and on failure.
     */
    private ImageOptions imageOptions2;

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initImmersionBar() {
        // Makes the toolbar sit under the status bar and switches status bar icons to dark so they
        // show on a light background.
        ImmersionBar bar = ImmersionBar.with(this);
        bar.titleBar(R.id.toolbar);
        bar.statusBarDarkFont(true);
        bar.init();
    }

    @Override
    public void initView() {
        //圆角
        imageOptions2 = new ImageOptions
                .Builder()
                .setRadius(org.xutils.common.util.DensityUtil.dip2px(5))
                // 如果ImageView的大小不是定义为wrap_content, 不要crop.
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();

        String bookStr = AppPrefs.getBook(this);
        // The right button's visibility is changed only when nightMode is true; INVISIBLE hides it
        // but keeps its space so the title stays put.
        if(myuser.nightMode) {
            String onoff = AppPrefs.getAppKg(ActivityMain.this);
            if (onoff.equals("off")) {
                right_ll.setVisibility(View.INVISIBLE);
            } else {
                right_ll.setVisibility(View.VISIBLE);
            }
        }
        // With no stored book the picker opens on top and this screen keeps an empty title and
        // grid; nothing here rebuilds them when the user returns.
        if (bookStr == null || bookStr.equals("")) {
            Intent intent = new Intent(this, BookActivity.class);
            startActivity(intent);
        } else {
            book = JsonUtil.fromJson(bookStr, Book.class);

            // When nightMode is true the title comes from the body field; otherwise it is the name
            // and grade joined by a space, e.g. name "A" and grade "3" give "A 3".
            if(myuser.nightMode) {
                if(book.getBody()!=null&&book.getBody().length()>0)
                    title_tv.setText(book.getBody());
            }else{
                if(book.getName()!=null&&book.getGrade()!=null)
                    title_tv.setText(book.getName()+" "+book.getGrade());
            }
            // The pager and grid are set up only when a book id is stored as well as the book
            // JSON.
            if (AppPrefs.getBookId(this).length() > 0) {
                String ads = AppPrefs.getAppAds(ActivityMain.this);

                String status = AppPrefs.getBookStatus(ActivityMain.this);
                boolean hasAd = false;
                // Ads load only when the stored ad string is over 10 characters and the book
                // status is "1"; any shorter string counts as no ads.
                if (ads.length() > 10 && "1".equals(status)) {
                    //只有这种情况才显示广告
                    myAdsList = new ArrayList<>();
                    if(myuser.nightMode) {//在线模式
                        // This format is a JSON list of PayItem objects, and only items whose
                        // title is exactly "b" are kept.
                        List<PayItem> adList = JsonUtil.fromJsonList(ads, PayItem.class);
                        if (adList != null && adList.size() > 0) {
                            for (int i = 0; i < adList.size(); i++) {
                                if (adList.get(i).getTitle() != null && adList.get(i).getTitle().equals("b")) {
                                    myAdsList.add(adList.get(i));
                                }
                            }
                        }
                    }else{//离线
                        // This format is an array of arrays laid out as [image, link, type,
                        // position, publisher]; a parse failure leaves imageArray null, so no ads
                        // are added.
                        JSONArray imageArray=null;
                        try {
                            imageArray = new JSONArray(ads);
                        }catch (JSONException e){

                        }
                        if(imageArray!=null){
                            for(int i=0;i<imageArray.length();i++){
                                JSONArray jo = imageArray.optJSONArray(i);
                                String image =jo.optString(0, "");
                                String link =jo.optString(1, "");
                                int type =jo.optInt(2, 1);
                                int position =jo.optInt(3, -1);
                                String publisher =jo.optString(4, "");
                                // Only entries with 100 <= type < 200 and position 0 are kept,
                                // e.g. ["a.png","u",150,0,"p"] is kept while type 99 or position 1
                                // is skipped; missing type defaults to 1 and missing position to
                                // -1, so incomplete rows are dropped.
                                if(type>=100&&type<200) {
                                    if (position ==0) {
                                        PayItem payItem = new PayItem();
                                        // The row is mapped into the same PayItem fields the other
                                        // format uses (subtitle for the image, isbn for the link,
                                        // title "b"), so AdPagerAdapter serves both formats.
                                        payItem.setSubtitle(image);
                                        payItem.setIsbn(link);
                                        payItem.setTitle("b");
                                        payItem.publisher=publisher;
                                        myAdsList.add(payItem);
                                    }
                                }

                            }
                        }
                    }
                    if (myAdsList.size() > 0) {
                        createPageItems(myAdsList);
                        viewPager.setAdapter(new AdPagerAdapter(viewList,myAdsList));
                        // The pager stays hidden for 500ms and then appears on the ad after the
                        // one stored last time, so each launch starts on a different ad.
                        viewPager.setVisibility(View.INVISIBLE);
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setVisibility(View.VISIBLE);
                                now_ad_num = AppPrefs.getHomeAd(ActivityMain.this);
                                // The stored index moves forward while a next ad exists and wraps
                                // otherwise, e.g. with 3 ads a stored 0 shows page 1 and stores 1,
                                // a stored 1 shows page 2, and a stored 2 gives 3-2=1, so it
                                // resets to 0.
                                if ((myAdsList.size() - now_ad_num) > 1) {
                                    AppPrefs.setHomeAd(ActivityMain.this, now_ad_num + 1);
                                    viewPager.setCurrentItem(now_ad_num+ 1, false);
                                } else {
                                    AppPrefs.setHomeAd(ActivityMain.this, 0);
                                    viewPager.setCurrentItem(0, false);
                                }
                            }
                        },500);

                        viewPager.setPageTransformer(true, new AdPageTransformer());
                        hasAd = true;
                        // Starts the rotation at once; task then reschedules itself every 5
                        // seconds.
                        handler.post(task);
                    }
                }
                // A free flag of 1, or no ads found, removes the pager with GONE so the grid moves
                // up into its space.
                if ((AppPrefs.getIfFree(BaseMyApplication.getInstance())==1)||(!hasAd)) {
                    viewPager.setVisibility(View.GONE);
                }


                homeItems = new ArrayList<HomeItem>();
                HomeItem homeItem;
                // Books whose name contains the string tested here get four starter tiles; all
                // other books get the single word tile instead, and the tile order set here is the
                // grid order.
                if (book.getName().indexOf("少儿") >= 0) {
                    homeItem = new HomeItem();
                    homeItem.setUrl("英语字母入门学习");
                    homeItem.setContent("#F6C53D");
                    homeItem.setSummary("com.quaderel.xgnyytbx.zm.MainZimuActivity");
                    homeItems.add(homeItem);
                    homeItem = new HomeItem();
                    homeItem.setUrl("自然拼读课堂");
                    homeItem.setContent("#18A79B");
                    homeItem.setSummary("com.quaderel.xgnyytbx.dupin.ActivityListPd");
                    homeItems.add(homeItem);
                    homeItem = new HomeItem();
                    homeItem.setUrl("经典童谣");
                    homeItem.setContent("#0189b3");
                    homeItem.setSummary("com.quaderel.xgnyytbx.tyao.ActivityTongyaoHome");
                    homeItems.add(homeItem);
                    homeItem = new HomeItem();
                    homeItem.setUrl("英语常见词");
                    homeItem.setContent("#EA5D60");
                    homeItem.setSummary("com.quaderel.xgnyytbx.cjc.ActivityCjcHome");
                    homeItems.add(homeItem);
                } else {
                    homeItem = new HomeItem();
                    homeItem.setUrl("趣背单词");
                    homeItem.setContent("#EA5D60");
                    homeItem.setSummary("com.quaderel.xgnyytbx.wd.ActivityHomeWd");
                    homeItems.add(homeItem);
                }
                // The two optional tiles are offered only when autoTurn is false and the matching
                // book flag is exactly "1".
                if (!myuser.autoTurn) {
                    if (book.getHas_yinbiao() != null && book.getHas_yinbiao().equals("1")) {
                        homeItem = new HomeItem();
                        homeItem.setUrl("国际音标");
                        homeItem.setContent("#61AF02");
                        homeItem.setSummary("com.quaderel.xgnyytbx.ActivityYulan");
                        homeItems.add(homeItem);
                    }
                    if (book.getHas_huiben() != null && book.getHas_huiben().equals("1")) {
                        homeItem = new HomeItem();
                        homeItem.setUrl("绘本故事");
                        homeItem.setContent("#DA70D6");
                        homeItem.setSummary("com.quaderel.xgnyytbx.hb.ActivityHBook");
                        homeItems.add(homeItem);
                    }
                }

                // When nightMode is true this tile needs has_diandu equal to "1"; otherwise
                // has_textbook is read as an integer and must be above 0.
                if ((myuser.nightMode&&book.getHas_diandu() != null && book.getHas_diandu().equals("1"))||(!myuser.nightMode&&Integer.parseInt(book.has_textbook)>0)) {
                    homeItem = new HomeItem();
                    homeItem.setUrl("课文详解");
                    homeItem.setContent("#F6C53D");
                    homeItem.setSummary("com.quaderel.xgnyytbx.kw.ActivityHomeKewen");
                    homeItems.add(homeItem);
                }
                if (book.getHas_video() != null && book.getHas_video().equals("1")) {
                    homeItem = new HomeItem();
                    homeItem.setUrl("视频课程");
                    homeItem.setContent("#18A79B");
                    homeItem.setSummary("com.quaderel.xgnyytbx.vd.ActivityVidUn");
                    homeItems.add(homeItem);
                }
                if (book.getHas_song() != null && book.getHas_song().equals("1")) {
                    homeItem = new HomeItem();
                    homeItem.setUrl("边学边唱");
                    homeItem.setContent("#61AF02");
                    homeItem.setSummary("com.quaderel.xgnyytbx.sg.ActivitySongUnit");
                    homeItems.add(homeItem);
                }
                String has_exer = book.has_exer;
                if (has_exer != null && has_exer.equals("1")) {
                    homeItem = new HomeItem();
                    homeItem.setUrl("同步测验");
                    homeItem.setContent("#0189b3");
                    homeItem.setSummary("com.quaderel.xgnyytbx.exs.ExerciseUnitActivity");
                    homeItems.add(homeItem);
                }
                // The game tile is added for every book and is always last.
                homeItem = new HomeItem();
                homeItem.setUrl("单词游戏");
                homeItem.setContent("#F6C53D");
                homeItem.setSummary("com.quaderel.xgnyytbx.gm.ActivityGameUnitList");
                homeItems.add(homeItem);
                HomeGridAdapter homeGridAdapter = new HomeGridAdapter(getBaseContext(), homeItems);
                gridView.setAdapter(homeGridAdapter);
            }
        }
    }
    /**
     * Created with no looper argument during field setup, so it runs on the thread that builds the
     * activity; task and onDestroy both use it.
     */
    private Handler handler = new Handler();
    /**
     * Schedules its next run first, so the 5-second loop keeps going; the index wraps at the end,
     * e.g. with 3 ads it goes 0, 1, 2, 0.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 5000);// 间隔5秒
            if (now_ad_num < myAdsList.size()-1) {
                now_ad_num++;
            } else {
                now_ad_num = 0;
            }
            viewPager.setCurrentItem(now_ad_num, false);
        }
    };

    /**
     * The left button opens the user center and the right button reopens the book picker.
     */
    @Override
    public void setListener() {
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityMain.this, ActivityCenterMyUser.class);
                startActivity(intent);
            }
        });
        right_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityMain.this, com.quaderel.xgnyytbx.bk.BookActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Time of the last back press that showed the toast; 0 at the start, so the first press always
     * shows the toast.
     */
    private long firstTime = 0;

    @Override
    public void onBackPressed() {
        // Two presses within 1000ms close the app, e.g. a press at 5000 shows the toast, a press
        // at 5800 (800ms later) exits, but a press at 6200 (1200ms later) shows the toast again
        // and resets the time.
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 1000) {
            ToastUtil.show("再按一次退出" + getString(R.string.app_name));
            firstTime = secondTime;
        } else {
            BaseMyApplication.getInstance().exitApp();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Removes the pending rotation post so task stops using the pager after the activity is
        // gone.
        handler.removeCallbacks(task);
        super.onDestroy();
    }

    /**
     * Keeps the three looked-up views in the tile's tag so a recycled tile skips findViewById.
     */
    public class HomeItemHolder{
        public TextView titleView;
        public ImageView iconView;
        public LinearLayout contentLayout;
        public HomeItemHolder(TextView titleView, ImageView iconView,LinearLayout contentLayout){
            this.titleView=titleView;
            this.iconView=iconView;
            this.contentLayout=contentLayout;
        }
    }
    /**
     * The items list and inflater it uses come from BaseListAdapter; the item id is just the
     * position.
     */
    public class HomeGridAdapter extends BaseListAdapter<HomeItem> {
        public HomeGridAdapter(Context context, ArrayList<HomeItem> moduleItems) {
            super(context, moduleItems);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HomeItemHolder vh;
            // A new tile is inflated and its holder stored in the tag; a recycled convertView
            // reuses the holder from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.home_grid_item, null);
                vh = new HomeItemHolder((TextView) convertView.findViewById(R.id.tv),(ImageView) convertView.findViewById(R.id.iv), (LinearLayout) convertView.findViewById(R.id.content_ll));
                convertView.setTag(vh);
            } else {
                vh = (HomeItemHolder) convertView.getTag();
            }
            final HomeItem item = items.get(position);
            vh.titleView.setText(item.getUrl());
            // The icon is chosen by matching the caption text, so these strings must equal the
            // captions set in initView; an unmatched caption keeps the icon left from the recycled
            // view.
            if(item.getUrl().equals("视频课程")){
                vh.iconView.setImageResource(R.mipmap.hspkc);
            }else if(item.getUrl().equals("课文详解")){
                vh.iconView.setImageResource(R.mipmap.hkbld);
            }else if(item.getUrl().equals("趣背单词")){
                vh.iconView.setImageResource(R.mipmap.hdcqb);
            }else if(item.getUrl().equals("同步测验")){
                vh.iconView.setImageResource(R.mipmap.htbcy);
            }else if(item.getUrl().equals("国际音标")){
                vh.iconView.setImageResource(R.mipmap.hgjyb);
            }else if(item.getUrl().equals("边学边唱")){
                vh.iconView.setImageResource(R.mipmap.hbxbc);
            }else if(item.getUrl().equals("绘本故事")){
                vh.iconView.setImageResource(R.mipmap.hhbgs);
            }else if(item.getUrl().equals("英语字母入门学习")){
                vh.iconView.setImageResource(R.mipmap.hzmxx);
            }else if(item.getUrl().equals("自然拼读课堂")){
                vh.iconView.setImageResource(R.mipmap.hpdkt);
            }else if(item.getUrl().equals("英语常见词")){
                vh.iconView.setImageResource(R.mipmap.hcjc);
            }else if(item.getUrl().equals("经典童谣")){
                vh.iconView.setImageResource(R.mipmap.hjdty);
            }else if(item.getUrl().equals("单词游戏")){
                vh.iconView.setImageResource(R.mipmap.dcyx);
            }
            // content must be a color string Color.parseColor accepts, such as the "#RRGGBB"
            // values set in initView.
            vh.contentLayout.setBackgroundColor(Color.parseColor(item.getContent()));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // An item with no class name opens its title as a URI with ACTION_VIEW
                        // instead; every tile built in initView has a class name, so they never
                        // take this path.
                        if(item.getSummary()==null||item.getSummary().equals("")){
                            if(item.getTitle()!=null&&!item.getTitle().equals("")) {
                                Uri uri = Uri.parse(item.getTitle());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        }else {
                            // The class is resolved before the checks below; a name that does not
                            // resolve throws ClassNotFoundException, which is printed, and nothing
                            // opens.
                            Class<?> clazz = Class.forName(item.getSummary());
                            boolean toApp=true;
                            String errid="";
                            // The letter and phonics tiles need cached units; when
                            // AppPrefs.getUnits is empty the tap records comme, sets errid and
                            // defers the launch to unitsHandler.
                            if(item.getSummary().contains("MainZimuActivity")){
                                String mtype="1";
                                String units = AppPrefs.getUnits(ActivityMain.this);
                                if(TextUtils.isEmpty(units)){
                                    comme=mtype;
                                    errid="511";
                                    toApp=false;
                                }
                            }else if(item.getSummary().contains("ActivityListPd")){
                                String mtype="2";
                                String units = AppPrefs.getUnits(ActivityMain.this);
                                if(TextUtils.isEmpty(units)) {
                                    comme=mtype;
                                    errid = "511";
                                    toApp=false;
                                }
                            }else if(item.getSummary().contains("ActivityHBook")){
                                // For the picture book tile with nightMode true,
                                // AppData.currentPageTitle is set from the book id before launch,
                                // and any unlisted id takes the default branch.
                                if(myuser.nightMode){
                                    switch (book.getId()){
                                        case "113":
                                            AppData.currentPageTitle="入门级";
                                            break;
                                        case "114":
                                            AppData.currentPageTitle="入门级";
                                            break;
                                        case "115":
                                            AppData.currentPageTitle="基础级";
                                            break;
                                        case "116":
                                            AppData.currentPageTitle="基础级";
                                            break;
                                        case "126":
                                            AppData.currentPageTitle="学前";
                                            break;
                                        default:
                                            AppData.currentPageTitle="提高级";
                                            break;
                                    }
                                }
                            }
                            if(toApp) {
                                Intent intent = new Intent(ActivityMain.this, clazz);
                                startActivity(intent);
                            }else{
                                // The deferred load calls loadUnits with the user id when
                                // nightMode is true and loadWordUnits with errid otherwise; either
                                // way the reply arrives in unitsHandler.
                                if(myuser.nightMode){
                                    ApiClient.getInstance(unitsHandler).loadUnits(AppPrefs.getUserId(ActivityMain.this),"438");
                                }else{
                                    ApiClient.getInstance(unitsHandler).loadWordUnits(errid);
                                }
                            }
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Pages are prebuilt views with the same index as ads; instantiateItem adds the stored view
     * and destroyItem removes that same instance, which is why isViewFromObject compares identity.
     */
    public class AdPagerAdapter extends PagerAdapter {
        public List<View> pageViews;
        public List<PayItem> ads;

        public AdPagerAdapter(List<View> pageViews,List<PayItem> mYears) {
            this.pageViews = pageViews;
            this.ads = mYears;
        }
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View item = pageViews.get(position);
            ImageView imageView = (ImageView) item.findViewById(R.id.image_view);
            // When nightMode is true the image comes from a fixed remote path plus the subtitle;
            // otherwise a cache file named cacheDir + curBookIndex + "_" + subtitle is used, with
            // a proxy URL built from publisher and filename when that file does not exist.
            if (myuser.nightMode) {
                x.image().bind(imageView,"http://ads.example/upload/ad/"+ads.get(position).getSubtitle(),imageOptions2,new ImageLoadCallback(imageView));
            }else{
                String filePath = BaseMyApplication.cacheDir + myuser.curBookIndex+"_" +ads.get(position).getSubtitle();
                File file=new File(filePath);
                if(!file.exists()){
                    filePath=BaseMyApplication.getProxy().getProxyUrl(ads.get(position).publisher+"&filename="+ads.get(position).getSubtitle());
                }
                x.image().bind(imageView,filePath,imageOptions2,new ImageLoadCallback(imageView));
            }
            TextView textView = (TextView) item.findViewById(R.id.text_view);
            // Shows a page counter counted from one, e.g. position 0 of 3 ads gives "1/3".
            textView.setText(String.valueOf(position + 1) + "/" + ads.size());
            container.addView(item);

            // Tapping the image opens that ad's isbn value as a URI with ACTION_VIEW.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(ads.get(position).getIsbn());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }

    /**
     * Runs on the main looper, so it can start activities. Code 130 and code 56 both cache the
     * units and open the activity that comme selects ("1" for the letters screen, anything else
     * for phonics); any other code shows the unit error toast.
     */
    public Handler unitsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg!=null){
                String err="无法获取单元信息！";
                Intent intent;
                switch (msg.what) {
                    case 130:
                        // Code 130 carries rows laid out as [id, num, name, pic, sound]; each
                        // becomes an ExerciseRecord, and an empty result shows the toast set at
                        // this step instead of opening anything.
                        JSONArray units = (JSONArray) msg.obj;
                        if (units!=null) {
                            List<ExerciseRecord> list = new ArrayList<>();
                            for (int i = 0; i < units.length(); i++) {
                                ExerciseRecord unit = new ExerciseRecord();
                                JSONArray o = units.optJSONArray(i);
                                int id =o.optInt(0, 0);
                                int num =o.optInt(1, 0);
                                String name =o.optString(2, "");
                                String pic =o.optString(3, "");
                                String sound =o.optString(4, "");
                                // The mapping is shifted: remark gets num as text, text is fixed,
                                // sound gets the name, and url gets the sound field.
                                unit.setRemark(String.valueOf(num));
                                unit.setText("511");
                                unit.setSound(name);
                                unit.setUrl(sound);
                                list.add(unit);
                            }
                            if (list.size() > 0) {
                                AppPrefs.setUnits(ActivityMain.this, JsonUtil.toJson(list));
                                if(comme.equals("1")) {
                                    intent = new Intent(ActivityMain.this, com.quaderel.xgnyytbx.zm.MainZimuActivity.class);
                                }else{
                                    intent = new Intent(ActivityMain.this, com.quaderel.xgnyytbx.dupin.ActivityListPd.class);
                                }
                                startActivity(intent);
                            } else {
                                err="数据整理中...";
                                ToastUtil.show(err);
                            }
                        }
                        break;
                    case 56:
                        // Code 56 carries a ready list that is stored as JSON as is; a null or
                        // empty list does nothing, with no toast.
                        List unitList = (List)msg.obj;
                        if (unitList != null && unitList.size() > 0) {
                            AppPrefs.setUnits(ActivityMain.this, JsonUtil.toJson(unitList));
                            if(comme.equals("1")) {
                                intent = new Intent(ActivityMain.this, com.quaderel.xgnyytbx.zm.MainZimuActivity.class);
                            }else{
                                intent = new Intent(ActivityMain.this, com.quaderel.xgnyytbx.dupin.ActivityListPd.class);
                            }
                            startActivity(intent);
                        }
                        break;
                    default:
                        ToastUtil.show(err);
                        break;
                }
            }
        }
    };

    /**
     * Only onSuccess acts, playing the small_to_big2 animator on the loaded image; every other
     * callback is empty, so a failed load just shows what imageOptions2 sets.
     */
    public class ImageLoadCallback implements org.xutils.common.Callback.ProgressCallback<android.graphics.drawable.Drawable> {
        public ImageView imageView;

        public ImageLoadCallback(ImageView imageView){
            this.imageView = imageView;
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback){}
        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex){}
        @Override
        public void onFinished(){}
        @Override
        public void onWaiting(){}
        @Override
        public void onStarted(){}
        @Override
        public void onLoading(long total, long current, boolean isDownloading){}
        @Override
        public void onSuccess(android.graphics.drawable.Drawable result){
            Animator anim = AnimatorInflater.loadAnimator(getBaseContext(), R.animator.small_to_big2);//引入本地定义的动画
            imageView.invalidate();// 重新绘制
            anim.setTarget(imageView);// 设置目标控件
            anim.start();// 开始动画
        }
    }

}
