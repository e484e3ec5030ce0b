/*
 * Integer codes for the side on which a message is shown.
 */
package com.db.model;

public interface MessageSide {
    int Left = 1;
    int Right = 2;
    int Middle = 3;
}
