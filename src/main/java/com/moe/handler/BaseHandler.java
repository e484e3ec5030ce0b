/*
 * Base for command handlers: handle forwards to process, and isOK reads the command's boolean
 * result parameter.
 */
package com.moe.handler;

import com.moe.network.utils.Command;

public abstract class BaseHandler implements IHandler {

    @Override
    public boolean handle(Command cmd) {
        return process(cmd);
    }

    public boolean isOK(Command cmd) {
        return cmd.getBooleanParam("result");
    }


    public abstract boolean process(Command cmd);
}
