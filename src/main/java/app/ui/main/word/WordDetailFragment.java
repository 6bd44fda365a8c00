/*
 * Shows one word entry from a shared list as a page inside a ViewPager, and runs a word-ordering
 * exercise for that word's example sentences. load() must run before initView and initData,
 * because both read nowword, pos and the list. initData fills the views: the header, an image or a
 * video, the pronunciation audio, the sentence list, the synonym and phrase-group sections, and
 * several text sections. Which source is used depends on myuser.m_olduser. doSentence builds the
 * exercise. A correct answer raises the word's star count, which is kept both as the int offset
 * and the string note. The change is reported through ApiClient and then passed to the host
 * activity as the whole list through DetailDataChangeListener. Two of the three MediaPlayers are
 * static, so every page shares them.
 */
package app.ui.main.word;

import app.core.data.model.WordCount;
import app.core.data.model.WordEntry;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.ut.MyWebView;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.gyf.immersionbar.ImmersionBar;
import app.data.common.AppData;
import app.data.common.SettingsHolder;
import common.app.core.adapter.BaseListAdapter;
import base.app.core.WordGroupItem.ApiClient;
import com.quaderel.xgnyytbx.fgt.BaseFragment;
import app.base.common.util.AppPrefs;
import app.base.common.util.DpUtil;
import app.word.core.util.AnalysisDialog;
import common.app.core.util.ToastUtil;

@ContentView(R.layout.fragment_word_detail)
public class WordDetailFragment extends BaseFragment{
	
	
	@ViewInject(R.id.main_sv)
	public ScrollView main_scroll;
	@ViewInject(R.id.sentence_sv)
	public ScrollView sentence_sv;
	@ViewInject(R.id.title_tv)
	public TextView title_tv;
	@ViewInject(R.id.other_form_tv)
	public TextView other_form_tv;
	@ViewInject(R.id.zh_tv)
	private TextView zh_tv;
	@ViewInject(R.id.tv1)
	public TextView tv1;
	@ViewInject(R.id.tv2)
	public TextView tv2;
	@ViewInject(R.id.tv3)
	public TextView tv3;
	/**
	 * Static, so every page of the pager reuses one player for the first pronunciation clip.
	 * onDestroyView releases it only when the host activity is finishing.
	 */
	private static MediaPlayer mediaPlayer;
	/**
	 * Static player for the second pronunciation clip. It is shared and released on the same terms
	 * as mediaPlayer.
	 */
	private static MediaPlayer mediaPlayer2;


	@ViewInject(R.id.iv)
	public ImageView iv;
	@ViewInject(R.id.iv_ll)
	public LinearLayout iv_ll;
	/**
	 * Built once in initData and reused for every image bind on this page.
	 */
	public ImageOptions imageOptions;
	
	@ViewInject(R.id.video_view)
	public VideoView videoView;
	@ViewInject(R.id.video_ll) 
	public LinearLayout video_ll;
	/**
	 * Created only when initData takes the video branch. It stays null for image words, which is
	 * why setUserVisibleHint checks it for null before showing or hiding it.
	 */
	public MediaController controller;

	
	@ViewInject(R.id.bt1)
	private Button bt1;
	@ViewInject(R.id.sentence_fh_bt)
	private TextView sentence_fh_bt;
	@ViewInject(R.id.listview)
	private ListViewForScrollView listview;
	@ViewInject(R.id.tish_tv)
	private TextView tish_tv;
	@ViewInject(R.id.flowlayout)
	private FlowLayout flowlayout;
	@ViewInject(R.id.iflowlayout)
	private FlowLayout iflowlayout;
	@ViewInject(R.id.word_ts_bt)
	private Button word_ts_bt;
	@ViewInject(R.id.rt_ll)
	private LinearLayout rt_ll;
	@ViewInject(R.id.lf_ll)
	private LinearLayout lf_ll;
	@ViewInject(R.id.clear_bt)
	private Button clear_bt;
	@ViewInject(R.id.ps_iv)
	private ImageView ps_iv;
	@ViewInject(R.id.mjjb_ll)
	private LinearLayout mjjb_ll;
	@ViewInject(R.id.gcjb_ll)
	private LinearLayout gcjb_ll;
	@ViewInject(R.id.jiangbei_rl)
	private RelativeLayout jiangbei_rl;


	@ViewInject(R.id.audio_iv_1)
	private ImageView audio_iv_1;
	@ViewInject(R.id.audio_iv_2)
	private ImageView audio_iv_2;
	@ViewInject(R.id.stiv1)
	public ImageView stiv1;
	@ViewInject(R.id.stiv2)
	public ImageView stiv2;
	@ViewInject(R.id.stiv3)
	public ImageView stiv3;
	@ViewInject(R.id.sc_iv)
	private ImageView sc_iv;

	@ViewInject(R.id.tongyici_tv)
	public TextView tongyici_tv;
	@ViewInject(R.id.tongyici_ll)
	public LinearLayout tongyici_ll;
	@ViewInject(R.id.synonym_webview)
	public MyWebView synonym_webview;
	@ViewInject(R.id.tongleici_webview)
	public MyWebView tongleici_webview;
	@ViewInject(R.id.tongleici_show_tv)
	public TextView tongleici_show_tv;
	@ViewInject(R.id.tongleici_ll)
	public LinearLayout tongleici_ll;
	@ViewInject(R.id.tongleici_tv)
	public TextView tongleici_tv;
	@ViewInject(R.id.tlc_fh_bt)
	public Button tlc_fh_bt;
	@ViewInject(R.id.tongleici_show_ll)
	public FrameLayout tongleici_show_ll;


	@ViewInject(R.id.tongleici_ll2)
	public LinearLayout tongleici_ll2;
	@ViewInject(R.id.tongleici_show_ll2)
	public FrameLayout tongleici_show_ll2;

	@ViewInject(R.id.tongleici_tv2)
	public TextView tongleici_tv2;
	@ViewInject(R.id.tlc_fh_bt2)
	public Button tlc_fh_bt2;
	@ViewInject(R.id.tongleici_webview2)
	public MyWebView tongleici_webview2;
	@ViewInject(R.id.tongleici_show_tv2)
	public TextView tongleici_show_tv2;

	@ViewInject(R.id.tongleici_ll3)
	public LinearLayout tongleici_ll3;
	@ViewInject(R.id.tongleici_tv3)
	public TextView tongleici_tv3;

	@ViewInject(R.id.tongyici_show_ll)
	public FrameLayout tongyici_show_ll;
	@ViewInject(R.id.tyc_fh_bt)
	public Button tyc_fh_bt;
	@ViewInject(R.id.tongyici_show_tv)
	public TextView tongyici_show_tv;



	@ViewInject(R.id.bianxi_tv)
	public TextView bianxi_tv;
	@ViewInject(R.id.bianxi_ll)
	public LinearLayout bianxi_ll;
	@ViewInject(R.id.dapei_ll)
	public LinearLayout dapei_ll;
	@ViewInject(R.id.dapei_tv)
	public TextView dapei_tv;
	@ViewInject(R.id.fanyici_ll)
	public LinearLayout fanyici_ll;
	@ViewInject(R.id.fanyici_tv)
	public TextView fanyici_tv;
	@ViewInject(R.id.pinxie_ll)
	public LinearLayout pinxie_ll;
	@ViewInject(R.id.pinxie_tv)
	public TextView pinxie_tv;
	@ViewInject(R.id.zhuji_ll)
	public LinearLayout zhuji_ll;
	@ViewInject(R.id.zhuji_tv)
	public TextView zhuji_tv;
	@ViewInject(R.id.forms_ll)
	public LinearLayout forms_ll;
	@ViewInject(R.id.forms_tv)
	public TextView forms_tv;
	/**
	 * Per-page player for sentence audio. Unlike the two static players, onDestroyView releases it
	 * every time this page's view is destroyed.
	 */
	private MediaPlayer mediaPlayer3;


	/**
	 * The list handed in by load(), kept by reference. Star and favorite changes are written into
	 * its entries, and the whole list is passed back through OnDetailDataChanged.
	 */
	public List<WordEntry> wordArrayList;
	// 当前页面的索引值
	private int _index;
	/**
	 * Pager position given to load(). It is an Integer, so comparisons such as pos==0 unbox it,
	 * and load() must have run before any of them execute.
	 */
	private Integer pos;
	// 调整用核心ViewPager
	private ViewPager pviewPager;
	// 当前页面的词汇
	private WordEntry nowword;

	/**
	 * Taken from the host activity in initData by a cast. The activity must implement
	 * DetailDataChangeListener, or initData throws ClassCastException.
	 */
	private DetailDataChangeListener onDetailBundleDataChangeListener;

	/**
	 * Rows for the sentence list. initData rebuilds it on every call. A size of exactly 1 selects
	 * the three-star shortcut in doSentence.
	 */
	private ArrayList<ExerciseDetail> wordSentenceList;//句子列表
	/**
	 * Cleaned full sentence from the last doSentence call. word_ts_bt shows it as a hint for three
	 * seconds.
	 */
	private String tishi;
	/**
	 * Words of the sentence in their correct order, split on single spaces. Blank r is correct
	 * only when its text equals keys[r].
	 */
	private String[] keys;
	/**
	 * Shuffled copy of keys. Its length sets the number of blanks, and clear_bt loops over it, so
	 * doSentence must run before clear_bt is tapped.
	 */
	private String[] options;//随机选项
	/**
	 * One flag per blank, true once a choice has filled it. Choice taps fill the first false slot,
	 * scanning from left to right.
	 */
	private List<Boolean> ifWriteList;
	private boolean show_wordgroup=false;
	/**
	 * Which phrase-group row was tapped (0, 1 or 2). similarHandler case 141 reads it to pick that
	 * group out of the server reply.
	 */
	private int m_groupitemindex;

	/**
	 * Closes the sentence-exercise pane and shows the main scroll again if that pane is open.
	 * Otherwise it finishes the host activity. lf_ll's click does the same.
	 */
	public void BackKeydown() {
		if (sentence_sv.getVisibility() == View.VISIBLE) {
			main_scroll.setVisibility(View.VISIBLE);
			sentence_sv.setVisibility(View.GONE);
		} else {
			if (getActivity() != null) getActivity().finish();
		}
	}
	
	@Override
	public void initView() {
		// The position shown is one-based. For example, _index 0 in a list of 20 words gives
		// "单词趣背1/20".
		title_tv.setText("单词趣背" + (_index + 1) + "/" + wordArrayList.size());
		// offset, level and width mirror the string fields note, caption and title. Each int is
		// filled from its string only while it is still 0. For example, note "2" with offset 0
		// sets offset to 2, so refreshStar lights two stars. Integer.parseInt throws
		// NumberFormatException for text that is not a number.
		if (nowword.getNote() != null&&nowword.getOffset()==0) nowword.setOffset(Integer.parseInt(nowword.getNote()));
		if (nowword.getCaption() != null&&nowword.getLevel()==0) nowword.setLevel(Integer.parseInt(nowword.getCaption()));
		if (nowword.getTitle() != null&&nowword.getWidth()==0) nowword.setWidth(Integer.parseInt(nowword.getTitle()));
		refreshStar();
	}

	// 完成对其他组件类的初始化赋值
	@Override
	public void initData() {
		// Stored so that star and favorite changes can be pushed back to the activity that owns
		// the word list.
		onDetailBundleDataChangeListener = (DetailDataChangeListener) getActivity();
		// Options for every image bind: corners rounded by 5dp, the image fitted inside the view,
		// and the launcher icon shown while loading and on failure.
		imageOptions = new ImageOptions.Builder()
				.setRadius(DensityUtil.dip2px(5))
				// 使用ImageView的ScaleType裁剪
				.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
				// 默认的加载中的图片
				.setLoadingDrawableId(R.mipmap.ic_launcher)
				// 默认的加载失败时显示的图片
				.setFailureDrawableId(R.mipmap.ic_launcher)
				.build();
		tv1.setText(nowword.getKind());
		// The keyword goes through AppData.toSpanned, so markup in it is rendered instead of shown
		// as text.
		tv2.setText(AppData.toSpanned(nowword.getKeyword()));

		// When the sort key is null, tv3 keeps whatever text the layout gave it.
		if (nowword.getSortKey() != null) {
			tv3.setText(nowword.getSortKey());
		}
		// The alternate form is made visible only when it is non-empty. Otherwise its visibility
		// is left as the layout sets it.
		if (nowword.getSlug() != null && nowword.getSlug().length() > 0) {
			other_form_tv.setText(nowword.getSlug());
			other_form_tv.setVisibility(View.VISIBLE);
		}

		///////////////////句子
		wordSentenceList = new ArrayList<>();

		// The image path is taken when m_checkstatus is set or the edition (the video file name)
		// is empty or null. The "".equals check is safe on null, and the null test after it covers
		// that case. Every other word shows video instead.
		if (myuser.m_checkstatus || ("".equals(nowword.getEdition())||nowword.getEdition() == null)) {
			// 如果当前单词为图片呈现状态
			if(nowword.getCategory()!=null&&!nowword.getCategory().equals("")){
				if (nowword.getCatalog() != null) {
					nowword.getCatalog().handleImage();
					throw null;
				} else if(myuser.m_olduser){
					// Old users load the image straight from the remote upload folder, named by
					// category.
					x.image().bind(iv, "http://res.example/upload/word/img/" + nowword.getCategory(), imageOptions,new ImageLoadCallback());
				}else{
					// The cache file name is cacheDir + bookId + "_" + category. For example, book
					// 12 and category "a.jpg" give cacheDir + "12_a.jpg". If that file exists it
					// is used. Otherwise a proxy URL is built from word.path + "&filename=" +
					// category, so path is expected to already carry a query string.
					String magefilename =BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + nowword.getCategory();
					String iurl=new File(magefilename).exists()?magefilename:BaseMyApplication.getProxy().getProxyUrl(nowword.path+"&filename=" + nowword.getCategory());
					x.image().bind(iv, iurl, imageOptions,new ImageLoadCallback());
				}

			}
		} else {
			// The controller anchors to the video view so that its play bar is drawn over the
			// clip.
			controller = new MediaController(getActivity());
			controller.setAnchorView(videoView);
			/////////////////////////////////////////下面是关于视频的
			videoView.setMediaController(controller);
			videoView.setOnCompletionListener(new VideoCompletionListener());

			if (nowword.getCatalog() != null) {
				nowword.getCatalog().handleVideo();
				throw null;
			} else {
				// Video source: old users get the remote folder plus the edition name. Everyone
				// else gets the cached file if present, or otherwise a proxy URL built from
				// videoBaseUrl and the edition name, the same way the image is sourced.
				if (myuser.m_olduser) {
					videoView.setVideoPath("http://res.example/upload/word/mp4/" + nowword.getEdition());
				} else if (!nowword.getEdition().equals("")) {
					String videofilename = BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + nowword.getEdition();
					boolean isCacheExist = new File(videofilename).exists();
					String vurl = isCacheExist?videofilename:BaseMyApplication.getProxy().getProxyUrl(nowword.videoBaseUrl+"&filename="+nowword.getEdition());
					videoView.setVideoPath(vurl);
				}
			}

			// Calling start and then pause at once leaves the clip paused at its beginning, ready
			// to play. The controller bar is shown here only for page 0. Later pages show it from
			// setUserVisibleHint when they become visible.
			videoView.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					videoView.start();
					videoView.requestFocus();
					videoView.pause();
					if(pos!=null&&pos==0)controller.show();

				}
			});
			// Replaces the VideoCompletionListener set above, because a VideoView keeps only the
			// last completion listener. When the clip ends, the controller bar comes back.
			videoView.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					controller.show();
				}
			});
			// Video words hide the image area and show the video area instead.
			iv_ll.setVisibility(View.GONE);
			video_ll.setVisibility(View.VISIBLE);
		}

		// Only the first page autoplays from initData; pages with pos > 0 autoplay from
		// setUserVisibleHint. hint names the first audio clip and url the second. When the first
		// exists only play0 runs. Otherwise the first icon is hidden and play1 runs if the second
		// clip exists.
		if(pos==0&&wordArrayList!=null){
			// 如果当前的单词存在朗读音频
			if (nowword.getHint() != null&&!nowword.getHint().equals("")) {
				this.play0();
			} else {
				audio_iv_1.setVisibility(View.GONE);
				if (nowword.getUrl() != null&&!nowword.getUrl().equals("")) {
					this.play1();
				} else {
					audio_iv_2.setVisibility(View.GONE);
				}
			}
			// 如果当前的单词不存在第二个朗读音频
			if (nowword.getUrl() != null&&!nowword.getUrl().equals("")) {
			} else {
				audio_iv_2.setVisibility(View.GONE);
			}
		}
			// rank holds sentences separated by "<br>". Each sentence is one line for the
			// translation and one for the sample, separated by a line break.
			if (nowword.getRank() != null&&nowword.getRank().length()>0) {
				String[] sentences = nowword.getRank().split("<br>");
				if(sentences.length>0){
					// Old users get only the first sentence, because the loop runs for i == 0
					// alone.
					if(myuser.m_olduser) {
						for (int i = 0; i < 1; i++) {
							if(sentences[i]!=null&&!sentences[i].equals("")) {
								ExerciseDetail ed = new ExerciseDetail();
								if (sentences[i].contains("\r\n")) {
									ed.setTranslation(sentences[i].split("\r\n")[0]);
									ed.setSample(sentences[i].split("\r\n")[1]);
								} else if (sentences[i].contains("\n")) {
									ed.setTranslation(sentences[i].split("\n")[0]);
									ed.setSample(sentences[i].split("\n")[1]);
								}
								if (nowword.getCatalog() != null) {
									nowword.getCatalog().handleSentence();
									throw null;
								} else {
									// The sentence audio name comes from description. When
									// description has several lines, only the first is used, under
									// the remote mp3 folder.
									if (nowword.getDescription() != null&&!nowword.getDescription().equals("")) {
										if (nowword.getDescription().contains("\r\n"))
											ed.setHint("http://res.example/upload/word/mp3/" + nowword.getDescription().split("\r\n")[0]);
										else
											ed.setHint("http://res.example/upload/word/mp3/" +nowword.getDescription());
									} else {
										// With no description, the hint is a speech URL built from
										// the translation and the token in
										// SettingsHolder.defaultEncoding. When that token is empty
										// the hint is null, and the adapter then hides the row's
										// play button.
										ed.setHint(SettingsHolder.defaultEncoding.length() <= 0 ? null : "http://tsn.baidu.com/text2audio?tex=" + ed.getTranslation() + "&lan=zh&cuid=" + "YOUR_BAIDU_CUID" + "&ctp=1&per=3&tok=" + SettingsHolder.defaultEncoding);
									}
								}
								wordSentenceList.add(ed);
							}
						}
					}
					else {
						// Offline, line i of description (file name) and line i of subtitle (bucket)
						// belong to sentence i. Short sentences are skipped but i still advances,
						// so pairing stays by original position. Example: sentences [s0, "", s2]
						// pairs s2 with urls[2].
						String[] urls=nowword.getDescription().split("\r\n");
						String[] Alibuckets=nowword.subtitle.split("\r\n");
						for(int i=0;i< sentences.length;i++) {
							// Sentences of three characters or fewer are skipped, but i still
							// counts them. This keeps the audio names paired by position.
							if (sentences[i] != null && sentences[i].length() > 3) {
								ExerciseDetail ed = new ExerciseDetail();
								String[] am = sentences[i].split("\r\n");
								// Two lines give a translation and a sample. A single line gives a
								// translation with an empty sample.
								if (am.length == 2) {
									ed.setTranslation(am[0]);
									ed.setSample(am[1]);
								} else if (am.length > 0) {
									ed.setTranslation(am[0]);
									ed.setSample("");
								}
								// Audio is attached only when both the file-name line and the
								// bucket line exist at index i and are non-empty. Otherwise the
								// hint stays null and the list row shows no play button.
								if (i < urls.length && i < Alibuckets.length && !"".equals(urls[i]) && !"".equals(Alibuckets[i])) {
									String hintfilename = BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + urls[i];
									File hintf = new File(hintfilename);
									// A cached copy named cacheDir + bookId + "_" + file is
									// preferred. Otherwise the proxy fetches bucket + "&filename="
									// + file.
									String fullurl = hintf.exists() ? hintfilename : BaseMyApplication.getProxy().getProxyUrl(Alibuckets[i] + "&filename=" + urls[i]);
									ed.setHint(fullurl);
								}
								wordSentenceList.add(ed);
							}
						}
					}


				}
			}

		// tagline is a second source of sentences. It follows the rank format, with location
		// holding the audio names and author the buckets. Its rows are appended after the rank
		// rows.
		if (nowword.getTagline() != null&&nowword.getTagline().length()>0) {
			String[] sentences = nowword.getTagline().split("<br>");
			if(sentences.length>0){
				if(myuser.m_olduser) {
					for (int i = 0; i < 1; i++) {
						if(sentences[i]!=null&&!sentences[i].equals("")) {
							ExerciseDetail ed = new ExerciseDetail();
							// This branch splits only on "\r\n" and always reads the second line,
							// so each old-user tagline sentence must have two lines.
							ed.setTranslation(sentences[i].split("\r\n")[0]);
							ed.setSample(sentences[i].split("\r\n")[1]);
							if (nowword.getCatalog() != null) {
								nowword.getCatalog().formatText();
								throw null;
							} else {
								// The audio comes from the first line of location. Without it, the
								// same speech-URL fallback as for rank sentences applies.
								if (nowword.getLocation() != null&&!nowword.getLocation().equals("")) {
									if (nowword.getLocation().contains("\r\n"))
										ed.setHint("http://res.example/upload/word/mp3/" + nowword.getLocation().split("\r\n")[0]);
									else
										ed.setHint("http://res.example/upload/word/mp3/" +nowword.getLocation());
								} else {
									ed.setHint(SettingsHolder.defaultEncoding.length() <= 0 ? null : "http://tsn.baidu.com/text2audio?tex=" + ed.getTranslation() + "&lan=zh&cuid=" + "YOUR_BAIDU_CUID" + "&ctp=1&per=3&tok=" + SettingsHolder.defaultEncoding);
								}
							}
							wordSentenceList.add(ed);
						}
					}
				}
				else {
					String[] urls=nowword.getLocation().split("\r\n");
					// A null author becomes "", which splits to [""]. Every emptiness test below
					// then fails, so no tagline sentence gets audio.
					if(nowword.author==null)nowword.author="";
					String[] Alibuckets=nowword.author.split("\r\n");
					for(int i=0;i< sentences.length;i++) {
						if (sentences[i] != null && sentences[i].length() > 3) {
							ExerciseDetail ed = new ExerciseDetail();
							String[] am = sentences[i].split("\r\n");
							if (am.length == 2) {
								ed.setTranslation(am[0]);
								ed.setSample(am[1]);
							} else if (am.length > 0) {
								ed.setTranslation(am[0]);
								ed.setSample("");
							}
							if (i < urls.length && i < Alibuckets.length && !"".equals(urls[i]) && !"".equals(Alibuckets[i])) {
								String hintfilename = BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + urls[i];
								File hintf = new File(hintfilename);
								String fullurl = hintf.exists() ? hintfilename : BaseMyApplication.getProxy().getProxyUrl(Alibuckets[i] + "&filename=" + urls[i]);
								ed.setHint(fullurl);
							}
							wordSentenceList.add(ed);
						}
					}
				}
			}
		}
		// Removes <i> and </i> tags from the antonym text before fanyici_tv shows it.
		if (nowword.getAntonym() != null&&nowword.getAntonym().length()>0) {
			nowword.setAntonym(nowword.getAntonym().replaceAll("<i>","").replaceAll("</i>",""));
		}
		//排除圈特殊符号
		if (nowword.getAntonym() != null&&nowword.getAntonym().length()>0) {
			nowword.setAntonym(nowword.getAntonym().replaceAll("<i>","").replaceAll("</i>",""));
		}
		//近义词
		if (myuser.m_olduser) {
			// Old users: link holds synonyms separated by "/". Each is trimmed and added to tags
			// if absent. For example, "quick / fast" adds "quick" and "fast". Both link and
			// subtitle must be non-null for this block to run.
			if (nowword.getLink() != null&&nowword.getSubtitle() != null) {
				String[] sc = nowword.getLink().split("/");
				for (int i = 0; i < sc.length; i++) {
					if (sc[i] != null) {
						sc[i] = sc[i].trim();
						if(!nowword.getTags().contains(sc[i]))nowword.getTags().add(sc[i]);
					}

				}
				// Bolds the Roman numerals Ⅰ through Ⅴ. Ⅱ to Ⅴ are also preceded by <br>, so each
				// numbered sense starts on its own line in the web view.
				if(nowword.getSubtitle().length()>0) {
					String swap = nowword.getSubtitle();
					swap = swap.replace("Ⅰ", "<span style='font-weight:bold;font-size:16px'>Ⅰ</span>");
					swap = swap.replace("Ⅱ", "<br><span style='font-weight:bold;font-size:16px'>Ⅱ</span>");
					swap = swap.replace("Ⅲ", "<br><span style='font-weight:bold;font-size:16px'>Ⅲ</span>");
					swap = swap.replace("Ⅳ", "<br><span style='font-weight:bold;font-size:16px'>Ⅳ</span>");
					swap = swap.replace("Ⅴ", "<br><span style='font-weight:bold;font-size:16px'>Ⅴ</span>");
					nowword.setSubtitle(swap);
				}


				//html格式化
				WebSettings webSettings = synonym_webview.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
				webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
				webSettings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
				webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
				webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //优先使用缓存
				webSettings.setAllowFileAccess(true); //设置可以访问文件
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
				webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
				webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

				// The subtitle is wrapped in a minimal HTML page with a device-width viewport, so
				// the text fits the screen without the user zooming.
				String course2 = "<!DOCTYPE html>\n" +
						"<html>\n" +
						"\t<head>\n" +
						"\t\t<meta charset=\"utf-8\">\n" +
						"\t\t<meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no, width=device-width\">\n" +
						"\t\t<title></title>\n" +
						"\t\t<body>\n" + nowword.getSubtitle()+"<body></html>";
				String encoded = null;
				try {
					// The page is passed as Base64 with an explicit UTF-8 charset, so non-ASCII
					// text survives loadData. Every Java platform must support UTF-8, so the catch
					// below is not expected to run.
					encoded = Base64.encodeToString(course2.getBytes("UTF-8"), Base64.DEFAULT);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				synonym_webview.loadData(encoded, "text/html; charset=utf-8", "base64");
			}
			// icon holds a second "/"-separated synonym list. <i> markup is removed first, and the
			// cleaned text is stored back on the word.
			if(nowword.getIcon() != null&&!nowword.getIcon().equals("")){
				String icon_str=nowword.getIcon().replaceAll("<i>","").replaceAll("</i>","");
				nowword.setIcon(icon_str);
				// The list is split only when "/" appears after the first character. A single
				// synonym without a slash adds nothing to tags.
				if(nowword.getIcon().indexOf("/")>0){
					String[] sc = nowword.getIcon().split("/");
					List<String> sc_list = new ArrayList<String>();
					for (int i = 0; i < sc.length; i++) {
						if (sc[i] != null&&sc[i].length()>2) {
							if (sc[i].substring(0, 2) != "i>"){
								sc_list.add(sc[i]);
							}
						}
					}
					for (int i = 0; i < sc_list.size(); i++) {
						if(sc_list.get(i).indexOf("<i>")>0){
							if(!nowword.getTags().contains(sc_list.get(i).split("<i>")[0]))continue;
							nowword.getTags().add(sc_list.get(i).split("<i>")[0]);
						}else{
							// Plain entries are added to tags only once, which keeps tags free of
							// duplicates from this source.
							if(nowword.getTags().contains(sc_list.get(i)))continue;
							nowword.getTags().add(sc_list.get(i));
						}
					}
				}
			}
			// The label lists at most two tags and then "more;". For example, tags [a, b, c] give
			// "a;b;more;" and tags [a, b] give "a;b;".
			if (nowword.getTags().size() > 0) {
				String similar_str = "";
				if (nowword.getTags().size() > 2) {
					for (int i = 0; i < 2; i++) {
						similar_str += nowword.getTags().get(i) + ";";
					}
					similar_str += "more;";
				} else {
					for (int i = 0; i < nowword.getTags().size(); i++) {
						similar_str += nowword.getTags().get(i) + ";";
					}
				}
				// With no subtitle and more than two tags, the subtitle is rebuilt from every tag,
				// one per line. Part-of-speech markers are then bolded and moved to new lines. The
				// lookbehind (?<!ad) keeps the "v." inside "adv." from being matched by the v.
				// rule.
				if ((nowword.getSubtitle()==null||nowword.getSubtitle().equals(""))&&nowword.getTags().size() > 2) {
					String total_str = "";
					for (int i = 0; i < nowword.getTags().size(); i++) {
						total_str += nowword.getTags().get(i) + "<br>";
					}
					nowword.setSubtitle(total_str);

					String swap = nowword.getSubtitle();
					swap = swap.replaceAll("a\\.", "<br><span style='font-weight:bold;font-size:16px'>a.</span>");
					swap = swap.replaceAll("n\\.", "<br><span style='font-weight:bold;font-size:16px'>n.</span>");
					swap = swap.replaceAll("u\\.", "<br><span style='font-weight:bold;font-size:16px'>u.</span>");
					swap = swap.replaceAll("(?<!ad)v\\.", "<br><span style='font-weight:bold;font-size:16px'>v.</span>");
					swap = swap.replaceAll("adj\\.", "<br><span style='font-weight:bold;font-size:16px'>adj.</span>");
					swap = swap.replaceAll("adv\\.", "<br><span style='font-weight:bold;font-size:16px'>adv.</span>");
					nowword.setSubtitle(swap);

					//html格式化
					WebSettings webSettings = synonym_webview.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
					webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
					webSettings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
					webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
					webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
					webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //优先使用缓存
					webSettings.setAllowFileAccess(true); //设置可以访问文件
					webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
					webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
					webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

					String course2 = "<!DOCTYPE html>\n" +
							"<html>\n" +
							"\t<head>\n" +
							"\t\t<meta charset=\"utf-8\">\n" +
							"\t\t<meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no, width=device-width\">\n" +
							"\t\t<title></title>\n" +
							"\t\t<body>\n" + nowword.getSubtitle()+"<body></html>";
					String encoded = null;
					try {
						encoded = Base64.encodeToString(course2.getBytes("UTF-8"), Base64.DEFAULT);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					synonym_webview.loadData(encoded, "text/html; charset=utf-8", "base64");
				}
				tongyici_tv.setText(similar_str);
				tongyici_ll.setVisibility(View.VISIBLE);
				// "more;" always follows two tags, so indexOf is above 0 whenever it is present.
				// The span greys and underlines from "more;" to the end, marking that part as
				// tappable.
				if(tongyici_tv.getText().toString().indexOf("more;")>0) {

					SpannableString ss = new SpannableString(tongyici_tv.getText().toString());
					int linkStartIndex = tongyici_tv.getText().toString().indexOf("more;");
					int linkEndIndex =tongyici_tv.getText().toString().length();
					ss.setSpan(new ForegroundColorSpan(Color.GRAY),linkStartIndex, linkEndIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new UnderlineSpan(), linkStartIndex, linkEndIndex, 0);
					tongyici_tv.setText(ss);
				}
			}
		}else {
			// New users: the synonym row shows when icon is non-empty or pageCount > 0. A tap then
			// passes pageCount to loadSimilarWords.
			if("".equals(nowword.getIcon())==false||nowword.pageCount>0){
				tongyici_ll.setVisibility(View.VISIBLE);
				if("".equals(nowword.getIcon())==false)tongyici_tv.setText(Html.fromHtml(nowword.getIcon()));
				// A positive pageCount appends an underlined, colored "(查看辨析)" link after the icon
				// text. It replaces the plain text set on the line above.
				if(nowword.pageCount>0){
					String showstr=nowword.getIcon() + "<u><font color=\"#303F9F\">(查看辨析)</font></u>";
					tongyici_tv.setText(Html.fromHtml(showstr));
				}
			}
		}

		//词组
		if (myuser.m_olduser) {
			// Old users: summary holds phrase groups separated by "##", each written
			// "prompt|audio". For each group, answer is built from the first three or fewer audio
			// lines, using each line's text before "<i>", trimmed and followed by "; ". For
			// example, "take off<i>v.</i>" contributes "take off; ". Every line must contain
			// "<i>", or substring(0, -1) throws.
			if (nowword.getSummary() != null&&nowword.getSummary().length()>0) {
				show_wordgroup=false;
				String[] sc = nowword.getSummary().split("##");
				for (int i = 0; i < sc.length; i++) {
					ExerciseInfo exerinfo=new ExerciseInfo();
					exerinfo.setPrompt(sc[i].split("\\|")[0]);
					exerinfo.setAudio(sc[i].split("\\|")[1]);
					exerinfo.setAnswer("");
					for (int j = 0; j < exerinfo.getAudio().split("\r\n").length; j++) {
						if(j==3)break;
						exerinfo.setAnswer(exerinfo.getAnswer()+exerinfo.getAudio().split("\r\n")[j].substring(0,exerinfo.getAudio().split("\r\n")[j].indexOf("<i>")).trim()+"; ");
					}
					nowword.getPages().add(exerinfo);
				}
			}


		// First group label: answer + prompt + ";more;". The span greys and underlines from the
		// first place the prompt occurs in that label through to the end.
		if (nowword.getSummary() != null&&nowword.getPages().size()>0) {
			String first_str = nowword.getPages().get(0).getAnswer();
			first_str += nowword.getPages().get(0).getPrompt() + ";more;";
			tongleici_tv.setText(first_str);
			tongleici_ll.setVisibility(View.VISIBLE);
			SpannableString ss = new SpannableString(tongleici_tv.getText().toString());

			int linkStartIndex = tongleici_tv.getText().toString().indexOf(nowword.getPages().get(0).getPrompt());
			int linkEndIndex =tongleici_tv.getText().toString().length();

			ss.setSpan(new ForegroundColorSpan(Color.GRAY),linkStartIndex, linkEndIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new UnderlineSpan(), linkStartIndex, linkEndIndex, 0);
			tongleici_tv.setText(ss);

			// Each audio line is rebuilt with the text before "<i>" in bold and the rest
			// unchanged, and lines are joined by <br>. The result overwrites the page's audio, and
			// the same HTML is loaded into tongleici_webview.
			String showstr="";
			String[] contents = nowword.getPages().get(0).getAudio().split("\r\n");
			for (int i = 0; i < contents.length; i++) {
				String content=contents[i].substring(0,contents[i].indexOf("<i>"));
				content="<span style='font-weight:bold;font-size:16px'>"+content+"</span>"+contents[i].substring(contents[i].indexOf("<i>"),contents[i].length());
				showstr+= content +"<br>";
			}
			nowword.getPages().get(0).setAudio(showstr);
			//html格式化
			WebSettings webSettings = tongleici_webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
			webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
			webSettings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
			webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
			webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //优先使用缓存
			webSettings.setAllowFileAccess(true); //设置可以访问文件
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
			webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
			webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

			String course2 = "<!DOCTYPE html>\n" +
					"<html>\n" +
					"\t<head>\n" +
					"\t\t<meta charset=\"utf-8\">\n" +
					"\t\t<meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no, width=device-width\">\n" +
					"\t\t<title></title>\n" +
					"\t\t<body>\n" + nowword.getPages().get(0).getAudio()+"<body></html>";
			String encoded = null;
			try {
				encoded = Base64.encodeToString(course2.getBytes("UTF-8"), Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			tongleici_webview.loadData(encoded, "text/html; charset=utf-8", "base64");
		}

			// Same rendering for the second group, into the second row and tongleici_webview2. It
			// applies only when at least two groups were parsed.
			if (nowword.getSummary() != null&&nowword.getPages().size()>1) {
				String first_str = nowword.getPages().get(1).getAnswer();
				first_str += nowword.getPages().get(1).getPrompt() + ";more;";
				tongleici_tv2.setText(first_str);
				tongleici_ll2.setVisibility(View.VISIBLE);
				SpannableString ss = new SpannableString(tongleici_tv2.getText().toString());

				int linkStartIndex = tongleici_tv2.getText().toString().indexOf(nowword.getPages().get(1).getPrompt());
				int linkEndIndex =tongleici_tv2.getText().toString().length();

				ss.setSpan(new ForegroundColorSpan(Color.GRAY),linkStartIndex, linkEndIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new UnderlineSpan(), linkStartIndex, linkEndIndex, 0);
				tongleici_tv2.setText(ss);

				String showstr="";
				String[] contents = nowword.getPages().get(1).getAudio().split("\r\n");
				for (int i = 0; i < contents.length; i++) {
					String content=contents[i].substring(0,contents[i].indexOf("<i>"));
					content="<span style='font-weight:bold;font-size:16px'>"+content+"</span>"+contents[i].substring(contents[i].indexOf("<i>"),contents[i].length());
					showstr+= content +"<br>";
				}
				nowword.getPages().get(1).setAudio(showstr);

				//html格式化
				WebSettings webSettings = tongleici_webview2.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
				webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
				webSettings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
				webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
				webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //优先使用缓存
				webSettings.setAllowFileAccess(true); //设置可以访问文件
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
				webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
				webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

				String course2 = "<!DOCTYPE html>\n" +
						"<html>\n" +
						"\t<head>\n" +
						"\t\t<meta charset=\"utf-8\">\n" +
						"\t\t<meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, user-scalable=no, width=device-width\">\n" +
						"\t\t<title></title>\n" +
						"\t\t<body>\n" + nowword.getPages().get(1).getAudio()+"<body></html>";
				String encoded = null;
				try {
					encoded = Base64.encodeToString(course2.getBytes("UTF-8"), Base64.DEFAULT);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				tongleici_webview2.loadData(encoded, "text/html; charset=utf-8", "base64");
			}
		}else {
			// New users: all three group rows are hidden first. Then one row is shown for each
			// "##" segment of summary, up to three, with an underlined "(点击查看)" suffix. This
			// happens only when summary is non-empty and depth > 0. Tapping a row sends depth to
			// loadWordGroup.
			tongleici_ll.setVisibility(View.GONE);
			tongleici_ll2.setVisibility(View.GONE);
			tongleici_ll3.setVisibility(View.GONE);
			if("".equals(nowword.getSummary())==false&&nowword.depth>0){
				String[] list=nowword.getSummary().split("##");
				if(list.length>0){
					tongleici_ll.setVisibility(View.VISIBLE);
					String firststr=list[0] + "<u><font color=\"#303F9F\">(点击查看)</font></u>";
					tongleici_tv.setText(Html.fromHtml(firststr));
				}
				if(list.length>1) {
					tongleici_ll2.setVisibility(View.VISIBLE);
					String firststr2 = list[1] + "<u><font color=\"#303F9F\">(点击查看)</font></u>";
					tongleici_tv2.setText(Html.fromHtml(firststr2));
				}
				if(list.length>2){
					tongleici_ll3.setVisibility(View.VISIBLE);
					String firststr3 = list[2] + "<u><font color=\"#303F9F\">(点击查看)</font></u>";
					tongleici_tv3.setText(Html.fromHtml(firststr3));
				}
			}

		}
		///////////////////辩析下面分类出来
		if(nowword.getCode()!= null&&nowword.getCode().length()>0){
			bianxi_tv.setText(Html.fromHtml(nowword.getCode()));
			bianxi_ll.setVisibility(View.VISIBLE);
		}
		if(nowword.getNickname() != null&&nowword.getNickname().length()>0){
			dapei_tv.setText(nowword.getNickname());
			dapei_ll.setVisibility(View.VISIBLE);
		}
		if (nowword.getAntonym() != null&&nowword.getAntonym().length()>0){
			fanyici_tv.setText(nowword.getAntonym());
			fanyici_ll.setVisibility(View.VISIBLE);
		}
		if (nowword.getVersion() != null&&nowword.getVersion().length()>0){
			zhuji_tv.setText(nowword.getVersion());
			zhuji_ll.setVisibility(View.VISIBLE);
		}
		if (nowword.getRegion() != null&&nowword.getRegion().length()>0){
			// The spelling section goes through AppData.toSpanned, so its markup is rendered.
			pinxie_tv.setText(AppData.toSpanned(nowword.getRegion()));
			pinxie_ll.setVisibility(View.VISIBLE);
		}
		if(nowword.footer!=null&&nowword.footer.length()>0){
			forms_tv.setText(nowword.footer);
			forms_ll.setVisibility(View.VISIBLE);
		}
		// An alias of "1" marks the word as a favorite and selects the favorited icon. Any other
		// value, including null, shows the other icon.
		if (nowword.getAlias() != null&&nowword.getAlias().equals("1")) {
			sc_iv.setImageResource(R.mipmap.shoucang3);
		}else{
			sc_iv.setImageResource(R.mipmap.shoucang4);
		}
		refreshStar();


		// Words with sentences get the list. A word with no sentences and offset 0 is given three
		// stars at once: offset 3 and note "3" are sent through recordTask1 for old users or
		// submitExampleScore for others, and the list is handed back to the activity.
		if(wordSentenceList.size()>0){
			SentenceAdapter adapter = new SentenceAdapter(getContext(),wordSentenceList);
			listview.setAdapter(adapter);
			listview.setVisibility(View.VISIBLE);
		}else{
			if (nowword.getOffset() == 0) {
				nowword.setOffset(3);
				nowword.setNote("3");
				if(myuser.m_olduser)ApiClient.getInstance(null).recordTask1(AppPrefs.getUserId(getActivity()),nowword.getExtra(),nowword.getBadge(), nowword.getRemark(), nowword.getNote());
				else ApiClient.getInstance(null).submitExampleScore(nowword.getBadge(), nowword.getRemark(),
						String.valueOf(nowword.index),nowword.getNote());
				onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
			}
		}
	}

	/**
	 * Lights one star per point of offset, from 1 to 3. It only ever sets star_1, so stars are
	 * never turned off here. An offset outside 1 to 3 leaves the images unchanged.
	 */
	public void refreshStar() {
		switch (nowword.getOffset()){
			case 1:
				stiv1.setImageResource(R.mipmap.star_1);
				break;
			case 2:
				stiv1.setImageResource(R.mipmap.star_1);
				stiv2.setImageResource(R.mipmap.star_1);
				break;
			case 3:
				stiv1.setImageResource(R.mipmap.star_1);
				stiv2.setImageResource(R.mipmap.star_1);
				stiv3.setImageResource(R.mipmap.star_1);
				break;
		}
	}




	/**
	 * Does nothing on completion. initData replaces it with a listener that shows the controller
	 * bar.
	 */
	public class VideoCompletionListener implements OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
		}
	}

	/**
	 * Takes the list by reference. i selects the word in the list; index is the pager position
	 * stored in pos. The pager is kept so bt1 can move to the next page. This must run before
	 * initView and initData.
	 */
	public void load(List<WordEntry> wordArrayList, int i,int index, ViewPager mViewPager) {
		this.wordArrayList = wordArrayList;
		this._index = i;
		this.pos=index;
		nowword = this.wordArrayList.get(this._index);
		pviewPager =mViewPager;
	}


	/**
	 * When the page becomes shown again, its title text is sent to ToastUtil.debug.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) ToastUtil.debug(this.title_tv.getText()+"");
	}

	// 执行视图的必要回调函数onViewCreated
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 视频和图片区域的高度设为屏幕高度的四分之一
		videoView.post(new Runnable() {
			
			@Override
			public void run() {
				float pixelDensity = getResources().getDisplayMetrics().density;
				int height = BaseMyApplication.getInstance().screenHeight / 4;
		        ViewGroup.LayoutParams lp_pager = videoView.getLayoutParams();
		        lp_pager.height = height;
		        videoView.setLayoutParams(lp_pager);
			}
		});
    	iv.post(new Runnable() {
			
			@Override
			public void run() {
				float pixelDensity = getResources().getDisplayMetrics().density;
				int height = BaseMyApplication.getInstance().screenHeight / 4;
		        ViewGroup.LayoutParams lp_pager = iv.getLayoutParams();
		        lp_pager.height = height;
		        iv.setLayoutParams(lp_pager);
			}
		});
	}

	/**
	 * Plays the first pronunciation on the static player. The first call creates it; later calls
	 * reset() it back to idle, so setDataSource is allowed again. Listeners are attached after
	 * prepareAsync, which still works because the prepared callback is posted to this main-thread
	 * looper and cannot run before this method returns.
	 */
	public void play0() {

		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {

				if (nowword.getCatalog() != null) {
					nowword.getCatalog().handleFirstAudio();
					throw null;
				} else {
					if(myuser.m_olduser)mediaPlayer.setDataSource("http://res.example/upload/word/mp3/" + nowword.getHint());
					else {
						// Cached file cacheDir + bookId + "_" + hint if present; otherwise proxy
						// URL from subCaption + "&filename=" + hint.
						String filename =BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + nowword.getHint();
						mediaPlayer.setDataSource(new File(filename).exists()?filename:BaseMyApplication.getProxy().getProxyUrl(nowword.subCaption+"&filename="+nowword.getHint()));
					}
				}
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {

						mp.start();
						// The animated icon is shown while the clip plays. The completion listener
						// restores the still icon.
						audio_iv_1.setImageResource(R.mipmap.nan_gif);
					}
				});
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						audio_iv_1.setImageResource(R.mipmap.nan);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			mediaPlayer.reset();
			try {
				if (nowword.getCatalog() != null) {
					nowword.getCatalog().handleFirstAudio();
					throw null;
				} else {
					if(myuser.m_olduser)mediaPlayer.setDataSource("http://res.example/upload/word/mp3/" + nowword.getHint());
					else {
						String filename =BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + nowword.getHint();
						mediaPlayer.setDataSource(new File(filename).exists()?filename:BaseMyApplication.getProxy().getProxyUrl(nowword.subCaption+"&filename="+nowword.getHint()));
					}
				}
			} catch (IOException e) {
				// On the reuse path a failed setDataSource returns before prepareAsync, so the
				// reset player is left idle.
				e.printStackTrace();
				return;
			}
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					audio_iv_1.setImageResource(R.mipmap.nan_gif);
				}
			});
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					audio_iv_1.setImageResource(R.mipmap.nan);
				}
			});
		}
	}
	/**
	 * Same flow as play0, for the second clip on mediaPlayer2. The source is url, and the proxy
	 * base is header.
	 */
	public void play1() {
		if (mediaPlayer2 == null) {
			mediaPlayer2 = new MediaPlayer();
			mediaPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {

				if (nowword.getCatalog() != null) {
					nowword.getCatalog().handleSecondAudio();
					throw null;
				} else {
					if(myuser.m_olduser)mediaPlayer2.setDataSource("http://res.example/upload/word/mp3/" + nowword.getUrl());
					else {
						String filename =BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + nowword.getUrl();
						mediaPlayer2.setDataSource(new File(filename).exists()?filename:BaseMyApplication.getProxy().getProxyUrl(nowword.header+"&filename="+nowword.getUrl()));
					}
				}
				mediaPlayer2.prepareAsync();
				mediaPlayer2.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
						audio_iv_2.setImageResource(R.mipmap.nv_gif);
					}
				});
				mediaPlayer2.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						audio_iv_2.setImageResource(R.mipmap.nv);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			mediaPlayer2.reset();
			try {
				if (nowword.getCatalog() != null) {
					nowword.getCatalog().handleSecondAudio();
					throw null;
				} else {
					if(myuser.m_olduser)mediaPlayer2.setDataSource("http://res.example/upload/word/mp3/" + nowword.getUrl());
					else {
						String filename =BaseMyApplication.cacheDir + myuser.m_CurBookid + "_" + nowword.getUrl();
						mediaPlayer2.setDataSource(new File(filename).exists()?filename:BaseMyApplication.getProxy().getProxyUrl(nowword.header+"&filename="+nowword.getUrl()));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			mediaPlayer2.prepareAsync();
			// On the reuse path the animated icon is set as soon as preparation starts, not only
			// once playback begins.
			audio_iv_2.setImageResource(R.mipmap.nv_gif);
			mediaPlayer2.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					audio_iv_2.setImageResource(R.mipmap.nv_gif);
				}
			});
			mediaPlayer2.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					audio_iv_2.setImageResource(R.mipmap.nv);
				}
			});
		}
	}
	// 填充词声音播放
	public void playSentence(ImageView imagev, String playURL) {
		// Every icon ever passed in is remembered and reset to the idle image before the new clip
		// starts. The result is that only the tapped icon shows the playing state.
		if (!imageViews.contains(imagev)) {
			imageViews.add(imagev);
		}
		for (ImageView imageview : imageViews) {
			imageview.setImageResource(R.mipmap.role_play0);
		}
		// The first call creates mediaPlayer3. Later calls reset it, so only one sentence clip
		// plays at a time on this page.
		if (mediaPlayer3 == null) {
			mediaPlayer3 = new MediaPlayer();
			mediaPlayer3.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				mediaPlayer3.setDataSource(playURL);
				mediaPlayer3.prepareAsync();
				mediaPlayer3.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {

						mp.start();
						imagev.setImageResource(R.mipmap.icon_play);
					}
				});
				mediaPlayer3.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

						imagev.setImageResource(R.mipmap.role_play0);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			mediaPlayer3.reset();
			try {
				mediaPlayer3.setDataSource(playURL);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			mediaPlayer3.prepareAsync();
			mediaPlayer3.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {

					mp.start();
					imagev.setImageResource(R.mipmap.icon_play);
				}
			});
			mediaPlayer3.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					imagev.setImageResource(R.mipmap.role_play0);
				}
			});
		}

	}

	@Override
	public void onDestroyView() {
		// The per-page sentence player is always released with the view.
		if (mediaPlayer3 != null) {
			mediaPlayer3.release();
			mediaPlayer3 = null;
		}
		// The static pronunciation players are shared by all pages, so they are released only when
		// the whole activity is finishing, not when one page's view goes away.
		if (getActivity() != null && getActivity().isFinishing()) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (mediaPlayer2 != null) {
				mediaPlayer2.release();
				mediaPlayer2 = null;
			}
		}
		super.onDestroyView();
	}

	/**
	 * Icons that playSentence has driven, collected so that all of them can be reset to idle
	 * together.
	 */
	public List<ImageView> imageViews = new ArrayList<ImageView>();

	/**
	 * Runs on the main looper. It receives the replies to loadSimilarWords (what 140) and
	 * loadWordGroup (what 141) and shows each in an AnalysisDialog.
	 */
	public Handler similarHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
					case 140: {
						// 近义词辨析
						final JSONArray jsonArray = (JSONArray) msg.obj;
						if (jsonArray == null) {
							return;
						}
						// Case 140 expects [title, html]. Missing elements become empty strings
						// through optString.
						String title = jsonArray.optString(0, "");
						String html = jsonArray.optString(1, "");

						AnalysisDialog dialog = new AnalysisDialog(getActivity(), html, "近义词辨析:" + title, 13, null);
						dialog.show();
					}
					break;
					case 141: {
						// 词组
						final JSONArray jsonArray = (JSONArray) msg.obj;
						if (jsonArray == null) {
							return;
						}
						String title = jsonArray.optString(0, "");
						// Element 0 holds every group, separated by "##". The row's index picks
						// one, which is split at the first "|" into dialog title and HTML. For
						// example, "a|x##b|y" with index 1 gives title "b" and content "y". The
						// group must contain "|" and the index must be within range, or this
						// throws.
						String group = title.split("##")[m_groupitemindex];
						int separator = group.indexOf("|");
						String subtitle = group.substring(0, separator);
						String content = group.substring(separator + 1);
						AnalysisDialog dialog = new AnalysisDialog(getActivity(), content, subtitle, 13, null);
						dialog.show();
					}
					break;
				}
			}
		}
	};

	/**
	 * A what of 43 carries a WordCount, and any count other than 0 or a null result shows the
	 * failure toast. 142 counts as success without a check. Any other what is ignored. On success
	 * the word is marked favorite, its icon is updated and the activity is notified.
	 */
	public Handler favHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
					case 43: {
						WordCount remarklogResult = (WordCount) msg.obj;
						if (remarklogResult == null||remarklogResult.getCount()!=0) {
							ToastUtil.show("添加收藏异常！");
							return;
						}
						break;
					}
					case 142:
						break;
					default:
						return;
				}
				nowword.setAlias("1");
				sc_iv.setImageResource(R.mipmap.shoucang3);
				onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
				ToastUtil.show("已添加收藏！");
			}
		}
	};

	/**
	 * Mirror of favHandler for removal: 44 is checked the same way, 142 is accepted, and success
	 * sets alias "0".
	 */
	public Handler removefavHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
					case 44: {
						WordCount remarklogResult = (WordCount) msg.obj;
						if (remarklogResult == null||remarklogResult.getCount()!=0) {
							ToastUtil.show("取消收藏异常！");
							return;
						}
						break;
					}
					case 142:
						break;
					default:
						return;
				}
				nowword.setAlias("0");
				sc_iv.setImageResource(R.mipmap.shoucang4);
				ToastUtil.show("已取消收藏！");
				onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
			}
		}
	};

	@Override
	public void setListener() {
		audio_iv_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				play0();
			}
		});
		audio_iv_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				play1();
			}
		});
		// Moves the pager to the next position. ViewPager clamps the item to its page count, so on
		// the last page this stays put.
		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 直接触发到下一条
				pviewPager.setCurrentItem(pos+1);
			}
		});
		// Old users open the full-screen synonym pane; its web view was filled in initData. Other
		// users ask the server with pageCount, and the reply reaches similarHandler as what 140.
		tongyici_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(myuser.m_olduser){
					main_scroll.setVisibility(View.GONE);
					tongyici_show_tv.setText("近义词辨析");
					tongyici_show_ll.setVisibility(View.VISIBLE);
					tongleici_show_ll.setVisibility(View.GONE);
				}else{
					if(nowword.pageCount>0){
						ApiClient.getInstance(similarHandler).loadSimilarWords(nowword.pageCount);
					}
				}
			}
		});
		// Old users open the first group pane titled with its prompt. Other users store index 0
		// before requesting, so case 141 picks the matching "##" segment.
		tongleici_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(myuser.m_olduser){
					main_scroll.setVisibility(View.GONE);
					tongleici_show_tv.setText(nowword.getPages().get(0).getPrompt());
					tongleici_show_ll.setVisibility(View.VISIBLE);
					tongleici_show_ll2.setVisibility(View.GONE);
					tongyici_show_ll.setVisibility(View.GONE);
				}else{
					if(nowword.depth>0) {
						// Must be set before the request. The reply reads m_groupitemindex only
						// when it arrives.
						m_groupitemindex=0;
						ApiClient.getInstance(similarHandler).loadWordGroup(nowword.depth);
					}
				}
			}
		});
		tlc_fh_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main_scroll.setVisibility(View.VISIBLE);
				tongleici_show_ll.setVisibility(View.GONE);
			}
		});
		tongleici_tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(myuser.m_olduser){
					main_scroll.setVisibility(View.GONE);
					tongleici_show_tv2.setText(nowword.getPages().get(1).getPrompt());
					tongleici_show_ll2.setVisibility(View.VISIBLE);
					tongleici_show_ll.setVisibility(View.GONE);
					tongyici_show_ll.setVisibility(View.GONE);
				}else{
					if(nowword.depth>0) {
						m_groupitemindex=1;
						ApiClient.getInstance(similarHandler).loadWordGroup(nowword.depth);
					}
				}
			}
		});
		tlc_fh_bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main_scroll.setVisibility(View.VISIBLE);
				tongleici_show_ll2.setVisibility(View.GONE);
			}
		});
		// Third group row; only the server path is wired, with index 2.
		tongleici_tv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(nowword.depth>0) {
					m_groupitemindex=2;
					ApiClient.getInstance(similarHandler).loadWordGroup(nowword.depth);
				}
			}
		});
		tyc_fh_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main_scroll.setVisibility(View.VISIBLE);
				tongyici_show_ll.setVisibility(View.GONE);
			}
		});
		sentence_fh_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main_scroll.setVisibility(View.VISIBLE);
				sentence_sv.setVisibility(View.GONE);
			}
		});
		// Replays the zoom animation on the image, which is also played when it first loads.
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Animator anim = AnimatorInflater.loadAnimator(getContext(), R.animator.small_to_big);
				iv.invalidate();
				anim.setTarget(iv);
				anim.start();
			}
		});
		// Toggles the favorite state according to alias; a null alias does nothing. Old users call
		// removeFavoriteWord or favoriteWord. Others call addWordToBook, with -1 to remove or the
		// badge parsed as an int to add. Replies go to removefavHandler or favHandler.
		rt_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nowword.getAlias() != null) {
					if (nowword.getAlias().equals("1")) {
						boolean isNerfWord = myuser.m_olduser;
						if (isNerfWord) {
							ApiClient.getInstance(removefavHandler).removeFavoriteWord(AppPrefs.getUserId(getActivity()),nowword.getExtra(),nowword.getRemark());
						} else {
							ApiClient.getInstance(removefavHandler).addWordToBook(myuser.m_CurBookid, nowword.getRemark(),-1);
						}
					} else {
						boolean isNerfWord = myuser.m_olduser;
						if (isNerfWord) {
							ApiClient.getInstance(favHandler).favoriteWord(AppPrefs.getUserId(getActivity()), nowword.getExtra(), nowword.getRemark());
						} else {
							ApiClient.getInstance(favHandler).addWordToBook(myuser.m_CurBookid, nowword.getRemark(),Integer.parseInt(nowword.getBadge()));
						}

					}
				}
			}
		});
		// Same behaviour as BackKeydown: close the exercise pane first, or otherwise leave the
		// activity.
		lf_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sentence_sv.getVisibility() == View.VISIBLE) {
					main_scroll.setVisibility(View.VISIBLE);
					sentence_sv.setVisibility(View.GONE);
				}else {
					if (getActivity() != null) getActivity().finish();
				}


			}
		});
		// Empties every blank and marks it unfilled. options and ifWriteList are null until
		// doSentence has run.
		clear_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < options.length; i++) {
					ifWriteList.set(i, false);
					TextView textView = (TextView) iflowlayout.getChildAt(i);
					textView.setText("  ");
					textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
				}
			}
		});
		// Shows the full cleaned sentence for three seconds. The no-argument Handler uses the main
		// looper, because click listeners run on the main thread.
		word_ts_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tish_tv.setVisibility(View.VISIBLE);
				tish_tv.setText(tishi);
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						tish_tv.setVisibility(View.GONE);
					}
				};
				handler.postDelayed(runnable, 3000);
			}
		});

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Pages after the first autoplay here, half a second after they become visible. They use
		// the same first-clip-else-second rule as initData, and show the controller when the video
		// area is on screen.
		if (getUserVisibleHint() && pos > 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (wordArrayList != null) {
						if (nowword.getHint() != null && !nowword.getHint().equals("")) {
							play0();
						} else {
							audio_iv_1.setVisibility(View.GONE);
							if (nowword.getUrl() != null && !nowword.getUrl().equals("")) {
								play1();
							} else {
								audio_iv_2.setVisibility(View.GONE);
							}
						}
						if (nowword.getUrl() == null || nowword.getUrl().equals("")) {
							audio_iv_2.setVisibility(View.GONE);
						}
						if (nowword.getEdition() != null && !nowword.getEdition().equals("")) {
							if (controller != null && video_ll.isShown()) {
								controller.show();
							}
						}
					}
				}
			}, 500);
		} else {
			// When the page is no longer visible, the controller is hidden and a playing video is
			// paused. A null note is set to "0".
			if (controller != null) {
				controller.hide();
			}
			if (videoView != null && videoView.isPlaying()) {
				videoView.pause();
			}
			// A null note is set to "0", so later code that reads or sends note gets a number
			// string.
			if (nowword.getNote() == null) {
				nowword.setNote("0");
			}
		}
	}

	public void doSentence(ExerciseDetail item, int hint){
		// Strips <u> and <i> tags from the sentence, then splits it on single spaces. For example,
		// "I <u>like</u> it" gives keys [I, like, it].
		String str = item.getTranslation().replaceAll("<u>", "").replaceAll("</u>", "").replace("<i>", "").replace("</i>", "");

		iflowlayout.removeAllViews();
		flowlayout.removeAllViews();
		String cn_trValue = item.getSample();
		zh_tv.setText(cn_trValue);
		tishi=str;
		keys = str.split(" ");

		// 创建一个目标数组的拷贝数组
		String[] clonedArray = keys.clone();
		// 转换成list, 便于shuffle
		List<String> clonedList = Arrays.asList(clonedArray);
		// 进行shuffle
		Collections.shuffle(clonedList);
		// 将shuffle后的list转换成数组
		options = clonedList.toArray(new String[clonedList.size()]);// 随机选项
		ifWriteList = new ArrayList<Boolean>();
		List<String> ifWriteList2 = new ArrayList<String>();
		// Builds one blank per word. Its tag is its index, so a tap clears the matching
		// ifWriteList slot.
		for (int i = 0; i < options.length; i++) {
			ifWriteList.add(i, false);
			final TextView textView = new TextView(getActivity());
			textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
			textView.setHeight(DpUtil.dp2px(getContext(), 40));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dp2px(getContext(),10));
			textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 边距，四个参数分别为左，上，右，低
			params.setMargins(5, 0, 5, 0);
			textView.setLayoutParams(params);
			textView.setBackgroundResource(R.mipmap.word_line_bg_03);
			textView.setPadding(0, 0, 0, 5);
			textView.setMinHeight(DpUtil.dp2px(getContext(), 38));
			textView.setTag(i);
			textView.setText("  ");
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// A blank always holds at least two spaces, so the length test is always true
					// and any tap resets the blank to unfilled.
					if (textView.getText().length() > 0) {
						textView.setText("  ");
						textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
						ifWriteList.set((Integer) textView.getTag(), false);
					} else {
						return;
					}
				}
			});
			iflowlayout.addView(textView);
			// Repeated words are collected once, so they get a single choice button that can be
			// tapped once for each blank.
			if (!ifWriteList2.contains(options[i])) {
				ifWriteList2.add(options[i]);
			}
		}
		// 去重后的选项按字母排序
		String[] clonedOptions = ifWriteList2.toArray(new String[ifWriteList2.size()]);
		final String[] new_options = Arrays.copyOf(clonedOptions, clonedOptions.length);
		// Choices are sorted by String order, which is case-sensitive. For example, [like, I, it]
		// becomes [I, it, like].
		Arrays.sort(new_options);

		for (int i = 0; i < new_options.length; i++) {
			TextView textView2 = new TextView(getContext());
			textView2.setTag(i);
			textView2.setTextColor(Color.parseColor("#ffffff"));
			textView2.setHeight(DpUtil.dp2px(getContext(), 38));
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtil.dp2px(getContext(), 8));
			textView2.setText("" + new_options[i]);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 边距，四个参数分别为左，上，右，低
			params2.setMargins(DpUtil.dp2px(getContext(), 4), DpUtil.dp2px(getContext(), 4), DpUtil.dp2px(getContext(), 4), DpUtil.dp2px(getContext(), 4));
			textView2.setLayoutParams(params2);
			textView2.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
			textView2.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			textView2.setMinWidth(DpUtil.dp2px(getContext(), 50));
			textView2.setMinHeight(DpUtil.dp2px(getContext(), 38));
			textView2.setPadding(DpUtil.dp2px(getContext(), 4), 0, DpUtil.dp2px(getContext(), 4), 0);
			textView2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Fills the first unfilled blank from the left. Once every blank is filled,
					// each blank is compared with keys at the same index and colored green or red.
					for (int j = 0; j < ifWriteList.size(); j++) {
						if (ifWriteList.get(j) == false) {

							TextView page = (TextView) iflowlayout.getChildAt(j);
							page.setText(textView2.getText());
							ifWriteList.set(j, true);
							boolean all_write = true;
							for (int k = 0; k < ifWriteList.size(); k++) {
								if (!ifWriteList.get(k)) {
									all_write = false;
									break;
								}
							}
							if (all_write) {
								boolean correct = true;
								for (int r = 0; r < options.length; r++) {
									TextView page2 = (TextView) iflowlayout.getChildAt(r);
									if (!page2.getText().equals(keys[r])) {
										page2.setTextColor(getResources().getColor(R.color.truered));
										correct = false;
									} else {
										page2.setTextColor(getResources().getColor(R.color.truegreen));
									}
								}
								// hint is the list row position passed from SentenceAdapter. Row 0
								// awards one star and row 1 awards two; other rows change no
								// stars. An offset of -1 is treated as 0. For example, offset 0
								// goes to 1 after row 0, then to 3 after row 1.
								if (correct) {
									playRightAudio();

									if (hint == 0) {//从句子中识记
										// When the word has only one sentence, solving row 0 jumps
										// straight to three stars.
										if (wordSentenceList.size() == 1) {
											nowword.setOffset(3);
											nowword.setNote("" + nowword.getOffset());
											refreshStar();
											if (myuser.m_olduser)
												ApiClient.getInstance(null).recordTask1(AppPrefs.getUserId(getActivity()),nowword.getExtra(),nowword.getBadge(), nowword.getRemark(), nowword.getNote());
											else
												ApiClient.getInstance(null).submitExampleScore(nowword.getBadge(), nowword.getRemark(),
														String.valueOf(nowword.index),nowword.getNote());
											ToastUtil.show("恭喜您在此环节获得三颗星");
											// When offset, level and width all equal 3 and hidden
											// is still null, both trophy rows show for three
											// seconds, and then hidden is set true so they never
											// show again. Otherwise, when level and width are both
											// positive and visible is null, one row shows and then
											// visible is set.
											if (nowword.getOffset() == 3 && nowword.getLevel() == 3 && nowword.getWidth() == 3 && nowword.isHidden() == null) {
												gcjb_ll.setVisibility(View.VISIBLE);
												mjjb_ll.setVisibility(View.VISIBLE);
												jiangbei_rl.setVisibility(View.VISIBLE);
												playTwoAudio();
												Handler handler = new Handler();
												Runnable runnable = new Runnable() {
													@Override
													public void run() {
														gcjb_ll.setVisibility(View.GONE);
														mjjb_ll.setVisibility(View.GONE);
														jiangbei_rl.setVisibility(View.GONE);
														nowword.setHidden(true);
														onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
													}
												};
												handler.postDelayed(runnable, 3000);
											} else if (nowword.getLevel() > 0 && nowword.getWidth() > 0 && nowword.isVisible() == null) {
												gcjb_ll.setVisibility(View.VISIBLE);
												mjjb_ll.setVisibility(View.GONE);
												jiangbei_rl.setVisibility(View.VISIBLE);
												playOneAudio();
												Handler handler = new Handler();
												Runnable runnable = new Runnable() {
													@Override
													public void run() {
														gcjb_ll.setVisibility(View.GONE);
														mjjb_ll.setVisibility(View.GONE);
														jiangbei_rl.setVisibility(View.GONE);
														nowword.setVisible(true);
														onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
													}
												};
												handler.postDelayed(runnable, 3000);
											} else {
												onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
												return;
											}
											return;
										}
										// -1 is normalised to 0 so the one-star step below can
										// apply.
										if (nowword.getOffset() == -1) {
											nowword.setOffset(0);
											nowword.setNote("0");
										}
										// Only offsets 0 and 2 can gain the row-0 star. An offset
										// of 1 or 3 already holds it and returns unchanged.
										if (nowword.getOffset() == 0 || nowword.getOffset() == 2) {
											nowword.setOffset(nowword.getOffset() + 1);
											nowword.setNote("" + nowword.getOffset());
											refreshStar();
											if (myuser.m_olduser)
												ApiClient.getInstance(null).recordTask1(AppPrefs.getUserId(getActivity()),nowword.getExtra(),nowword.getBadge(), nowword.getRemark(), nowword.getNote());
											else ApiClient.getInstance(null).submitExampleScore(nowword.getBadge(), nowword.getRemark(),
													String.valueOf(nowword.index),nowword.getNote());
											ToastUtil.show("恭喜您在此环节获得一颗星！");
											if (nowword.getOffset() == 3 && nowword.getLevel() == 3 && nowword.getWidth() == 3 && nowword.isHidden() == null) {
												gcjb_ll.setVisibility(View.VISIBLE);
												mjjb_ll.setVisibility(View.VISIBLE);
												jiangbei_rl.setVisibility(View.VISIBLE);
												playTwoAudio();
												Handler handler = new Handler();
												Runnable runnable = new Runnable() {
													@Override
													public void run() {
														gcjb_ll.setVisibility(View.GONE);
														mjjb_ll.setVisibility(View.GONE);
														jiangbei_rl.setVisibility(View.GONE);
														nowword.setHidden(true);
														onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
													}
												};
												handler.postDelayed(runnable, 3000);
											} else if (nowword.getLevel() > 0 && nowword.getWidth() > 0 && nowword.isVisible() == null) {
												gcjb_ll.setVisibility(View.VISIBLE);
												mjjb_ll.setVisibility(View.GONE);
												jiangbei_rl.setVisibility(View.VISIBLE);
												playOneAudio();
												Handler handler = new Handler();
												Runnable runnable = new Runnable() {
													@Override
													public void run() {
														gcjb_ll.setVisibility(View.GONE);
														mjjb_ll.setVisibility(View.GONE);
														jiangbei_rl.setVisibility(View.GONE);
														nowword.setVisible(true);
														onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
													}
												};
												handler.postDelayed(runnable, 3000);
											} else {
												onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
												return;
											}
											return;
										} else {
											return;
										}

									} else if (hint == 1) {//直接点击播放读例句
										if (nowword.getOffset() == -1) {
											nowword.setOffset(0);
											nowword.setNote("0");
										}
										// Only offsets 0 and 1 can gain the row-1 pair of stars,
										// reaching 2 or 3.
										if (nowword.getOffset() == 0 || nowword.getOffset() == 1) {
											nowword.setOffset(nowword.getOffset() + 2);
											nowword.setNote("" + nowword.getOffset());
											refreshStar();
											if (myuser.m_olduser)
												ApiClient.getInstance(null).recordTask1(AppPrefs.getUserId(getActivity()),nowword.getExtra(),nowword.getBadge(), nowword.getRemark(), nowword.getNote());
											else ApiClient.getInstance(null).submitExampleScore(nowword.getBadge(), nowword.getRemark(),
													String.valueOf(nowword.index),nowword.getNote());
											ToastUtil.show("恭喜您在此环节又获得两颗星！");
											if (nowword.getOffset() == 3 && nowword.getLevel() == 3 && nowword.getWidth() == 3 && nowword.isHidden() == null) {
												gcjb_ll.setVisibility(View.VISIBLE);
												mjjb_ll.setVisibility(View.VISIBLE);
												playTwoAudio();
												jiangbei_rl.setVisibility(View.VISIBLE);
												Handler handler = new Handler();
												Runnable runnable = new Runnable() {
													@Override
													public void run() {
														gcjb_ll.setVisibility(View.GONE);
														mjjb_ll.setVisibility(View.GONE);
														jiangbei_rl.setVisibility(View.GONE);
														nowword.setHidden(true);
														onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
													}
												};
												handler.postDelayed(runnable, 3000);
											} else if (nowword.getLevel() > 0 && nowword.getWidth() > 0 && nowword.isVisible() == null) {
												gcjb_ll.setVisibility(View.VISIBLE);
												mjjb_ll.setVisibility(View.GONE);
												jiangbei_rl.setVisibility(View.VISIBLE);
												playOneAudio();
												Handler handler = new Handler();
												Runnable runnable = new Runnable() {
													@Override
													public void run() {
														gcjb_ll.setVisibility(View.GONE);
														mjjb_ll.setVisibility(View.GONE);
														jiangbei_rl.setVisibility(View.GONE);
														nowword.setVisible(true);
														onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
													}
												};
												handler.postDelayed(runnable, 3000);
											} else {
												onDetailBundleDataChangeListener.OnDetailDataChanged(wordArrayList);
												return;
											}
										} else {
											return;
										}
									}


								} else {
									// A wrong answer plays the error sound. The filled blanks stay
									// in place until they are tapped or clear_bt is pressed.
									playErrorAudio();
								}
							}
							// Stops after filling one blank, so each choice tap fills exactly one.
							return;
						}

					}
				}
			});
			flowlayout.addView(textView2);
		}
		ps_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The speaker button on the exercise pane plays this sentence's audio, using the
				// same player as the list rows.
				playSentence(ps_iv, item.getHint());
			}
		});

		// Switches from the word details to the exercise pane; BackKeydown and sentence_fh_bt
		// switch back.
		main_scroll.setVisibility(View.GONE);
		sentence_sv.setVisibility(View.VISIBLE);
	}
	/**
	 * Caches a sentence row's views in the row's tag, so recycled rows skip findViewById.
	 */
	public static class ItemViewHolder {
		public TextView sentenceView;
		public TextView translationView;
		public ImageView playIcon;
		public ImageView practiceButton;

		public ItemViewHolder(ImageView play, ImageView popupbar, TextView sentenceView, TextView translationView) {
			this.sentenceView = sentenceView;
			this.translationView = translationView;
			this.playIcon = play;
			this.practiceButton = popupbar;
		}
	}
	/**
	 * Lists wordSentenceList. Each row offers playback of its audio and a practice button that
	 * opens doSentence.
	 */
	public class SentenceAdapter extends BaseListAdapter<ExerciseDetail> {
		public SentenceAdapter(Context context, ArrayList<ExerciseDetail> items) {
			super(context, items);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.word_sentence_item, null);
				TextView sentenceView = (TextView) convertView.findViewById(R.id.tv);
				TextView translationView = (TextView) convertView.findViewById(R.id.tv2);
				ImageView play = (ImageView) convertView.findViewById(R.id.iv);
				ImageView popupbar = (ImageView) convertView.findViewById(R.id.lianxi_iv);
				holder = new ItemViewHolder(play, popupbar, sentenceView, translationView);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			final ExerciseDetail item = items.get(position);
			holder.sentenceView.setText(AppData.toSpanned(item.getTranslation()));
			// A sample containing "<" is treated as markup and rendered. Any other sample is shown
			// as plain text, and an empty one leaves the recycled view's text as it was.
			if (!TextUtils.isEmpty(item.getSample())) {
				if (item.getSample().contains("<")) {
					holder.translationView.setText(AppData.toSpanned(item.getSample()));
				} else {
					holder.translationView.setText(item.getSample());
				}

			}
			// 有音频地址时才显示播放按钮
			if (item.getHint() != null) {
				holder.playIcon.setVisibility(View.VISIBLE);
			} else {
				holder.playIcon.setVisibility(View.GONE);
			}
			final ItemViewHolder finalHolder = holder;
			holder.playIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// playSentence receives this row's icon, so only that icon shows the playing
					// state.
					playSentence(finalHolder.playIcon, item.getHint());
				}
			});
			holder.practiceButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The row position is passed as hint, and it decides how many stars a correct
					// answer can earn.
					doSentence(item,position);
				}
			});
			return convertView;
		}
	}
	/**
	 * Only onSuccess acts: it plays the zoom animation on the image once it has loaded.
	 */
	public class ImageLoadCallback implements Callback.ProgressCallback<Drawable> {

		@Override
		public void onWaiting() {
		}

		@Override
		public void onStarted() {
		}

		@Override
		public void onLoading(long total, long current, boolean isDownloading) {

		}

		@Override
		public void onSuccess(Drawable result) {
			// 图片加载成功后播放放大动画
			final Animator anim = AnimatorInflater.loadAnimator(getContext(), R.animator.small_to_big);
			iv.invalidate();
			anim.setTarget(iv);
			anim.start();

		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {

		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {

		}

		@Override
		public void onFinished() {
		}
	}

	/**
	 * 单词数据变化时通知所在的Activity
	 */
	public interface DetailDataChangeListener {
		/**
		 * Receives the whole shared list after any star or favorite change.
		 */
		public void OnDetailDataChanged(List<WordEntry> wordArrayList);

	}

	@Override
	public void initImmersionBar() {
		// Sets the status and navigation bars to use light icons and text.
		ImmersionBar statusBar = ImmersionBar.with(this);
		statusBar.statusBarDarkFont(false);
		statusBar.navigationBarDarkIcon(false);
		statusBar.init();
	}
}
