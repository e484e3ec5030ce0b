/*
 * Turns an inbound hex text line back into a String: "\r\n" is stripped, the hex is decoded to
 * bytes, passed through EncryptionTool.decrypt and rebuilt with the platform default charset.
 */
package com.moe.network.client.codec;

import com.moe.network.utils.EncryptionTool;

import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class InDecodeHandler extends ChannelInboundHandlerAdapter
{

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg)
    {
        //从String将为byte[]转回来
        byte[] data = ByteBufUtil.decodeHexDump(msg.toString().replace("\r\n", ""));
        ctx.fireChannelRead(new String(decrypt(data)));

    }

    private byte[] decrypt(byte[] content)
    {

        return EncryptionTool.decrypt(content);

    }
}
