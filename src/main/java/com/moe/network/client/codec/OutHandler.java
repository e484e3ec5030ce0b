/*
 * Last outbound framing step: each written String gets a trailing "\r\n", is copied into a newly
 * allocated ByteBuf and flushed at once, one flush per message.
 */
package com.moe.network.client.codec;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

public class OutHandler extends ChannelOutboundHandlerAdapter
{

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception
    {
        msg = (String) msg + "\r\n";
        // Initial capacity is four bytes per char, so "ab\r\n" gets 16; the buffer can still grow
        // if needed.
        ByteBuf encoded = ctx.alloc().buffer(4 * ((String) msg).length());
        encoded.writeBytes(((String) msg).getBytes());
        ctx.write(encoded, promise);
        ctx.flush();

    }

}
