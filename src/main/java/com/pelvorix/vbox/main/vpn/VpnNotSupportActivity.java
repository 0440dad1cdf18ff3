/*
 * Shows a not-supported notice with a back button, and opens a developer unlock dialog after
 * repeated taps on the title; passing it sets the developer flag and opens the VPN main page.
 */
package com.pelvorix.vbox.main.vpn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.util.StatusBarUtil;

/**
 * desc   : VPN 不支持提示页面
 */
public class VpnNotSupportActivity extends EsActivity {

    private TextView titleView;
    /**
     * The first ten title taps only increment this count; every tap after that opens the dialog.
     */
    private int clicknum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_notsupport);
        StatusBarUtil.setStatusBar(this, false, R.drawable.shape_gradient_title);
        titleView = findViewById(R.id.tv_title);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() { // 调试开关
            @Override
            public void onClick(View v) {
                if (clicknum < 10) {
                    clicknum++;
                } else {
                    showDeveloperDialog();
                }
            }
        });
    }

    /**
     * The developer flag is set before VpnMainActivity is started.
     */
    private void becomeDeveloper() {
        Toast.makeText( this,"you are developer", Toast.LENGTH_SHORT).show();
        VipManager.setDeveloper(true);
        Intent intent = new Intent(VpnNotSupportActivity.this, VpnMainActivity.class);
        startActivity(intent);
    }

    private void showDeveloperDialog() {
        DeveloperUnlock.show2(this, new DeveloperUnlock.UnlockCallback() {

            @Override
            public void onVerified() {
                becomeDeveloper();
                // Close
                finish();
            }
        });
    }
}
