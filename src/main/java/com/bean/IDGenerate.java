/*
 * Builds message ids as the prefix "and-" followed by a random UUID.
 */
package com.bean;

import java.util.UUID;

public class IDGenerate {

    /**
     * 生成唯一的消息 id.
     */
    public static String create() {
        return "and-" + UUID.randomUUID().toString();
    }
}
