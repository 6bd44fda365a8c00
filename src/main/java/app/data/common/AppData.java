/*
 * Holds process-wide mutable state in public static fields that screens read and write directly,
 * plus a helper that turns HTML into a Spanned. Nothing synchronizes these fields, so access from
 * several threads needs outside coordination, and the object fields start null, so readers must
 * check before use.
 */
package app.data.common;

import app.core.main.storybook.WordDetail;
import app.core.main.storybook.WordGroup;
import app.core.main.dragfill.ExerciseInfo;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.quaderel.xgnyytbx.bk.Book;

import java.util.ArrayList;

public class AppData {
    public static ArrayList<WordGroup> taskList =null;
    public static ArrayList<WordDetail> chapterList=null;
    public static app.core.main.dragfill.DragFillItem pageConfig =null;
    public static app.main.core.paydetail.PayDetail themeConfig =null;
    public static app.main.core.paylist.PayList bookmarkConfig =null;
    public static ArrayList<app.core.main.dragfill.ExerciseBank.ExerciseGroup.Exercise> readerTabs = null;
    public static ArrayList<app.core.main.dragfill.ExerciseBank.ExerciseGroup.Exercise> bookmarkTabs = null;
    public static String lastUrl = "";
    public static String currentText ="";
    public static Book currentBook =null;
    public static String lastKeyword="";
    public static String emptyText ="";
    public static String emptyString="";
    public static String defaultZero="0";
    /**
     * Starts at -1, which lies outside any valid list index until a selection is stored.
     */
    public static int selectedIndex=-1;
    public static common.app.core.model.Unit selectedUnit = null;
    public static String currentPageTitle=null;
    public static Book bookInfo=null;
    public static ExerciseInfo searchResult=null;
    /**
     * Has no initializer, so it starts null, unlike the String fields above it that start empty or
     * "0".
     */
    public static String searchKeyword;



    public static Spanned toSpanned(String s){
        // The flags form of Html.fromHtml exists from API 24 (N); older releases only offer the
        // one-argument form, which gives the legacy parsing behavior.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(s,Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(s);
        }
    }
}
