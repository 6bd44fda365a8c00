/*
 * Shows a settings screen with two single-choice groups: one stores an interval of 2000, 4000,
 * 6000 or 8000 through AppPrefs.setWordRdJg, and the other stores a count from 1 to 5 through
 * AppPrefs.setWordRdCs. onCreate reads both stored values and marks the matching row by switching
 * its icon to R.mipmap.radio2. Each row's click listener re-reads the stored value. Only when that
 * value differs does it write the row's own value and repaint every icon in its group, radio2 for
 * the chosen row and radio for the rest. Neither group touches the other's icons or preference,
 * and left_ll just closes the screen.
 */
package com.quaderel.xgnyytbx.cjc;

import app.base.common.util.AppPrefs;
import com.gyf.immersionbar.ImmersionBar;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is bound through the xUtils ContentView annotation and each field below through
 * ViewInject, so every id named here has to exist in word_rd_settings_activity.
 */
@ContentView(R.layout.word_rd_settings_activity)
public class ActivityWordRdSettings extends BaseActivity {
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.jg1_ll)
    private LinearLayout jg1_ll;
    @ViewInject(R.id.jg2_ll)
    private LinearLayout jg2_ll;
    @ViewInject(R.id.jg3_ll)
    private LinearLayout jg3_ll;
    @ViewInject(R.id.jg4_ll)
    private LinearLayout jg4_ll;
    @ViewInject(R.id.iv1)
    private ImageView iv1;
    @ViewInject(R.id.iv2)
    private ImageView iv2;
    @ViewInject(R.id.iv3)
    private ImageView iv3;
    @ViewInject(R.id.iv4)
    private ImageView iv4;

    @ViewInject(R.id.cs0_ll)
    private LinearLayout cs0_ll;
    @ViewInject(R.id.cs1_ll)
    private LinearLayout cs1_ll;
    @ViewInject(R.id.cs2_ll)
    private LinearLayout cs2_ll;
    @ViewInject(R.id.cs3_ll)
    private LinearLayout cs3_ll;
    @ViewInject(R.id.cs4_ll)
    private LinearLayout cs4_ll;
    @ViewInject(R.id.iv0)
    private ImageView iv0;
    @ViewInject(R.id.iv5)
    private ImageView iv5;
    @ViewInject(R.id.iv6)
    private ImageView iv6;
    @ViewInject(R.id.iv7)
    private ImageView iv7;
    @ViewInject(R.id.iv8)
    private ImageView iv8;

    /**
     * Holds the last interval read from AppPrefs. The 2000 start value is replaced in onCreate,
     * and each interval listener overwrites the field from preferences before comparing.
     */
    private int time_jg = 2000;
    /**
     * Count kept the same way as time_jg; every value this screen writes lies in 1 to 5.
     */
    private int read_times =2;

    @Override
    public void initImmersionBar() {
        // Registers R.id.toolbar as the title bar and asks for dark status bar text; none of this
        // applies until init() runs last.
        ImmersionBar statusBar = ImmersionBar.with(this);
        statusBar.titleBar(R.id.toolbar);
        statusBar.statusBarDarkFont(true);
        statusBar.init();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("单词跟读设置");
        // Only the matching icon is set here, and the others keep the drawable the layout gives
        // them. If the stored interval is none of the four values, for example 3000, no branch
        // runs and no interval row looks selected.
        time_jg = AppPrefs.getWordRdJg(ActivityWordRdSettings.this);
        // Values must match the ones stored by the jg*_ll listeners below
        if (time_jg == 2000) {
            iv1.setImageResource(R.mipmap.radio2);
        } else if (time_jg == 4000) {
            iv2.setImageResource(R.mipmap.radio2);
        } else if (time_jg == 6000) {
            iv3.setImageResource(R.mipmap.radio2);
        } else if (time_jg == 8000) {
            iv4.setImageResource(R.mipmap.radio2);
        }

        // Same lookup for the count group, but the icon numbers are offset from the counts: 1 maps
        // to iv0, and 2 to 5 map to iv5 to iv8.
        read_times = AppPrefs.getWordRdCs(ActivityWordRdSettings.this);
        if (read_times == 1) {
            iv0.setImageResource(R.mipmap.radio2);
        } else if (read_times == 2) {
            iv5.setImageResource(R.mipmap.radio2);
        } else if (read_times == 3) {
            iv6.setImageResource(R.mipmap.radio2);
        } else if (read_times == 4) {
            iv7.setImageResource(R.mipmap.radio2);
        } else if (read_times == 5) {
            iv8.setImageResource(R.mipmap.radio2);
        }
    }

    @Override
    public void setListener() {
        super.setListener();

        // finish() needs no extra save, because every choice is already written the moment its row
        // is tapped.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        jg1_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing against the stored preference rather than the field ties the check to
                // what is actually saved.
                time_jg = AppPrefs.getWordRdJg(ActivityWordRdSettings.this);
                // Tapping the row already stored does nothing, so there is no write and no
                // repaint. From 4000, a tap here stores 2000 and moves the filled icon from iv2 to
                // iv1.
                if (time_jg != 2000) {
                    // The write comes before the repaint. All four icons are set explicitly, so
                    // exactly one shows radio2 whatever was selected before.
                    AppPrefs.setWordRdJg(ActivityWordRdSettings.this, 2000);
                    iv1.setImageResource(R.mipmap.radio2);
                    iv2.setImageResource(R.mipmap.radio);
                    iv3.setImageResource(R.mipmap.radio);
                    iv4.setImageResource(R.mipmap.radio);
                }
            }
        });
        // Same pattern for 4000, with iv2 as the only filled icon. The four interval listeners
        // differ only in the value and in which icon gets radio2.
        jg2_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_jg = AppPrefs.getWordRdJg(ActivityWordRdSettings.this);
                if (time_jg != 4000) {
                    AppPrefs.setWordRdJg(ActivityWordRdSettings.this, 4000);
                    iv1.setImageResource(R.mipmap.radio);
                    iv2.setImageResource(R.mipmap.radio2);
                    iv3.setImageResource(R.mipmap.radio);
                    iv4.setImageResource(R.mipmap.radio);
                }
            }
        });
        jg3_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_jg = AppPrefs.getWordRdJg(ActivityWordRdSettings.this);
                if (time_jg != 6000) {
                    AppPrefs.setWordRdJg(ActivityWordRdSettings.this, 6000);
                    iv1.setImageResource(R.mipmap.radio);
                    iv2.setImageResource(R.mipmap.radio);
                    iv3.setImageResource(R.mipmap.radio2);
                    iv4.setImageResource(R.mipmap.radio);
                }
            }
        });
        jg4_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_jg = AppPrefs.getWordRdJg(ActivityWordRdSettings.this);
                if (time_jg != 8000) {
                    AppPrefs.setWordRdJg(ActivityWordRdSettings.this, 8000);
                    iv1.setImageResource(R.mipmap.radio);
                    iv2.setImageResource(R.mipmap.radio);
                    iv3.setImageResource(R.mipmap.radio);
                    iv4.setImageResource(R.mipmap.radio2);
                }
            }
        });


        // The count rows follow the interval pattern with five icons. cs0_ll stores 1, so each
        // csN_ll row stores N plus 1.
        cs0_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                read_times = AppPrefs.getWordRdCs(ActivityWordRdSettings.this);
                // When the stored count is 3 (iv6 filled), tapping this row writes 1, sets iv0 to
                // radio2 and sets iv5 to iv8 to radio.
                if (read_times != 1) {
                    AppPrefs.setWordRdCs(ActivityWordRdSettings.this, 1);
                    iv0.setImageResource(R.mipmap.radio2);
                    iv5.setImageResource(R.mipmap.radio);
                    iv6.setImageResource(R.mipmap.radio);
                    iv7.setImageResource(R.mipmap.radio);
                    iv8.setImageResource(R.mipmap.radio);
                }
            }
        });
        cs1_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                read_times = AppPrefs.getWordRdCs(ActivityWordRdSettings.this);
                if (read_times != 2) {
                    AppPrefs.setWordRdCs(ActivityWordRdSettings.this, 2);
                    iv0.setImageResource(R.mipmap.radio);
                    iv5.setImageResource(R.mipmap.radio2);
                    iv6.setImageResource(R.mipmap.radio);
                    iv7.setImageResource(R.mipmap.radio);
                    iv8.setImageResource(R.mipmap.radio);
                }
            }
        });
        cs2_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                read_times = AppPrefs.getWordRdCs(ActivityWordRdSettings.this);
                if (read_times != 3) {
                    AppPrefs.setWordRdCs(ActivityWordRdSettings.this, 3);
                    iv0.setImageResource(R.mipmap.radio);
                    iv5.setImageResource(R.mipmap.radio);
                    iv6.setImageResource(R.mipmap.radio2);
                    iv7.setImageResource(R.mipmap.radio);
                    iv8.setImageResource(R.mipmap.radio);
                }
            }
        });
        cs3_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                read_times = AppPrefs.getWordRdCs(ActivityWordRdSettings.this);
                if (read_times != 4) {
                    AppPrefs.setWordRdCs(ActivityWordRdSettings.this, 4);
                    iv0.setImageResource(R.mipmap.radio);
                    iv5.setImageResource(R.mipmap.radio);
                    iv6.setImageResource(R.mipmap.radio);
                    iv7.setImageResource(R.mipmap.radio2);
                    iv8.setImageResource(R.mipmap.radio);
                }
            }
        });
        // The last row stores the top count of 5 and fills iv8. A sixth option would need its own
        // row and icon, a new branch in onCreate and one more radio reset in every count listener.
        cs4_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                read_times = AppPrefs.getWordRdCs(ActivityWordRdSettings.this);
                if (read_times != 5) {
                    AppPrefs.setWordRdCs(ActivityWordRdSettings.this, 5);
                    iv0.setImageResource(R.mipmap.radio);
                    iv5.setImageResource(R.mipmap.radio);
                    iv6.setImageResource(R.mipmap.radio);
                    iv7.setImageResource(R.mipmap.radio);
                    iv8.setImageResource(R.mipmap.radio2);
                }
            }
        });

    }
}
