/*
 * Shows a switch bound to the stored user's mute flag. Each toggle sends the new value to the
 * server through ClientService.updateUserInfo, then writes it onto the same MUser object and saves
 * it locally.
 */
package com.moe.www.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.db.model.MUser;
import com.db.service.MUserService;
import com.moe.network.ClientService;
import com.moe.www.R;

public class NotificationManageActivity extends BaseActivity {

    private Switch mSwitchMute;
    private MUser me;

    public static void open(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NotificationManageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleWithNoMoreBtn();
        setTitleText("声音设置");
        mSwitchMute = findViewById(R.id.sw_notification_mute);
        me = MUserService.getInstance().find();
        // The stored value is applied before the listener is attached, so showing it does not send
        // an update.
        mSwitchMute.setChecked(me.getMute());
        mSwitchMute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch state is sent as a number: checked sends 1 and unchecked sends -1.
                // The other fields are passed as null.
                ClientService.updateUserInfo(null, isChecked ? 1 : -1, null, null, null);
                me.setMute(isChecked);
                MUserService.getInstance().save(me);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_manage;
    }
}
