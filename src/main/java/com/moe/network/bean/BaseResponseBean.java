/*
 * Abstract base for response beans; its private action field has no accessor.
 */
package com.moe.network.bean;

public abstract class BaseResponseBean {

    /**
     * 接口名称
     */
    private String action;

    public BaseResponseBean() {
    }

}
