/*
 * Has no members; NettyClient's single-type import of Netty's Bootstrap shadows this class.
 */
package com.moe.network.client;

public class Bootstrap {
}
