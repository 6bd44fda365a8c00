/*
 * Runs the app's start screen: a privacy-agreement gate, then a login request whose replies set
 * stored user, book and free-use state and may show a rotating, clickable ad pager with a
 * ten-second countdown. Control passes through three main-thread handlers in a chain: userLogin
 * answers appsHandler, loadAds answers adsHandler, and loadBaiduToken answers bdHandler. Each
 * branch ends in a delayed jump to a login screen. The flag if_click_ad is shared state: a tap on
 * an ad or on the close label sets it, so that most pending delayed jumps skip navigation. The
 * fields adsList, now_ad_num and viewList are shared by the pager adapter, the rotation task and
 * the handlers.
 */
package com.quaderel.xgnyytbx;

import common.app.core.util.ToastUtil;
import lib.app.common.purchase.LoginInfo;
import app.base.common.util.AppPrefs;
import app.base.common.util.AppUtils;
import lib.app.common.purchase.PayItem;
import app.data.common.AppData;
import app.ui.main.word.TextItem;
import app.data.common.SettingsHolder;
import base.app.core.WordGroupItem.ApiClient;
import common.data.json.JsonUtil;
import com.gyf.immersionbar.ImmersionBar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.bk.Book;
import com.quaderel.xgnyytbx.myu.ActivityXieyiMyUser;
import com.quaderel.xgnyytbx.myu.ReloginActivity;
import com.quaderel.xgnyytbx.myu.UserYinsiActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {
    @ViewInject(R.id.viewPager)
	private ViewPager viewPager;
	@ViewInject(R.id.ad_rl)
	private RelativeLayout ad_rl;
	@ViewInject(R.id.close_tv)
	private TextView close_tv;
    @ViewInject(R.id.llselect)
    private LinearLayout llselect;
	@ViewInject(R.id.xieyi_rl)
	private RelativeLayout xieyi_rl;
	@ViewInject(R.id.bty_bt)
	private Button bty_bt;
	@ViewInject(R.id.ty_bt)
	private Button ty_bt;
	@ViewInject(R.id.xieyi3_tv)
	private TextView xieyi3_tv;
	@ViewInject(R.id.xieyi4_tv)
	private TextView xieyi4_tv;
	@ViewInject(R.id.iv1)
	private ImageView iv1;
	private ImageOptions imageOptions2;
	/**
	 * Ads shown in the pager; it is replaced each time a handler builds a new ad set, and the
	 * rotation task and the 200 ms callbacks read its size.
	 */
	private ArrayList<PayItem> adsList;
	/**
	 * One inflated page view per ad, appended by createPageItems and handed to the adapter as its
	 * page list.
	 */
	private final List<View> viewList = new ArrayList<View>();
	private AdCountDownTimer m_counttimer;
	/**
	 * Index of the ad page being shown; it is also seeded from the saved welcome-ad position and
	 * advanced by the rotation task.
	 */
	private int now_ad_num = 0;
	/**
	 * Agreement state: 0 shows the agreement panel, 1 means accepted. It is loaded from prefs in
	 * onCreate and flipped by the radio icon.
	 */
	private int xieyi;
	/**
	 * Set once the user taps an ad or the close label; most delayed navigation callbacks check it
	 * and do nothing when it is true.
	 */
	private boolean if_click_ad = false;
	
	/**
	 * Picks the next screen: LoginActivity if either a WeChat openid or an Ali user id is stored,
	 * otherwise ReloginActivity with logintype "1". finish() runs first, so this screen is not
	 * left on the back stack.
	 */
	private void goLoginActivity(){
    	String openid = AppPrefs.getOpenid(getApplicationContext());
    	String aliid = AppPrefs.getAliUserId(getApplicationContext());
    	if(!"".equals(openid)||!"".equals(aliid)){
    		finish();
        	Intent intent = new Intent(getApplicationContext(),
    				LoginActivity.class);
    		startActivity(intent);
    	}else{
    		finish();
    		Intent intent = new Intent(getApplicationContext(),
    				ReloginActivity.class);
			intent.putExtra("logintype", "1");
    		startActivity(intent);
    	}
    }
	

	
	
	/**
	 * Handles replies to userLogin. What 17 carries a LoginInfo token and chains to loadAds, what
	 * 97 carries a user-info JSON array, and any other code is shown as a request error.
	 */
	public Handler appsHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg!=null){
				switch (msg.what){
					case 17: {
						LoginInfo loginInfo = (LoginInfo) msg.obj;
						// The token is matched by substring: one containing "free" marks free use,
						// and one containing "off" installs a fixed book record with id "126" and
						// sets the app switch to "off".
						if (loginInfo != null && loginInfo.getToken() != null) {
							AppData.searchKeyword = loginInfo.getToken();
							if (loginInfo.getToken().indexOf("free")>=0) {
								AppPrefs.setIfFree(WelcomeActivity.this, 1);
							} else {
								AppPrefs.setIfFree(WelcomeActivity.this, 0);
							}
							if (loginInfo != null && loginInfo.getToken().indexOf("off")>=0) {
								AppPrefs.setBook(WelcomeActivity.this, "{\"active\":false,\"active_book_id\":\"569\",\"ad_info\":\"第一单元为试用单元包含所有内容及功能，请试用后购买，一旦购买概不退款！ 购买成功后自动激活本册所有单元内容（包括游戏部分）,验证码在软件我的（个人中心)->我的验证码,可将验证码分享给好友（一次购买两次激活机会）!\",\"body\":\"新概念英语少儿版\",\"book_url\":\"\",\"code_url\":\"\",\"contact\":\"客服支持QQ:12345678\",\"detail\":\"新概念英语少儿版课程涵盖了字母学习，欧美经典童谣学习，自然拼读学习，常用英语单词学习等内容，并借助绘本故事进行复习和巩固，边学边练习，全面体验课程的趣味性。\",\"grade\":\"其他\",\"has_diandu\":\"0\",\"id\":\"126\",\"name\":\"新概念英语少儿版\",\"photo\":\"15946316580.jpg\",\"price\":\"6000\",\"publisher\":\"新概念英语少儿版\",\"sale_price\":\"1890\",\"semester\":\"其他\",\"sort_order\":\"0\",\"status\":\"1\",\"wx_appid\":\"\",\"wx_appsecret\":\"\"}");
								AppPrefs.setBookId(getBaseContext(), "126");
								AppPrefs.setAppKg(WelcomeActivity.this, "off");
							} else {
								AppPrefs.setAppKg(WelcomeActivity.this, "on");
							}
						}
						// Ads are requested even when loginInfo or its token is null, so the chain
						// to adsHandler always continues from case 17.
						ApiClient.getInstance(adsHandler).loadAds();
					}
					break;
					case 97:
						JSONArray result = (JSONArray) msg.obj;
						String errorMsg = "";
						if (result != null) {
							// Positional array: 0 user id, 1 scroll mode compared against the ad
							// threshold, 2 font size, 3 and 4 strings, 5 free flag, 6 ad list, 7
							// ad config whose index 2 is the threshold, and 8 and 9 strings kept
							// in AppData.
							int pageIndex = result.optInt(0, 0);

							myuser.scrollMode = result.optInt(1, 0);
							myuser.fontSize = result.optInt(2, 0);
							myuser.bookName = result.optString(3, "");
							myuser.themeName = result.optString(4, "");
							myuser.autoTurn = result.optInt(5, 0) > 0;

							JSONArray adListItem = result.optJSONArray(6);
							JSONArray adConfig = result.optJSONArray(7);

							String unReadCount = result.optString(8, "");
							String courseId = result.optString(9, "");

							AppData.emptyText = unReadCount;
							AppData.lastKeyword = courseId;
							int adThreshold = adConfig != null ? adConfig.optInt(2, 0) : 0;
							// A missing or non-positive user id stops here with a toast and no
							// navigation, so the user stays on this screen.
							if (pageIndex <= 0) {
								errorMsg = "返回用户信息出错，请退出后重试。";
								ToastUtil.showToast(errorMsg);
								return;
							}
							// A different id is accepted only when no id was stored yet (stored id
							// 0). For example, stored 0 and server 42 stores 42, but stored 7 and
							// server 42 aborts with a toast.
							if (pageIndex != myuser.pageIndex) {
								if (myuser.pageIndex > 0) {
									errorMsg = "用户信息出错，请退出后重试。";
									ToastUtil.showToast(errorMsg);
									return;
								}
								myuser.pageIndex = pageIndex;
								SharedPreferences sp2 = getSharedPreferences("kaouyu", MODE_PRIVATE);
								SharedPreferences.Editor et = sp2.edit();
								et.putInt("UserID", myuser.pageIndex);
								et.apply();
								AppPrefs.setUserId(WelcomeActivity.this, String.valueOf(myuser.pageIndex));
							}
							myuser.nightMode = false;
							if (myuser.pageIndex > 0) {
								boolean adsShowed = false;
								// 优先显示广告
								if (myuser.autoTurn) {
									AppPrefs.setIfFree(WelcomeActivity.this, 1);
								} else {
									AppPrefs.setIfFree(WelcomeActivity.this, 0);
									// Ads show only for non-free users whose scroll-mode value
									// exceeds the threshold. For example, with a mode of 3 and a
									// threshold of 2, a non-empty list shows the first ad.
									if(myuser.scrollMode>adThreshold&&adListItem!=null&&adListItem.length()>0){
										AppPrefs.setAppAds(WelcomeActivity.this,adListItem.toString());
										// Each ad is an array: 0 image file name, 1 link or
										// package id, 2 status, 3 kind (0 is a link, 2 is a market
										// app), and 4 the publisher part of the proxy URL.
										JSONArray ad = adListItem.optJSONArray(0);
										String Subtitle = ad.optString(0,"");
										String isbn = ad.optString(1,"");
										int status = ad.optInt(2,0);
										int count = ad.optInt(3,0);
										String publisher = ad.optString(4,"");
										// Link ads that point at a wxlink get the app package
										// appended as the source query parameter.
										if(count==0&&isbn.contains("wxlink?"))isbn +="&source=com.quaderel.xgnyytbx";
										if(status==1&&(count == 0||count == 2)){
											adsList = new ArrayList<PayItem>();
											PayItem payItem = new PayItem();
											payItem.setSubtitle(Subtitle);
											payItem.publisher = publisher;
											payItem.count = count;
											payItem.setIsbn(isbn);
											adsList.add(payItem);
											imageOptions2 = new ImageOptions.Builder()
													.setImageScaleType(ImageView.ScaleType.FIT_XY)
													.setLoadingDrawableId(R.mipmap.ic_launcher)
													.setFailureDrawableId(R.mipmap.ic_launcher).build();
											createPageItems(adsList);
											viewPager.setAdapter(new AdsPagerAdapter(viewList, adsList));
											// The pager stays hidden for 200 ms after the adapter
											// is set. The saved welcome-ad index is then advanced,
											// or reset to 0 when it would pass the last ad. With
											// one ad, 1 - 0 = 1 is not greater than 1, so the
											// index is reset to 0.
											viewPager.setVisibility(View.INVISIBLE);
											viewPager.postDelayed(new Runnable() {
												@Override
												public void run() {
													viewPager.setVisibility(View.VISIBLE);
													now_ad_num = AppPrefs.getWelcomeAd(WelcomeActivity.this);
													if (adsList.size() - now_ad_num>1) {
														AppPrefs.setWelcomeAd(WelcomeActivity.this, now_ad_num + 1);
													}else {
														AppPrefs.setWelcomeAd(WelcomeActivity.this, 0);
													}
												}
											}, 200);
											// Starts the self-rescheduling rotation task and the
											// 10 s countdown whose finish moves on to login. This
											// path does not schedule its own navigation.
											handler.post(task);
											ad_rl.setVisibility(View.VISIBLE);
											m_counttimer = new AdCountDownTimer(10000, 1000);
											m_counttimer.start();
											adsShowed = true;
										}
									}
								}

								// Without an ad, the app moves on after 1.5 s unless an ad was
								// tapped in the meantime.
								if (!adsShowed) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											// 延迟1.5s跳转
											if (if_click_ad == false) goLoginActivity();
										}
									}, 1500);
								}
								return;
							} else {
								errorMsg = "用户信息出错";
							}
						} else {
							errorMsg = "解析登录信息错误";
						}
						ToastUtil.showToast(errorMsg);
						break;
					default:
						ToastUtil.showToast("请求服务错误：" + msg.what);
				}
			}
		}
	};

	/**
	 * Handles replies to loadAds (what 15) and a user-sync array (what 98). Case 15 always
	 * continues to the Baidu token request on bdHandler.
	 */
	public Handler adsHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg!=null){
				switch (msg.what){
					case 15:
						List<PayItem> adUpdate = (List<PayItem>)msg.obj;
						// A non-empty ad list is saved as JSON, and it is shown only when the
						// stored book status is "1".
						if(adUpdate.size()>0){
							AppPrefs.setAppAds(WelcomeActivity.this,JsonUtil.toJson(adUpdate));
							if(AppPrefs.getBookStatus(WelcomeActivity.this).equals("1")){
								imageOptions2 = new ImageOptions.Builder()
										.setRadius(DensityUtil.dip2px(5))//圆角度数
										.setImageScaleType(ImageView.ScaleType.FIT_XY)
										.setLoadingDrawableId(R.mipmap.ic_launcher)
										.setFailureDrawableId(R.mipmap.ic_launcher).build();
								// A length over 10 is used as the test for a real saved list
								// before parsing it back. Only items whose title is "a" are kept
								// for the welcome pager.
								if(AppPrefs.getAppAds(WelcomeActivity.this).length()>10) {
									List<PayItem> adsList1 = JsonUtil.fromJson(AppPrefs.getAppAds(WelcomeActivity.this), PayItem.class);
									adsList = new ArrayList<PayItem>();
									if (adsList1 != null && adsList1.size() > 0) {
										for (int i = 0; i < adsList1.size(); i++) {
											if(adsList1.get(i).getTitle()!=null&&adsList1.get(i).getTitle().equals("a"))adsList.add(adsList1.get(i));
										}
										if (adsList.size() > 0) {
											createPageItems(adsList);
											viewPager.setAdapter(new AdsPagerAdapter(viewList, adsList));
											viewPager.setVisibility(View.INVISIBLE);
											viewPager.postDelayed(new Runnable() {
												@Override
												public void run() {
													viewPager.setVisibility(View.VISIBLE);
													now_ad_num = AppPrefs.getWelcomeAd(WelcomeActivity.this);
													if (adsList.size() - now_ad_num>1) {
														AppPrefs.setWelcomeAd(WelcomeActivity.this, now_ad_num + 1);
														// Unlike the appsHandler path, this path also jumps
														// the pager to the next saved position. For example,
														// with 3 ads and a saved index of 1, it saves 2 and
														// shows page 2, and the next run wraps to 0.
														viewPager.setCurrentItem(now_ad_num+1,false);
													}else {
														AppPrefs.setWelcomeAd(WelcomeActivity.this, 0);
														viewPager.setCurrentItem(0,false);
													}
												}
											}, 200);
											handler.post(task);
											ad_rl.setVisibility(View.VISIBLE);
											m_counttimer = new AdCountDownTimer(10000, 1000);
											m_counttimer.start();
										}else{
											// No ads with title "a" hides the ad area, and
											// navigation then comes from the bdHandler callback.
											ad_rl.setVisibility(View.GONE);
										}
									}
								}
							}
						}
						ApiClient.getInstance(bdHandler).loadBaiduToken();
						break;
					case 98:
						JSONArray result1 = (JSONArray) msg.obj;
						String errorMsg1 = "";
						if (result1 != null) {
							// Element 0 is itself an array: 0 user id, 1 current book id, 2 free
							// flag (1 means free), and 3 and 4 strings kept in AppData.
							JSONArray pageInfo = result1.optJSONArray(0);
							int pageIndex1 = pageInfo.optInt(0, 0);
							int courseId1 = pageInfo.optInt(1, 0);
							int isfreeFlag = pageInfo.optInt(2, 0);
							String searchKeyword = pageInfo.optString(3, "");
							String chatList = pageInfo.optString(4, "");

							AppData.emptyText = searchKeyword;
							AppData.lastKeyword = chatList;

							myuser.autoTurn = 1 == isfreeFlag;

							if (myuser.autoTurn) {
								AppPrefs.setIfFree(WelcomeActivity.this, 1);
							} else {
								AppPrefs.setIfFree(WelcomeActivity.this, 0);
							}
							// On a positive id, the stored UserID and current book are updated
							// only when they differ, and the user id, book id and a minimal Book
							// JSON holding only the id are saved every time before a 2 s delayed
							// jump.
							if (pageIndex1 > 0) {
								myuser.nightMode = false;
								if (myuser.pageIndex != pageIndex1) {
									myuser.pageIndex = pageIndex1;
									SharedPreferences sp2 = getSharedPreferences("kaouyu", MODE_PRIVATE);
									SharedPreferences.Editor et = sp2.edit();
									et.putInt("UserID", myuser.pageIndex);
									et.apply();
								}
								if (myuser.curBookIndex != courseId1) {
									myuser.saveCurBookIndex(courseId1);
								}
								AppPrefs.setUserId(WelcomeActivity.this, String.valueOf(myuser.pageIndex));
								Book book = new Book();
								book.setId(String.valueOf(myuser.curBookIndex));
								AppPrefs.setBookId(WelcomeActivity.this, String.valueOf(myuser.curBookIndex));
								AppPrefs.setBook(WelcomeActivity.this, JsonUtil.toJson(book));
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										// 延迟2s跳转
										if (if_click_ad == false) goLoginActivity();
									}
								}, 2000);
								return;
							} else {
								errorMsg1 = "同步用户信息错误";
							}
						} else {
							errorMsg1 = "解析同步信息错误";
						}
						ToastUtil.showToast(errorMsg1);
						break;
					default:
						ToastUtil.showToast("获取登录信息失败，请重试！");
				}
			}
		}
	};

	/**
	 * Inflates one page layout per ad and appends it to viewList. The list is not cleared here, so
	 * each call adds to whatever pages it already holds.
	 */
	public void createPageItems(List<PayItem> adsList) {
		// 初始化页面
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < adsList.size(); i++) {
			View view = inflater.inflate(R.layout.viewpage_item, null);
			viewList.add(view);
		}
	}

	private final Handler handler = new Handler();

	/**
	 * Each run schedules itself 2 s ahead and then shows the next page, wrapping to 0 after the
	 * last. With 3 ads the order is 0, 1, 2, 0. It stops only through removeCallbacks in
	 * onDestroy.
	 */
	private final Runnable task = new Runnable() {
		public void run() {
			handler.postDelayed(this, 2000);
			if (now_ad_num < adsList.size() - 1) now_ad_num++;
			else now_ad_num = 0;
			viewPager.setCurrentItem(now_ad_num,false);
		}
	};

	/**
	 * Serves the prebuilt views in viewList as pages, loads each ad image and wires the tap
	 * action. The page count comes from the view list, not from the ad list.
	 */
	public class AdsPagerAdapter extends PagerAdapter {
		public final List<View> pageViews;
		public final List<PayItem> ads;

		public AdsPagerAdapter(List<View> pageViews, List<PayItem> ads) {
			super();
			this.pageViews = pageViews;
			this.ads = ads;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity compare works because instantiateItem returns the page view itself as its
			// key object.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View parent = pageViews.get(position);
			ImageView imageView = (ImageView) parent.findViewById(R.id.image_view);
			String logourl = "";
			// With no stored user (nightMode set in onCreate), the image is fetched from a fixed
			// remote ad path by file name. Otherwise a per-book cache file named by book id, "_"
			// and file name is tried first.
			if(myuser.nightMode){
				x.image().bind(imageView, "http://ads.example/upload/ad/" + ads.get(position).getSubtitle(), imageOptions2, null);
			}else {
				File file = new File(BaseMyApplication.cachePath+myuser.curBookIndex+"_"+ads.get(position).getSubtitle());
				if(file!=null&&file.exists()&&file.length()>0) {
					imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
					imageView.setImageURI(Uri.fromFile(file));
				}else {
					logourl = BaseMyApplication.cachePath+myuser.curBookIndex+"_"+ads.get(position).getSubtitle();
					File file2 = new File(logourl);
					// When no cache file exists, the image goes through the application proxy,
					// built from the publisher string plus the file name. A cache file that exists
					// but is empty is bound by its local path instead.
					if(file2==null||!file2.exists()){
						logourl = BaseMyApplication.getProxy().getProxyUrl(ads.get(position).publisher + "&filename=" + ads.get(position).getSubtitle());
					}
					x.image().bind(imageView, logourl, imageOptions2, null);
				}
			}
			TextView textView = (TextView) parent.findViewById(R.id.text_view);
			// Page label is 1-based over the ad count. For example, the second of three ads reads
			// "2/3".
			textView.setText(String.valueOf(position + 1) + "/" + ads.size());
			container.addView(parent);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v1) {
					PayItem ad1 = ads.get(position);
					// Kind 0 opens the ad link in any app that handles ACTION_VIEW. Kind 2 opens
					// the app-store page for the package id held in isbn, and only that branch
					// catches a failure to start it.
					if (ad1.count == 0) {
						if_click_ad = true;
						Uri uri = Uri.parse(ad1.getIsbn());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} else if (ad1.count == 2) {
						try {
							if_click_ad = true;
							Uri uri = Uri.parse("market://details?id=" + ad1.getIsbn());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent); 
						} catch (Exception e) {
							ToastUtil.showToast("您的手机没有安装Android应用市场");
							e.printStackTrace();
						}
					}
				}
			});
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same prebuilt view that instantiateItem added, so a view can be attached
			// again later.
			container.removeView(pageViews.get(position));
		}
	}

	/**
	 * Drives the close label's countdown. After its full run it hides the ad area and moves to
	 * login after 1 s.
	 */
	public class AdCountDownTimer extends CountDownTimer {

		/**
		 * 倒计时 millisInFuture 时间，countDownInterval 间隔时间
		 *
		 */
		public AdCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The finish path does not check if_click_ad, so it still navigates after an ad tap
			// unless the timer was cancelled first.
			ad_rl.setVisibility(View.GONE);
			if (m_counttimer != null) m_counttimer.cancel();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 延迟1s跳转
					goLoginActivity();
				}
			}, 1000);
		}

		/**
		 * 用于计时：
		 *
		 * 参数 millisUntilFinished 表示还有多长时间结束，上段代码中每隔1000ms触发一次。
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left by integer division. For example, 8700 ms remaining shows
			// 8.
			close_tv.setText(" 关闭推荐 " + millisUntilFinished / 1000);
		}
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {

	}

	@Override
	public void initImmersionBar() {
		// Sets the status bar: R.id.toolbar is laid out as the title bar below it, and the status
		// bar icons and text are drawn dark.
		ImmersionBar mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.titleBar(R.id.toolbar);
		mImmersionBar.statusBarDarkFont(true);
		mImmersionBar.init();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the saved user id and current book from the "kaouyu" prefs. A positive id
		// counts as a known user, and its book id and a minimal Book record are saved again.
		llselect.setVisibility(View.GONE);
		SharedPreferences sp2 = getApplicationContext().getSharedPreferences("kaouyu", MODE_PRIVATE);
		myuser.pageIndex = sp2.getInt("UserID", 0);
		myuser.curBookIndex = sp2.getInt("CurBook",0);
		BaseMyApplication.m_User.changebookid(myuser.curBookIndex);
		if (myuser.pageIndex > 0) {
			AppPrefs.setUserId(this, String.valueOf(myuser.pageIndex));
			Book book = new Book();
			book.setId(String.valueOf(myuser.curBookIndex));
			AppPrefs.setBookId(this, String.valueOf(myuser.curBookIndex));
			AppPrefs.setBook(this, JsonUtil.toJson(book));
			myuser.nightMode = false;
		} else {
			// nightMode true marks that no user is stored yet, which makes the pager load ad
			// images from the remote path.
			myuser.nightMode = true;
		}
		// Clears saved ads so that only the lists fetched during this launch are shown.
		AppPrefs.setAppAds(WelcomeActivity.this, "");
		xieyi = AppPrefs.getXieyi(WelcomeActivity.this);
		// Until the agreement is accepted, the panel is shown on top and no login request is made.
		// Accepting through ty_bt starts the same request that runs here for returning users.
		if(xieyi ==0) {
			iv1.setImageResource(R.mipmap.radio);
			xieyi_rl.setVisibility(View.VISIBLE);
			xieyi_rl.bringToFront();
		}else{
			// A device id is filled in before userLogin, in this path and in ty_bt.
			if (TextUtils.isEmpty(BaseMyApplication.getInstance().deviceId)) {
				BaseMyApplication.getInstance().deviceId = AppUtils.getDeviceUuid(getApplicationContext());
			}
			iv1.setImageResource(R.mipmap.radio2);
			xieyi_rl.setVisibility(View.GONE);
			ApiClient.getInstance(appsHandler).userLogin();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown and the rotation task so they do not run after the screen is
		// destroyed.
		if(m_counttimer!=null)m_counttimer.cancel();
		handler.removeCallbacks(task);
	}

	/**
	 * Handles the Baidu token reply. On success (47) it saves the value into SettingsHolder, and
	 * on failure (-47) it does not. In both cases it goes to LoginActivity after 2 s unless an ad
	 * was tapped. Other codes are ignored.
	 */
	public Handler bdHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
					case 47:
						TextItem item = (TextItem) msg.obj;
						if (item != null && item.getValue() != null) {
							SettingsHolder.defaultEncoding = item.getValue();
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// 延迟2s跳转
								if(if_click_ad==false) {
									finish();
									Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
									startActivity(intent);
								}
							}
						}, 2000);
						break;
					case -47 :
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// 延迟2s跳转
								if(if_click_ad==false) {
									finish();
									Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
									startActivity(intent);
								}
							}
						}, 2000);
						break;
				}
			}
		}
	};


	@Override
	public void setListener() {
		// Closing the ads cancels the countdown and sets if_click_ad, which also stops the delayed
		// jumps from the handlers. This listener then navigates itself after 2 s through
		// goLoginActivity.
		close_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad_rl.setVisibility(View.GONE);
				if (m_counttimer != null) m_counttimer.cancel();
				if_click_ad = true;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// 延迟2s跳转
						goLoginActivity();
					}
				}, 2000);
			}
		});
		// Acceptance is saved as 1 before the panel is hidden and login starts, so later launches
		// skip the panel.
		ty_bt.setOnClickListener(new View.OnClickListener() {//同意协议后继续
			@Override
			public void onClick(View view) {
				xieyi = 1;
				if (TextUtils.isEmpty(BaseMyApplication.getInstance().deviceId)) {
					BaseMyApplication.getInstance().deviceId = AppUtils.getDeviceUuid(getApplicationContext());
				}
				AppPrefs.setXieyi(WelcomeActivity.this, 1);
				xieyi_rl.setVisibility(View.GONE);
				ApiClient.getInstance(appsHandler).userLogin();
			}
		});
		xieyi3_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), UserYinsiActivity.class);
				startActivity(intent);
			}
		});
		xieyi4_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), ActivityXieyiMyUser.class);
				startActivity(intent);
			}
		});
		// Declining shows a warning, closes this screen and exits the whole app through the
		// application object.
		bty_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ToastUtil.showWarning("您将无法继续使用本软件！");
				finish();
				BaseMyApplication.getInstance().exitApp();
			}
		});

		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the checked icon. The choice is not saved here.
				if (xieyi == 0) {
					iv1.setImageResource(R.mipmap.radio2);
					xieyi = 1;
				} else {
					iv1.setImageResource(R.mipmap.radio);
					xieyi = 0;
				}
			}
		});
	}
}
