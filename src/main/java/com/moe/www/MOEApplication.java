/*
 * Application subclass that runs at process start. It publishes itself and the current user id in
 * static fields, creates a WeChat API handle, and opens the greenDAO database whose session is
 * returned by getDaoSession.
 */
package com.moe.www;

import android.app.Application;

import com.data.DaoMaster;
import com.data.DaoSession;
import com.moe.core.utils.SharedPrefUtil;
import com.moe.network.bean.UserInfoBean;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MOEApplication extends Application {

    /**
     * Set first thing in onCreate, so code without a Context can reach getDaoSession through it.
     */
    public static MOEApplication application;
    /**
     * 当前登录用户: 服务, DAO, FileManager 和 ClientListener 都读它的 id, 所以 onCreate 最先设置
     */
    public static UserInfoBean userInfo;
    public static IWXAPI mWxApi;

    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;

        // 上次登录保存的用户ID (AccountManager.saveUserId), 未登录为 ""
        userInfo = new UserInfoBean();
        userInfo.setId(SharedPrefUtil.getString(this, SharedPrefUtil.USER_PROFILE_SP_FILE_NAME,
                SharedPrefUtil.USER_ID, ""));

        // MConstant 没有微信 AppID
        mWxApi = WXAPIFactory.createWXAPI(this, null);

        // 所有服务在类初始化时就取 DaoSession, 所以在任何页面之前打开数据库
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "moe.db");
        // getWritableDb opens or creates moe.db synchronously. greenDAO's DevOpenHelper drops and
        // recreates all tables on a schema upgrade.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
