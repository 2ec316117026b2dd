/*
 * Shows which account is in use and starts account switching. The button opens
 * SwithcAccountActivity for a result. When that screen returns with the matching request and
 * result codes, the label is refreshed with the name the JiMiUserManager singleton holds at that
 * moment.
 */
package com.company.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.company.project.R;
import com.company.project.base.BaseActivity;
import com.company.project.global.JiMiUserManager;

/**
 * 主界面: shows the account in use and opens account switching.
 */
public class MainActivity extends BaseActivity {

    /**
     * onActivityResult checks this code to tell this screen's own request apart from any other.
     */
    private static final int REQUEST_SWITCH_ACCOUNT = 1;
    // SwithcAccountActivity returns this once an account is chosen.
    private static final int RESULT_ACCOUNT_SWITCHED = 2;

    private TextView textCurrentAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        textCurrentAccount = findViewById(R.id.text_current_account);
        findViewById(R.id.btn_switch_account).setOnClickListener(v -> startActivityForResult(
                new Intent(mContext, SwithcAccountActivity.class), REQUEST_SWITCH_ACCOUNT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match, so a back press or any other result leaves the label as it was.
        if (requestCode == REQUEST_SWITCH_ACCOUNT && resultCode == RESULT_ACCOUNT_SWITCHED) {
            textCurrentAccount.setText(JiMiUserManager.getInstance().getCurrentUseUserName());
        }
    }
}
