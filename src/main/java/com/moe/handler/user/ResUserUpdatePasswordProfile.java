/*
 * Receives the password-update reply, ignores its content and returns false.
 */
package com.moe.handler.user;

import com.moe.handler.BaseHandler;
import com.moe.network.utils.Command;

/**
 * 更新
 */
public class ResUserUpdatePasswordProfile extends BaseHandler {
    @Override
    public boolean process(Command command) {
        return false;
    }
}
