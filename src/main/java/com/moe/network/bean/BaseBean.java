package com.moe.network.bean;

/**
 * 解析对象基类
 *  对应tcp
 *      {
 *     	"action": "auth",
 *     	"params": {
 *     		"msg": "成功",
 *     		"id": "r8ahna",
 *     		"result": true
 *     	},
 *       "thread": 33		//有的接口没有
 *     }
 */
public class BaseBean {

    String action;
    String id;
    String thread;//auth 等接口没有这个属性，所以有可能为空
    ErrorBean params;

    public String getAction() {
        return action;
    }

    public String getId() {
        return id;
    }

    public ErrorBean getParams() {
        return params;
    }

    public String getThread() {
        return thread;
    }
}
