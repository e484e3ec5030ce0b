/*
 * Routes each Command to the IHandler registered under its action in a static map, either on the
 * calling thread or on a fixed pool of ten threads. Replies use the action res and carry the real
 * action as a parameter. They are looked up under res- plus that action, which matches the keys
 * added with addResHandler. Every failure is logged and returns false: a null command, an empty
 * action, no matching handler, or an exception thrown by the handler.
 */
package com.moe.handler;

import com.moe.core.utils.MLog;
import com.moe.network.utils.Command;

import io.netty.util.internal.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HandlerExecutor {

    private static Map<String, IHandler> handlers =new HashMap<>();
    private static String ACTION_RES_PREFIX = "res";
    private static ExecutorService executorService = Executors.newFixedThreadPool(10);

    public static void addHandler(String action, IHandler handler) {
        handlers.put(action, handler);
    }

    public static void addResHandler(String action, IHandler handler) {
        handlers.put(getResAction(action), handler);
    }

    public static IHandler getHandler(String action) {
        return handlers.get(action);
    }

    public static boolean execute(Command cmd) {
        if (cmd == null) {
            MLog.e("command is null  -- > ");
            return false;
        }

        String action = cmd.getAction();
        // Example: action res with the parameter action auth becomes res-auth.
        if (ACTION_RES_PREFIX.equals(action)) {
            action = getResAction(cmd.getStringParam("action"));
        }

        if (StringUtil.isNullOrEmpty(action)) {
            MLog.e("action is null  -- > ");
            return false;
        }

        IHandler handler = getHandler(action);
        if (handler == null) {
            MLog.e("action not match  -- > " + action);
            return false;
        }

        try {
            return handler.handle(cmd);
        } catch (Exception e) {
            e.printStackTrace(); 
        }
        return false; 
        
    }

    public static void executeAsync(Command cmd) {
        // The boolean result is discarded here; failures show only in the log.
        executorService.execute( ()-> execute(cmd));
    }

    private static String getResAction(String action) {
        return ACTION_RES_PREFIX + "-" + action;
    }
}
