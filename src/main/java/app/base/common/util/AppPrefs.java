/*
 * Stores and reads the app's persisted settings as separate keys in one private SharedPreferences
 * file named "kaouyu", with a static setter and a static getter per key. Every method opens that
 * same file from the given Context, so a value written by a setter is seen by its getter anywhere
 * in the app and after a restart. The setters write with commit(), clearAll writes with apply(),
 * and each getter returns a fixed default when its key is absent. A key must be read with the type
 * it was stored with, since SharedPreferences throws ClassCastException when, for example, an int
 * key is read with getString.
 */
package app.base.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Nothing is cached in the class, so each call fetches the preferences from the Context and sees
 * the latest value written through any of these methods.
 */
public class AppPrefs {

    /**
     * Removes every key in "kaouyu", after which each getter returns its default, for example "1"
     * from getUserId and 2000 from getWordRdJg. It uses apply(), so the in-memory values are
     * cleared at once while the disk write runs in the background and no result is reported,
     * unlike the commit() calls in the setters.
     */
    public static void clearAll(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * commit() writes to disk before it returns and returns a success flag, which this setter and
     * the others below ignore.
     */
    public static void setXieyi(Context context, int xiey) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("xieyi", xiey);
        editor.commit();
    }
    /**
     * Returns 0 when "xieyi" was never written, so an unset value and a stored 0 look the same to
     * callers.
     */
    public static int getXieyi(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        int userId = sharedPreferences.getInt("xieyi", 0);
        return userId;
    }


    /**
     * A null argument removes the key, as putString with null does in SharedPreferences, so
     * getUnits then returns its default "".
     */
    public static void setUnits(Context context, String units) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("units", units);
        editor.commit();
    }

    /**
     * Stored under "book", a different key from "book_id" written by setBookId; this class does
     * not keep the two in step.
     */
    public static void setBook(Context context, String book) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("book", book);
        editor.commit();
    }
    /**
     * Returns "" when "book" is unset or after clearAll.
     */
    public static String getBook(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        String units = sharedPreferences.getString("book", "");
        return units;
    }

    public static void setBookId(Context context, String book_id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("book_id", book_id);
        editor.commit();
    }

    /**
     * Returns "" when no book id has been stored.
     */
    public static String getBookId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        String logtime = sharedPreferences.getString("book_id", "");
        return logtime;
    }
    public static void setUserId(Context context, String userid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_id", userid);
        editor.commit();
    }
    public static void setBookStatus(Context context, String book_status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("book_status", book_status);
        editor.commit();
    }
    /**
     * Uses the key "aliuserid", separate from "user_id", so this setter and setUserId never
     * overwrite each other.
     */
    public static void setAliUserId(Context context, String user_id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("aliuserid", user_id);
        editor.commit();
    }

    /**
     * The value goes under "out_trade_no" whatever the parameter name; getOutTradeNo reads it back
     * with default "".
     */
    public static void setOutTradeNo(Context context, String session_time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("out_trade_no", session_time);
        editor.commit();
    }
    public static void setOpenid(Context context, String openid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("openid", openid);
        editor.commit();
    }
    /**
     * Stored as an int, so it has to be read with getIfFree (getInt) and not with a string getter.
     */
    public static void setIfFree(Context context, int if_free) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("if_free", if_free);
        editor.commit();
    }

    /**
     * Read back by getWelcomeAd, which returns 0 when the key is absent; setHomeAd and getHomeAd
     * below behave the same way for "home_ad".
     */
    public static void setWelcomeAd(Context context, int welcome_ad) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("welcome_ad", welcome_ad);
        editor.commit();
    }

    public static void setHomeAd(Context context, int home_ad) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("home_ad", home_ad);
        editor.commit();
    }

    public static void setAppShengyin(Context context, String app_shengyin) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("app_shengyin", app_shengyin);
        editor.commit();
    }

    public static void setAppKg(Context context, String app_kg) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("app_kg", app_kg);
        editor.commit();
    }

    public static void setAppShares(Context context, String app_shares) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("app_shares", app_shares);
        editor.commit();
    }

    public static void setAppShowQus(Context context, String app_show_qus) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("app_show_qus", app_show_qus);
        editor.commit();
    }

    public static void setAppAds(Context context, String app_ads) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("app_ads", app_ads);
        editor.commit();
    }

    /**
     * Stored as an int; getWxPType returns 0 when it is unset.
     */
    public static void setWxPType(Context context, int wx_p_type) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("wx_p_type", wx_p_type);
        editor.commit();
    }

    /**
     * When unset, getWordRdJg returns 2000 and getWordRdCs returns 2. Any stored value, including
     * 0 or a negative number, is returned unchanged.
     */
    public static void setWordRdJg(Context context, int word_rd_jg) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("word_rd_jg", word_rd_jg);
        editor.commit();
    }

    public static void setWordRdCs(Context context, int word_rd_cs) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("word_rd_cs", word_rd_cs);
        editor.commit();
    }

    /**
     * Stores the given int under "should_go_login" whatever the parameter name; getShouldGoLogin
     * reads it with default 0.
     */
    public static void setShouldGoLogin(Context context, int word_rd_jg) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("should_go_login", word_rd_jg);
        editor.commit();
    }

    public static void setShowJb(Context context, String show_jb) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("show_jb", show_jb);
        editor.commit();
    }

    /**
     * Returns "" if setUnits was never called or the file was cleared.
     */
    public static String getUnits(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        String units = sharedPreferences.getString("units", "");
        return units;
    }

    public static String getAliUserId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        String logtime = sharedPreferences.getString("aliuserid", "");
        return logtime;
    }
    /**
     * The default here is "1" and not "", so after clearAll, or before setUserId is first called,
     * callers get "1". A stored "1" cannot be told apart from an unset id.
     */
    public static String getUserId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        String logtime = sharedPreferences.getString("user_id", "1");
        return logtime;
    }

    /**
     * Returns "" when no value has been stored.
     */
    public static String getOutTradeNo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        String logtime = sharedPreferences.getString("out_trade_no", "");
        return logtime;
    }
    public static String getBookStatus(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        String logtime = sharedPreferences.getString("book_status", "");
        return logtime;
    }
    /**
     * Returns "" when no openid has been stored.
     */
    public static String getOpenid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        String logtime = sharedPreferences.getString("openid", "");
        return logtime;
    }

    /**
     * Returns "" when "show_jb" has not been written.
     */
    public static String getShowJb(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        String logtime = sharedPreferences.getString("show_jb", "");
        return logtime;
    }
    public static String getAppAds(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        String logtime = sharedPreferences.getString("app_ads", "");
        return logtime;
    }

    public static String getAppShares(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        String logtime = sharedPreferences.getString("app_shares", "");
        return logtime;
    }

    public static String getAppShowQus(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        String logtime = sharedPreferences.getString("app_show_qus", "");
        return logtime;
    }

    /**
     * This is the only string getter with a non-empty default: it returns "off" when "app_kg" is
     * absent.
     */
    public static String getAppKg(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        String logtime = sharedPreferences.getString("app_kg", "off");
        return logtime;
    }
    /**
     * Returns 0 when unset, the same as a stored 0.
     */
    public static int getIfFree(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        int logtime = sharedPreferences.getInt("if_free", 0);
        return logtime;
    }

    public static int getWelcomeAd(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        int welcome_ad = sharedPreferences.getInt("welcome_ad", 0);
        return welcome_ad;
    }

    public static int getHomeAd(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        int home_ad = sharedPreferences.getInt("home_ad", 0);
        return home_ad;
    }

    /**
     * Returns "" when setAppShengyin was never called.
     */
    public static String getAppShengyin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        String app_shengyin = sharedPreferences.getString("app_shengyin", "");
        return app_shengyin;
    }

    public static int getWxPType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        int word_rd_jg = sharedPreferences.getInt("wx_p_type", 0);
        return word_rd_jg;
    }

    /**
     * The default 2000 applies only while the key is absent; a value stored by setWordRdJg,
     * including 0, takes its place.
     */
    public static int getWordRdJg(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        int word_rd_jg = sharedPreferences.getInt("word_rd_jg", 2000);
        return word_rd_jg;
    }

    /**
     * Returns 2 when "word_rd_cs" is unset.
     */
    public static int getWordRdCs(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        int word_rd_jg = sharedPreferences.getInt("word_rd_cs", 2);
        return word_rd_jg;
    }

    /**
     * Returns 0 when "should_go_login" is unset or after clearAll.
     */
    public static int getShouldGoLogin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        int word_rd_jg = sharedPreferences.getInt("should_go_login", 0);
        return word_rd_jg;
    }

}
