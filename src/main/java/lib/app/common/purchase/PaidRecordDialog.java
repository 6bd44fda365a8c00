/*
 * Shows a non-cancelable dialog that lists purchase records parsed from a JSON array of rows and
 * lets the user pick one to log in with. The constructor parses the rows into one list, which both
 * the adapter and the click listener use: the adapter draws rows from each record's selected flag,
 * and the listener updates those flags and selectedRecord. The login button reads selectedRecord,
 * stores its book and user id in preferences and the shared session, ends the app through exit()
 * and starts LoginActivity. Callers construct the dialog and then call show3 to display it.
 */
package lib.app.common.purchase;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quaderel.xgnyytbx.LoginActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.apcn.BaseMyApplication;
import com.quaderel.xgnyytbx.bk.Book;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

import app.base.common.util.AppPrefs;
import app.base.common.util.AppUtils;
import app.main.core.UserHelper.AppSettings;
import common.data.json.JsonUtil;

public class PaidRecordDialog {

    public Context context;
    public Dialog dialog;
    public View rootView;
    public RecordAdapter adapter;
    public LayoutInflater inflater;
    /**
     * Shared settings object taken from the application once, at construction; the login handler
     * writes the chosen user and book into it.
     */
    public final AppSettings session = BaseMyApplication.appSettings;
    public Book selectedBook;
    /**
     * Stays null until a row that passes the click listener's checks is tapped, so login is
     * refused before any choice.
     */
    public PayRecord selectedRecord;
    public ArrayList<PayRecord> records;
    /**
     * Set once the rows are parsed; it decides whether the list gets a header and an adapter, and
     * whether login may proceed.
     */
    public boolean hasRecords;

    @SuppressLint("InflateParams")
    public PaidRecordDialog(Context context, org.json.JSONArray dataArray) {
        this.context = context;
        dialog = new Dialog(context, R.style.DialogTools);
        inflater = LayoutInflater.from(context);
        // Inflated with no parent because show3 later installs it as the window's content view and
        // sets the window size itself.
        rootView = inflater.inflate(R.layout.dialog_selectuser, null);
        selectedRecord = null;

        rootView.findViewById(R.id.btLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login needs a non-empty list, a chosen record and a positive user id; otherwise
                // it falls through to the failure toast.
                if (hasRecords && selectedRecord != null && PayRecord.getUserId(selectedRecord) > 0) {
                    selectedBook = new Book();
                    // The book id is stored twice: as a plain string preference and as a
                    // serialized Book whose only set field is the id.
                    selectedBook.setId(String.valueOf(PayRecord.getBookId(selectedRecord)));
                    AppPrefs.setBookId(context, String.valueOf(PayRecord.getBookId(selectedRecord)));
                    AppPrefs.setBook(context, JsonUtil.toJson(selectedBook));
                    session.nightMode = false;
                    // The session's pageIndex carries the chosen user id here and is then mirrored
                    // under the "UserID" key.
                    session.pageIndex = PayRecord.getUserId(selectedRecord);
                    SharedPreferences.Editor data = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE).edit();
                    data.putInt("UserID", session.pageIndex);
                    // commit writes synchronously, so the user id is saved before exit() runs a
                    // few lines below.
                    data.commit();
                    // The current book index is rewritten only when it differs from the chosen
                    // record's book.
                    if (session.curBookIndex != PayRecord.getBookId(selectedRecord)) {
                        session.saveCurBookIndex(PayRecord.getBookId(selectedRecord));
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    AppPrefs.setAppAds(context, "");
                    // The app is exited first and LoginActivity is then started from the dialog's
                    // context, so login restarts with the values just saved.
                    BaseMyApplication.getInstance().exit();
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    context.startActivity(loginIntent);
                } else {
                    // Also shown when the list is empty, because hasRecords is then false.
                    Toast.makeText(context, "您没有选择付费记录，登录失败。", Toast.LENGTH_LONG).show();
                }
            }
        });

        rootView.findViewById(R.id.btCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel restarts login without saving any record, but it does this only while the
                // dialog is showing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    AppPrefs.setAppAds(context, "");
                    BaseMyApplication.getInstance().exit();
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    context.startActivity(loginIntent);
                }
            }
        });

        records = new ArrayList<PayRecord>();
        if (dataArray != null) {
            for (int i = 0; i < dataArray.length(); ++i) {
                org.json.JSONArray dataRow = dataArray.optJSONArray(i);
                // Missing or non-numeric columns fall back to 0 or an empty string, so such rows
                // are filtered out by the positivity check below.
                int id = dataRow.optInt(0, 0);
                int user_id = dataRow.optInt(1, 0);
                int book_id = dataRow.optInt(2, 0);
                String book_name = dataRow.optString(3, "");
                String grade = dataRow.optString(4, "");
                String date = dataRow.optString(5, "");
                String device_id = dataRow.optString(6, "");
                int device_limit = dataRow.optInt(7, 0);
                String sendDate = "";
                // Only rows with a positive record id and user id are kept; the record id itself
                // is not stored in the PayRecord.
                if (id > 0 && user_id > 0) {
                    // A value in yyyy-MM-dd HH:mm:ss form is cut down to its yyyy-MM-dd part; if
                    // parsing fails, sendDate stays empty and the raw text is kept below.
                    SimpleDateFormat historyFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    try {
                        Date edDate = historyFormat.parse(date);
                        if (edDate != null) {
                            SimpleDateFormat sendFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            sendDate = sendFormat.format(edDate);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    PayRecord item = new PayRecord();
                    PayRecord.setUserId(item, user_id);
                    PayRecord.setBookId(item, book_id);
                    PayRecord.setBookName(item, book_name);
                    PayRecord.setGrade(item, grade);
                    if (TextUtils.isEmpty(sendDate)) {
                        PayRecord.setDate(item, date);
                    } else {
                        PayRecord.setDate(item, sendDate);
                    }
                    PayRecord.setDeviceLimit(item, device_limit);
                    PayRecord.setDeviceId(item, device_id);
                    records.add(item);
                }
            }
        }
        // With no valid rows the title explains that no re-login is needed, and the list is left
        // without an adapter.
        if (records.size() <= 0) {
            ((TextView) rootView.findViewById(R.id.tvTitle)).setText("您没有付费记录，无需重新登录。");
            hasRecords = false;
        } else {
            hasRecords = true;
        }
        if (hasRecords) {
            ListView lvPayBook = (ListView) rootView.findViewById(R.id.lvPayBook);
            LayoutInflater inflater = LayoutInflater.from(context);

            // 在此处创建头部视图并添加到ListView
            View headerView = inflater.inflate(R.layout.item_paydata_head, null);
            // The header is added as not selectable and takes list position 0, which is why the
            // click listener subtracts one.
            lvPayBook.addHeaderView(headerView, null, false);

            adapter = new RecordAdapter(records);
            lvPayBook.setAdapter(adapter);
            lvPayBook.setOnItemClickListener(new RecordClickListener());
        }
    }

    /**
     * Sizes the window to 90% of the display width and 60% of its height; for example, a 1080x2340
     * display gives 972x1404 pixels. If no WindowManager is available, 720x1280 is assumed.
     * Nothing happens if the dialog has no window.
     */
    public void show3() {
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int width;
                int height;
                if (wm != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(metrics);
                    width = metrics.widthPixels;
                    height = metrics.heightPixels;
                } else {
                    width = 720;
                    height = 1280;
                }
                dialog.getWindow().setContentView(rootView);
                dialog.getWindow().setLayout((int) (width * 0.9), (int) (height * 0.6));
                // Back presses and outside touches do not close the dialog, so only the two
                // buttons leave it.
                dialog.setCancelable(false);
                dialog.getWindow().setDimAmount(0.7f);
                dialog.show();
            }
        }
    }

    /**
     * A record row whose accessors are static methods that take the instance; each setter returns
     * the value it assigned. The selected flag drives the row's radio button.
     */
    public static class PayRecord {
        public int userId = 0;
        public int bookId = 0;
        public String bookName = "";
        public String grade = "";
        public String date = "";
        public String deviceId = "";
        public int deviceLimit = 0;
        public boolean selected = false;

        public PayRecord() {
        }

        public static int getDeviceLimit(PayRecord item) {
            return item.deviceLimit;
        }

        public static int setDeviceLimit(PayRecord item, int limit) {
            return item.deviceLimit = limit;
        }

        public static String getDeviceId(PayRecord item) {
            return item.deviceId;
        }

        public static String setDeviceId(PayRecord item, String deviceId) {
            return item.deviceId = deviceId;
        }

        public static String setDate(PayRecord item, String date) {
            return item.date = date;
        }

        public static String getDate(PayRecord item) {
            return item.date;
        }

        public static int getUserId(PayRecord item) {
            return item.userId;
        }

        public static String setGrade(PayRecord item, String grade) {
            return item.grade = grade;
        }

        public static String getGrade(PayRecord item) {
            return item.grade;
        }

        public static String setBookName(PayRecord item, String bookName) {
            return item.bookName = bookName;
        }

        public static String getBookName(PayRecord item) {
            return item.bookName;
        }

        public static boolean setSelected(PayRecord item, boolean sel) {
            return item.selected = sel;
        }

        public static int getBookId(PayRecord item) {
            return item.bookId;
        }

        public static int setBookId(PayRecord item, int bookId) {
            return item.bookId = bookId;
        }

        public static boolean isSelected(PayRecord item) {
            return item.selected;
        }

        public static int setUserId(PayRecord item, int userId) {
            return item.userId = userId;
        }
    }

    /**
     * Uses the same list instance as the outer records field, so the click listener's changes to
     * selected flags show up after notifyDataSetChanged.
     */
    public class RecordAdapter extends BaseAdapter {

        public final ArrayList<PayRecord> records;
        public int selectedPosition = -1;

        public RecordAdapter(ArrayList<PayRecord> data) {
            records = data;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            // The row position also serves as its id.
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in their tag, so the child views are looked up
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_paydata, parent, false);
                holder = new ViewHolder();
                holder.checkBox = convertView.findViewById(R.id.rbSelect);
                holder.bookName = convertView.findViewById(R.id.tvBookName);
                holder.day = convertView.findViewById(R.id.tvDay);
                holder.grade = convertView.findViewById(R.id.tvGrade);
                holder.userId = convertView.findViewById(R.id.tvUserID);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The background is reset in both branches because a recycled view may still carry the
            // highlight from another position.
            if (selectedPosition == pos) {
                convertView.setBackgroundResource(R.drawable.bt_shape7);
            } else {
                convertView.setBackgroundResource(0);
            }

            PayRecord info = records.get(pos);
            holder.checkBox.setChecked(PayRecord.isSelected(info));
            // Uses the same rule as the click listener: a record with a device limit of 2 or more,
            // bound to a device id other than this app's, shows a disabled radio button.
            if (PayRecord.getDeviceLimit(info) >= 2 && !BaseMyApplication.getInstance().deviceId.equals(PayRecord.getDeviceId(info))) {
                holder.checkBox.setEnabled(false);
            }
            holder.userId.setText(String.valueOf(PayRecord.getUserId(info)));
            holder.grade.setText(PayRecord.getGrade(info));
            holder.day.setText(PayRecord.getDate(info));
            holder.bookName.setText(PayRecord.getBookName(info));
            return convertView;
        }

        public class ViewHolder {
            public RadioButton checkBox;
            public TextView bookName;
            public TextView grade;
            public TextView userId;
            public TextView day;
        }
    }

    public class RecordClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // For example, tapping the first record row gives position 1, which maps to index 0;
            // tapping the header gives -1 and is rejected by the bounds check.
            int realPosition = position - 1; // 减去header的位置偏移
            if (realPosition < records.size() && realPosition >= 0) {
                PayRecord record = records.get(realPosition);
                if (PayRecord.getUserId(record) > 0) {
                    // A record blocked by the device rule only produces a toast, and the previous
                    // selection is left unchanged.
                    if (PayRecord.getDeviceLimit(record) >= 2 && !BaseMyApplication.getInstance().deviceId.equals(PayRecord.getDeviceId(record))) {
                        Toast.makeText(context, "本应用按设备授权，您已经在太多设备上重新登录此账号，请使用您购买本应用的设备登录。", Toast.LENGTH_LONG).show();
                    } else {
                        // A warning is shown when AppUtils.isBeforeToday returns true for the
                        // stored date, but the record is still selected.
                        boolean isExpiry = AppUtils.isBeforeToday(PayRecord.getDate(record));
                        if (isExpiry) {
                            Toast.makeText(context, "记录已超过有效期，您登录后可能需要重新购买。", Toast.LENGTH_LONG).show();
                        }

                        // All flags are cleared before the tapped one is set, so at most one
                        // record is marked and the radio buttons behave as a single choice.
                        for (int i = 0; i < records.size(); ++i) {
                            PayRecord.setSelected(records.get(i), false);
                        }
                        PayRecord.setSelected(record, true);
                        selectedRecord = record;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
