/*
 * Shows the words of one book unit as a scrolling list and hands that list on to the practice
 * screens. onCreate reads the book, unit and unit name from the launching Intent, clears the
 * shared AppData.emptyString, and asks ApiClient to load words. The loader replies through
 * unitsHandler, which takes either a ready list or a JSON array of rows that it maps position by
 * position into Word objects. After a non-empty load the list is serialized into
 * AppData.emptyString and bound to WordListAdapter. Each row tap and each of the three buttons
 * rewrites AppData.emptyString from the current list just before starting the next activity, which
 * reads the words from there.
 */
package com.quaderel.xgnyytbx.cjc;

import app.data.common.AppData;
import app.base.common.util.AppPrefs;
import base.app.core.WordGroupItem.ApiClient;
import common.app.core.util.ToastUtil;
import com.quaderel.xgnyytbx.ety.Word;
import common.app.core.adapter.BaseListAdapter;
import com.gyf.immersionbar.ImmersionBar;
import common.data.json.JsonUtil;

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
import java.util.List;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout comes from the ContentView annotation and the annotated fields are filled from its
 * ids, so those views can be used once super.onCreate has returned.
 */
@ContentView(R.layout.xx_word_list_activity)
public class ActivityWordList extends BaseActivity {
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.listview)
    public ListViewForScrollView listview;
    /**
     * Replaced by a new adapter whenever initWordLists runs.
     */
    private WordListAdapter listViewAdapter;
    /**
     * Set only by unitsHandler, and stays null until a load result arrives; the buttons serialize
     * whatever it holds when they are tapped.
     */
    public ArrayList<Word> wordArrayList;
    /**
     * book_id and unit_id come from the Intent and are copied onto every parsed word, so each Word
     * records which book and unit it was loaded for.
     */
    private  String book_id;
    private  String unit_id;
    private  String unit_name;
    /**
     * A Boolean object, so getView checks it for null. When true, a row tap toggles the word's
     * published flag instead of opening the word screen.
     */
    private Boolean if_show_select=false;

    @ViewInject(R.id.bt1)
    public Button  bt1;
    @ViewInject(R.id.bt2)
    public Button  bt2;
    @ViewInject(R.id.bt3)
    public Button  bt3;
    /**
     * Sets up the status bar for the toolbar with dark status-bar text.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.toolbar);//解决状态栏和布局重叠问题
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void initView() {
        super.initView();
    }

    /**
     * Reads the Intent extras and starts the word load. The loader's result is handled
     * asynchronously in unitsHandler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fallback title, used when no unit name is passed.
        title_tv.setText("单词趣背");

        Intent intent = getIntent();
        book_id=intent.getStringExtra("book_id");
        unit_id=intent.getStringExtra("unit_id");
        unit_name=intent.getStringExtra("unit_name");

        // The unit name replaces the fallback title only when it is non-null and non-empty.
        if(unit_name!=null&&!unit_name.equals("")){
            title_tv.setText(unit_name);
        }
        // Cleared before loading so a list written by an earlier screen is not passed on by a
        // button tap before this load completes.
        AppData.emptyString="";
        // myuser.nightMode selects the loader. One branch sends the user id, book and unit, and
        // the other sends the unit id with a fixed 1. Both report back to unitsHandler.
        if (myuser.nightMode) {
            ApiClient.getInstance(unitsHandler).loadWords(AppPrefs.getUserId(this), book_id, unit_id);
        } else {
            ApiClient.getInstance(unitsHandler).loadWordList(unit_id, 1);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Bound to the main looper, so the list building and adapter binding below run on the UI
     * thread. msg.what selects how msg.obj is read.
     */
    public Handler unitsHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    // msg.obj is used directly as the word list. An empty list returns before the
                    // JSON is written or the adapter is set.
                    case 59:
                        wordArrayList = (ArrayList<Word>) msg.obj;
                        if (wordArrayList.size() <= 0) {
                            return;
                        }
                        break;
                    // msg.obj is a JSON array of rows, each itself an array. A null array returns
                    // early with nothing shown.
                    case 131:
                        JSONArray JSONArray = (JSONArray) msg.obj;
                        if (JSONArray == null) {
                            return;
                        }

                        wordArrayList = new ArrayList<Word>();
                        // Each row becomes one Word. The order of words in the list follows the
                        // order of rows.
                        for (int i = 0; i < JSONArray.length(); i++) {
                            Word wl = new Word();

                            JSONArray array = JSONArray.optJSONArray(i);

                            // Fields are read by fixed position, so inserting or removing a column
                            // on the sending side shifts every later field. Positions read without
                            // assignment are skipped. A missing number defaults to 0.
                            int catalogNo = array.optInt(0, 0);

                            // optString returns "" for a missing position. The appended "" keeps
                            // each value a String for the length checks below.
                            String content = array.optString(1, "") + "";
                            String content_3 = array.optString(2, "") + "";
                            String content_4 = array.optString(3, "") + "";
                            String content_5 = array.optString(4, "") + "";
                            String chinese = array.optString(5, "") + "";
                            String ximgPath = array.optString(6, "") + "";
                            String etymon = array.optString(7, "") + "";
                            String picPath = array.optString(8, "") + "";
                            String sound = array.optString(9, "") + "";
                            String ukphone = array.optString(10, "") + "";
                            String usphone = array.optString(11, "") + "";
                            String unitNo = array.optString(12, "") + "";
                            array.optString(13, "");
                            String title = array.optString(14, "") + "";
                            String remindType = array.optString(15, "") + "";
                            String fillStar = array.optString(16, "") + "";
                            String bookId = array.optString(17, "") + "";
                            String accent = array.optString(18, "") + "";
                            String flag = array.optString(19, "") + "";
                            String wid = array.optString(20, "") + "";
                            String isLicensedVideo = array.optString(21, "") + "";
                            String ownSound2 = array.optString(22, "") + "";
                            String ownSound3 = array.optString(23, "") + "";
                            String status = array.optString(24, "") + "";
                            array.optString(25, "");
                            array.optString(26, "");
                            String wordId = array.optString(27, "") + "";
                            array.optString(28, "");
                            array.optInt(29, 0);
                            array.optInt(30, 0);
                            array.optInt(31, 0);
                            array.optInt(32, 0);
                            int level = array.optInt(33, 0);
                            array.optInt(34, 0);
                            int formID = array.optInt(35, 0);
                            array.optInt(36, 0);
                            array.optInt(37, 0);
                            array.optInt(38, 0);
                            array.optInt(39, 0);
                            array.optInt(40, 0);
                            int model = array.optInt(41, 0);
                            // Position 42 holds nested arrays of sub-items. It may be absent, and
                            // the loop guard then leaves items empty.
                            JSONArray extraArray = array.optJSONArray(42);
                            String phone = array.optString(43, "") + "";
                            List<Word.ContentItem> items = new ArrayList<Word.ContentItem>();
                            // Each nested array becomes one ContentItem, read by fixed position in
                            // the same way as the outer row.
                            for (int j = 0; extraArray != null && j < extraArray.length(); j++) {
                                JSONArray tempArray = extraArray.optJSONArray(j);
                                int key = tempArray.optInt(0, 0);
                                int type = tempArray.optInt(1, 0);
                                tempArray.optString(2, "");
                                String soundUrl = tempArray.optString(3, "") + "";
                                String engStr = tempArray.optString(4, "") + "";
                                String chinStr = tempArray.optString(5, "") + "";
                                String chin_second = tempArray.optString(6, "") + "";
                                String last = tempArray.optString(7, "") + "";
                                String is_word = tempArray.optString(8, "") + "";
                                String desc = tempArray.optString(9, "") + "";
                                tempArray.optString(10, "");
                                // Type 4 turns the red font markup into plain markers: "a <font
                                // color=\"red\">b</font>" becomes "a @b$". The desc text gets the
                                // same markers, with &nbsp; as "#", and is appended to soundUrl
                                // after a "^" separator, so readers of that field must split on
                                // "^".
                                if(type==4){
                                    engStr=engStr.replace("<font color=\"red\">","@").replace("</font>","$");
                                    soundUrl=soundUrl+"^"+desc.replace("<font color=\"red\">","@").replace("</font>","$").replace("&nbsp;","#");
                                }else if(type==5) {
                                    engStr=engStr.replace("##","\r\n");
                                }
                                // Each item keeps the parent's catalogNo as its hint and its own
                                // index j as its icon, so an item's place within the word can be
                                // recovered.
                                Word.ContentItem item = new Word.ContentItem();
                                item.setLabel(key+"");
                                item.setHint(catalogNo+"");
                                item.setMime(type+"");
                                item.setSize(soundUrl);
                                item.setName(engStr);
                                item.setText(chin_second);
                                item.setUrl(last);
                                item.setIcon(j+"");
                                item.hint=chinStr;
                                item.label=is_word;
                                items.add(item);
                            }

                            // The Intent's book and unit ids go on the word, while position 17 is
                            // stored separately through setCode.
                            wl.setMediaType(book_id);
                            wl.setBody(unit_id);
                            wl.setOwner(catalogNo+"");
                            wl.setHeading(content);
                            wl.setDescription(content_4);
                            wl.setCaption(content_5);
                            wl.host = chinese;
                            wl.setSourceUrl(ximgPath);
                            wl.tagLine = etymon;
                            // picPath is stored twice, through setCategory and setVersion.
                            wl.setCategory(picPath);
                            wl.subtitle = sound;
                            wl.setVersion(picPath);
                            wl.setRegion(ukphone);
                            wl.extra = usphone;
                            wl.setPayload(unitNo);
                            wl.setHost(title);
                            wl.setRef(remindType);
                            wl.setAnchor(phone);
                            wl.setSortOrder(fillStar);
                            wl.setCode(bookId);
                            wl.setTrace(wordId);
                            wl.setTitle(isLicensedVideo);
                            wl.setSummary(model+"");
                            wl.setWidth(model);
                            wl.setNote(level+"");
                            wl.setLevel(level);
                            wl.setAlias(formID+"");
                            wl.setDepth(formID);
                            // Joins accent and ownSound2, treating any value of three characters
                            // or fewer as absent. For example, "abcd" and "efgh" give
                            // "abcd\r\nefgh". "ab" with "wxyz" gives "wxyz". "ab" with "xy" gives
                            // "". A long accent with a short ownSound2 keeps only the accent.
                            String kind=accent;
                            if(accent.length()>3){
                                if(ownSound2.length()>3){
                                    kind=accent+"\r\n"+ownSound2;
                                }
                            }else{
                                kind=ownSound2;
                                if(kind.length()<=3){
                                    kind="";
                                }
                            }

                            // Same joining rule for flag and ownSound3.
                            String link=flag;
                            if(flag.length()>3){
                                if(ownSound3.length()>3){
                                    link=flag+"\r\n"+ownSound3;
                                }
                            }else{
                                link=ownSound3;
                                if(link.length()<=3){
                                    link="";
                                }
                            }
                            // Same joining rule for wid and status.
                            String code=wid;
                            if(wid.length()>3){
                                if(status.length()>3){
                                    code=wid+"\r\n"+status;
                                }
                            }else{
                                code=status;
                                if(code.length()<=3){
                                    code="";
                                }
                            }
                            // kind drops every "|". link and code turn "##" into line breaks, and
                            // content_3 turns "|" into line breaks.
                            wl.setKind(kind.replace("|",""));
                            wl.setLink(link.replace("##","\r\n"));
                            wl.code = code.replace("##","\r\n");
                            wl.setDetail(content_3.replace("|","\r\n"));

                            wl.setItems(items);


                            // Uses kind before the "|" removal above. For example, "abcd\r\nefgh"
                            // has length 10, giving 3. A kind of "" gives 2.
                            wl.sortOrder = (kind.length()>5)?3:2;

                            wordArrayList.add(wl);
                        }

                        // If every row was skipped or the array was empty, nothing is written or
                        // shown.
                        if (wordArrayList.size() <= 0) {
                            return;
                        }
                        break;
                    // Any other message code shows a toast and leaves the list and the shared JSON
                    // untouched.
                    default:
                        ToastUtil.showToast("未获取到单词！");
                        return;
                }

                //单词列表转为JSON供后续页面使用
                AppData.emptyString = JsonUtil.toJson(wordArrayList);

                // Runs after the JSON is written, so the shared copy holds the words before the
                // display cleanup in initWordLists.
                initWordLists(wordArrayList);
            }
        }
    };
    /**
     * Marks every word flagged and visible, then tidies the text shown in the list. These changes
     * apply to the same Word objects the adapter and later serializations use.
     */
    private void initWordLists(ArrayList<Word> wordList) {
        for (int i = 0; i < wordList.size(); i++) {
            Word wordEntry = wordList.get(i);
            wordEntry.setFlagged(true);
            wordEntry.setVisible(true);

            // Removes "#" and the italic tags and turns each "<br>" into two spaces. For example,
            // "<i>go</i><br>went" becomes "go  went".
            if(wordEntry.getDetail()!=null)wordEntry.setDetail(wordEntry.getDetail().replaceAll("#","").replaceAll("<br>","  ").replaceAll("<i>","").replaceAll("</i>",""));
            // Wraps a non-empty description in brackets unless it already has "[" or "/". For
            // example, "abc" becomes "[abc]", while "/abc/" is left as it is.
            if (wordEntry.getDescription() != null && !wordEntry.getDescription().equals("") && !wordEntry.getDescription().contains("[") && !wordEntry.getDescription().contains("/")) {
                wordEntry.setDescription("[" + wordEntry.getDescription() + "]");
            }

            // The adapter is built from the whole wordList, so every pass of the loop binds the
            // same data.
            listViewAdapter = new WordListAdapter(getBaseContext(),wordList);
            listview.setAdapter(listViewAdapter);
        }

    }

    /**
     * Binds Words to word_list_item3 rows, using the list and inflater held by BaseListAdapter.
     */
    public class WordListAdapter extends BaseListAdapter<Word> {
        public WordListAdapter(Context context, ArrayList<Word> wordList) {
            super(context,wordList);
        }

        /**
         * The row position doubles as the id, because Word offers no id used here.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View word_list_item;
            WordItemHolder listViewItem = null;
            // A new row is inflated and its views are cached in a holder stored as the tag. A
            // recycled row reuses that holder, so no view lookups happen on reuse.
            if (convertView == null) {
                word_list_item = inflater.inflate(R.layout.word_list_item3, null);
                TextView wordTextView = (TextView) word_list_item.findViewById(R.id.tv);
                TextView meaningTextView = (TextView) word_list_item.findViewById(R.id.tv2);
                TextView thirdTextView = (TextView) word_list_item.findViewById(R.id.tv3);
                ImageView doIconImageView = (ImageView) word_list_item.findViewById(R.id.do_iv);
                ImageView finishIconImageView = (ImageView) word_list_item.findViewById(R.id.finish_iv);
                ImageView selectIconImageView = (ImageView) word_list_item.findViewById(R.id.select_iv);

                ImageView collectIconImageView = (ImageView) word_list_item.findViewById(R.id.collect_iv);
                listViewItem = new WordItemHolder(wordTextView, meaningTextView, thirdTextView, doIconImageView, finishIconImageView, selectIconImageView, collectIconImageView);

                word_list_item.setTag(listViewItem);
            } else {
                word_list_item = convertView;
                listViewItem = (WordItemHolder) word_list_item.getTag();
            }
            // Marked final because the click listener below reads it.
            final Word entry = list.get(position);

            listViewItem.setSoundUrl(entry.getOwner());
            listViewItem.wordView.setText(entry.getHeading());

            // Meaning and detail text are set only when non-null.
            if (entry.getDescription() != null) {
                listViewItem.meaningView.setText(entry.getDescription());
            }
            if (entry.getDetail() != null) {
                listViewItem.thirdView.setText(entry.getDetail());
            }
            // The do and finish icons are hidden on every row.
            listViewItem.doIcon.setVisibility(View.GONE);
            listViewItem.finishIcon.setVisibility(View.GONE);
            // In select mode the icon shows one image for a published word and another for an
            // unpublished one, with a null flag counting as unpublished. Outside select mode the
            // icon is hidden.
            if (if_show_select!=null&&if_show_select) {
                listViewItem.selectIcon.setVisibility(View.VISIBLE);
                if (entry.getPublished()!=null&&entry.getPublished()) {
                    listViewItem.selectIcon.setImageResource(R.mipmap.ionic);
                } else {
                    listViewItem.selectIcon.setImageResource(R.mipmap.weixuanzhong);
                }
            }else{
                listViewItem.selectIcon.setVisibility(View.GONE);
            }

            // A fresh listener is attached on each bind, so it always acts on the word now shown
            // in this row.
            word_list_item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (if_show_select) {
                        // A null flag is treated as false and becomes true. Redrawing the list
                        // then updates the icon.
                        entry.setPublished((entry.getPublished()!=null&&entry.getPublished())?false:true);
                        WordListAdapter.this.notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent(ActivityWordList.this, Activity2Word.class);
                        Bundle bundle = new Bundle();
                        // The adapter's list is serialized just before launch, and the word screen
                        // receives the tapped row's position under "_position".
                        AppData.emptyString = JsonUtil.toJson(list);
                        bundle.putInt("_position", position);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
            return word_list_item;
        }
    }
    /**
     * Holds the views that getView updates for one row.
     */
    public static class WordItemHolder {
        public TextView wordView;
        public TextView meaningView;
        public TextView thirdView;
        public ImageView doIcon;
        public ImageView finishIcon;
        public ImageView selectIcon;

        public WordItemHolder(TextView wordView, TextView meaningView, TextView thirdView, ImageView doIcon, ImageView finishIcon, ImageView selectIcon, ImageView collectIcon) {
            this.wordView = wordView;
            this.meaningView = meaningView;
            this.thirdView = thirdView;
            this.doIcon = doIcon;
            this.finishIcon = finishIcon;
            this.selectIcon = selectIcon;
        }
        /**
         * Takes the word's owner value from getView.
         */
        public void setSoundUrl(String owner) {}
    }

    /**
     * Wires the three mode buttons and the back area. Each mode button writes the current word
     * list to AppData.emptyString before starting its activity.
     */
    @Override
    public void setListener() {
        super.setListener();
        // Opens the ordered-play screen with the whole list.
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityWordList.this, ActivityWordOrderPlay.class);
                AppData.emptyString = JsonUtil.toJson(wordArrayList);
                startActivity(intent);
            }
        });
        // Opens the word screen at the first word, position 0.
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityWordList.this, Activity2Word.class);
                Bundle bundle = new Bundle();
                AppData.emptyString = JsonUtil.toJson(wordArrayList);
                bundle.putInt("_position", 0);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Opens LRActivityWord with the whole list.
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityWordList.this, LRActivityWord.class);
                AppData.emptyString = JsonUtil.toJson(wordArrayList);
                startActivity(intent);
            }
        });
        // Closes this screen.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
