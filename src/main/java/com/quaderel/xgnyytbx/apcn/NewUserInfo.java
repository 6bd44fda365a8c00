/*
 * Keeps one in-memory set of user and session values, reached through getInstance: the user ID,
 * current book, payment trade numbers and QR images, per-book feature flags, and app update
 * details. Most fields are public and changed directly by callers. Only the user ID and book ID
 * are also saved, to the "kaouyu" preferences file.
 */
package com.quaderel.xgnyytbx.apcn;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

public class NewUserInfo {

    /**
     * Created lazily on the first getInstance call and then returned to every caller.
     */
    private static NewUserInfo f_User;
    public int m_ID = 0;//用户ID
    public int m_OldID;
    public String m_CurTradeNo;
    public String m_wxTradeNo;
    public String m_aliTradeNo;
    public int m_verResource = 100;
    public int m_verData = 0;
    public int m_CurBookid = 0;
    public String m_BookName = "您尚未选择课本";
    public String m_GradeSem = "";
    public int Logintimes = 0;
    /**
     * The feature flags are ints used as 0 for off and 1 for on. Word, exercise and dictation
     * start on; the rest start off.
     */
    public int m_Hasgame = 0;//是否有游戏讲解功能
    public int m_Hasdialog = 0;//是否有精彩对话功能
    public int m_Haslistenning = 0;//是否有听力材料功能
    public int m_Hasnotes = 0;//是否有课堂笔记
    public int m_Hasdrycargo = 0;//是否有干货内容
    public int m_Haskewen = 0;//是否有口笔算功能warm-up
    public int m_Haspattern = 0;//是否有基本句式功能basic structures
    public int m_Hassongs = 0;//是否有歌谣chant,song
    public int m_Hasvideo = 0;//是否有视频讲解
    public int m_Hasspoken = 0;//是否有口语问答
    public int m_Hasword = 1;//是否有单词练习card
    public int m_Hasexercise = 1;//是否有同步练习exercise
    public int m_Hasdictation = 1;//是否有听写币练习dictation
    public int m_Hasdiandu = 0;//是否有点读材料
    public int m_Hastext = 0;//是否有课文mytext
    public Bitmap m_WXPayQcode;
    public Bitmap m_AliPayQcode;
    public long m_QcodeCreateTime;
    public String m_WXstate;
    public int m_apkType;
    public String m_apkFilename;
    public String m_apkDetail;
    public boolean m_olduser = false;
    public boolean m_checkstatus = false;
    private int freecount = 0;

    private NewUserInfo() {

    }

    public static NewUserInfo getInstance() {//单例模式
        if (f_User == null) {
            f_User = new NewUserInfo();
        }
        return f_User;
    }


    /**
     * Skips the write when the ID is unchanged. Otherwise it saves the ID under "CurBook" with
     * commit, which writes synchronously, through the application instance from BaseMyApplication.
     */
    public void changebookid(int id) {
        if (m_CurBookid == id) return;

        m_CurBookid = id;
        SharedPreferences sp = BaseMyApplication.getInstance().getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("CurBook", m_CurBookid);
        ed.commit();
    }

    /**
     * An ID of 0 is ignored, keeping both the current and the stored ID. Any other ID is saved
     * under "UserID" with apply, which writes in the background.
     */
    public void setID(Context context, int id) {
        if (id == 0) return;
        m_ID = id;

        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("UserID", m_ID);
        ed.apply();
    }


    @Override
    protected void finalize() {


    }

    /**
     * Counts calls: the first three return true (counts 1 to 3) and every later call returns
     * false. The count is private and nothing here resets it.
     */
    public boolean iffree() {
        freecount++;
        return freecount < 4;
    }
}
