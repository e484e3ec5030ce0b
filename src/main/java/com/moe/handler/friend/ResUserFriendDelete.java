/*
 * Handles the friend-delete response by ignoring the command and returning false.
 */
package com.moe.handler.friend;

import com.moe.handler.BaseHandler;
import com.moe.network.utils.Command;

public class ResUserFriendDelete extends BaseHandler {
    @Override
    public boolean process(Command command) {
        return false;
    }
}
