/*
 * Both logging methods have empty bodies, so their messages are dropped; MLogType's toString
 * returns the constant's name.
 */
package com.moe.core.utils;

public class MLog {
    public enum MLogType {
        DEBUG, ERROR;

        @Override
        public String toString() {
            return super.toString();
        }
    }


    public static void e(String msg) {
    }

    public static void d(String msg) {
    }
}
