package com.moe.www.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.www.MOEApplication;
import com.moe.www.activity.EasyLoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信把登录授权的结果交给这个页面 (微信 SDK 约定的 包名.wxapi.WXEntryActivity)
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MOEApplication.mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        MOEApplication.mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    /**
     * 授权成功: 带着 openid 回到登录页, 由它登录; 其他结果 (取消, 拒绝...) 都算失败
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            LiveDataBus.get().with(ELiveDataBusKey.WX_SUCCESS.name()).postValue(resp.openId);
            startActivity(new Intent(this, EasyLoginActivity.class).putExtra("openid", resp.openId));
        } else {
            LiveDataBus.get().with(ELiveDataBusKey.WX_FAIL.name()).postValue(resp.errStr);
        }
        finish();
    }
}
