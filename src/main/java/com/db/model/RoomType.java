/*
 * Room kinds; their values match MessageType's user and group message codes, which buildRoom
 * copies.
 */
package com.db.model;

public interface RoomType {
    int Friend = 1;
    int Group = 2;
}
