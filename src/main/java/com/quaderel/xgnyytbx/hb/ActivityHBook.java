/*
 * Shows a grid of picture-book covers and, when a cover is tapped, loads that book's units and
 * opens ActivityHuiben. initData builds the image options and asks ApiClient for the book list,
 * choosing the loader by myuser.nightMode. The reply goes to hbbooksHandler on the main looper,
 * which builds WordRecord items and installs a BookGridAdapter. A tap on an unlocked cell sends a
 * second request whose reply goes to hbunitHandler, which stores the unit list in the static
 * AppData.taskList just before starting ActivityHuiben.
 */
package com.quaderel.xgnyytbx.hb;

import app.core.main.storybook.WordGroup;
import app.core.main.storybook.WordRecord;
import app.base.common.util.AppPrefs;
import app.data.common.AppData;
import base.app.core.WordGroupItem.ApiClient;
import common.app.core.adapter.BaseListAdapter;
import common.app.core.util.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.hb_book_activity)
public class ActivityHBook extends BaseActivity {
    @ViewInject(R.id.gridView)
    private GridView gridView;
    /**
     * Replaced as a whole on every successful book-list message, and the new adapter is built on
     * this same list.
     */
    private ArrayList<WordRecord> books;
    private BookGridAdapter gridImgAdapter;
    public ImageOptions imageOptions;
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    /**
     * Copied from AppData.currentPageTitle in initData and passed only to loadHbBooks, so it stays
     * empty until initData runs.
     */
    private String type = "";
    /**
     * Bound to the main looper so that the adapter and grid are changed on the UI thread, whatever
     * thread ApiClient posts from.
     */
    public Handler hbbooksHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                // This code carries a finished list of WordRecord, which is used as is through an
                // unchecked cast.
                case 53:
                    books = (ArrayList) msg.obj;
                    gridImgAdapter = new BookGridAdapter(ActivityHBook.this, books);
                    gridView.setAdapter(gridImgAdapter);
                    break;
                case 147:
                    // This code carries a JSONArray of positional rows: column 0 (an int, e.g. 12
                    // becomes "12") goes to translation and later serves as the book id for unit
                    // requests, column 3 is the cover file name, and column 4, written straight
                    // into the public pronunciation field, is the base of the cover proxy URL.
                    JSONArray array = (JSONArray) msg.obj;
                    // A null payload leaves the grid unchanged and shows no toast, unlike an empty
                    // array.
                    if (array == null) {
                        return;
                    }
                    books = new ArrayList();
                    for (int i = 0; i < array.length(); i++) {
                        JSONArray jsonArray = array.optJSONArray(i);
                        int libraryID = jsonArray.optInt(0, 0);
                        String studyword = jsonArray.optString(1, "");
                        String lettername = jsonArray.optString(2, "");
                        String wordname = jsonArray.optString(3, "");
                        String strPreview = jsonArray.optString(4, "");
                        WordRecord obj = new WordRecord();
                        obj.setTranslation(String.valueOf(libraryID));
                        obj.setText(studyword);
                        obj.setPronunciation(lettername);
                        obj.setSpelling(wordname);
                        obj.pronunciation = strPreview;
                        books.add(obj);
                    }
                    // One or more books fill the grid; no book shows the toast.
                    if (books.size() > 0) {
                        gridImgAdapter = new BookGridAdapter(ActivityHBook.this, books);
                        gridView.setAdapter(gridImgAdapter);
                        break;
                    }
                    ToastUtil.show("内容整理中...");
                    break;
                // Any other message code is treated as an empty result.
                default:
                    ToastUtil.show("数据为空！");
                    break;
            }
        }
    };
    /**
     * Handles the unit lists requested from grid clicks; a success writes the shared static
     * AppData.taskList and then starts ActivityHuiben.
     */
    public Handler hbunitHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            Intent intent;
            switch (msg.what) {
                case 54:
                    AppData.taskList = (ArrayList) msg.obj;
                    intent = new Intent(ActivityHBook.this, ActivityHuiben.class);
                    ActivityHBook.this.startActivity(intent);
                    break;
                case 151:
                    // Each row has fourteen positional columns; the ints in columns 0 to 2 become
                    // strings, and column 12 is written to the public hintText field after column
                    // 2 was passed to setHintText.
                    JSONArray array = (JSONArray) msg.obj;
                    if (array == null) {
                        return;
                    }
                    ArrayList<WordGroup> data = new ArrayList();
                    for (int i = 0; i < array.length(); i++) {
                        JSONArray jsonArray = array.optJSONArray(i);
                        int answerId = jsonArray.optInt(0, 0);
                        int titleId = jsonArray.optInt(1, 0);
                        int hintId = jsonArray.optInt(2, 0);
                        String hint = jsonArray.optString(3, "");
                        String letters = jsonArray.optString(4, "");
                        String english = jsonArray.optString(5, "");
                        String pinyin = jsonArray.optString(6, "");
                        String strPreview = jsonArray.optString(7, "");
                        String lettername = jsonArray.optString(8, "");
                        String wordname = jsonArray.optString(9, "");
                        String studyword = jsonArray.optString(10, "");
                        String dotlottery = jsonArray.optString(11, "");
                        String sound = jsonArray.optString(12, "");
                        String hintText = jsonArray.optString(13, "");
                        WordGroup item = new WordGroup();
                        item.setAnswer(String.valueOf(answerId));
                        item.setTitle(String.valueOf(titleId));
                        item.setHintText(String.valueOf(hintId));
                        item.setHint(hint);
                        item.setLetters(letters);
                        item.setSubtitle(english);
                        item.setName(lettername);
                        item.hintText = sound;
                        ArrayList<WordGroup.LetterCell> cells = new ArrayList();
                        // Each CRLF-separated line of column 9 becomes one cell, and the
                        // "##"-separated parts of columns 10 and 13 are matched to it by index. An
                        // empty column 9 still splits into one empty line, so every unit gets at
                        // least one cell.
                        String[] cellArray = wordname.split("\r\n");
                        String[] cellTexts = studyword.split("##");
                        String[] cellSounds = hintText.split("##");
                        for (int j = 0; j < cellArray.length; j++) {
                            String temp1 = cellArray[j];
                            String temp2 = "";
                            // A description is kept only if it exists at this index and is longer
                            // than three characters, so "abc" or a missing part becomes "". The
                            // sound tag below follows the same rule.
                            if (j < cellTexts.length && cellTexts[j].length() > 3) {
                                temp2 = cellTexts[j];
                            }
                            String sound2 = "";
                            if (j < cellSounds.length && cellSounds[j].length() > 3) {
                                sound2 = cellSounds[j];
                            }
                            String label = temp1;
                            String word = "";
                            // Only the first "##" splits the line: "A##apple" gives label "A" and
                            // text "apple", "A##b##c" gives text "b##c", and "A" alone gives text
                            // "".
                            int index = temp1.indexOf("##");
                            if (index >= 0) {
                                label = temp1.substring(0, index);
                                word = temp1.substring(index + 2);
                            }
                            WordGroup.LetterCell lc = new WordGroup.LetterCell();
                            lc.setLabel(label);
                            lc.setText(word);
                            lc.setDescription(temp2);
                            lc.tag = sound2;
                            cells.add(lc);
                        }
                        item.setCells(cells);
                        data.add(item);
                    }
                    // As with the book list, one unit is enough to open the reader.
                    if (data.size() > 0) {
                        AppData.taskList = data;
                        intent = new Intent(ActivityHBook.this, ActivityHuiben.class);
                        ActivityHBook.this.startActivity(intent);
                        break;
                    }
                    ToastUtil.show("内容整理中...");
                    break;
                default:
                    ToastUtil.show("数据为空！");
                    break;
            }
        }
    };

    /**
     * Builds the cover cells for the book grid, locks every cell except the first unless the user
     * has access, and routes taps either to the pay screen or to a unit request.
     */
    public class BookGridAdapter extends BaseListAdapter<WordRecord> {
        public BookGridAdapter(Context context, ArrayList<WordRecord> data) {
            super(context, data);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position doubles as the id.
            return (long) position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder itemHolder;
            // The cell layout is inflated only for a new view; a recycled view gets its cached
            // views back from the tag.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.book_grid_item3, null);
                ImageView image = (ImageView) convertView.findViewById(R.id.iv);
                TextView title = (TextView) convertView.findViewById(R.id.tv);
                TextView subtitle = (TextView) convertView.findViewById(R.id.tv2);
                LinearLayout locklayout = (LinearLayout) convertView.findViewById(R.id.lock_ll);
                itemHolder = new ItemViewHolder(title, subtitle, image, locklayout);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemViewHolder) convertView.getTag();
            }
            final WordRecord item = dataList.get(position);
            itemHolder.titleText.setText(item.getText());
            // When nightMode is set, covers always come through the proxy URL built from
            // pronunciation + "&filename=" + spelling.
            if (ActivityHBook.this.myuser.nightMode) {
                ImageView coverImage = itemHolder.coverImage;
                x.image().bind(coverImage, BaseMyApplication.getProxy().getProxyUrl(item.pronunciation + "&filename=" + item.getSpelling()), ActivityHBook.this.imageOptions, null);
            } else {
                // Otherwise a local copy is tried first: with curBookIndex 3 and spelling "c.png"
                // the path is fileDir + "3_c.png", and only a missing file falls back to the proxy
                // URL.
                String filename = BaseMyApplication.fileDir + ActivityHBook.this.myuser.curBookIndex + "_" + item.getSpelling();
                if (!new File(filename).exists()) {
                    filename = BaseMyApplication.getProxy().getProxyUrl(item.pronunciation + "&filename=" + item.getSpelling());
                }
                x.image().bind(itemHolder.coverImage, filename, ActivityHBook.this.imageOptions, null);
            }
            // A cell is unlocked when the book status is "1", when the free flag equals 1, or when
            // it is at position 0, so the first book is always open. The click handler tests the
            // negation of this same condition, so both places must change together.
            if (AppPrefs.getBookStatus(ActivityHBook.this).equals("1") || position <= 0 || AppPrefs.getIfFree(ActivityHBook.this.getApplicationContext()) == 1) {
                itemHolder.lockLayout.setVisibility(View.GONE);
            } else {
                itemHolder.lockLayout.setVisibility(View.VISIBLE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both loaders reply to hbunitHandler and get the book id that was stored in
                    // translation.
                    if (!AppPrefs.getBookStatus(ActivityHBook.this).equals("1") && position > 0 && AppPrefs.getIfFree(ActivityHBook.this.getApplicationContext()) != 1) {
                        ActivityHBook.this.startActivity(new Intent(ActivityHBook.this, DemoPayActivity.class));
                    } else if (ActivityHBook.this.myuser.nightMode) {
                        ApiClient.getInstance(ActivityHBook.this.hbunitHandler).loadHbUnits(AppPrefs.getUserId(ActivityHBook.this), item.getTranslation());
                    } else {
                        ApiClient.getInstance(ActivityHBook.this.hbunitHandler).loadWordsByType(item.getTranslation(), "hb");
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the cell's views so that a recycled cell can be rebound without looking them up
     * again.
     */
    public class ItemViewHolder {
        public ImageView coverImage;
        public LinearLayout lockLayout;
        public TextView titleText;

        public ItemViewHolder(TextView titleText, TextView desText, ImageView coverImage, LinearLayout lockLayout) {
            this.titleText = titleText;
            this.coverImage = coverImage;
            this.lockLayout = lockLayout;
        }
    }

    @Override
    public void initData() {
        // Read before the request is sent, because the nightMode loader takes it as its type
        // argument.
        this.type = AppData.currentPageTitle;
        // Covers are decoded at 80 by 120 dp and stretched to fit, with the launcher icon shown
        // while loading and on failure. These options are set before any request is sent, so they
        // exist before an adapter can bind an image.
        this.imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(80.0f), DensityUtil.dip2px(120.0f))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        // The mode flag chooses the loader, and either reply lands in hbbooksHandler.
        if (this.myuser.nightMode) {
            ApiClient.getInstance(this.hbbooksHandler).loadHbBooks(AppPrefs.getUserId(this), this.type);
        } else {
            ApiClient.getInstance(this.hbbooksHandler).loadBooksInGroup(this.myuser.curBookIndex, 1);
        }
    }

    @Override
    public void initView() {
        this.title_tv.setText("绘本故事");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setListener() {
        // The header's left area closes the screen.
        this.left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHBook.this.finish();
            }
        });
    }
}
