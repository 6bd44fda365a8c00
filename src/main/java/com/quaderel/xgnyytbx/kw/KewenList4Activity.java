/*
 * Shows a lesson's sentences grouped into sections in an expandable list, plays each sentence's
 * slice of audio in turn, and offers a recording panel whose score appears as star images.
 * onCreate asks ApiClient for the sentence rows and names KewenTextHandler as the reply target;
 * that handler turns positional JSON rows into Section, Entry and Paragraph objects, installs
 * SectionAdapter and opens the first group. Playback state lives in shared fields: the section and
 * sentence indexes, the loaded file name, if_playing and the two mode flags. The buttons, the row
 * click, playSentenceAduio, the completion callback and the polling PlaybackTicker all read and
 * change these fields on the main looper. playSentenceAduio loads or seeks the audio, the ticker
 * moves the highlight as the position crosses sentence starts, and onDestroy stops the ticker and
 * releases both players and the recorder.
 */
package com.quaderel.xgnyytbx.kw;

import app.base.common.util.AudioRecorder;
import base.app.core.WordGroupItem.ApiClient;
import common.app.core.util.ToastUtil;
import common.app.core.adapter.BaseListAdapter;
import app.ui.main.word.CountdownTimer;
import app.ui.main.word.Score;
import app.lib.common.catalog.Catalog;
import app.lib.common.catalog.Catalog.Section;
import app.lib.common.catalog.Catalog.Section.Entry;
import app.lib.common.catalog.Catalog.Section.Entry.Paragraph;
import com.gyf.immersionbar.ImmersionBar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_kewen_list4)
public class KewenList4Activity extends BaseActivity {
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;


    @ViewInject(R.id.expandablelist)
    public ExpandableListView myExpandableListView;

    /**
     * Read from the intent extras in onCreate. The reply handler passes book_id and unit_id to
     * Integer.parseInt, so both must be decimal strings by then or a NumberFormatException is
     * thrown.
     */
    private String book_id, unit_id, unit_name;
    // 数据
    private ArrayList<Section> kewensections;
    /**
     * kewensections stays null until the first reply is parsed, and the button handlers treat null
     * or empty as not loaded yet. The adapter is created only on the first non-empty reply, so it
     * exists whenever kewensections is non-empty; refresh() just calls notifyDataSetChanged, so
     * rows re-read the shared index and mode fields.
     */
    private SectionAdapter adapter;

    /**
     * Index of the current section and of the current sentence within it, with -1 meaning none
     * chosen yet. The row highlight needs both to match, and playSentenceAduio resets both to 0
     * when either is still -1.
     */
    int now_playing_index = -1, now_playing_p_index = -1;
    /**
     * Name of the audio file loaded into mediaPlayer, compared with entry.getTitle() to choose
     * between seeking within the loaded file and reloading. Clearing it to "" forces the next
     * playSentenceAduio call to reload.
     */
    private String now_playing_filename = "";
    /**
     * if_show_trans shows or hides each sentence's translation line. if_show_jiexi is study mode:
     * it shows notes and word lists under the sentences and makes PlaybackTicker idle.
     */
    private boolean if_show_trans = true, if_show_jiexi = false;
    /**
     * Created in onCreate, reused for every sentence through reset and setDataSource, and released
     * in onDestroy.
     */
    MediaPlayer mediaPlayer;
    // 播放录音
    MediaPlayer mPlayerrecord;
    /**
     * Released and nulled by resetRecording, which closing the recording panel and onDestroy both
     * call.
     */
    AudioRecorder m_wavRecorder;
    /**
     * Entries of section now_playing_p_index. Every place that changes that index reassigns this
     * list too, so both always refer to the same section.
     */
    List<Entry> current_datalist;
    /**
     * Extra reads of the current sentence done so far. The completion callback replays a sentence
     * while now_read_times < read_times - 1; with read_times 1 that is 0 < 0, which is false, so
     * each sentence plays once and the index moves on.
     */
    private int now_read_times = 0;
    /**
     * Pause in milliseconds between the end of one sentence's file and the start of the next,
     * posted by the completion callback.
     */
    private final long time_jg = 1000;
    private final int read_times = 1;
    /**
     * Kept apart from mediaPlayer.isPlaying(). It is set when playback starts and cleared on
     * pause, error and the end of a section. The completion callback and the ticker's cross-file
     * branch carry on only while it is true.
     */
    boolean if_playing = false;

    // 定时检查播放进度，到达下一句的开始时间时切换当前句
    public class PlaybackTicker implements Runnable {
        /**
         * Reschedules itself on m_videoHandler, every 200 ms in study mode and every 100 ms
         * otherwise, so it keeps running until onDestroy removes it. playSentenceAduio posts it
         * only once, while m_videoTimer is still null.
         */
        @Override
        public void run() {
            // Study mode keeps the highlight where the user put it, so the ticker only polls
            // again.
            if (if_show_jiexi) {
                m_videoHandler.postDelayed(this, 200);
                return;
            }
            if (mediaPlayer.isPlaying()) {
                // A next sentence exists. Its start is entry weight seconds converted to
                // milliseconds: weight 2.5 gives 2500, and a player position of 2600 counts as
                // having crossed it.
                if (now_playing_index + 1 < current_datalist.size()) {
                    int next_index = now_playing_index + 1;
                    Entry entry_next = current_datalist.get(next_index);
                    int next_time = (int) (entry_next.weight * 1000);
                    int current_time = mediaPlayer.getCurrentPosition();
                    if (current_time > next_time) {
                        // Next sentence is in the same audio file, so playback simply continues
                        // and only the highlight moves. With the recording panel open (rd_ll
                        // shown), playback pauses here instead, so only the chosen sentence is
                        // heard.
                        if (now_playing_filename.equals(entry_next.getTitle())) {
                            if (!rd_ll.isShown()) {
                                now_playing_index++;
                                adapter.refresh();
                            } else {
                                mediaPlayer.pause();
                                if_playing = false;
                                bt1.setText("朗读模式");
                            }
                        } else {
                            // Next sentence needs another file, so the current one is stopped at
                            // its own end time, rating seconds times 1000, before loading the
                            // next. Example: rating 4.2 gives 4200 ms. A value of 100 ms or less
                            // is treated as no end time and the file plays on. Past the end, and
                            // only while if_playing, the index advances and playSentenceAduio
                            // loads the next file.
                            Entry entry = current_datalist.get(now_playing_index);
                            int end_time = (int) (entry.rating * 1000);
                            if (end_time > 100) {
                                if (current_time > end_time && if_playing) {
                                    mediaPlayer.pause();
                                    now_playing_index++;
                                    adapter.refresh();
                                    playSentenceAduio(mediaPlayer);
                                }
                            }
                        }

                    }

                } else if (now_playing_index == current_datalist.size() - 1) {
                    Entry entry = current_datalist.get(now_playing_index);
                    int end_time = (int) (entry.rating * 1000);
                    if (end_time > 100) {
                        if (mediaPlayer.getCurrentPosition() > end_time) {
                            mediaPlayer.pause();
                            if_playing = false;
                            bt1.setText("朗读模式");
                        }
                    }

                }
            }

            // Normal polling interval; at 100 ms a sentence boundary is noticed at most about a
            // tenth of a second late.
            m_videoHandler.postDelayed(this, 100);
        }
    }


    /**
     * m_videoTimer stays null until the first playSentenceAduio call and is nulled again in
     * onDestroy. m_videoHandler, created in onCreate on the main looper, also carries the gap
     * runnables posted by the completion callback.
     */
    public PlaybackTicker m_videoTimer;
    public Handler m_videoHandler;

    /**
     * Applies the immersive status bar against the toolbar view and asks for dark status-bar
     * icons.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.titleBar(R.id.toolbar);
        bar.statusBarDarkFont(true);
        bar.init();
    }

    /**
     * Receives the sentence reply on the main looper. A message with what 134 carries the
     * JSONArray of rows; any other what shows an error toast and hides the button bar.
     */
    public Handler KewenTextHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message != null) {
                // 解析返回的课文数据
                if (message.what == 134) {
                    // obj must be a JSONArray for this cast to succeed; a null array only shows a
                    // waiting toast further down.
                    JSONArray array = (JSONArray) message.obj;
                    if (array != null) {
                        // Built from the parsed book and unit extras and then given kewensections
                        // before any rows are added; everything else in this activity reads
                        // kewensections directly.
                        Catalog catalog = new Catalog();
                        catalog.selectIndex(Integer.parseInt(book_id));
                        catalog.removeIndex(Integer.parseInt(unit_id));

                        catalog.filterByTitle(unit_name);

                        kewensections = new ArrayList<>();
                        catalog.setSections(kewensections);

                        // old_id starts at -1, so the first row opens a section unless its column
                        // 1 is -1. Rows read while section is still null are dropped by the null
                        // check further down.
                        int old_id = -1, id;
                        String col1, col3;
                        JSONArray row;
                        Section section = null;
                        int i;
                        // Each row is a positional JSON array read with opt* defaults, so a
                        // missing column becomes 0, "" or -1 rather than throwing. Column 1 groups
                        // rows, 2 names the section, 3 is the audio file name, 4 the URL base for
                        // fetching that file, 5 the sentence, 6 its translation, 7 and 8 the start
                        // and end seconds, 11 the notes text.
                        for (i = 0; i < array.length(); i++) {
                            row = array.optJSONArray(i);
                            id = row.optInt(0, 0);
                            col1 = row.optString(3, "");
                            // This local shadows the unit_id field; the activity's own value is
                            // reached below as KewenList4Activity.this.unit_id.
                            int unit_id = row.optInt(1, 0);
                            col3 = row.optString(2, "");
                            String noteOrLink = row.optString(4, "");
                            String description = row.optString(5, "");
                            String layout = row.optString(6, "");
                            double weight = row.optDouble(7, 0);// start
                            double rating = row.optDouble(8, 0);// end
                            String link = row.optString(11, "");

                            // Stored on the entry through setSelected, which gets true for any
                            // positive value in column 12.
                            int if_repeat = row.optInt(12, 0);
                            String col4 = row.optString(13, "");
                            String col5 = row.optString(14, "");
                            String col6 = row.optString(15, "");

                            // Three word slots follow, each read from its own fixed columns. Slot
                            // 1 takes its file from 16, its note from 17 and its raw layout from
                            // 21, with its id at 47 and its source at 52; slots 2 and 3 use 26,
                            // 27, 31, 53, 58 and 36, 37, 41, 59, 64.
                            String file_url1 = row.optString(16, "");
                            String note1 = row.optString(17, "");
                            String link1 = row.optString(19, "");
                            String header1 = row.optString(66, "");

                            String label1 = row.optString(22, "");
                            String desc1 = row.optString(23, "");
                            String text1 = row.optString(49, "");
                            String formtext1 = row.optString(48, "");
                            String layout1 = row.optString(21, "");
                            String altText1 = row.optString(24, "");
                            String caption1 = row.optString(50, "");

                            String file_url2 = row.optString(26, "");
                            String note2 = row.optString(27, "");
                            String link2 = row.optString(29, "");
                            String header2 = row.optString(67, "");

                            String label2 = row.optString(32, "");
                            String desc2 = row.optString(33, "");
                            String text2 = row.optString(55, "");
                            String formtext2 = row.optString(54, "");
                            String layout2 = row.optString(31, "");
                            String altText2 = row.optString(34, "");
                            String caption2 = row.optString(56, "");

                            String file_url3 = row.optString(36, "");
                            String note3 = row.optString(37, "");
                            String link3 = row.optString(39, "");
                            String header3 = row.optString(68, "");

                            String label3 = row.optString(42, "");
                            String desc3 = row.optString(43, "");
                            String text3 = row.optString(61, "");
                            String formtext3 = row.optString(60, "");
                            String layout3 = row.optString(41, "");
                            String altText3 = row.optString(44, "");
                            String caption3 = row.optString(62, "");

                            int entry_id1 = row.optInt(47, 0);
                            int source1 = row.optInt(52, 0);

                            int entry_id2 = row.optInt(53, 0);
                            int source2 = row.optInt(58, 0);

                            int entry_id3 = row.optInt(59, 0);
                            int source3 = row.optInt(64, 0);

                            // -1 means the row has no such value. When it is 0 or more it becomes
                            // the section title, shown as the page number in the group row, and a
                            // tag on the entry.
                            int sentenceid = row.optInt(65, -1);

                            // 按节分组
                            if (old_id != unit_id) {
                                section = new Section();
                                section.validateTitle(String.valueOf(unit_id));
                                if (sentenceid >= 0) {
                                    section.setTitle(String.valueOf(sentenceid));
                                }
                                // A column 2 that is blank after trimming gets a numbered label
                                // built from the row's group id, with 0 shown as 1. For example,
                                // id 3 gives "第3节" and id 0 gives "第1节".
                                if ("".equals(col3.trim())) {
                                    if (unit_id == 0) {
                                        section.setSubtitle("第1节");
                                    } else {
                                        section.setSubtitle("第" + unit_id + "节");
                                    }
                                } else {
                                    section.setSubtitle(col3);
                                }
                                section.setEntries(new ArrayList<Entry>());
                                kewensections.add(section);

                                old_id = unit_id;
                            }

                            // Null only for rows read before any section was opened.
                            if (section != null) {
                                Entry entry = new Entry();
                                // The row id is kept as the summary; the play_ib handler builds
                                // the recording's file name from it, so id 57 looks for
                                // textrecord_57.wav.
                                entry.setSummary(String.valueOf(id));
                                entry.setTitle(col1);
                                entry.note = noteOrLink;
                                entry.weight = weight;
                                entry.rating = rating;
                                entry.setDescription(description);
                                entry.setHeading(layout);
                                entry.setSelected(if_repeat > 0);
                                if (sentenceid >= 0) {
                                    entry.addTag(String.valueOf(sentenceid));
                                }
                                entry.setLink(link);

                                ArrayList<Paragraph> entries = new ArrayList<>();
                                // A slot becomes a Paragraph only when its id column is above 0,
                                // so the list can be empty but is never null.
                                if (entry_id1 > 0) {
                                    Paragraph paragraph = new Paragraph();
                                    paragraph.clearText(String.valueOf(entry_id1));
                                    // The activity's book_id goes to appendText, the activity's
                                    // unit_id to addFooter, the row's group id to addHeader, the
                                    // row id to validate and the slot number to reset.
                                    paragraph.appendText(book_id);// book id
                                    paragraph.addFooter(KewenList4Activity.this.unit_id);
                                    paragraph.addHeader(String.valueOf(unit_id));
                                    paragraph.validate(String.valueOf(id));
                                    paragraph.reset("1");

                                    paragraph.setTag(col4);
                                    paragraph.setLink(file_url1);
                                    paragraph.setNote(note1);
                                    paragraph.trimText(link1);
                                    paragraph.setLabel(label1);
                                    paragraph.setText(desc1);
                                    paragraph.setFormat(formtext1);
                                    paragraph.setTooltip(text1);
                                    paragraph.setAltText(altText1);
                                    paragraph.setAlignment(caption1);

                                    // Turns the raw layout text into HTML for Html.fromHtml. Pipes
                                    // become line breaks and backslashes are dropped. Triple and
                                    // then double breaks are collapsed, so "a|||b" and "a||b" both
                                    // end as "a<br>b". "##" becomes a non-breaking space, and
                                    // underlined text is also coloured.
                                    layout1 = layout1.replace("|", "\r\n")
                                            .replace("\\", "")
                                            .replace("\r\n\r\n\r\n", "\r\n")
                                            .replace("\r\n\r\n", "\r\n")
                                            .replace("\r\n", "<br>")
                                            .replace("##", "&nbsp;")
                                            .replace("<u>", "<u><font color=\"#F96037\">")
                                            .replace("</u>", "</font></u>");

                                    paragraph.setLayout(layout1);
                                    paragraph.setSource(String.valueOf(source1));
                                    paragraph.header = header1;
                                    entries.add(paragraph);
                                }

                                // Same build as slot one, with slot two's columns, col5 as its tag
                                // and "2" as the slot number.
                                if (entry_id2 > 0) {
                                    Paragraph paragraph = new Paragraph();
                                    paragraph.clearText(String.valueOf(entry_id2));
                                    paragraph.appendText(book_id);// book id
                                    paragraph.addFooter(KewenList4Activity.this.unit_id);
                                    paragraph.addHeader(String.valueOf(unit_id));
                                    paragraph.validate(String.valueOf(id));
                                    paragraph.reset("2");

                                    paragraph.setTag(col5);
                                    paragraph.setLink(file_url2);
                                    paragraph.setNote(note2);
                                    paragraph.trimText(link2);
                                    paragraph.setLabel(label2);
                                    paragraph.setText(desc2);
                                    paragraph.setFormat(formtext2);
                                    paragraph.setTooltip(text2);
                                    paragraph.setAltText(altText2);
                                    paragraph.setAlignment(caption2);

                                    layout2 = layout2.replace("|", "\r\n")
                                            .replace("\\", "")
                                            .replace("\r\n\r\n\r\n", "\r\n")
                                            .replace("\r\n\r\n", "\r\n")
                                            .replace("\r\n", "<br>")
                                            .replace("##", "&nbsp;")
                                            .replace("<u>", "<u><font color=\"#F96037\">")
                                            .replace("</u>", "</font></u>");

                                    paragraph.setLayout(layout2);
                                    paragraph.setSource(String.valueOf(source2));
                                    paragraph.header = header2;
                                    entries.add(paragraph);
                                }

                                // Same build again for slot three, with col6 as its tag and "3" as
                                // the slot number.
                                if (entry_id3 > 0) {
                                    Paragraph paragraph = new Paragraph();
                                    paragraph.clearText(String.valueOf(entry_id3));
                                    paragraph.appendText(book_id);// book id
                                    paragraph.addFooter(KewenList4Activity.this.unit_id);
                                    paragraph.addHeader(String.valueOf(unit_id));
                                    paragraph.validate(String.valueOf(id));
                                    paragraph.reset("3");

                                    paragraph.setTag(col6);
                                    paragraph.setLink(file_url3);
                                    paragraph.setNote(note3);
                                    paragraph.trimText(link3);
                                    paragraph.setLabel(label3);
                                    paragraph.setText(desc3);
                                    paragraph.setFormat(formtext3);
                                    paragraph.setTooltip(text3);
                                    paragraph.setAltText(altText3);
                                    paragraph.setAlignment(caption3);

                                    layout3 = layout3.replace("|", "\r\n")
                                            .replace("\\", "")
                                            .replace("\r\n\r\n\r\n", "\r\n")
                                            .replace("\r\n\r\n", "\r\n")
                                            .replace("\r\n", "<br>")
                                            .replace("##", "&nbsp;")
                                            .replace("<u>", "<u><font color=\"#F96037\">")
                                            .replace("</u>", "</font></u>");

                                    paragraph.setLayout(layout3);
                                    paragraph.setSource(String.valueOf(source3));
                                    paragraph.header = header3;
                                    entries.add(paragraph);
                                }

                                // Each entry is added to the section opened most recently, which
                                // keeps row order within a section.
                                entry.setParagraphs(entries);
                                section.getEntries().add(entry);
                            }
                        }

                        // An empty result leaves the adapter, the listeners and the indexes as
                        // they were.
                        if (kewensections.size() > 0) {
                            // The list opens in study mode; bt5's label names the mode the next
                            // tap switches to.
                            if_show_jiexi = true;
                            bt5.setText("阅读模式");

                            now_playing_p_index = 0;
                            current_datalist = kewensections.get(now_playing_p_index).getEntries();
                            now_playing_index = 0;

                            // The first non-empty reply creates the adapter; later replies only
                            // refresh it.
                            if (adapter == null) {
                                adapter = new SectionAdapter(KewenList4Activity.this, kewensections);
                                myExpandableListView.setAdapter(adapter);
                            } else {
                                adapter.refresh();
                            }

                            // Returning false lets ExpandableListView do its own expand or
                            // collapse after this runs. With the recording panel hidden, tapping a
                            // collapsed group selects it and plays its first sentence. Since
                            // now_playing_p_index was just set to groupPosition, the pause check
                            // here stops any current playback first. Tapping an open group, or any
                            // group while recording, only pauses if that group is the current one.
                            myExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                @Override
                                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                    if (!rd_ll.isShown()) {
                                        if (!parent.isGroupExpanded(groupPosition)) {
                                            now_playing_p_index = groupPosition;
                                            current_datalist = kewensections.get(now_playing_p_index).getEntries();
                                            now_playing_index = 0;
                                            if (mediaPlayer.isPlaying() && groupPosition == now_playing_p_index) {
                                                mediaPlayer.pause();
                                                if_playing = false;
                                                bt1.setText("朗读模式");
                                            }
                                            playSentenceAduio(mediaPlayer);
                                            adapter.refresh();
                                        } else {
                                            if (mediaPlayer.isPlaying() && groupPosition == now_playing_p_index) {
                                                mediaPlayer.pause();
                                                if_playing = false;
                                                bt1.setText("朗读模式");
                                            }
                                        }
                                    } else {
                                        if (mediaPlayer.isPlaying() && groupPosition == now_playing_p_index) {
                                            mediaPlayer.pause();
                                            if_playing = false;
                                            bt1.setText("朗读模式");
                                        }
                                    }
                                    return false;
                                }
                            });

                            // Collapses every other group, so at most one section is open at a
                            // time.
                            myExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                @Override
                                public void onGroupExpand(int groupPosition) {
                                    final int groupCount = myExpandableListView.getExpandableListAdapter().getGroupCount();
                                    for (int i = 0; i < groupCount; i++) {
                                        if (i != groupPosition) {
                                            myExpandableListView.collapseGroup(i);
                                        }
                                    }
                                }
                            });

                            // The default indicator is removed because getGroupView draws its own
                            // expanded or collapsed icon.
                            myExpandableListView.setGroupIndicator(null);

                            // The playback button bar appears only once sentences are available.
                            KewenList4Activity.this.bt_rl.setVisibility(View.VISIBLE);

                            // Opening group 0 here also triggers the expand listener above.
                            if (!myExpandableListView.isGroupExpanded(0)) {
                                myExpandableListView.expandGroup(0);
                            }
                        }
                    } else {
                        // A reply with a null array keeps the screen empty and only tells the user
                        // to wait.
                        ToastUtil.show("数据整理中....");
                    }

                } else {
                    // Any message other than 134 is treated as a failed load, and the buttons that
                    // need data are hidden.
                    ToastUtil.show("读取课文数据出错");
                    KewenList4Activity.this.bt_rl.setVisibility(View.GONE);
                }

            }

        }
    };


    /**
     * Play and pause button. Its label is rewritten wherever playback starts or stops, including
     * in the ticker, the error listener and the completion callback.
     */
    @ViewInject(R.id.bt1)
    Button bt1;
    @ViewInject(R.id.bt2)
    private Button bt2;
    @ViewInject(R.id.bt3)
    private Button bt3;
    @ViewInject(R.id.bt4)
    private Button bt4;
    @ViewInject(R.id.bt5)
    private Button bt5;
    /**
     * bt_rl holds the playback buttons and rd_ll the recording panel, and each is shown only while
     * the other is hidden. rd_ll.isShown() switches the ticker, the completion callback and the
     * group click to one-sentence-at-a-time behaviour.
     */
    @ViewInject(R.id.bt_rl)
    public RelativeLayout bt_rl;
    @ViewInject(R.id.rd_ll)
    public LinearLayout rd_ll;

    /**
     * 录音部分的
     */
    @ViewInject(R.id.record_ib)
    ImageView record_ib; //录音提交按钮

    @ViewInject(R.id.play_ib)
    ImageView play_ib;

    @ViewInject(R.id.recordingTime)
    TextView mRecordingTime;

    @ViewInject(R.id.texttv)
    private TextView texttv;

    @ViewInject(R.id.textView)
    TextView textView;

    /**
     * score_ll and iv_s1 to iv_s6 show a result: sttHandler2 turns on three of the images per
     * result, and bt3's handler hides all six.
     */
    @ViewInject(R.id.score_ll)
    LinearLayout score_ll;

    @ViewInject(R.id.iv_s1)
    ImageView iv_s1;
    @ViewInject(R.id.iv_s2)
    ImageView iv_s2;
    @ViewInject(R.id.iv_s3)
    ImageView iv_s3;
    @ViewInject(R.id.iv_s4)
    ImageView iv_s4;
    @ViewInject(R.id.iv_s5)
    ImageView iv_s5;
    @ViewInject(R.id.iv_s6)
    ImageView iv_s6;

    int  mRecordTimeInterval;

    /**
     * Cancelled and nulled by resetRecording.
     */
    CountdownTimer mAudioTimeLabelUpdater;

    @Override
    public void initView() {
        super.initView();
    }

    /**
     * Wires every button; the view fields must already be bound, and mediaPlayer is used inside
     * the handlers, which run after onCreate has created it.
     */
    @Override
    public void setListener() {
        super.setListener();

        // Toggles playback; while nothing plays it starts or resumes, otherwise it pauses.
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mediaPlayer.isPlaying()) {
                    // kewensections is still null or empty before the reply arrives, so the tap
                    // only shows a toast.
                    if (kewensections == null || kewensections.size() <= 0) {
                        ToastUtil.show("请等待读入课文列表！");
                        return;
                    }

                    // Playing leaves study mode, so PlaybackTicker can move the highlight with the
                    // audio.
                    if_show_jiexi = false;
                    bt5.setText("学习模式");
                    adapter.refresh();

                    // Nothing chosen yet: open the first group and let playSentenceAduio set both
                    // indexes to 0.
                    if (now_playing_p_index < 0) {
                        myExpandableListView.expandGroup(0);
                        playSentenceAduio(mediaPlayer);
                    } else {
                        if (!myExpandableListView.isGroupExpanded(now_playing_p_index)) {
                            myExpandableListView.expandGroup(now_playing_p_index);
                        }
                        // Resume case: the player has a position and the current sentence is not
                        // the first. It seeks to that sentence's start, for example weight 12.3
                        // gives 12300 ms, and continues. Otherwise playSentenceAduio decides
                        // whether to seek or reload.
                        if (mediaPlayer.getCurrentPosition() > 0 && now_playing_index != 0) {
                            Entry entry = current_datalist.get(now_playing_index);
                            int start = (int) (entry.weight * 1000);
                            if (start > 100) {
                                mediaPlayer.seekTo(start);
                            }
                            mediaPlayer.start();
                            bt1.setText("暂停播放");
                            if_playing = true;
                        } else {
                            playSentenceAduio(mediaPlayer);
                        }
                    }

                } else {
                    mediaPlayer.pause();
                    if_playing = false;
                    bt1.setText("朗读模式");
                }
            }
        });

        // Toggles the translation lines under each sentence; the button's label names the next
        // action.
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (kewensections == null || kewensections.size() <= 0) {
                    ToastUtil.show("请等待读入课文列表！");
                    return;
                }

                if (if_show_trans) {
                    if_show_trans = false;
                    bt2.setText("显示翻译");
                } else {
                    if_show_trans = true;
                    bt2.setText("关闭翻译");
                }
                adapter.refresh();
            }
        });

        // Toggles study mode, which shows notes and word lists and stops the ticker from moving
        // the highlight.
        bt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (kewensections == null || kewensections.size() <= 0) {
                    ToastUtil.show("请等待读入课文列表！");
                    return;
                }

                if (if_show_jiexi) {
                    if_show_jiexi = false;
                    bt5.setText("学习模式");
                } else {
                    if_show_jiexi = true;
                    bt5.setText("阅读模式");

                    // Entering study mode reopens the current section if it was collapsed, so its
                    // notes are visible.
                    if (now_playing_p_index >= 0) {
                        if (!myExpandableListView.isGroupExpanded(now_playing_p_index)) {
                            myExpandableListView.expandGroup(now_playing_p_index);
                        }
                    }

                }
                adapter.refresh();
            }
        });

        // Opens the recording panel in place of the playback buttons.
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KewenList4Activity.this.bt_rl.setVisibility(View.GONE);
                KewenList4Activity.this.rd_ll.setVisibility(View.VISIBLE);

                // Clears the stars left from the previous score before a new recording.
                score_ll.setVisibility(View.GONE);
                iv_s1.setVisibility(View.GONE);
                iv_s2.setVisibility(View.GONE);
                iv_s3.setVisibility(View.GONE);
                iv_s4.setVisibility(View.GONE);
                iv_s5.setVisibility(View.GONE);
                iv_s6.setVisibility(View.GONE);

                play_ib.setVisibility(View.VISIBLE);

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    if_playing = false;
                    bt1.setText("朗读模式");
                }

                // Leaves study mode so the plain sentence list is shown while recording.
                if_show_jiexi = false;
                bt5.setText("学习模式");
                adapter.refresh();
            }
        });

        // Closes the recording panel and stops any recording through resetRecording.
        bt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KewenList4Activity.this.bt_rl.setVisibility(View.VISIBLE);
                KewenList4Activity.this.rd_ll.setVisibility(View.GONE);
                resetRecording();
            }
        });

        // The record button's logic lives in RecordClickListener, which gets this activity.
        record_ib.setOnClickListener(new RecordClickListener(this));
        // Plays, pauses or resumes the user's own recording of the current sentence; the image
        // shows which state it is in.
        play_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPlayerrecord != null && mPlayerrecord.isPlaying()) {
                    mPlayerrecord.pause();
                    play_ib.setImageResource(R.mipmap.role_hf0);
                } else {
                    // Does nothing before sentences are loaded or when the index is past the
                    // current section.
                    if (current_datalist != null && now_playing_index < current_datalist.size()) {
                        Entry entry = current_datalist.get(now_playing_index);
                        // Recordings are stored per sentence under the app files dir, for example
                        // files/kewen_stt/textrecord_57.wav for row id 57; a missing file makes
                        // the tap do nothing.
                        String filename = "textrecord_" + entry.getSummary();
                        String fn = BaseMyApplication.getInstance().getFilesDir().getAbsolutePath()
                                + "/kewen_stt/" + filename + ".wav";
                        File file = new File(fn);
                        if (file.exists()) {
                            // A player that does not exist yet, or whose position is 0 or less,
                            // goes through play(fn); a paused one resumes where it stopped.
                            if (mPlayerrecord == null || mPlayerrecord.getCurrentPosition() <= 0) {
                                play(fn);
                            } else {
                                mPlayerrecord.start();
                                play_ib.setVisibility(View.VISIBLE);
                                play_ib.setImageResource(R.mipmap.icon_play);
                            }

                        }

                    }

                }
            }
        });

        // Back arrow: closes the screen, and onDestroy then releases the players.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KewenList4Activity.this.finish();
            }
        });
    }

    /**
     * 播放录音
     */
    final void play(String fn) {
        // Each call makes a new MediaPlayer and stores it in mPlayerrecord. prepare() is
        // synchronous, so start() can follow at once. On an exception the stack trace is printed
        // and the new player stays in the field.
        mPlayerrecord = new MediaPlayer();
        try {
            mPlayerrecord.setDataSource(fn);
            mPlayerrecord.prepare();
            mPlayerrecord.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    play_ib.setVisibility(View.VISIBLE);
                    play_ib.setImageResource(R.mipmap.icon_play);
                }
            });

            mPlayerrecord.start();
            // When the recording finishes, the idle play image is restored.
            mPlayerrecord.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    play_ib.setVisibility(View.VISIBLE);
                    play_ib.setImageResource(R.mipmap.role_hf0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each resource is released only if present and then nulled, so a second call only resets the
     * label and the icon. Both bt4 and onDestroy call it.
     */
    final void resetRecording() {

        if (mAudioTimeLabelUpdater != null) {
            mAudioTimeLabelUpdater.cancel();
            mAudioTimeLabelUpdater = null;
        }

        if (m_wavRecorder != null) {
            // stop the record
            m_wavRecorder.release();
            m_wavRecorder = null;
        }
        // Puts the elapsed-time label and the record image back to their starting state.
        mRecordingTime.setText("00:00");
        record_ib.setImageResource(R.mipmap.role_record0);
    }

    /**
     * Reads the extras, shows the unit name as the title when given, requests the sentence rows,
     * and creates the player and the main-looper handler that playback needs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.title_tv.setText("课文详解");

        Intent intent = getIntent();
        this.book_id = intent.getStringExtra("book_id");
        this.unit_id = intent.getStringExtra("unit_id");
        this.unit_name = intent.getStringExtra("unit_name");
        // A null or empty unit name keeps the fixed title set above.
        if (unit_name != null && !unit_name.equals("")) {
            title_tv.setText(unit_name);
        }
        // The reply is delivered to KewenTextHandler, which builds the list from it.
        ApiClient.getInstance(KewenTextHandler).loadSentences(unit_id);

        // The null check means an existing player is kept; this player must exist before any
        // button handler or playSentenceAduio touches it.
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        // playSentenceAduio posts the ticker and the completion callback posts its gap runnables
        // on this handler, so it must exist before the first playback.
        m_videoHandler = new Handler(Looper.getMainLooper());
        // Placeholder prompt until a sentence is chosen; playSentenceAduio and the row click
        // replace it with the sentence text.
        texttv.setText("请选择需要跟读的句子。");
    }


    /**
     * Groups are the sections and children are their entries. Rows are drawn from the list passed
     * in at construction, combined with the activity's shared index and mode fields, so refresh()
     * redraws them after any of those change.
     */
    public class SectionAdapter extends BaseExpandableListAdapter {
        public final LayoutInflater inflater;
        public final ArrayList<Section> sections;

        public SectionAdapter(Context context, ArrayList<Section> sections) {
            inflater = LayoutInflater.from(context);
            this.sections = sections;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return sections.get(groupPosition).getEntries().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are the position within the group.
            return childPosition;
        }

        /**
         * Binds one sentence row: text, translation, highlight, and in study mode its notes and
         * word list.
         */
        @Override
        public View getChildView(
                final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final ChildHolder holder;
            // Standard holder reuse: views are looked up once per inflated row and cached in its
            // tag.
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(
                        R.layout.word_list_item5, parent, false);
                holder.sentenceLayout = (LinearLayout) convertView.findViewById(R.id.lltvsentence);
                holder.sentenceText = (TextView) convertView.findViewById(R.id.tv); //原文（可读）
                holder.translationText = (TextView) convertView.findViewById(R.id.tv3);  //翻译（解释）
                holder.explanationText = (TextView) convertView.findViewById(R.id.tv4); //解析

                holder.noteLayout = (LinearLayout) convertView.findViewById(R.id.sentence_note_ll);
                holder.noteList = (ListViewForScrollView) convertView.findViewById(
                        R.id.listview);

                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            // getDescription holds the sentence and getHeading the translation, as filled from
            // columns 5 and 6.
            String sentence_text = sections.get(groupPosition).getEntries().get(childPosition).getDescription();
            holder.sentenceText.setText(sentence_text);

            holder.translationText.setText(sections.get(groupPosition).getEntries().get(childPosition).getHeading());

            // The listener is recreated on each bind so it captures this row's group and child
            // positions.
            holder.sentenceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // current_datalist is reassigned only when the section changes, which keeps it
                    // and now_playing_p_index pointing at the same section.
                    if (now_playing_p_index != groupPosition) {
                        now_playing_p_index = groupPosition;
                        current_datalist = kewensections.get(now_playing_p_index).getEntries();
                    }
                    now_playing_index = childPosition;

                    adapter.refresh();

                    Entry entry = current_datalist.get(now_playing_index);
                    if (entry.getDescription() != null) {
                        texttv.setText(entry.getDescription());
                    }

                    // Pausing first lets playSentenceAduio seek within the loaded file or reload
                    // without overlapping audio.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        if_playing = false;
                    }
                    playSentenceAduio(mediaPlayer);
                }
            });

            // Translation visibility follows bt2's toggle on every bind.
            if (if_show_trans) {
                holder.translationText.setVisibility(View.VISIBLE);
            } else {
                holder.translationText.setVisibility(View.GONE);
            }

            // Only the current sentence of the current section is drawn in red; all others are
            // reset to black because rows are reused.
            if (now_playing_index != -1 && now_playing_index == childPosition && now_playing_p_index == groupPosition) {
                holder.sentenceText.setTextColor(0xffff0000);  //设置字体为红色
            } else {
                holder.sentenceText.setTextColor(Color.BLACK);  //设置字体为黑色
            }

            // Notes come from column 11 and are shown only in study mode; text containing "<" is
            // parsed as HTML, anything else is shown as is.
            String jiexi = sections.get(groupPosition).getEntries().get(childPosition).getLink();
            if (if_show_jiexi && jiexi != null && jiexi.length() > 0) {
                if (jiexi.contains("<")) {
                    holder.explanationText.setText(Html.fromHtml(jiexi));
                } else {
                    holder.explanationText.setText(jiexi);
                }
                holder.noteLayout.setVisibility(View.VISIBLE);
            } else {
                holder.noteLayout.setVisibility(View.GONE);
            }

            // In study mode a new WordItemAdapter is set on every bind; outside it the word list
            // is hidden.
            if (if_show_jiexi && sections.get(groupPosition).getEntries().get(childPosition).getParagraphs() != null) {
                holder.noteList.setAdapter(new WordItemAdapter(KewenList4Activity.this, sections.get(groupPosition).getEntries().get(childPosition).getParagraphs()));
                holder.noteList.setVisibility(View.VISIBLE);
            } else {
                holder.noteList.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Sections always get an entries list when created, so this count is defined for every
            // group.
            return sections.get(groupPosition).getEntries().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.sections.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.sections.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Binds a section header: expand icon, section name and page number.
         */
        @Override
        public View getGroupView(
                final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

            final GroupHolder holder;

            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(
                        R.layout.activity_main_father, parent, false);
                holder.titleText = (TextView) convertView.findViewById(R.id.alarm_clock_father_tv);
                holder.pageText = (TextView) convertView.findViewById(R.id.page_tv);
                holder.stateIcon = (ImageView) convertView.findViewById(R.id.group_state);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            // Open groups show group_down and closed ones group_up.
            holder.stateIcon.setImageResource(isExpanded ? R.drawable.group_down : R.drawable.group_up);
            holder.pageText.setVisibility(View.VISIBLE);
            // Sections that have a title show it as the page number. The page part in brackets is
            // removed from the name first: "Unit 1(第3-4页)" becomes "Unit 1". The pattern allows at
            // most one digit on each side of the dash.
            if (sections.get(groupPosition).getTitle() != null) {
                String section_title = sections.get(groupPosition).getSubtitle();
                String pattern = "\\(第\\d?-?\\d?页\\)";
                section_title = section_title.replaceAll(pattern, "");
                holder.titleText.setText(section_title);
                holder.pageText.setText("page " + sections.get(groupPosition).getTitle());
            } else {
                holder.pageText.setText("");
                holder.titleText.setText(sections.get(groupPosition).getSubtitle());
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Redraws every visible row so they pick up changed indexes and modes.
         */
        public void refresh() {
            notifyDataSetChanged();
        }

        /**
         * Cached views of a section header row.
         */
        public class GroupHolder {
            public TextView titleText;
            public TextView pageText;
            public ImageView stateIcon;
        }

        /**
         * Cached views of a sentence row.
         */
        public class ChildHolder {
            public LinearLayout sentenceLayout;
            public TextView sentenceText;
            public LinearLayout noteLayout;
            public TextView translationText;
            public TextView explanationText;
            public ListViewForScrollView noteList;

        }
    }

    /**
     * Lists a sentence's word slots, one row per Paragraph; inflater and list come from
     * BaseListAdapter.
     */
    public class WordItemAdapter extends BaseListAdapter<Paragraph> {
        public WordItemAdapter(Context context, ArrayList<Paragraph> mData) {
            super(context, mData);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            WordItemHolder holder;
            // Views are looked up once per inflated row and kept in a WordItemHolder in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.langdu_word_item, parent, false);

                TextView wordText = (TextView) convertView.findViewById(R.id.tv1);
                TextView pinyinText = (TextView) convertView.findViewById(R.id.tv2);
                TextView explanationText = (TextView) convertView
                        .findViewById(R.id.tv3);
                TextView starText = (TextView) convertView.findViewById(R.id.tv4); //★★★(重点单词)

                LinearLayout explanationLayout = (LinearLayout) convertView.findViewById(R.id.lj_ll);
                LinearLayout wordLayout = (LinearLayout) convertView.findViewById(R.id.fyc_ll);
                LinearLayout translationLayout = (LinearLayout) convertView.findViewById(R.id.tyc_ll);
                LinearLayout exampleLayout = (LinearLayout) convertView.findViewById(R.id.tyinc_ll);
                LinearLayout wordClassLayout = (LinearLayout) convertView.findViewById(R.id.dp_ll);
                LinearLayout sentenceLayout = (LinearLayout) convertView.findViewById(R.id.bx_ll);
                LinearLayout noteLayout = (LinearLayout) convertView.findViewById(R.id.tz_ll);
                LinearLayout remarkLayout = (LinearLayout) convertView.findViewById(R.id.forms_ll);

                TextView exampleText = (TextView) convertView.findViewById(R.id.fyc_tv);
                TextView translationText = (TextView) convertView.findViewById(R.id.tyc_tv);
                TextView noteText = (TextView) convertView.findViewById(R.id.tyinc_tv);
                TextView formText = (TextView) convertView.findViewById(R.id.dp_tv);
                TextView sentenceText = (TextView) convertView.findViewById(R.id.bx_tv);
                TextView phraseText = (TextView) convertView.findViewById(R.id.tz_tv);
                TextView remarkText = (TextView) convertView.findViewById(R.id.forms_tv);
                TextView zddcText = (TextView) convertView.findViewById(R.id.zddc_tv);
                TextView importantMark = (TextView) convertView.findViewById(R.id.xkbdc_tv);  //xkbdc_tv

                holder = new WordItemHolder(wordText, pinyinText, explanationText, starText, explanationLayout,
                        wordLayout, translationLayout, exampleLayout, wordClassLayout, sentenceLayout, noteLayout,
                        remarkLayout, exampleText, translationText, noteText, formText, sentenceText, phraseText,
                        remarkText, zddcText, importantMark);
                convertView.setTag(holder);
            } else {
                holder = (WordItemHolder) convertView.getTag();
            }

            // Each field is shown only when non-empty and hidden otherwise, so a reused row never
            // keeps text from another word.
            Paragraph entry = list.get(position);
            // getLink holds the slot's file column, drawn as HTML in the word line.
            if (entry.getLink() != null && entry.getLink().length() > 0) {
                holder.wordText.setText(Html.fromHtml(entry.getLink()));
                holder.wordText.setVisibility(View.VISIBLE);
            } else {
                holder.wordText.setVisibility(View.GONE);
            }

            if (entry.getNote() != null && entry.getNote().length() > 0) {
                holder.pinyinText.setText(entry.getNote());
                holder.pinyinText.setVisibility(View.VISIBLE);
            } else {
                holder.pinyinText.setVisibility(View.GONE);
            }

            // getLayout holds the text cleaned into HTML during parsing, so it goes through
            // Html.fromHtml here.
            if (entry.getLayout() != null && entry.getLayout().length() > 0) {
                holder.explanationText.setText(Html.fromHtml(entry.getLayout()));
                holder.explanationLayout.setVisibility(View.VISIBLE);
            } else {
                holder.explanationLayout.setVisibility(View.GONE);
            }

            if (entry.getLabel() != null && entry.getLabel().length() > 0) {
                holder.exampleText.setText(Html.fromHtml(entry.getLabel()));
                holder.wordLayout.setVisibility(View.VISIBLE);
            } else {
                holder.wordLayout.setVisibility(View.GONE);
            }

            if (entry.getText() != null && entry.getText().length() > 0) {
                holder.translationText.setText(Html.fromHtml(entry.getText()));
                holder.translationLayout.setVisibility(View.VISIBLE);
            } else {
                holder.translationLayout.setVisibility(View.GONE);
            }

            // getFormat and getAltText are shown as plain text, while the label, text and tooltip
            // fields are parsed as HTML.
            if (entry.getFormat() != null && entry.getFormat().length() > 0) {
                holder.noteText.setText(entry.getFormat());
                holder.exampleLayout.setVisibility(View.VISIBLE);
            } else {
                holder.exampleLayout.setVisibility(View.GONE);
            }

            if (entry.getAltText() != null && entry.getAltText().length() > 0) {
                holder.formText.setText(entry.getAltText());
                holder.wordClassLayout.setVisibility(View.VISIBLE);
            } else {
                holder.wordClassLayout.setVisibility(View.GONE);
            }

            if (entry.getTooltip() != null && entry.getTooltip().length() > 0) {
                holder.sentenceText.setText(Html.fromHtml(entry.getTooltip()));
                holder.sentenceLayout.setVisibility(View.VISIBLE);
            } else {
                holder.sentenceLayout.setVisibility(View.GONE);
            }

            if (entry.getAlignment() != null && entry.getAlignment().length() > 0) {
                holder.phraseText.setText(entry.getAlignment());
                holder.noteLayout.setVisibility(View.VISIBLE);
            } else {
                holder.noteLayout.setVisibility(View.GONE);
            }

            if (entry.header != null && entry.header.length() > 0) {
                holder.remarkText.setText(entry.header);
                holder.remarkLayout.setVisibility(View.VISIBLE);
            } else {
                holder.remarkLayout.setVisibility(View.GONE);
            }

            // Source comes from columns 52, 58 or 64; only the string "1" shows the mark.
            if (entry.getSource() != null && entry.getSource().equals("1")) {
                holder.importantMark.setVisibility(View.VISIBLE);  // xkbdc_tv
            } else {
                holder.importantMark.setVisibility(View.GONE);  // xkbdc_tv
            }

            // Tag comes from columns 13 to 15. "1" gives three stars and anything else two; the
            // longer wording with a label is used only while the first section is current.
            if (entry.getTag() != null && entry.getTag().equals("1")) {
                if (now_playing_p_index == 0) {
                    holder.starText.setText(" ★★★(重点单词)");
                } else {
                    holder.starText.setText(" ★★★");
                }
            } else {
                if (now_playing_p_index == 0) {
                    holder.starText.setText(" ★★(推荐学习单词)");
                } else {
                    holder.starText.setText("★★");
                }
            }

            return convertView;
        }

    }

    /**
     * Holds the views of one word row; it is built once per inflated view and stored in its tag.
     */
    public static class WordItemHolder {
        public TextView wordText; //原文（可读）
        public TextView pinyinText; //音标
        public TextView explanationText;
        public TextView starText; //重点单词

        public LinearLayout explanationLayout;
        public LinearLayout wordLayout;
        public LinearLayout translationLayout;
        public LinearLayout exampleLayout;
        public LinearLayout wordClassLayout;
        public LinearLayout sentenceLayout;
        public LinearLayout noteLayout;
        public LinearLayout remarkLayout;

        public TextView exampleText;
        public TextView translationText;  //翻译
        public TextView noteText;
        public TextView formText;
        public TextView sentenceText;
        public TextView phraseText;
        public TextView remarkText;
        public TextView importantMark;

        public WordItemHolder(TextView wordText, TextView pinyinText, TextView explanationText, TextView starText, LinearLayout explanationLayout,
                       LinearLayout wordLayout, LinearLayout translationLayout, LinearLayout exampleLayout, LinearLayout wordClassLayout,
                       LinearLayout sentenceLayout, LinearLayout noteLayout, LinearLayout remarkLayout, TextView exampleText, TextView translationText,
                       TextView noteText, TextView formText, TextView sentenceText, TextView phraseText, TextView remarkText,
                       TextView zddcText, TextView importantMark) {
            this.wordText = wordText;
            this.pinyinText = pinyinText;
            this.explanationText = explanationText;
            this.starText = starText;

            this.explanationLayout = explanationLayout;
            this.wordLayout = wordLayout;
            this.translationLayout = translationLayout;
            this.exampleLayout = exampleLayout;
            this.wordClassLayout = wordClassLayout;
            this.sentenceLayout = sentenceLayout;
            this.noteLayout = noteLayout;
            this.remarkLayout = remarkLayout;

            this.exampleText = exampleText;
            this.translationText = translationText;
            this.formText = formText;
            this.noteText = noteText;
            this.sentenceText = sentenceText;
            this.phraseText = phraseText;
            this.remarkText = remarkText;
            this.importantMark = importantMark;
        }
    }


    /**
     * The ticker is removed before the player is released, so it cannot poll a released player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling m_videoTimer matches the null check in playSentenceAduio.
        if (m_videoHandler != null && m_videoTimer != null) {
            m_videoHandler.removeCallbacks(m_videoTimer);
            m_videoTimer = null;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Cleared even when nothing plays, so a sentence still waiting out its pause does not
        // start on the released player.
        if_playing = false;
        mediaPlayer.release();

        // The recording player exists only after the user has played a recording.
        if (mPlayerrecord != null) {
            mPlayerrecord.release();
            mPlayerrecord = null;
        }

        // Stops the countdown and releases the recorder as well, if a recording is still running.
        resetRecording();
    }


    /**
     * Receives the scoring reply on the main looper. Each result turns on three star images by
     * score band: 80 or more, 60 or more, or lower.
     */
    public Handler sttHandler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses the wait dialog that stt opened.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            switch (msg.what) {
                // A Score object carries the result. Its value is floored before banding, so 79.6
                // becomes 79 and shows the middle band.
                case 0x30:
                    // 显示结果
                    Score obj = (Score) msg.obj;
                    int score = (int) Math.floor(obj.getScore());
                    if (score >= 80) {
                        iv_s4.setVisibility(View.VISIBLE);
                        iv_s5.setVisibility(View.VISIBLE);
                        iv_s6.setVisibility(View.VISIBLE);
                    } else if (score >= 60) {
                        iv_s4.setVisibility(View.VISIBLE);
                        iv_s5.setVisibility(View.VISIBLE);
                        iv_s1.setVisibility(View.VISIBLE);
                    } else {
                        iv_s4.setVisibility(View.VISIBLE);
                        iv_s1.setVisibility(View.VISIBLE);
                        iv_s2.setVisibility(View.VISIBLE);
                    }
                    break;
                // A JSONArray with the score as a string at index 0. A missing value defaults to
                // "-1" and shows the lowest band, while non-numeric text makes Float.parseFloat
                // throw.
                case 0x81:
                    JSONArray array = (JSONArray) msg.obj;
                    String score1 = array.optString(0, "-1");
                    int score2 = (int) Math.floor(Float.parseFloat(score1));
                    if (score2 >= 80) {
                        iv_s4.setVisibility(View.VISIBLE);
                        iv_s5.setVisibility(View.VISIBLE);
                        iv_s6.setVisibility(View.VISIBLE);
                    } else if (score2 >= 60) {
                        iv_s4.setVisibility(View.VISIBLE);
                        iv_s5.setVisibility(View.VISIBLE);
                        iv_s1.setVisibility(View.VISIBLE);
                    } else {
                        iv_s4.setVisibility(View.VISIBLE);
                        iv_s1.setVisibility(View.VISIBLE);
                        iv_s2.setVisibility(View.VISIBLE);
                    }
                    break;

                // Any other message code shows the lowest band.
                default:
                    iv_s4.setVisibility(View.VISIBLE);
                    iv_s1.setVisibility(View.VISIBLE);
                    iv_s2.setVisibility(View.VISIBLE);
                    break;
            }

            // This handler only turns images on. They are hidden again only when bt3 reopens the
            // recording panel.
            score_ll.setVisibility(View.VISIBLE);
        }
    };


    /**
     * Plays the current sentence. It seeks within the loaded file when the sentence's file is
     * already loaded, and otherwise loads the file from the cache or through the proxy.
     * kewensections must be non-empty, because unset indexes fall back to the first sentence of
     * the first section.
     */
    private void playSentenceAduio(final MediaPlayer mp) {

        try {
            String fn;

            // Either index still -1 means nothing was chosen, so playback starts at section 0,
            // sentence 0.
            if (now_playing_p_index <= -1 || now_playing_index <= -1) {
                now_playing_p_index = 0;
                current_datalist = kewensections.get(now_playing_p_index).getEntries();
                now_playing_index = 0;
            }
            // Starts the ticker only once; it then reschedules itself.
            if (m_videoTimer == null) {
                m_videoTimer = new PlaybackTicker();
                m_videoHandler.postDelayed(m_videoTimer, 0);
            }

            final Entry entry = current_datalist.get(now_playing_index);
            if (entry.getDescription() != null) {
                texttv.setText(entry.getDescription());
            }
            // Same file as the one loaded: seek to this sentence's start, if above 100 ms, and
            // start without reloading.
            String fileUrl = entry.getTitle();
            if (now_playing_filename.equals(fileUrl)) {
                int start = (int) (entry.weight * 1000);
                if (start > 100) {
                    mp.seekTo(start);
                }

                mp.start();
            } else {
                // The name is recorded before loading; the error listener clears it, so the next
                // call reloads instead of seeking in a failed player.
                now_playing_filename = fileUrl;

                mp.reset();
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        now_playing_filename = "";
                        if_playing = false;
                        bt1.setText("朗读模式");
                        return true;
                    }
                });
                // Cached files are named by myuser.curBookIndex, an underscore and the entry's
                // file name.
                fn = BaseMyApplication.audioCachePath + myuser.curBookIndex + "_" + fileUrl;
                File file = new File(fn);
                // Without a cached copy, the audio comes through the proxy from entry.note with
                // the file name appended as a parameter. If either part is empty the path is "",
                // and the player's error listener handles the failure.
                if (!file.exists()) {
                    if (!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(entry.note)) {
                        fn = BaseMyApplication.getProxy().getProxyUrl(
                                entry.note + "&filename=" + fileUrl);
                    } else {
                        fn = "";
                    }
                }
                mp.setDataSource(fn);
                // Preparation is asynchronous; onPrepared then seeks to the sentence start and
                // starts, and sets the playing state there too.
                mp.prepareAsync();

                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        int start = (int) (entry.weight * 1000);
                        if (start > 100) {
                            mp.seekTo(start);
                        }
                        mp.start();
                        if_playing = true;
                        bt1.setText("暂停播放");
                    }
                });

                // Runs when the whole file ends; it posts the next step after time_jg rather than
                // playing it straight away.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(final MediaPlayer mp) {
                        // Waits time_jg ms (1 s) between sentences on the main looper, so taps
                        // are handled during it, before playing the next one.
                        m_videoHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // While recording, playback stops after the chosen sentence.
                                if (rd_ll.isShown())
                                    return;

                                // More sentences follow: advance once the read count is used up,
                                // then play the next one.
                                if ((now_playing_index < current_datalist.size() - 1)) {
                                    if (!if_playing)
                                        return;
                                    if (now_read_times < read_times - 1) {
                                        now_read_times++;
                                    } else {
                                        now_read_times = 0;
                                        now_playing_index++;
                                    }

                                    adapter.refresh();

                                    playSentenceAduio(mp);

                                } else if (now_playing_index == current_datalist.size() - 1) {
                                    if (!if_playing)
                                        return;
                                    if (now_read_times < read_times - 1) {
                                        now_read_times++;
                                    } else {
                                        now_playing_index = 0;
                                        adapter.refresh();

                                        if_playing = false;
                                        bt1.setText("朗读模式");
                                        return;
                                    }

                                    playSentenceAduio(mp);
                                } else {
                                    if_playing = false;
                                    bt1.setText("朗读模式");
                                }

                            }
                        }, time_jg);
                    }
                });
            }

            // Set before an asynchronous load finishes, so the ticker's cross-file branch and the
            // completion callback already treat playback as running.
            if_playing = true;
            bt1.setText("暂停播放");
        } catch (IOException e1) {
            now_playing_filename = "";
            e1.printStackTrace();
        }

    }


    /**
     * 提交stt
     * pcm文件
     */
    public void stt(File audioFile, String ref) {
        // Opens the wait dialog and uploads the recording with its reference text in pcm format;
        // the score comes back to sttHandler2, which closes the dialog.
        dialog = showWaitDialog("评分中...", true, null);
        ApiClient.getInstance(sttHandler2).uploadAudioScore(audioFile, ref, "pcm");
    }
}
