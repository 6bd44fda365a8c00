package app.main.core.UserHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

public class AppSettings {

    public static AppSettings instance;
    public String sourcePath;
    public String bookName;
    public String themeName;
    public Bitmap backgroundImage;
    public String fontName;
    public int pageIndex = 0;
    public int curBookIndex = 0;
    public long lastReadTime;
    public int volume = 100;
    public int scrollMode = 0;
    public String tipText;
    public boolean autoTurn = false;
    public String authorName;
    public Bitmap coverImage;
    public int fontSize;
    public int pageCount;
    public int chapterIndex = 0;
    public boolean nightMode = false;

    /**
     * Creates the shared instance on the first call. Later calls return that same object, so its
     * fields act as process-wide state.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    @Override
    public void finalize() {
    }

    /**
     * The fragments' user (NewUserInfo) first takes the same id through its changebookid.
     * Skips the preference write when the index is unchanged. The field is updated before commit,
     * so the in-memory value changes even if the synchronous write fails.
     */
    public void saveCurBookIndex(int number) {
        BaseMyApplication.m_User.changebookid(number);
        if (this.curBookIndex == number) return;
        this.curBookIndex = number;
        SharedPreferences prefs = BaseMyApplication.getInstance().getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("CurBook", this.curBookIndex);
        edit.commit();
    }
}
