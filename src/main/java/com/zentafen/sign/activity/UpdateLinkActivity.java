/*
 * Lets the user type a server address and save it, with "/senior/" appended, under "domainName" in
 * stored app data, then closes; an empty entry only shows a prompt and keeps the screen open.
 */
package com.zentafen.sign.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;

/**
 * 更新链接.
 */
public class UpdateLinkActivity extends BaseActivity {
    private EditText linkUrlEt;
    private View saveView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_update_link);
        return true;
    }

    @Override
    protected void initViews() {
        saveView = super.findViewById(R.id.activity_update_link_save_bt);
        TextView header = super.findViewById(R.id.header_layout_content_tv);
        linkUrlEt = super.findViewById(R.id.activity_update_link_url_et);
        header.setText("Update service url");
        // Opens the keyboard on the address field as soon as the screen appears.
        UIHelper.showKeyBoard(linkUrlEt);
    }

    @Override
    protected void initListener() {
        saveView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_update_link_save_bt) {
            String url = linkUrlEt.getText().toString();
            if (StringUtils.isEmpty(url)) {
                UIHelper.showToast("请输入服务器地址.");
            } else {
                // The suffix is added to the text exactly as typed, so "abc" is stored as
                // "abc/senior/", and input that already ends in a slash gets a double slash.
                url += "/senior/";
                UIHelper.showToast("保存成功.");
                Tools.updateDataSp("domainName", url);
                super.finish();
            }

        }
    }
}
