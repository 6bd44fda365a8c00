/*
 * Lets the user clear the app's internal files directory. A click on the single row opens a
 * confirm dialog. Confirming swaps it for a wait dialog and starts a background thread that walks
 * the directory with deleteFile, then closes the wait dialog when the walk ends. Cancelling only
 * closes the confirm dialog.
 */
package com.quaderel.xgnyytbx.st;

import lib.app.base.dialog.ConfirmDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_clear)
public class ClearActivity extends BaseActivity {

    @ViewInject(R.id.ll1)
    private LinearLayout ll1;
  @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @Override
    public void initView() {
        super.initView();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        title_tv.setText("清除缓存");
    }

    /**
     * 递归删除目录中的文件
     * @param file 要清空的目录
     */
    public void deleteFile(File file){
        // Expects a directory. Each regular file is deleted and each subdirectory is walked
        // recursively, but directories themselves are never deleted, so the folder tree stays with
        // its files removed. For example, files/a.txt and files/sub/b.txt are removed while
        // files/sub remains. The printed name is that of the directory being scanned, printed once
        // per entry.
        for(File f:file.listFiles()){
            String name=file.getName();
            System.out.println(name);
            if (f.isDirectory()){
                deleteFile(f);
            }else {
                f.delete();
            }
        }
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
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.createDialog(ClearActivity.this, "缓存的存在将为您节省流量，确定要清空吗？", null, null,
                        "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The confirm dialog is closed before the wait dialog is shown, so
                                // the two are not on screen together.
                                dialog.dismiss();
                                final Dialog waitDialog = showWaitDialog("", true, null);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The walk runs on a new thread, off the UI thread.
                                        // waitDialog is final so the Runnable can capture it, and
                                        // it is checked for null and for still showing before
                                        // dismiss.
                                        deleteFile(getApplicationContext().getFilesDir());
                                        if (waitDialog != null && waitDialog.isShowing()) {
                                            waitDialog.dismiss();
                                        }
                                    }
                                }).start();
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false, false).show();
            }
        });

    }

}
