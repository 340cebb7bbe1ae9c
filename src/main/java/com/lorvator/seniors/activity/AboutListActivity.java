/*
 * Shows the question list passed in the "questionInfos" extra and returns the row the user taps to
 * the caller. initViews builds an AboutAdapter over that list, and initListener attaches the item
 * listener. The tapped QuestionInfo goes back in the "questionInfo" extra with RESULT_OK, and
 * EditAboutActivity reads it under request code 20023.
 */
package com.lorvator.seniors.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zentafen.library.activity.BaseActivity;
import com.lorvator.seniors.R;
import com.lorvator.seniors.adapter.AboutAdapter;
import com.lorvator.seniors.entitiy.QuestionInfo;

import java.util.ArrayList;

public class AboutListActivity extends BaseActivity {

    private ListView listView;

    @Override
    protected boolean onMyCreate(Bundle bundle) {
        super.setContentView(R.layout.activity_about_list);
        return true;
    }

    @Override
    protected void initViews() {
        // Holds the same list EditAboutActivity sent, and the adapter reads its rows straight from
        // it.
        ArrayList<QuestionInfo> questionInfos = getIntent().getParcelableArrayListExtra("questionInfos");
        AboutAdapter adapter = new AboutAdapter(this, questionInfos);
        listView = findViewById(R.id.activity_about_list_view);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new ClickItemListener());
    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        QuestionInfo item = (QuestionInfo) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, EditAboutActivity.class);
        // Only the extras of this result intent are read, by the caller's onActivityResult, and
        // finish hands control back there.
        intent.putExtra("questionInfo", item);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDelayClick(View view) {

    }
}
