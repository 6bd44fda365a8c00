/*
 * Shows one unit of a picture book: a picture, plus a list of example sentences that can each be
 * played, recorded, scored and replayed. The host must call load with the unit list, index and
 * count before initData, which picks the image source by myuser.m_olduser and builds the list
 * adapter. The shared index now_playing_index ties rows to the players and recorder: row taps set
 * it, and play, playAll, startRecord and playRecord read it. stt copies it into stt_index so the
 * reply handled in sttHandler lands on the right row. Becoming visible starts playAll; hiding
 * stops recording and pauses playAll, and onDestroy releases every player.
 */
package com.quaderel.xgnyytbx.hb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.water.amraudiorecorder.AMRAudioRecorder;
import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.DataSave;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.adp.AdapterSimpleBase;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import com.quaderel.xgnyytbx.http.AsyncHttpPost;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;
import com.quaderel.xgnyytbx.wd.EasyTimer;
import com.quaderel.xgnyytbx.wd.Stt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_huiben)//绑定XUtil插件的注解
public class FragmentHben extends BaseFragment {

	@ViewInject(R.id.main_iv)
	ImageView main_iv;//主图片
	/**
	 * Built in initData as a 120 dp square with FIT_XY scaling, and shared by both image branches
	 * there.
	 */
	ImageOptions imageOptions;//图片设置

	@ViewInject(R.id.listview)//列表
	private ListViewForScrollView listview;

	@ViewInject(R.id.dc_rl)
	private RelativeLayout dc_rl;//导出按钮一级布局
	@ViewInject(R.id.dc_bt)//导出按钮
	private Button dc_bt;


	/**
	 * Null until initData runs; almost every method below reads it without a check.
	 */
	private HUnit hUnit;//本页面的单元对象
	/**
	 * Compared with summ - 1 to decide whether the export button is shown, and checked against -1
	 * in setUserVisibleHint.
	 */
	private int ex_index;//对应的单元下标
	private int summ;//单元总数量

	/**
	 * Element 0 supplies the book id used by the export button, so the list must not be empty when
	 * it is tapped.
	 */
	private ArrayList<HUnit> hUnits;//数据对象s
	private ListViewAdapterSimpleBase listViewAdpater;//数据适配器
	/**
	 * -1 means no row has been selected yet; every playback path turns -1 into 0 before using it
	 * as an index.
	 */
	private int now_playing_index = -1;
	/**
	 * Fixed at request time so a later tap on another row does not redirect the incoming score.
	 */
	private int stt_index = -1;//评分请求对应的句子

	@Override
	protected void initView() {}

	@Override
	protected void initData() {

		//图片属性
		imageOptions = new ImageOptions.Builder()
				.setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
				.setImageScaleType(ImageView.ScaleType.FIT_XY)
				.setLoadingDrawableId(R.mipmap.ic_launcher)
				.setFailureDrawableId(R.mipmap.ic_launcher).build();


		// Throws if load has not run first, because hUnits would still be null.
		hUnit = hUnits.get(ex_index);//本页面的对象
		// Old users get the photo URL straight from getQn(); other users need both photourl and
		// photo, joined and routed through the proxy.
		if (myuser.m_olduser){//老版本暂时要去的数据
			if (hUnit != null && hUnit.getQn() != null && hUnit.getQn().getPhoto() != null) {//图片
				x.image().bind(main_iv, hUnit.getQn().getPhoto().getUrl(), imageOptions, null);
				listViewAdpater = new ListViewAdapterSimpleBase(getContext(), hUnit.getExample());
				listview.setAdapter(listViewAdpater);

				//如果是最后一个单元就显示导出按钮
				if (ex_index == (summ - 1)) {
					dc_rl.setVisibility(View.VISIBLE);
				}
			}
		}else {
			//单元对象  单元远程网络图片  图片文件名有的话
			if (hUnit != null && !TextUtils.isEmpty(hUnit.photourl) && !TextUtils.isEmpty(hUnit.getPhoto())) {
				// The file name is appended as an extra query parameter, and the proxy returns the
				// address that is actually loaded.
				String url = BaseMyApplication.getProxy().getProxyUrl(hUnit.photourl+"&filename="+hUnit.getPhoto());//获取代理地址
				x.image().bind(main_iv, url, imageOptions, null);
				listViewAdpater = new ListViewAdapterSimpleBase(getContext(), hUnit.getExample());
				listview.setAdapter(listViewAdpater);

				//如果是最后一个单元就显示导出按钮
				if (ex_index == (summ - 1)) {
					dc_rl.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	@Override
	protected void setListener() {


		dc_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The book id goes into the static DataSave field before the word list screen is
				// started.
				DataSave.huibenid = hUnits.get(0).getBook_id();

				//以下是跳转单词列表
				Intent intent = new Intent(getActivity(), ActivityHbWordList.class);
				startActivity(intent);
			}
		});

	}

	@Override
	public void initImmersionBar() {
		//设置共同沉浸式样式
		ImmersionBar.with(this).statusBarColorTransformEnable(false).keyboardEnable(false).init();
	}

	//接收数据
	public void load(ArrayList<HUnit> hUnits, int ex_index , int summ) {
		// Only stores references; nothing is drawn until initData reads them.
		this.hUnits = hUnits;
		this.ex_index = ex_index;
		this.summ = summ;
	}

	/**
	 * Row view holder, kept as the row's tag so recycled rows skip every findViewById lookup.
	 */
	public static class TextViewTag {//界面对象类

		private final TextView tv1;
		private final TextView tv2;
		private final ImageView iv_s1;
		private final ImageView iv_s2;
		private final ImageView iv_s4;
		private final ImageView iv_s5;
		private final ImageView iv_s6;
		private final ImageView hf_iv;
		private final LinearLayout ll1;
		private final LinearLayout ll2;
		private final LinearLayout score_ll;

		private final ImageView plays_iv;
		private final ImageView record_iv;

		public String wordId;

		public TextViewTag(TextView tv1, TextView tv2, ImageView iv_s1, ImageView iv_s2, ImageView iv_s4, ImageView iv_s5, ImageView iv_s6, ImageView hf_iv, LinearLayout ll1, LinearLayout ll2, LinearLayout score_ll, ImageView plays_iv, ImageView record_iv) {

			this.tv1 = tv1;
			this.tv2 = tv2;
			this.iv_s1 = iv_s1;
			this.iv_s2 = iv_s2;
			this.iv_s4 = iv_s4;
			this.iv_s5 = iv_s5;
			this.iv_s6 = iv_s6;
			this.hf_iv = hf_iv;
			this.ll1 = ll1;
			this.ll2 = ll2;
			this.score_ll = score_ll;

			this.plays_iv = plays_iv;
			this.record_iv = record_iv;//录音按钮
		}

		public String getWordId() {
			return wordId;
		}

		public void setWordId(String wordId) {
			this.wordId = wordId;
		}

	}



	//自定义适配器
	private class ListViewAdapterSimpleBase extends AdapterSimpleBase {

		/**
		 * Rows are read back from datas as HUnit.ExampleBean in getView.
		 */
		public ListViewAdapterSimpleBase(Context context, ArrayList<HUnit.ExampleBean> datas) {
			super(context, datas);
		}

		@Override
		public long getItemId(int i) {
			// The id is just the position, with no stable id from the data.
			return i;
		}

		@Override
		public View getView(final int position, View itemview, ViewGroup parent) {

			TextViewTag holder = null;
			// Inflates and builds a holder only when no recycled row is offered; otherwise the
			// holder comes back from the tag.
			if (null == itemview) {
				itemview = layoutInflater.inflate(R.layout.dialog_item, null);

				TextView tv1 = (TextView) itemview.findViewById(R.id.tv1);
				TextView tv2 = (TextView) itemview.findViewById(R.id.tv2);
				ImageView iv_s1 = (ImageView) itemview.findViewById(R.id.iv_s1);
				ImageView iv_s2 = (ImageView) itemview.findViewById(R.id.iv_s2);
				ImageView iv_s4 = (ImageView) itemview.findViewById(R.id.iv_s4);
				ImageView iv_s5 = (ImageView) itemview.findViewById(R.id.iv_s5);
				ImageView iv_s6 = (ImageView) itemview.findViewById(R.id.iv_s6);
				ImageView hf_iv = (ImageView) itemview.findViewById(R.id.hf_iv);
				LinearLayout ll1 = (LinearLayout) itemview.findViewById(R.id.ll1);
				LinearLayout ll2 = (LinearLayout) itemview.findViewById(R.id.ll2);
				LinearLayout score_ll = (LinearLayout) itemview.findViewById(R.id.score_ll);

				ImageView plays_iv = (ImageView) itemview.findViewById(R.id.plays_iv);
				ImageView record_iv = (ImageView) itemview.findViewById(R.id.record_iv);

				holder = new TextViewTag(tv1, tv2, iv_s1, iv_s2, iv_s4, iv_s5, iv_s6, hf_iv, ll1, ll2, score_ll, plays_iv, record_iv);

				itemview.setTag(holder);
			} else {
				holder = (TextViewTag) itemview.getTag();
			}

			final HUnit.ExampleBean datalistBean = (HUnit.ExampleBean) datas.get(position);   //当前句子

			holder.tv1.setText(datalistBean.getEn());                                                    //显示英文
			holder.tv2.setText(datalistBean.getZh());
			// Because the now_playing_index check runs right after this one, the final icon and
			// text color follow that index.
			if (datalistBean.isClicks()) {//播放按钮的状态
				holder.plays_iv.setImageResource(R.mipmap.icon_play);
				holder.tv1.setTextColor(Color.parseColor("#FE825A"));
			} else {
				holder.plays_iv.setImageResource(R.mipmap.role_play0);
				holder.tv1.setTextColor(Color.BLACK);
			}
			if (now_playing_index == position) {//播放按钮的状态
				holder.plays_iv.setImageResource(R.mipmap.icon_play);
				holder.tv1.setTextColor(Color.parseColor("#FE825A"));
			} else {
				holder.plays_iv.setImageResource(R.mipmap.role_play0);
				holder.tv1.setTextColor(Color.BLACK);
			}

			// While a row records, its replay button is hidden.
			if (datalistBean.isIf_recording()) {
				holder.record_iv.setImageResource(R.mipmap.icon_play);
				holder.hf_iv.setVisibility(View.GONE);
			} else {
				holder.record_iv.setImageResource(R.mipmap.role_record0);
			}

			// Stars and replay appear only when the row has an audio path, a score and the
			// recorded flag.
			if (datalistBean.getAudiopath() != null && datalistBean.getScore() != null && datalistBean.isIf_recorded()) {
				holder.iv_s1.setVisibility(View.GONE);
				holder.iv_s2.setVisibility(View.GONE);
				holder.iv_s4.setVisibility(View.GONE);
				holder.iv_s5.setVisibility(View.GONE);
				holder.iv_s6.setVisibility(View.GONE);
				// Scores of 80 or more show s4, s5 and s6; 60 to 79 show s4, s5 and s1; below 60
				// show s4, s1 and s2. For example, 72 shows s4, s5 and s1.
				if (datalistBean.getScore() >= 80) {//得分
					holder.iv_s4.setVisibility(View.VISIBLE);
					holder.iv_s5.setVisibility(View.VISIBLE);
					holder.iv_s6.setVisibility(View.VISIBLE);
				} else if (datalistBean.getScore() < 80 && datalistBean.getScore() >= 60) {//得分
					holder.iv_s4.setVisibility(View.VISIBLE);
					holder.iv_s5.setVisibility(View.VISIBLE);
					holder.iv_s1.setVisibility(View.VISIBLE);
				} else if (datalistBean.getScore() < 60) {//得分
					holder.iv_s4.setVisibility(View.VISIBLE);
					holder.iv_s1.setVisibility(View.VISIBLE);
					holder.iv_s2.setVisibility(View.VISIBLE);
				} else {//得分
					holder.iv_s4.setVisibility(View.VISIBLE);
					holder.iv_s1.setVisibility(View.VISIBLE);
					holder.iv_s2.setVisibility(View.VISIBLE);
				}
				holder.score_ll.setVisibility(View.VISIBLE);
				holder.hf_iv.setVisibility(View.VISIBLE);


				if (datalistBean.isIf_playing_record()) {
					holder.hf_iv.setImageResource(R.mipmap.icon_play);
				} else {
					holder.hf_iv.setImageResource(R.mipmap.role_hf0);
				}

				// Each bind replaces the listener, so position and datalistBean always match the
				// row currently shown.
				holder.hf_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						//回放按钮只有在其他句子没有录音也没有播放录音时才能点击
						boolean flag = false;
						ArrayList<HUnit.ExampleBean> exs = hUnit.getExample();
						for (int i = 0; i < exs.size(); i++) {
							if (i != position) {
								if (exs.get(i).isIf_recording() || exs.get(i).isIf_playing_record()) {
									flag = true;
									break;
								}
							}
						}
						if (!flag) {
							datalistBean.setClicks(true);
							now_playing_index = position;
							for (int i = 0; i < exs.size(); i++) {
								if (i != now_playing_index) {
									exs.get(i).setClicks(false);
								}
							}
							// playRecord reads the row at now_playing_index, which was just set to
							// this position.
							if (exs.get(now_playing_index).getAudiopath() != null && exs.get(now_playing_index).getScore() != null) {
								playRecord();
							}
						}
					}
				});
			} else {
				// INVISIBLE keeps the stars' space in the layout, while the score block and replay
				// button are removed with GONE.
				holder.iv_s1.setVisibility(View.INVISIBLE);
				holder.iv_s2.setVisibility(View.INVISIBLE);
				holder.iv_s4.setVisibility(View.INVISIBLE);
				holder.iv_s5.setVisibility(View.INVISIBLE);
				holder.iv_s6.setVisibility(View.INVISIBLE);
				holder.score_ll.setVisibility(View.GONE);
				holder.hf_iv.setVisibility(View.GONE);
			}
			// This tap has no busy check; play itself returns early while the play-all player is
			// running.
			holder.ll1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					now_playing_index = position;
					datalistBean.setClicks(true);
					play();
					listViewAdpater.notifyDataSetChanged();
				}


			});

			// Tapping the recording row again passes the guard, which skips the row itself, and
			// startRecord then stops and scores that recording.
			holder.record_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					//录音按钮只有在其他句子没有录音也没有播放录音时才能点击
					boolean flag = false;
					ArrayList<HUnit.ExampleBean> exs = hUnit.getExample();
					for (int i = 0; i < exs.size(); i++) {
						if (i != position) {
							if (exs.get(i).isIf_recording() || exs.get(i).isIf_playing_record()) {
								flag = true;
								break;
							}
						}
					}
					if (!flag) {
						datalistBean.setClicks(true);
						now_playing_index = position;
						for (int i = 0; i < exs.size(); i++) {
							if (i != now_playing_index) {
								exs.get(i).setClicks(false);
							}
						}
						BaseActivity mact = (BaseActivity) getActivity();
						if (mact != null) {
							final BaseActivity finalMact = mact;
							// Request code 1 is matched in the callback, and recording starts only
							// if the first result is granted.
							mact.requestPermission(1, new BaseActivity.AndroidBasePermissionListener() {
								@Override
								public void permissionResult(int requestCode, int[] grantResults) {
									if(requestCode==1){
										if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
											startRecord();
										} else {
											Toast.makeText(finalMact, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
										}
									}
								}
							},"android.permission.RECORD_AUDIO");
						}

					}
				}
			});

			return itemview;
		}
	}


	/**
	 * Runs on the main looper because it touches the dialog and the list; it dismisses the wait
	 * dialog before writing any score.
	 */
	Handler sttHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// For what 48 the rate is floored, so 57.8 becomes 57; any result below 20 is raised
			// to 21.
			if (message.what == 48) {
				Stt back = (Stt) message.obj;
				Float score = back.getRate();
				score = (float) Math.floor(score);
				int scoreInt = score.intValue();
				if(scoreInt < 20){
					//低于20分的都按21分算
					scoreInt = 21;
				}
				// The score goes to the row that was selected when the request was sent.
				hUnit.getExample().get(stt_index).setScore(scoreInt);
			}else if(message.what == 129){
				JSONArray data = (JSONArray) message.obj;

				// A missing first element defaults to "-1", which floors to -1 and is then raised
				// to 21.
				Float score = Float.parseFloat(data.optString(0,"-1"));
				score = (float) Math.floor(score);
				int scoreInt = score.intValue();
				if(scoreInt < 20){
					//低于20分的都按21分算
					scoreInt = 21;
				}
				hUnit.getExample().get(stt_index).setScore(scoreInt);
			} else {
				// Successful replies always store at least 20, so a 19 here can only come from
				// this branch; it falls in the under-60 star band.
				hUnit.getExample().get(stt_index).setScore(19);
			}
			listViewAdpater.notifyDataSetChanged();
		}
	};


	/**
	 * Shows a wait dialog that sttHandler dismisses, then sends the recording with its English
	 * text to one of two scoring calls, chosen by myuser.m_olduser.
	 */
	public void stt(File file, String text) {
		dialog = showWaitDialog("评分中...", true, null);
		stt_index = now_playing_index;

		if(myuser.m_olduser){//老接口

			// The old call is a multipart post carrying the audio file, the text and the format
			// "amr".
			RequestParams params = new RequestParams();
			params.setMultipart(true);
			params.setUri("http://stt.example/index.php/api/stt");
			params.addBodyParameter("audio", file);
			params.addBodyParameter("text", text);
			params.addBodyParameter("format", "amr");

			AsyncHttpPost.getInstance(sttHandler).stt2(getActivity(), params);
		}else {//新接口

			AsyncHttpPost.getInstance(sttHandler).audioscore(file, text);
		}

	}

	/**
	 * Each of these players is created on first use and reused through reset afterwards.
	 */
	private MediaPlayer mediaPlayer;//一句一句播放
	private MediaPlayer mediaPlayer2;//全部播放

	/**
	 * Plays the original audio of the sentence at now_playing_index, and does nothing while the
	 * play-all player is playing.
	 */
	private void play() {
		if (mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
			return;
		}
		if (mediaPlayer == null) {
			// On first use the player is prepared synchronously; later calls reset it and use
			// prepareAsync, and start comes from the onPrepared listener.
			mediaPlayer = new MediaPlayer();
			try {
				if(now_playing_index == -1){
					now_playing_index = 0;
				}
				listViewAdpater.notifyDataSetChanged();

				if(myuser.m_olduser){//老接口的音频地址
					// Old users read the audio URL at the same index from
					// getQn().getExample_audio(); others use the row's mp3url, and no source is
					// set if it is empty.
					mediaPlayer.setDataSource(hUnit.getQn().getExample_audio().get(now_playing_index).getUrl());
				}else {//新接口用网络音频
					String mp3url = hUnit.getExample().get(now_playing_index).mp3url;
					if(!TextUtils.isEmpty(mp3url)){
						mediaPlayer.setDataSource(mp3url);
					}
				}
				mediaPlayer.prepare();
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						mediaPlayer.start();
					}
				});
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// reset returns the player to idle so a new data source can be set for the newly
			// selected row.
			mediaPlayer.reset();
			try {

				if(now_playing_index == -1){
					now_playing_index = 0;
				}
				listViewAdpater.notifyDataSetChanged();
				if(myuser.m_olduser){//老接口的音频地址
					mediaPlayer.setDataSource(hUnit.getQn().getExample_audio().get(now_playing_index).getUrl());
				}else {//新接口用网络音频
					String mp3url = hUnit.getExample().get(now_playing_index).mp3url;
					if(!TextUtils.isEmpty(mp3url)){
						mediaPlayer.setDataSource(mp3url);
					}
				}
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaPlayer.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
				}
			});
		}
	}

	/**
	 * Gates both start and advance in playAll, so clearing it lets the current clip end without
	 * moving on.
	 */
	private boolean if_recording_all = false;
	/**
	 * Holds the delayed playAll start posted in setUserVisibleHint, so it can be cancelled when
	 * the page is hidden.
	 */
	private final Handler playAllHandler = new Handler(Looper.getMainLooper());

	/**
	 * Plays the sentences in order: each completion moves now_playing_index on by one and calls
	 * playAll again, which reuses the player through the reset branch.
	 */
	private void playAll() {
		if (mediaPlayer2 == null && hUnit != null) {
			mediaPlayer2 = new MediaPlayer();
			try {

				if(now_playing_index == -1){
					now_playing_index = 0;
				}
				listViewAdpater.notifyDataSetChanged();
				if(myuser.m_olduser){//老接口的音频地址
					mediaPlayer2.setDataSource(hUnit.getQn().getExample_audio().get(now_playing_index).getUrl());
				}else {//新接口用网络音频
					String mp3url = hUnit.getExample().get(now_playing_index).mp3url;
					if(!TextUtils.isEmpty(mp3url)){
						mediaPlayer2.setDataSource(mp3url);
					}
				}

				mediaPlayer2.prepare();
				mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer2) {
						// Starts only while the play-all flag is set, so a prepare that finishes
						// after the flag was cleared stays silent.
						if (if_recording_all) {
							mediaPlayer2.start();
						}
					}
				});
				mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer2) {
						if (if_recording_all) {
							int size = 0;
							if(myuser.m_olduser){//老接口的音频地址
								// size holds the last valid index; with 3 sentences it is 2, so
								// indexes 0, 1 and 2 play, and then the index returns to 0 and the
								// flag is cleared.
								size = hUnit.getQn().getExample_audio().size() - 1;
							}else {//新接口用网络音频
								size = hUnit.getExample().size() - 1;
							}

							if (now_playing_index < size) {
								now_playing_index++;
								listViewAdpater.notifyDataSetChanged();
								playAll();
							} else {
								if_recording_all = false;
								now_playing_index = 0;
								listViewAdpater.notifyDataSetChanged();
							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (hUnit != null) {
			mediaPlayer2.reset();
			try {

				if(now_playing_index == -1){
					now_playing_index = 0;
				}
				listViewAdpater.notifyDataSetChanged();

				if(myuser.m_olduser){//老接口的音频地址
					mediaPlayer2.setDataSource(hUnit.getQn().getExample_audio().get(now_playing_index).getUrl());
				}else {//新接口用网络音频
					String mp3url = hUnit.getExample().get(now_playing_index).mp3url;
					if(!TextUtils.isEmpty(mp3url)){
						mediaPlayer2.setDataSource(mp3url);
					}
				}
				mediaPlayer2.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					if (if_recording_all) {
						mediaPlayer.start();
					}
				}
			});
			mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					if (if_recording_all) {
						int size = 0;
						if(myuser.m_olduser){//老接口的音频地址
							size = hUnit.getQn().getExample_audio().size() - 1;
						}else {//新接口用网络音频
							size = hUnit.getExample().size() - 1;
						}
						if (now_playing_index < size) {
							now_playing_index++;
							listViewAdpater.notifyDataSetChanged();
							playAll();
						} else {
							if_recording_all = false;
							now_playing_index = 0;
							listViewAdpater.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}


	//以下是录音相关代码
	private AMRAudioRecorder mRecorder;
	/**
	 * Plays back the user's own recording, separate from the two sentence players.
	 */
	private MediaPlayer mPlayer;

	/**
	 * Counts down the automatic stop of a recording.
	 */
	private EasyTimer mAudioTimeLabelUpdater;

	/**
	 * Seconds left before a recording stops by itself, set from the sentence length.
	 */
	private int mRecordTimeInterval;
	private String record_path;
	private String audio_path;

	/**
	 * Works as a toggle: with no recorder it starts a new recording for the selected row, and with
	 * one running it stops it, plays it back and sends it for scoring.
	 */
	public void startRecord() {
		if (now_playing_index >= hUnit.getExample().size()) {
			return;
		}
		// Pauses the sentence audio before recording starts.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		final HUnit.ExampleBean examplebean = hUnit.getExample().get(now_playing_index);
		if (mRecorder == null) {
			// The file name is the current time in milliseconds plus ".amr", written under
			// tbx_huiben in the app's files directory.
			record_path = (new Date()).getTime() + ".amr";
			resetRecording();
			String filename = BaseMyApplication.getInstance().getFilesDir().getAbsolutePath() + "/tbx_huiben/";
			File pic = new File(filename);
			if (!pic.exists()) {
				pic.mkdirs();
			}
			// For a 30-character sentence this gives 30/6 + 2 = 7.
			mRecordTimeInterval = examplebean.getEn().length()/6 + 2;
			mRecorder = new AMRAudioRecorder(filename, record_path);
			mRecorder.start();
			examplebean.setIf_recording(true);
			listViewAdpater.notifyDataSetChanged();
			// The tick that stops recording is the one where current is -1, so an interval of 7
			// stops on the ninth tick.
			mAudioTimeLabelUpdater = new EasyTimer(1000, new EasyTimer.CallBack() {
				@Override
				public void execute() {
					int current = mRecordTimeInterval;
					mRecordTimeInterval--;
					if (current == -1 && mRecorder != null && mRecorder.isRecording()) {
						mAudioTimeLabelUpdater.stop();
						mRecorder.stop();
						examplebean.setIf_recording(false);
						examplebean.setIf_recorded(true);
						listViewAdpater.notifyDataSetChanged();
						// The path is read before resetRecording clears mRecorder.
						audio_path = mRecorder.getAudioFilePath();
						examplebean.setAudiopath(audio_path);
						// The recording is played back and sent for scoring with the sentence's
						// English text, which also sets stt_index.
						playRecord();
						if (now_playing_index != -1) {
							File f = new File(audio_path);
							stt(f, examplebean.getEn());
						}
						// Calls stop on the recorder again and clears it, so the next call to
						// startRecord opens a new file.
						resetRecording();
					}
				}
			});
		} else {
			//正在录音
			if (mRecorder.isRecording()) {
				mRecorder.stop();
				mAudioTimeLabelUpdater.stop();
				examplebean.setIf_recording(false);
				examplebean.setIf_recorded(true);
				listViewAdpater.notifyDataSetChanged();
				audio_path = mRecorder.getAudioFilePath();
				examplebean.setAudiopath(audio_path);
				playRecord();
				if (now_playing_index != -1) {
					File f = new File(audio_path);
					stt(f, examplebean.getEn());
				}
				resetRecording();
			}
		}
	}


	/**
	 * Clearing the recorder is what makes the next call to startRecord begin a fresh recording.
	 */
	private void resetRecording() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder = null;
		}
	}

	/**
	 * Works as a toggle for the selected row's recording: it pauses if already playing, otherwise
	 * replays from the start; the playing flag set here blocks replay and record taps on other
	 * rows.
	 */
	private void playRecord() {
		if (now_playing_index >= hUnit.getExample().size()) {
			return;
		}
		final HUnit.ExampleBean examplebean = hUnit.getExample().get(now_playing_index);
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(examplebean.getAudiopath());
				mPlayer.prepare();
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						// The flag is set only once playback actually starts, and cleared on
						// completion or pause.
						mPlayer.start();
						examplebean.setIf_playing_record(true);
						listViewAdpater.notifyDataSetChanged();
					}
				});

				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						examplebean.setIf_playing_record(false);
						listViewAdpater.notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Pausing clears the flag at once, so other rows become tappable again.
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				examplebean.setIf_playing_record(false);
				listViewAdpater.notifyDataSetChanged();

			} else {
				// reset is needed before setting the data source again on a used player.
				mPlayer.reset();
				try {
					mPlayer.setDataSource(examplebean.getAudiopath());
				} catch (
						IOException e) {
					e.printStackTrace();
				}
				mPlayer.prepareAsync();
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						mPlayer.start();
						examplebean.setIf_playing_record(true);
						listViewAdpater.notifyDataSetChanged();
					}
				});

				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {

						examplebean.setIf_playing_record(false);
						listViewAdpater.notifyDataSetChanged();

					}
				});

			}

		}

	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// ex_index > -1 passes for any value stored by load; a visible page starts playAll after
		// 500 ms.
		if (getUserVisibleHint() && ex_index > -1) {
			// 相当于Fragment的onResume

			//页面可见时播放所有音频
			playAllHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 执行相关播放代码
					playAll();
					// Set after playAll returns; on the prepareAsync path onPrepared comes later,
					// so the flag is already true when it is checked.
					if_recording_all = true;
				}
			}, 500);

		} else {
			// Cancels a pending playAll start if the page is hidden within the 500 ms delay.
			playAllHandler.removeCallbacksAndMessages(null);
			//关闭录音
			if (mRecorder != null && mRecorder.isRecording() && mAudioTimeLabelUpdater!=null) {
				mRecorder.stop();
				mAudioTimeLabelUpdater.stop();
				// A recording cut off by hiding the page is not marked recorded, gets no audio
				// path and is not scored.
				for (HUnit.ExampleBean eb : hUnit.getExample()) {
					eb.setIf_recording(false);
				}
				listViewAdpater.notifyDataSetChanged();
				audio_path = mRecorder.getAudioFilePath();
				resetRecording();
			}

			//关闭播放
			if (mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
				mediaPlayer2.pause();
			}

		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// Only the play-all player is paused here; the sentence and recording players keep their
		// state.
		if (mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
			mediaPlayer2.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
			mediaPlayer2.pause();
		}
		// Pending posts and the timer are stopped before the recorder is cleared, so a late tick
		// cannot act on the recorder.
		playAllHandler.removeCallbacksAndMessages(null);
		if (mAudioTimeLabelUpdater != null) {
			mAudioTimeLabelUpdater.stop();
		}
		resetRecording();
		// Each player is released and cleared, so any later call would create a new one.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mediaPlayer2 != null) {
			mediaPlayer2.release();
			mediaPlayer2 = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

}
