/*
 * Models the params object of a TCP frame, as held by BaseBean: a result flag with its message,
 * message id and action, exposed only through getters.
 */
package com.moe.network.bean;

public class ErrorBean {

    String action;
    String msgid;
    String msg;
    boolean result;
    public boolean isResult() {
        return result;
    }

    public String getAction() {
        return action;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgid() {
        return msgid;
    }

}
