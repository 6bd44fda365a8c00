package com.quaderel.xgnyytbx.myu;

import com.quaderel.xgnyytbx.R;

//联系我们: the agreement page with its own title and HTML
public class ContactUsActivity extends ActivityXieyiMyUser {

    public ContactUsActivity() {
        pageTitle = "联系我们";
        pageFile = R.string.file_contact;
    }
}
