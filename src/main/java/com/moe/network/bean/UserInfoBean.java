package com.moe.network.bean;

/**
 * 当前登录用户 (MOEApplication.userInfo)
 */
public class UserInfoBean {

    String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
