/*
 * Callback contract for a successful client connection.
 */
package com.moe.network.client.lisenter;

public interface IClientListener
{
    void connectSuccess();
}
