/*
 * Friend request states; MNewFriendService counts those in None as unread.
 */
package com.db.model;

public interface NewFriendState {
    int Refuse = 0;
    int None = 1;
    int Accept = 2;
}
