package com.db.model;

/**
 * parseMessage marks every parsed message Complete. Codes start at 1.
 */
public interface MessageState {
    int Sending = 1;
    int Complete = 2;
    int PullBack = 3;
    int Error = 4;
    int Read = 5;
}
