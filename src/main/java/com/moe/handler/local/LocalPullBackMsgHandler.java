/*
 * Local pull-back handler whose process ignores the command and returns false.
 */
package com.moe.handler.local;

import com.moe.handler.BaseHandler;
import com.moe.network.utils.Command;

public class LocalPullBackMsgHandler extends BaseHandler {
    @Override
    public boolean process(Command command) {

        return false;
    }
}
