/*
 * Accepts the ping-auth reply without reading it and returns true.
 */
package com.moe.handler.user;

import com.moe.handler.BaseHandler;
import com.moe.network.utils.Command;

/**
 * 返回 登陆信息
 */
public class ResPingAuthHandler extends BaseHandler {
    @Override
    public boolean process(Command command) {
        return true;
    }
}
