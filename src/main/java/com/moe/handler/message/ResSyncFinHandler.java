/*
 * Answers the server's sync-finished reply by calling ClientService.syncUnlock, then returns true.
 */
package com.moe.handler.message;

import com.moe.handler.BaseHandler;
import com.moe.network.ClientService;
import com.moe.network.utils.Command;

public class ResSyncFinHandler extends BaseHandler {

    // Res SF
    @Override
    public boolean process(Command command) {
        ClientService.syncUnlock();
        return true;
    }
}
