/*
 * Inbound end of the client pipeline. Each message arrives as a JSON String and is parsed into a
 * Command, attached to any pending request with the same packID, then dispatched to the app's
 * handlers. Channel registration and disconnection are passed on and logged, and an error closes
 * the channel.
 */
package com.moe.network.client.codec;

import android.util.Log;

import com.moe.core.utils.MLog;
import com.moe.handler.HandlerManager;
import com.moe.network.client.feature.CommandFeatureManager;
import com.moe.network.utils.Command;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class ClientInHandler extends ChannelInboundHandlerAdapter
{

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg)
    {
        // 处理来自服务端的消息,将其解析成Command

        Command command = Command.parse((String) msg);
        // The response is recorded before HandlerManager runs, so a CommandFeature.join poller
        // waiting on this packID can see it without waiting on the handlers.
        Log.i("mclient", "recv->> " + command.toJSON());

        // 添加消息到important feature
        CommandFeatureManager.addCommandFeatureResponse(command);
        // use LRUHashMap , no need clear

        // 处理command.
        HandlerManager.execute(command, true);

    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) throws Exception
    {

        super.channelRegistered(ctx);
        MLog.e("connect");

    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception
    {
        super.channelInactive(ctx);
        MLog.e("dis connect");

    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
    {

        ctx.close();
        MLog.e(cause.toString());
    }

}
