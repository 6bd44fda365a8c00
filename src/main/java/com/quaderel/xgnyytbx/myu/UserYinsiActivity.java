package com.quaderel.xgnyytbx.myu;

import com.quaderel.xgnyytbx.R;

//用户 隐私政策: the agreement page with its own title and HTML
public class UserYinsiActivity extends ActivityXieyiMyUser {

    public UserYinsiActivity() {
        pageTitle = "用户隐私政策";
        pageFile = R.string.file_privacy;
    }
}
