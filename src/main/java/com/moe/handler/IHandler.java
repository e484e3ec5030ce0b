/*
 * HandlerExecutor calls handle for each Command and returns its boolean.
 */
package com.moe.handler;

import com.moe.network.utils.Command;

public interface IHandler{
    boolean handle(Command cmd);
}
