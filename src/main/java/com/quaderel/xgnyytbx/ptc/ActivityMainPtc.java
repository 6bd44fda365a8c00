/*
 * Shows a phonetic-symbol screen with two switchable panels of symbol items, and opens a word list
 * for whichever item is tapped. onCreate hides the ll1 to ll21 layouts when access is granted and
 * gives each symbol TextView a tag of underscore-joined ids. onClick either switches panels or
 * turns the tapped item's tag into a comma-separated id list, kept in the ids field. It then asks
 * ApiClient to fetch words, with wordHandler as the callback. wordHandler turns the reply into a
 * list of ContentGroup, serializes it to JSON and starts ActivityDoMain with it as the "datas"
 * extra.
 */
package com.quaderel.xgnyytbx.ptc;

import app.base.common.util.AppPrefs;
import base.app.core.WordGroupItem.ApiClient;
import common.app.core.util.ToastUtil;
import app.data.content.model.ContentGroup;
import app.data.content.model.ContentGroup.ContentLabel;
import app.data.content.model.ContentGroup.ContentNode;
import com.gyf.immersionbar.ImmersionBar;
import common.data.json.JsonUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.ActivityYulan;
import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.bk.Book;
import com.quaderel.xgnyytbx.mn.ActivityDoMain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.phonetic_main_activity)
public class ActivityMainPtc extends BaseActivity {
	@ViewInject(R.id.left_ll)
	private LinearLayout left_ll;

	@ViewInject(R.id.title_tv)
	private TextView title_tv;

	@ViewInject(R.id.yuanyin_bt)
	private TextView yuanyin_bt;
	@ViewInject(R.id.fuyin_bt)
	private TextView fuyin_bt;
	@ViewInject(R.id.jieshao_bt)
	private TextView jieshao_bt;

	@ViewInject(R.id.yuanyin_ll)
	private LinearLayout yuanyin_ll;
	@ViewInject(R.id.fuyin_ll)
	private LinearLayout fuyin_ll;
	@ViewInject(R.id.ad_iv)
	private ImageView ad_iv;

	/**
	 * Each of these 21 layouts is hidden in onCreate once access is granted.
	 */
	@ViewInject(R.id.ll1)
	private LinearLayout ll1;
	@ViewInject(R.id.ll2)
	private LinearLayout ll2;
	@ViewInject(R.id.ll3)
	private LinearLayout ll3;
	@ViewInject(R.id.ll4)
	private LinearLayout ll4;
	@ViewInject(R.id.ll5)
	private LinearLayout ll5;
	@ViewInject(R.id.ll6)
	private LinearLayout ll6;
	@ViewInject(R.id.ll7)
	private LinearLayout ll7;
	@ViewInject(R.id.ll8)
	private LinearLayout ll8;
	@ViewInject(R.id.ll9)
	private LinearLayout ll9;
	@ViewInject(R.id.ll10)
	private LinearLayout ll10;
	@ViewInject(R.id.ll11)
	private LinearLayout ll11;
	@ViewInject(R.id.ll12)
	private LinearLayout ll12;
	@ViewInject(R.id.ll13)
	private LinearLayout ll13;
	@ViewInject(R.id.ll14)
	private LinearLayout ll14;
	@ViewInject(R.id.ll15)
	private LinearLayout ll15;
	@ViewInject(R.id.ll16)
	private LinearLayout ll16;
	@ViewInject(R.id.ll17)
	private LinearLayout ll17;
	@ViewInject(R.id.ll18)
	private LinearLayout ll18;
	@ViewInject(R.id.ll19)
	private LinearLayout ll19;
	@ViewInject(R.id.ll20)
	private LinearLayout ll20;
	@ViewInject(R.id.ll21)
	private LinearLayout ll21;

	/**
	 * Each item gets its tag in onCreate; onClick splits that tag to build the id list it sends.
	 */
	@ViewInject(R.id.tv_50435)
	private TextView tv_50435;
	@ViewInject(R.id.tv_50436)
	private TextView tv_50436;
	@ViewInject(R.id.tv_50437)
	private TextView tv_50437;
	@ViewInject(R.id.tv_50438)
	private TextView tv_50438;
	@ViewInject(R.id.tv_50439)
	private TextView tv_50439;
	@ViewInject(R.id.tv_50440)
	private TextView tv_50440;
	@ViewInject(R.id.tv_50441)
	private TextView tv_50441;
	@ViewInject(R.id.tv_50442)
	private TextView tv_50442;
	@ViewInject(R.id.tv_50443)
	private TextView tv_50443;
	@ViewInject(R.id.tv_50444)
	private TextView tv_50444;
	@ViewInject(R.id.tv_50445)
	private TextView tv_50445;
	@ViewInject(R.id.tv_50446)
	private TextView tv_50446;
	@ViewInject(R.id.tv_50447)
	private TextView tv_50447;
	@ViewInject(R.id.tv_50448)
	private TextView tv_50448;
	@ViewInject(R.id.tv_50449)
	private TextView tv_50449;
	@ViewInject(R.id.tv_50450)
	private TextView tv_50450;
	@ViewInject(R.id.tv_50451)
	private TextView tv_50451;
	@ViewInject(R.id.tv_50452)
	private TextView tv_50452;
	@ViewInject(R.id.tv_50453)
	private TextView tv_50453;
	@ViewInject(R.id.tv_50460)
	private TextView tv_50460;
	@ViewInject(R.id.tv_50461)
	private TextView tv_50461;
	@ViewInject(R.id.tv_50462)
	private TextView tv_50462;
	@ViewInject(R.id.tv_50463)
	private TextView tv_50463;
	@ViewInject(R.id.tv_50464)
	private TextView tv_50464;
	@ViewInject(R.id.tv_50465)
	private TextView tv_50465;
	@ViewInject(R.id.tv_50466)
	private TextView tv_50466;
	@ViewInject(R.id.tv_50467)
	private TextView tv_50467;

	/**
	 * Parsed in onCreate from the book JSON held in AppPrefs; only isActive() is read here.
	 */
	private Book book;
	private ImageOptions imageOptions;

	@Override
	public void initImmersionBar() {
		ImmersionBar mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.titleBar(R.id.toolbar);
		mImmersionBar.statusBarDarkFont(true);
		mImmersionBar.init();
	}

	@Override
	public void setListener() {
		super.setListener();
		left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Set by each item click and read later by wordHandler case 55 to order the returned groups,
	 * so a reply is sorted by the ids of the most recent click.
	 */
	private String[] ids;

	/**
	 * The first branch handles the three tab buttons and the second handles symbol items, which
	 * must carry a String tag. The selected tab gets ripple_bt_bg and the other two get
	 * ripple_bt2_bg.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.yuanyin_bt || v.getId() == R.id.fuyin_bt
				|| v.getId() == R.id.jieshao_bt) {
			if (v.getId() == R.id.yuanyin_bt) {
				yuanyin_ll.setVisibility(View.VISIBLE);
				fuyin_ll.setVisibility(View.GONE);
				fuyin_bt.setBackgroundResource(R.drawable.ripple_bt2_bg);
				jieshao_bt.setBackgroundResource(R.drawable.ripple_bt2_bg);
				yuanyin_bt.setBackgroundResource(R.drawable.ripple_bt_bg);
				return;
			}
			if (v.getId() == R.id.fuyin_bt) {
				fuyin_ll.setVisibility(View.VISIBLE);
				yuanyin_ll.setVisibility(View.GONE);
				yuanyin_bt.setBackgroundResource(R.drawable.ripple_bt2_bg);
				jieshao_bt.setBackgroundResource(R.drawable.ripple_bt2_bg);
				fuyin_bt.setBackgroundResource(R.drawable.ripple_bt_bg);
				return;
			} else {
				// jieshao_bt opens ActivityYulan and leaves the panels and button backgrounds
				// unchanged.
				Intent intent = new Intent(ActivityMainPtc.this,
						ActivityYulan.class);
				startActivity(intent);
				return;
			}
		} else {
			// Element 0 of the split tag is the "tv" prefix, so the loop starts at 1. For example,
			// "tv_58481_58354_58355" yields ids of length 4 and sqlwhere "58481,58354,58355".
			String id = (String) v.getTag();
			ids = id.split("_");
			String sqlwhere = "";
			for (int i = 1; i < ids.length; i++) {
				if (i == 1) {
					sqlwhere = ids[i];
				} else {
					sqlwhere = sqlwhere + "," + ids[i];
				}
			}
			// With book status "1" or free flag 1, every item loads its words. Otherwise only
			// the six items listed below load, and the rest open DemoPayActivity.
			if (AppPrefs.getBookStatus(ActivityMainPtc.this).equals("1")||AppPrefs.getIfFree(getApplicationContext()) == 1) {
				// Both calls report back through wordHandler; searchWords returns ContentGroup
				// lists handled by case 55, while loadWordsByIds results are decoded row by row in
				// case 150.
				if (myuser.nightMode) {
					ApiClient.getInstance(wordHandler).searchWords("51",
							sqlwhere);
				} else {
					ApiClient.getInstance(wordHandler).loadWordsByIds(
							sqlwhere, 1);
				}
				return;
			} else {
				if (v.getId() == R.id.tv_50435 || v.getId() == R.id.tv_50436
						|| v.getId() == R.id.tv_50437
						|| v.getId() == R.id.tv_50444
						|| v.getId() == R.id.tv_50445
						|| v.getId() == R.id.tv_50446) {
					if (myuser.nightMode) {
						ApiClient.getInstance(wordHandler).searchWords("51",
								sqlwhere);
					} else {
						ApiClient.getInstance(wordHandler).loadWordsByIds(
								sqlwhere, 1);
					}
				} else {
					Intent intent = new Intent(ActivityMainPtc.this,
							DemoPayActivity.class);
					startActivity(intent);
				}
				return;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Title text is set here because the layout is inflated by the ContentView annotation
		// before this point.
		title_tv.setText("国际音标");

		book = JsonUtil.fromJson(AppPrefs.getBook(this),
				Book.class);
		// Unlike onClick, this check also counts book.isActive(), so an active book hides the
		// layouts even though item clicks are still gated only on book status and the free flag.
		if (book.isActive() || AppPrefs.getBookStatus(ActivityMainPtc.this).equals("1")||AppPrefs.getIfFree(getApplicationContext()) == 1) {
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
			ll3.setVisibility(View.GONE);
			ll4.setVisibility(View.GONE);
			ll5.setVisibility(View.GONE);
			ll6.setVisibility(View.GONE);
			ll7.setVisibility(View.GONE);
			ll8.setVisibility(View.GONE);
			ll9.setVisibility(View.GONE);
			ll10.setVisibility(View.GONE);
			ll11.setVisibility(View.GONE);
			ll12.setVisibility(View.GONE);
			ll13.setVisibility(View.GONE);
			ll14.setVisibility(View.GONE);
			ll15.setVisibility(View.GONE);
			ll16.setVisibility(View.GONE);
			ll17.setVisibility(View.GONE);
			ll18.setVisibility(View.GONE);
			ll19.setVisibility(View.GONE);
			ll20.setVisibility(View.GONE);
			ll21.setVisibility(View.GONE);
		}
		// Tags are assigned only when myuser.nightMode is false; onClick reads them through
		// getTag.
		if (!myuser.nightMode) {
			tv_50435.setTag("tv_58481_58354_58355");
			tv_50436.setTag("tv_58482_58356_58357");
			tv_50437.setTag("tv_58483_58358_58359");
			tv_50438.setTag("tv_58484_58361_58360");
			tv_50439.setTag("tv_58485_58362_58363");
			tv_50440.setTag("tv_58486_58364_58365");
			tv_50441.setTag("tv_58487_58366_58367_58368");
			tv_50442.setTag("tv_58488_58369_58370");
			tv_50443.setTag("tv_58489_58371_58372_58373");
			tv_50444.setTag("tv_58490_58374_58377");
			tv_50445.setTag("tv_58491_58375_58378");
			tv_50446.setTag("tv_58492_58376_58379");
			tv_50447.setTag("tv_58493_58380_58386");
			tv_50448.setTag("tv_58494_58381_58388");
			tv_50449.setTag("tv_58495_58382_58387");
			tv_50450.setTag("tv_58496_58383_58384");
			tv_50460.setTag("tv_58497_58385");
			tv_50461.setTag("tv_58498_58389");
			tv_50451.setTag("tv_58499_58390_58393");
			tv_50452.setTag("tv_58500_58391_58394");
			tv_50453.setTag("tv_58501_58392_58395");
			tv_50462.setTag("tv_58502_58396");
			tv_50463.setTag("tv_58503_58397");
			tv_50464.setTag("tv_58504_58398");
			tv_50465.setTag("tv_58505_58399");
			tv_50466.setTag("tv_58506_58400");
			tv_50467.setTag("tv_58507_58401");
		}
	}

	/**
	 * Bound to the main looper, so replies from ApiClient run on the UI thread and may start
	 * activities and show toasts directly.
	 */
	public Handler wordHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (message != null) {
				switch (message.what) {
					// Case 55 carries a ready-made List of ContentGroup; a null or empty list
					// shows a toast and starts nothing.
					case 55: {
						@SuppressWarnings("unchecked")
						List<ContentGroup> groups = (List<ContentGroup>) message.obj;
						List<ContentGroup> datas = new ArrayList<ContentGroup>();
						if(groups==null||groups.size()<=0){
							ToastUtil.show("未获取到内容！");
							return;
						}
						// A single group is passed on as is. Otherwise groups are reordered to
						// follow ids[1..], so groups whose id is not among the clicked ids are
						// dropped, and an id listed twice adds its group twice.
						if(groups.size()==1){
							datas=groups;
						}else{
							for(int i=1;i<ids.length;i++){
								for(int j=0;j<groups.size();j++){
									if(groups.get(j).getGroupId().equals(ids[i])){
										datas.add(groups.get(j));
									}
								}
							}
						}
						Intent intent = new Intent(ActivityMainPtc.this,ActivityDoMain.class);
						intent.putExtra("datas", JsonUtil.toJson(datas));
						startActivity(intent);
					}
					break;
					// Case 150 carries a JSONArray of rows, each itself a JSONArray read by
					// position: columns 0 to 24 hold the group id and text fields, and column 32
					// holds the nested label rows. A null array returns silently with no toast.
					case 150: {
						JSONArray array = (JSONArray) message.obj;
						if(array==null){
							return;
						}
						List<ContentGroup> datas = new ArrayList<ContentGroup>();
						for (int i = 0; i < array.length(); i++) {
							ContentGroup child = new ContentGroup();
							JSONArray ja = array.optJSONArray(i);
							// Missing columns fall back to 0 or the empty string through the opt
							// defaults, so short rows still build a group with blank fields.
							int groupId = ja.optInt(0, 0);
							String keyword = ja.optString(1, "");
							String json = ja.optString(2, "");
							String title = ja.optString(3, "");
							String cnjs = ja.optString(4, "");
							String xps = ja.optString(5, "");
							String syxjs = ja.optString(6, "");
							String jd = ja.optString(7, "");
							String xq = ja.optString(8, "");
							String xdds = ja.optString(9, "");
							String js = ja.optString(10, "");
							String jc = ja.optString(11, "");
							String ec = ja.optString(12, "");
							String zjwxys = ja.optString(13, "");
							String cl = ja.optString(14, "");
							String iswcd = ja.optString(15, "");
							String sort = ja.optString(16, "");
							String childId = ja.optString(17, "");
							String bskeys = ja.optString(18, "");
							String bsvalues = ja.optString(19, "");
							String bsextras = ja.optString(20, "");
							String cnm5 = ja.optString(21, "");
							String bs = ja.optString(22, "");
							String jc2 = ja.optString(23, "");
							String yx = ja.optString(24, "");
							JSONArray relArray = ja.optJSONArray(32);
							List<ContentLabel> newrels = new ArrayList<ContentLabel>();
							for(int j=0;j<relArray.length();j++){
								JSONArray relArr = relArray.optJSONArray(j);
								int stamp = relArr.optInt(0, 0);
								int ident = relArr.optInt(1, 0);
								// The ident code is remapped before storing: 8 becomes 1 and 17
								// becomes 3, and any other value passes through unchanged.
								if(ident==8) {
									ident=1;
								}else if(ident==17) {
									ident=3;
								}
								String relation = relArr.optString(2, "");
								String hint = relArr.optString(3, "");
								String code = relArr.optString(4, "");
								String regexp = relArr.optString(5, "");
								String altText = relArr.optString(6, "");
								String color = relArr.optString(7, "");
								String stampInfo = relArr.optString(8, "");
								String tag = relArr.optString(9, "");
								String isCoverText = relArr.optString(10, "");
								ContentLabel newrel = new ContentLabel();
								newrel.setStamp(String.valueOf(stamp));
								// Each label records its owning group id as notice and its
								// position j in the row as remark, so the first label gets remark
								// "0".
								newrel.setNotice(String.valueOf(groupId));
								newrel.setIdent(String.valueOf(ident));
								newrel.setHint(hint);
								newrel.setCode(code);
								newrel.setAltText(altText);
								newrel.setColor(color);
								newrel.setRemark(String.valueOf(j));
								newrel.stampInfo = stampInfo;
								newrel.tag = tag;
								newrels.add(newrel);
							}
							// The marker records myuser.curBookIndex as it is when the reply
							// arrives, and index is always "0".
							child.setMarker(String.valueOf(myuser.curBookIndex));
							child.setIndex("0");
							child.setGroupId(String.valueOf(groupId));
							child.setLabel(keyword);
							child.setTitle(title);
							child.setOwnerName(cnjs);
							child.audioType = xps;
							child.setAnnotation(syxjs);
							child.setSubtitle(xq);
							child.noteText = xdds;
							child.setPrefix(jd);
							child.setHeaderNote(js);
							child.setFlag(ec);
							child.pathText = zjwxys;
							child.setPath(cl);
							child.setFooter(iswcd);
							child.setNotes(sort);
							child.setCategory(childId);
							child.setExtra(cnm5);
							child.setRating(bs);
							child.setSummary(jc2);
							child.footerText = yx;
							// The flattened keyword drops every "|" and the visibility text turns
							// "##" separators into CRLF line breaks; the split arrays below are
							// taken from the unmodified bskeys and bsvalues.
							child.setKeyword(bskeys.replace("|", ""));
							child.setVisibility(bsvalues.replace("##", "\r\n"));
							bsextras.replace("##", "\r\n");
							List<ContentNode> nodes = new ArrayList<ContentNode>();
							// Keys are split on CRLF while values and extras are split on "##",
							// and they are matched by position j. Any key past the end of vs or cs
							// gets an empty value or path.
							String[] keys = bskeys.split("\r\n");
							String[] vs=bsvalues.split("##");
							String[] cs=bsextras.split("##");
							int idx = 0;
							for(int j=0;j<keys.length;j++){
								String k = keys[j];
								String v="";
								if(j<vs.length){
									v=vs[j];
									// Only values longer than three characters are kept. For
									// example, "abc" becomes "" while "abcd" is kept; extras
									// follow the same length rule.
									if(v.length()>3){
										v=vs[j];
									}else{
										v="";
									}
								}
								String c="";
								if(j<cs.length && cs[j].length()>3){
									c=cs[j];
								}
								// A key is split at its first "##" into the key text and a tag
								// name. For example, "a##b" gives key "a" and tag name "b", while
								// a key with no "##" keeps its whole text and an empty tag name.
								int z = k.indexOf("##");
								String k1="";
								String c1="";
								if(z>=0){
									k1=k.substring(0,z);
									c1=k.substring(z+2);
								}else{
									k1=k.toString();
								}
								// Scope numbers nodes from 1 in key order, and route ties every
								// node to its group id.
								idx= idx +1;
								ContentNode contentItem = new ContentNode();
								contentItem.setScope(String.valueOf(idx));
								contentItem.setRoute(String.valueOf(groupId));
								contentItem.setKey(k1);
								contentItem.setTagName(c1);
								contentItem.setValue(v);
								contentItem.path = c;
								nodes.add(contentItem);
							}
							// The description is column 2 with "|" turned into CRLF line breaks.
							child.setDescription(json.replace("|", "\r\n"));
							child.setEntries(nodes);
							child.setTags(newrels);
							bskeys.length();
							datas.add(child);
						}
						// This is reached with an empty list only when the reply array had no
						// rows; then a toast is shown instead of opening ActivityDoMain.
						if(datas.size()<=0){
							ToastUtil.show("未获取到内容！");
						}else{
							Intent intent = new Intent(ActivityMainPtc.this,ActivityDoMain.class);
							intent.putExtra("datas", JsonUtil.toJson(datas));
							startActivity(intent);
						}
					}
					break;
					// Any other message code, including codes ApiClient may use to signal failure,
					// shows an error toast.
					default:
						ToastUtil.show("获取音标内容出错！");
						break;
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}
}
