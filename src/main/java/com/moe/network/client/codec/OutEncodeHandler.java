/*
 * Outbound mirror of InDecodeHandler: a String is turned into default-charset bytes, passed
 * through EncryptionTool.encrypt, and forwarded as a hex-dump String.
 */
package com.moe.network.client.codec;

import com.moe.network.utils.EncryptionTool;

import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

public class OutEncodeHandler extends ChannelOutboundHandlerAdapter
{

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception
    {

        // The message must be a String; any other type fails this cast.
        super.write(ctx, ByteBufUtil.hexDump(encrypt(((String) msg).getBytes())), promise);

    }

    private byte[] encrypt(byte[] content)
    {

        return EncryptionTool.encrypt(content);

    }

}
