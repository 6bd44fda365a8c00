/*
 * Loads the words of one unit, either as ready objects or as positional JSON rows, and builds
 * WordEntry objects with their exercise items. It shows them in a list with four tabs: all words,
 * plus three disjoint buckets decided by three numeric fields of each word. Data arrives through
 * two main-thread Handlers. unitsHandler receives the word list; for object lists it requests
 * exercises, whose reply reaches exercissHandler, and both paths end in initWordLists, which fills
 * the buckets and the adapter. A select mode, toggled by right_tv, lets the user mark words and
 * keep a subset. The action buttons and row clicks pass the chosen list to other activities as
 * JSON in the shared AppData.emptyString, and onResume rebuilds the tabs from that string whenever
 * it is non-empty.
 */
package com.quaderel.xgnyytbx.wd;

import app.data.common.AppData;
import common.app.core.adapter.BaseListAdapter;
import base.app.core.WordGroupItem.ApiClient;
import app.core.data.model.WordEntry;
import app.core.data.model.WordEntry.PageItem;
import app.base.common.util.AppPrefs;
import common.app.core.util.ToastUtil;
import common.data.json.JsonUtil;
import com.gyf.immersionbar.ImmersionBar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.word_list_activity)
public class ActivityWordList extends BaseActivity {

    @ViewInject(R.id.right_ll)
    public LinearLayout right_ll;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.jbgl_tv)
    private TextView jbgl_tv;
    /**
     * Panel opened by jbgl_tv and closed by close_tv. initWordLists also opens it once, while the
     * stored show-flag preference is still unset.
     */
    @ViewInject(R.id.jiangbei_rl)
    private RelativeLayout jiangbei_rl;
    @ViewInject(R.id.close_bt)
    private TextView close_tv;

    @ViewInject(R.id.listview)
    public ListViewForScrollView listview;
    @ViewInject(R.id.right_tv)
    public TextView right_tv;
    @ViewInject(R.id.bt1)
    public Button bt1;
    @ViewInject(R.id.bt2)
    public Button bt2;
    @ViewInject(R.id.bt3)
    public Button bt3;
    @ViewInject(R.id.tp_tv1)
    public TextView tp_tv1;
    @ViewInject(R.id.tp_tv2)
    public TextView tp_tv2;
    @ViewInject(R.id.tp_tv3)
    public TextView tp_tv3;
    @ViewInject(R.id.tp_tv4)
    public TextView tp_tv4;


    /**
     * Holds the action buttons. changeList hides it when the selected tab has no words.
     */
    @ViewInject(R.id.bt_rl)
    public RelativeLayout bt_rl;
    /**
     * Visible only while select mode is on; xc_bt inside it confirms the marked words.
     */
    @ViewInject(R.id.xc_rl)
    public RelativeLayout xc_rl;
    @ViewInject(R.id.xc_bt)
    public TextView xc_bt;

    /**
     * Read from the launching Intent. book_id and unit_id are also sent with every word and
     * exercise request, and are stored on each entry parsed from JSON rows.
     */
    private String unit_id;
    private String book_id;
    private String unit_name;
    private int play_index = 0;
    private WordListAdapter listViewAdapter;
    /**
     * wordArrayList is the full word list. The other three are the zero, single and double buckets
     * built by initWordLists, and they hold the same WordEntry objects as the full list. All four
     * stay null until a word reply is handled, and the listeners check for that.
     */
    public ArrayList<WordEntry> wordArrayList, wordArrayList0, wordArrayList1, wordArrayList2;
    /**
     * Working list while select mode is on, and afterwards the confirmed subset. Whenever it is
     * non-empty, the buttons hand it off instead of nowArrayList.
     */
    public ArrayList<WordEntry> tempArrayList;
    /**
     * Created on the first confirm that finds a marked word, then cleared and reused on later
     * confirms.
     */
    public ArrayList<WordEntry> tempArrayList2;
    /**
     * Copy of the list behind the current tab. The buttons hand it off when there is no selection.
     */
    public ArrayList<WordEntry> nowArrayList;

    /**
     * Read by the adapter to decide whether rows show the select icon and whether a tap marks a
     * word or opens it.
     */
    private Boolean if_show_select = false;
    /**
     * Current tab: 0 all, 1 zero bucket, 2 single bucket, 3 double bucket. It picks the list that
     * is copied in select mode, on confirm and in changeList.
     */
    private int now_tap_index = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fixed title is set first and replaced by unit_name only when that extra is present and
        // non-empty.
        title_tv.setText("单词趣背");
        right_ll.setVisibility(View.VISIBLE);
        right_tv.setText("选词");
        nowArrayList = new ArrayList<WordEntry>();
        tempArrayList = new ArrayList<WordEntry>();
        Intent _intent = getIntent();
        book_id = _intent.getStringExtra("book_id");
        unit_id = _intent.getStringExtra("unit_id");
        unit_name = _intent.getStringExtra("unit_name");
        if (unit_name != null && !unit_name.equals("")) {
            title_tv.setText(unit_name);
        }
        // Clears the shared hand-off string so the onResume that follows onCreate does not rebuild
        // the tabs from JSON left behind by another screen.
        AppData.emptyString = "";
        // The nightMode flag of the base-class user picks the source. loadQnWords takes the user
        // id, book and unit; loadWordList takes the unit and the argument 1. Both reply to
        // unitsHandler.
        if (myuser.nightMode) {
            ApiClient.getInstance(unitsHandler).loadQnWords(AppPrefs.getUserId(this), book_id, unit_id);
        } else {
            ApiClient.getInstance(unitsHandler).loadWordList(unit_id, 1);
        }
    }


    @Override
    public void setListener() {
        super.setListener();
        bt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(ActivityWordList.this, ActivityWordOPlay.class);
                // The marked subset wins when tempArrayList has entries; otherwise the current
                // tab's list is serialized for the next screen.
                AppData.emptyString = JsonUtil.toJson(tempArrayList.size() > 0 ? tempArrayList : nowArrayList);
                startActivity(it);
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same hand-off as bt1, with _position 0 so the next screen starts at the first
                // word.
                Intent it = new Intent(ActivityWordList.this, Activity2Word.class);
                Bundle b = new Bundle();
                AppData.emptyString = JsonUtil.toJson(tempArrayList.size() > 0 ? tempArrayList : nowArrayList);
                b.putInt("_position", 0);
                it.putExtras(b);
                startActivity(it);

            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(ActivityWordList.this, ActivityExercise.class);
                AppData.emptyString = JsonUtil.toJson(tempArrayList.size() > 0 ? tempArrayList : nowArrayList);
                // Passes the exercise count as text, or an empty string when it is zero, next to
                // the serialized word list.
                if (exercisesBeensSize > 0) {
                    AppData.currentText = exercisesBeensSize + "";
                } else {
                    AppData.currentText = "";
                }
                startActivity(it);
            }
        });
        // Each tab listener switches the list through changeList and then highlights only its own
        // label. The index passed matches the now_tap_index values.
        tp_tv1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeList(0);
                tp_tv1.setBackgroundResource(R.color.light_bg);
                tp_tv2.setBackgroundResource(R.color.white);
                tp_tv3.setBackgroundResource(R.color.white);
                tp_tv4.setBackgroundResource(R.color.white);

            }
        });
        tp_tv2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeList(1);
                tp_tv1.setBackgroundResource(R.color.white);
                tp_tv2.setBackgroundResource(R.color.light_bg);
                tp_tv3.setBackgroundResource(R.color.white);
                tp_tv4.setBackgroundResource(R.color.white);

            }
        });
        tp_tv3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeList(2);
                tp_tv1.setBackgroundResource(R.color.white);
                tp_tv2.setBackgroundResource(R.color.white);
                tp_tv3.setBackgroundResource(R.color.light_bg);
                tp_tv4.setBackgroundResource(R.color.white);

            }
        });
        tp_tv4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeList(3);
                tp_tv1.setBackgroundResource(R.color.white);
                tp_tv2.setBackgroundResource(R.color.white);
                tp_tv3.setBackgroundResource(R.color.white);
                tp_tv4.setBackgroundResource(R.color.light_bg);
            }
        });

        jbgl_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jiangbei_rl.setVisibility(View.VISIBLE);
            }
        });
        close_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jiangbei_rl.setVisibility(View.GONE);
            }
        });
        right_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored until the first word reply has filled wordArrayList.
                if (wordArrayList == null) {
                    return;
                }
                // Clearing marks on the full list also clears them in every tab list, since all of
                // them hold the same WordEntry objects.
                for (int i = 0; i < wordArrayList.size(); i++) {
                    wordArrayList.get(i).setFeatured(null);
                }
                // Entering select mode copies the current tab's list into tempArrayList. The copy
                // is a new list, but it holds the same entries, so marks set on rows show up in
                // every list.
                if (!if_show_select) {
                    right_tv.setText("取消");
                    if_show_select = true;
                    xc_rl.setVisibility(View.VISIBLE);
                    if (now_tap_index == 0) {
                        tempArrayList = new ArrayList<WordEntry>(wordArrayList);
                    } else if (now_tap_index == 1) {
                        tempArrayList = new ArrayList<WordEntry>(wordArrayList0);
                    } else if (now_tap_index == 2) {
                        tempArrayList = new ArrayList<WordEntry>(wordArrayList1);
                    } else if (now_tap_index == 3) {
                        tempArrayList = new ArrayList<WordEntry>(wordArrayList2);
                    }
                    listViewAdapter = new WordListAdapter(getBaseContext(), tempArrayList);
                } else {
                    // Leaving select mode empties the selection, so the buttons fall back to the
                    // current tab's list, and the list shows a fresh copy of that tab.
                    if (tempArrayList != null && tempArrayList.size() > 0) {
                        tempArrayList.clear();
                    }
                    right_tv.setText("选词");
                    if_show_select = false;
                    xc_rl.setVisibility(View.GONE);
                    if (now_tap_index == 0) {
                        nowArrayList = new ArrayList<>(wordArrayList);
                    } else if (now_tap_index == 1) {
                        nowArrayList = new ArrayList<>(wordArrayList0);
                    } else if (now_tap_index == 2) {
                        nowArrayList = new ArrayList<>(wordArrayList1);
                    } else if (now_tap_index == 3) {
                        nowArrayList = new ArrayList<>(wordArrayList2);
                    }
                    listViewAdapter = new WordListAdapter(getBaseContext(), nowArrayList);
                }
                listview.setAdapter(listViewAdapter);

            }
        });

        xc_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Gathers every entry marked true from tempArrayList; a null mark counts as
                // unmarked. Example: three shown words with the second marked leave one word, and
                // the list and the buttons then use that single word.
                if (tempArrayList2 != null && tempArrayList2.size() > 0) {
                    tempArrayList2.clear();
                }
                for (int i = 0; i < tempArrayList.size(); i++) {
                    if (tempArrayList.get(i).isFeatured() != null && tempArrayList.get(i).isFeatured()) {
                        if (tempArrayList2 == null) {
                            tempArrayList2 = new ArrayList<WordEntry>();
                        }
                        tempArrayList2.add(tempArrayList.get(i));
                    }
                }
                if (tempArrayList2 != null && tempArrayList2.size() > 0) {
                    // From here on, tempArrayList and tempArrayList2 are the same list object, so
                    // clearing either one empties the other.
                    tempArrayList = tempArrayList2;
                    listViewAdapter = new WordListAdapter(getBaseContext(), tempArrayList2);
                } else {
                    // With nothing marked, the view falls back to the current tab's full list, and
                    // tempArrayList keeps its unfiltered copy.
                    if (now_tap_index == 0) {
                        nowArrayList = new ArrayList<>(wordArrayList);
                    } else if (now_tap_index == 1) {
                        nowArrayList = new ArrayList<>(wordArrayList0);
                    } else if (now_tap_index == 2) {
                        nowArrayList = new ArrayList<>(wordArrayList1);
                    } else if (now_tap_index == 3) {
                        nowArrayList = new ArrayList<>(wordArrayList2);
                    }
                    listViewAdapter = new WordListAdapter(getBaseContext(), nowArrayList);
                }
                listview.setAdapter(listViewAdapter);
                // Confirming always leaves select mode, whether or not any word was marked.
                xc_rl.setVisibility(View.GONE);
                right_tv.setText("选词");
                if_show_select = false;
            }
        });

        left_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }


    @Override
    public void initImmersionBar() {
        // Uses the ImmersionBar library to lay the toolbar out under the status bar and give the
        // status bar dark icons.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void initView() {
        super.initView();
    }

    // 3: word list delivered as objects, 131: word list delivered as JSON rows
    public Handler unitsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message message) {

            super.handleMessage(message);
            if (message != null) {

                // Codes other than 3 and 131 only show a toast saying no words were received, and
                // the lists stay as they were.
                switch (message.what) {
                    case 3:
                        // Object replies are not shown yet. When the list is non-empty, exercises
                        // are requested first and exercissHandler builds the tabs. An empty list
                        // builds nothing, so the tabs stay inactive.
                        wordArrayList = (ArrayList) message.obj;
                        if (wordArrayList.size() > 0) {
                            ApiClient.getInstance(exercissHandler).loadExercise(AppPrefs.getUserId(ActivityWordList.this),
                                    book_id,
                                    unit_id);
                        }

                        break;

                    case 131:
                        JSONArray array = (JSONArray) message.obj;
                        if (array != null) {
                            // Reset here and raised once for each nested item below, so it ends as
                            // the total number of nested items across all words.
                            exercisesBeensSize = 0;
                            wordArrayList = new ArrayList<WordEntry>();
                            for (int i = 0; i < array.length(); i++) {
                                WordEntry de = new WordEntry();
                                // Each row is itself a JSON array, and its fields are read by
                                // position.
                                JSONArray item = array.optJSONArray(i);
                                int type = item.optInt(0, 0);
                                String kind = item.optString(1, "");
                                String title = item.optString(2, "");
                                String keyword = item.optString(3, "");
                                String hint = item.optString(4, "");
                                String caption = item.optString(5, "");
                                String url = item.optString(6, "");
                                String header = item.optString(7, "");
                                String edition = item.optString(8, "");
                                String rank = item.optString(9, "");
                                String category = item.optString(10, "");
                                String path = item.optString(11, "");
                                String path2 = item.optString(12, "");
                                String parent_id = item.optString(13, "");
                                String prefix = item.optString(14, "");
                                String icon = item.optString(15, "");
                                String status = item.optString(16, "");
                                String nickname = item.optString(17, "");
                                String impression = item.optString(18, "");
                                String location = item.optString(19, "");
                                String author = item.optString(20, "");
                                String region = item.optString(21, "");
                                String caption2 = item.optString(22, "");
                                String sortKey = item.optString(23, "");
                                String subCaption = item.optString(24, "");
                                String version = item.optString(25, "");
                                String version1 = item.optString(26, "");
                                String code = item.optString(27, "");
                                String Note = item.optString(28, "");
                                int updateAt = item.optInt(29, 0);
                                int createdAt = item.optInt(30, 0);
                                int alias = item.optInt(31, 0);
                                // Any positive value becomes 1, while 0 and negative values are
                                // kept. Example: 5 becomes 1, which the adapter shows as the
                                // collect icon; 0 hides it.
                                alias = alias > 0 ? 1 : alias;
                                int status1 = item.optInt(32, 0);
                                int caption1 = item.optInt(33, 0);
                                int width = item.optInt(34, 0);
                                int progress1 = item.optInt(35, 0);
                                int favoriteCount = item.optInt(36, 0);
                                int rateCount = item.optInt(37, 0);
                                int commentCount = item.optInt(38, 0);
                                int type2 = item.optInt(39, 0);
                                int creator = item.optInt(40, 0);
                                int marker = item.optInt(41, 0);

                                // Rows are positional arrays. Missing cells fall back to 0 or ""
                                // through optInt and optString; a missing cell 42 gives no items.
                                JSONArray items2 = item.optJSONArray(42);
                                String remark = item.optString(43, "");
                                ArrayList<PageItem> items = new ArrayList<PageItem>();
                                // The bound check on items2 covers a missing cell 42, so the word
                                // then gets an empty item list.
                                for (int j = 0; items2 != null && j < items2.length(); j++) {
                                    PageItem ce = new PageItem();
                                    JSONArray item2 = items2.optJSONArray(j);
                                    int type_ = item2.optInt(0, 0);
                                    int region_ = item2.optInt(1, 0);
                                    String remark_ = item2.optString(2, "");
                                    String note_ = item2.optString(3, "");
                                    String url_ = item2.optString(4, "");
                                    String code_ = item2.optString(5, "");
                                    String prefix_ = item2.optString(6, "");
                                    String alias_ = item2.optString(7, "");
                                    String key_ = item2.optString(8, "");
                                    String summary_ = item2.optString(9, "");
                                    String keyword_ = item2.optString(10, "");

                                    // red font markup is turned into @...$ markers
                                    if (region_ == 4) {
                                        url_ = url_.replace("<font color=\"red\">", "@");
                                        url_ = url_.replace("</font>", "$");

                                        summary_ = summary_.replace("<font color=\"red\">", "@");
                                        summary_ = summary_.replace("</font>", "$");
                                        summary_ = summary_.replace("&nbsp;", "#");

                                        // The processed summary is appended after a "^" separator.
                                        // For example, note "a" with summary <font
                                        // color="red">x</font>&nbsp;y becomes "a^@x$#y".
                                        note_ = note_ + "^" + summary_;
                                    } else if (region_ == 5) {
                                        // Type 5 items only have "##" in the remark text turned
                                        // into line breaks.
                                        url_ = url_.replace("##", "\r\n");
                                    }


                                    // Each item records the row's cell 0 as its type. Through the
                                    // word's remark, set from the same value, that ties the item
                                    // to its word.
                                    ce.setVersion(String.valueOf(type_));
                                    ce.setType(String.valueOf(type));
                                    ce.setHint(String.valueOf(region_));
                                    ce.setLabel(note_);
                                    ce.setRemark(url_);
                                    ce.setKeyword(prefix_);
                                    ce.setNickname(alias_);
                                    ce.setCode(String.valueOf(j));
                                    ce.code = code_;
                                    ce.version = key_;
                                    items.add(ce);
                                    exercisesBeensSize++;

                                }

                                // Copies the row cells into the entry. Cell 0 is stored both as
                                // comment and as remark, and the remark is the key exercissHandler
                                // uses to match exercises to words.
                                de.setExtra(book_id);
                                de.setBadge(unit_id);
                                de.setComment(String.valueOf(type));
                                de.setRemark(String.valueOf(type));
                                de.setKind(kind);
                                de.setKeyword(keyword);
                                de.setHint(hint);
                                de.subCaption = caption;

                                de.setUrl(url);

                                de.header = header;
                                de.setEdition(edition);
                                de.videoBaseUrl = rank;
                                de.setCategory(category);

                                de.path = path;
                                de.setPrefix(prefix);

                                de.setIcon(icon);
                                de.setNickname(nickname);
                                de.setCode(code);
                                de.setRegion(region);
                                de.setVersion(version1);
                                de.pageCount = updateAt;
                                de.depth = createdAt;
                                de.setSummary(Note);
                                de.footer = version;
                                // Order matters here. Pipes and existing <br> tags are dropped
                                // first, then CRLF becomes <br>, and only then does "##" become
                                // CRLF. Example: "a|b##c\r\nd" becomes "ab\r\nc<br>d". Backslashes
                                // are stripped only when the text contains "repeat".
                                String remark2 = caption2.replace("|", "");
                                remark2 = remark2.replace("<br>", "");
                                if (remark2.contains("repeat")) {
                                    remark2 = remark2.replace("\\", "");
                                }
                                remark2 = remark2.replace("\r\n", "<br>");
                                remark2 = remark2.replace("##", "\r\n");
                                de.setRank(remark2);
                                // Only "##" is converted to a line break in these fields; they get
                                // no other cleanup.
                                String token = sortKey.replace("##", "\r\n");
                                de.setDescription(token);
                                de.subtitle = subCaption.replace("##", "\r\n");

                                // Same steps as the rank text above, without the backslash rule.
                                impression = impression.replace("|", "");
                                impression = impression.replace("<br>", "");
                                impression = impression.replace("\r\n", "<br>");
                                impression = impression.replace("##", "\r\n");
                                de.setTagline(impression);
                                location = location.replace("##", "\r\n");
                                de.setLocation(location);
                                author = author.replace("##", "\r\n");
                                de.author = author;
                                // Cells 41, 33 and 35 are stored as strings in note, caption and
                                // title. These three strings decide the bucket of each word in
                                // initWordLists.
                                de.setNote(String.valueOf(marker));
                                de.setOffset(marker);
                                de.setCaption(String.valueOf(caption1));
                                de.setLevel(caption1);
                                de.setTitle(String.valueOf(progress1));
                                de.setWidth(progress1);
                                de.setAlias(String.valueOf(alias));
                                // Pipes in cell 2 become line breaks here. initWordLists later
                                // strips "#", <i> and </i> from this text and turns <br> into two
                                // spaces.
                                title = title.replace("|", "\r\n");
                                de.setSortKey(title);
                                de.setItems(items);
                                // Depends on the processed impression text: longer than five
                                // characters gives 3, otherwise 2. Example: "abc" gives 2.
                                de.index = impression.length() > 5 ? 3 : 2;
                                wordArrayList.add(de);

                            }
                            // An empty row array leaves the buckets null, so the tabs and the
                            // select toggle do nothing.
                            if (wordArrayList.size() > 0) {
                                initWordLists(wordArrayList);
                            }
                        }

                        break;

                    default:
                        ToastUtil.show("未获取到单词！");

                        break;
                }
            }
        }
    };

    /**
     * Total number of exercise items, reported by bt3. It is set either by counting nested items
     * in the JSON path or from the size of the exercise reply.
     */
    public int exercisesBeensSize;
    public Handler exercissHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message message) {

            super.handleMessage(message);
            if (message != null) {
                // Message 5 carries the exercise items for the unit. A null or empty list leaves
                // the count and the word items untouched.
                if (message.what == 5) {
                    ArrayList<PageItem> beens = (ArrayList<PageItem>) message.obj;
                    if (beens != null && beens.size() > 0) {

                        exercisesBeensSize = beens.size();
                        // attach each exercise to the word it belongs to
                        for (int i = 0; i < wordArrayList.size(); i++) {
                            ArrayList<PageItem> list = new ArrayList<PageItem>();
                            for (int j = 0; j < exercisesBeensSize; j++) {
                                String word = beens.get(j).getType();
                                if (word.equals(wordArrayList.get(i).getRemark())) {
                                    list.add(beens.get(j));
                                }
                            }
                            wordArrayList.get(i).setItems(list);
                        }
                    }
                    // Runs even when no exercises came back, so the tabs are always built on this
                    // path.
                    initWordLists(wordArrayList);

                }
            }

        }
    };

    /**
     * Switches to tab index, after the buckets exist. It drops all marks and any selection, leaves
     * select mode and shows a fresh copy of that tab's list.
     */
    private void changeList(int index) {
        if (wordArrayList == null || wordArrayList0 == null) {
            return;
        }
        now_tap_index = index;

        for (int i = 0; i < wordArrayList.size(); i++) {
            wordArrayList.get(i).setFeatured(null);
        }
        if (tempArrayList.size() > 0) {
            tempArrayList.clear();
        }
        xc_rl.setVisibility(View.GONE);
        if_show_select = false;
        right_tv.setText("选词");
        // The select toggle is hidden first and shown again below only when the new tab has words.
        right_tv.setVisibility(View.GONE);
        if (now_tap_index == 0) {
            nowArrayList = new ArrayList<>(wordArrayList);
        } else if (now_tap_index == 1) {
            nowArrayList = new ArrayList<>(wordArrayList0);
        } else if (now_tap_index == 2) {
            nowArrayList = new ArrayList<>(wordArrayList1);
        } else if (now_tap_index == 3) {
            nowArrayList = new ArrayList<>(wordArrayList2);
        }
        // An empty tab hides the action buttons and the select toggle but still sets an adapter,
        // so the list shows no rows.
        if (nowArrayList == null || nowArrayList.size() == 0) {
            right_tv.setVisibility(View.GONE);
            bt_rl.setVisibility(View.GONE);
            listViewAdapter = new WordListAdapter(getBaseContext(), nowArrayList);
        } else {
            bt_rl.setVisibility(View.VISIBLE);
            right_tv.setVisibility(View.VISIBLE);
            listViewAdapter = new WordListAdapter(getBaseContext(), nowArrayList);
        }
        listview.setAdapter(listViewAdapter);
    }

    /**
     * Sorts the given words into the three buckets and shows the full list on tab 0. The parameter
     * hides the field of the same name, so the wordArrayList field is not replaced here.
     */
    private void initWordLists(ArrayList<WordEntry> wordArrayList) {
        wordArrayList0 = new ArrayList<WordEntry>();
        wordArrayList1 = new ArrayList<WordEntry>();
        wordArrayList2 = new ArrayList<WordEntry>();
        for (int i = 0; i < wordArrayList.size(); i++) {
            // Every word starts enabled and flagged, and the checks below lower these flags.
            wordArrayList.get(i).setEnabled(true);
            wordArrayList.get(i).setFlagged(true);
            if (wordArrayList.get(i).getSortKey() != null) {
                // replaceAll treats these strings as regular expressions, which is fine here
                // because none of them contains regex metacharacters.
                wordArrayList.get(i).setSortKey(wordArrayList.get(i).getSortKey().replaceAll("#", "").replaceAll("<br>", "  ").replaceAll("<i>", "").replaceAll("</i>", ""));
            }

            // A missing or "0" value among note, caption and title puts the word in the zero
            // bucket. All three equal to 3 puts it in the double bucket and hides it. Any other
            // mix goes to the single bucket. Example: 3, 3, 2 is single; 3, 0, 3 is zero. The
            // three values must parse as integers once they are past the null and "0" test.
            if (wordArrayList.get(i).getNote() == null || wordArrayList.get(i).getCaption() == null || wordArrayList.get(i)
                    .getTitle() == null || wordArrayList.get(i).getNote().equals("0") || wordArrayList.get(i).getCaption()
                    .equals("0") || wordArrayList.get(i).getTitle().equals("0")) {
                wordArrayList.get(i).setEnabled(false);
                wordArrayList.get(i).setFlagged(false);
            } else if (Integer.parseInt(wordArrayList.get(i).getNote()) == 3 && Integer.parseInt(wordArrayList.get(i)
                    .getCaption()) == 3
                    && Integer.parseInt(wordArrayList.get(i).getTitle()) == 3) {
                wordArrayList.get(i).setFlagged(true);
                wordArrayList.get(i).setHidden(true);


            } else {

                wordArrayList.get(i).setFlagged(false);
            }
            // The buckets are disjoint and together hold every word. Enabled and flagged goes to
            // the double list, enabled only to the single list, and the rest to the zero list. All
            // lists share the same WordEntry objects.
            if (wordArrayList.get(i).isEnabled() && wordArrayList.get(i).isFlagged()) {
                wordArrayList2.add(wordArrayList.get(i));

            } else if (wordArrayList.get(i).isEnabled() && !wordArrayList.get(i).isFlagged()) {
                wordArrayList1.add(wordArrayList.get(i));

            } else {
                wordArrayList0.add(wordArrayList.get(i));
            }

            // These steps sit inside the loop, so they run for each word. The labels end with the
            // final counts, and an empty input leaves the labels and the list untouched.
            tp_tv1.setText("全部" + wordArrayList.size());
            tp_tv2.setText("零奖杯" + wordArrayList0.size());
            tp_tv3.setText("单奖杯" + wordArrayList1.size());
            tp_tv4.setText("双奖杯" + wordArrayList2.size());

            // nowArrayList gets a copy, while the adapter is bound to the given list itself.
            nowArrayList = new ArrayList<WordEntry>(wordArrayList);
            listViewAdapter = new WordListAdapter(getBaseContext(), wordArrayList);
            listview.setAdapter(listViewAdapter);
            tp_tv1.setBackgroundResource(R.color.light_bg);
            tp_tv2.setBackgroundResource(R.color.white);
            tp_tv3.setBackgroundResource(R.color.white);
            tp_tv4.setBackgroundResource(R.color.white);
        }

        // The panel opens only while the preference is empty, and is then stored as "1" so it does
        // not open by itself again.
        String isJB = AppPrefs.getShowJb(this);
        if (isJB.equals("")) {
            jiangbei_rl.setVisibility(View.VISIBLE);
            AppPrefs.setShowJb(this, "1");
        }
    }

    /**
     * Binds each WordEntry to a row. It reads the activity's select-mode flag and starts other
     * screens, so it only works as an inner class.
     */
    public class WordListAdapter extends BaseListAdapter<WordEntry> {
        public WordListAdapter(Context context, ArrayList<WordEntry> data) {
            super(context, data);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids of their own; the id is just the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            WordViewHolder wd = null;
            // Standard holder pattern: row views are looked up once, then taken from the tag when
            // a view is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_list_item3, null);
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
                TextView tv3 = (TextView) convertView.findViewById(R.id.tv3);
                ImageView do_iv = (ImageView) convertView.findViewById(R.id.do_iv);
                ImageView finish_iv = (ImageView) convertView.findViewById(R.id.finish_iv);
                ImageView select_iv = (ImageView) convertView.findViewById(R.id.select_iv);
                ImageView collect_iv = (ImageView) convertView.findViewById(R.id.collect_iv);
                wd = new WordViewHolder(tv, tv2, tv3, do_iv, finish_iv, select_iv, collect_iv);
                convertView.setTag(wd);
            } else {
                wd = (WordViewHolder) convertView.getTag();
            }

            // The row shows kind, keyword and the cleaned sortKey in the three text views.
            final WordEntry record = dataList.get(position);
            wd.setWordId(record.getRemark());
            wd.tvWord.setText(record.getKind());
            wd.tvType.setText(record.getKeyword());
            wd.tvMeaning.setText(record.getSortKey());

            // Two icons show the bucket: gray and gray for zero, gold and gray for single, gold
            // and the pattern image for double. initWordLists only produces these three flag
            // combinations.
            if ((!record.isEnabled() && !record.isFlagged())) {
                wd.ivTrophy1.setImageResource(R.mipmap.trophy_gray);
                wd.ivTrophy2.setImageResource(R.mipmap.trophy_gray);

            } else if ((record.isEnabled() && !record.isFlagged())) {
                wd.ivTrophy1.setImageResource(R.mipmap.trophy_gold);
                wd.ivTrophy2.setImageResource(R.mipmap.trophy_gray);
            } else if ((record.isEnabled() && record.isFlagged())) {
                wd.ivTrophy1.setImageResource(R.mipmap.trophy_gold);
                wd.ivTrophy2.setImageResource(R.mipmap.trophy_pattern);
            }

            // Both branches set the select icon's visibility, so a reused view never keeps the
            // state of its old row.
            if (if_show_select != null && if_show_select) {
                wd.ivSelect.setVisibility(View.VISIBLE);
                if (record.isFeatured() != null && record.isFeatured()) {
                    wd.ivSelect.setImageResource(R.mipmap.ionic);
                } else {
                    wd.ivSelect.setImageResource(R.mipmap.weixuanzhong);
                }
            } else {
                wd.ivSelect.setVisibility(View.GONE);
            }

            // Alias is "1" only when the source value was positive, as clamped in the JSON path.
            if (record.getAlias() != null && record.getAlias().equals("1")) {
                wd.ivCollect.setVisibility(View.VISIBLE);
            } else {
                wd.ivCollect.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A null mark counts as unmarked, so the first tap marks the word. Redrawing
                    // the whole adapter updates the select icon.
                    if (if_show_select) {
                        if (record.isFeatured() != null && record.isFeatured()) {
                            record.setFeatured(false);
                        } else {
                            record.setFeatured(true);
                        }
                        WordListAdapter.this.notifyDataSetChanged();
                    } else {
                        Intent it = new Intent(ActivityWordList.this, Activity2Word.class);
                        Bundle b = new Bundle();
                        // Outside select mode, the adapter's whole list is handed off with the
                        // tapped position, so the next screen opens on that word within the same
                        // list.
                        AppData.emptyString = JsonUtil.toJson(dataList);

                        b.putInt("_position", position);
                        it.putExtras(b);
                        startActivity(it);
                    }

                }
            });
            return convertView;
        }

    }

    /**
     * Holds the row views found in getView. The constructor arguments map in order to word, type,
     * meaning, the two trophy icons, the select icon and the collect icon.
     */
    public class WordViewHolder {
        public TextView tvWord, tvType, tvMeaning;
        public ImageView ivTrophy1, ivTrophy2, ivSelect, ivCollect;

        public WordViewHolder(TextView tv, TextView tv2, TextView tv3, ImageView do_iv, ImageView finish_iv,
                              ImageView select_iv, ImageView collect_iv) {
            this.tvWord = tv;
            this.tvType = tv2;
            this.tvMeaning = tv3;
            this.ivTrophy1 = do_iv;
            this.ivTrophy2 = finish_iv;
            this.ivSelect = select_iv;
            this.ivCollect = collect_iv;
        }

        public void setWordId(String wordId) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any non-empty hand-off left by the buttons or row taps is parsed into new WordEntry
        // objects. The tabs are rebuilt from it on tab 0, with the selection cleared. The string
        // is not reset here, so every later resume rebuilds from the same JSON.
        if (!TextUtils.isEmpty(AppData.emptyString)) {
            ArrayList<WordEntry> arrayList1 = JsonUtil.parseList(AppData.emptyString, WordEntry.class);
            now_tap_index = 0;
            tempArrayList.clear();
            initWordLists(arrayList1);
        }
    }
}
