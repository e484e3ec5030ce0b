/*
 * Keeps one reconnecting TCP connection to the chat server, shared through a static singleton. The
 * constructor starts a watchdog thread (run) that, every checkActiveMS, connects when there is no
 * channel and canConnect is true, and tears the connection down when the channel turns inactive.
 * connect builds a fresh event loop and a pipeline that cuts frames on the delimiter, converts
 * UTF-8 strings and hands them to the business handlers, then moves state from DISCONNECT to
 * CONNECT. AUTH is set by callers through setState, and each write method sends only in the state
 * it names.
 */
package com.moe.network.client;

import android.util.Log;

import com.moe.core.utils.ThreadUtils;
import com.moe.network.MConstant;
import com.moe.network.client.codec.ClientInHandler;
import com.moe.network.client.codec.InDecodeHandler;
import com.moe.network.client.codec.OutEncodeHandler;
import com.moe.network.client.codec.OutHandler;
import com.moe.network.client.lisenter.ClientListener;
import com.moe.network.client.lisenter.IClientListener;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

public class NettyClient implements Runnable {

    private int checkActiveMS = 1000;//检测连接的间隔，毫秒


    private static final ByteBuf DEFAULT_DELIMITER = Unpooled.copiedBuffer(MConstant.DELIMITER.getBytes());


    /**
     * Largest frame accepted is 20,480,000 bytes; inbound data exceeding that before a delimiter
     * arrives makes the frame decoder fail that frame.
     */
    private static final int DEFAULT_BUFFER_MAX_SIZE = 20480000;


    private String host;
    private int port;
    private int bufferSize;

    private ByteBuf delimiter;
    /**
     * Created eagerly, but every connect replaces it, and its leading disconnect shuts this first
     * group down.
     */
    private EventLoopGroup group = new NioEventLoopGroup();

    /**
     * Built when the class loads, so loading NettyClient already starts the watchdog thread.
     */
    private static NettyClient client = new NettyClient();


    private Channel channel;

    public static NettyClient instance() {
        return client;
    }

    private volatile ClientState state = ClientState.DISCONNECT;

    /**
     * 允许连接
     */
    private boolean canConnect = false;

    public NettyClient() {
        this(MConstant.TCP_HOST, MConstant.TCP_PORT);
    }


    private NettyClient(String host, int port) {
        this(host, port, DEFAULT_BUFFER_MAX_SIZE, DEFAULT_DELIMITER);
    }

    private NettyClient(String host, int port, int bufferSize, ByteBuf delimiter) {
        Log.i("mclient", "create NettyClient. ");
        this.host = host;
        this.port = port;
        this.bufferSize = bufferSize;
        this.delimiter = delimiter;

        // Field initializers, including listener and group, have run before this point, so the
        // thread sees them set.
        new Thread(this).start();
    }

    public synchronized void connect() {
        // Each attempt first waits 300 ms. Combined with the 2000 ms connect timeout and the
        // watchdog's 1000 ms sleep, a server that doesn't answer is retried roughly every 3.3 s.
        ThreadUtils.sleep(300);


        if (state == ClientState.AUTH) {
            System.out.println("auth return. 因为已经登录了，不需要重新登录");
            //已经认证了
            return;
        }

        System.out.println("auth  start connect 秘密000 - connect state " + state);


        //直接断开之前的连接。
        disconnect(ClientDisconnectState.BeforeConnect);

        Log.i("mclient", " -----     " + " TCP step 1. connect ");

        try {
            group = new NioEventLoopGroup();
            Bootstrap b = new Bootstrap();
            b.group(group);
            b.channel(NioSocketChannel.class);
            b.option(ChannelOption.TCP_NODELAY, true);
            b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 2000);


            b.handler(new ChannelInitializer<Channel>() {
                @Override
                protected void initChannel(Channel ch) throws Exception {
                    ChannelPipeline pipeline = ch.pipeline();

                    // Inbound bytes pass handlers from head to tail: frames are cut at the
                    // delimiter, decoded as UTF-8, then given to the two business handlers.
                    // Outbound writes run from tail to head, so the StringEncoder added here acts
                    // after OutEncodeHandler and OutHandler.
                    pipeline.addLast(new DelimiterBasedFrameDecoder(bufferSize, delimiter));
                    // 使用字节码进行解析转换成String
                    pipeline.addLast(new StringDecoder(CharsetUtil.UTF_8));
                    pipeline.addLast(new StringEncoder(CharsetUtil.UTF_8));

                    //业务out
                    pipeline.addLast(new OutHandler());
                    pipeline.addLast(new OutEncodeHandler());

                    //业务In
                    pipeline.addLast(new InDecodeHandler());
                    pipeline.addLast(new ClientInHandler());

                }

            });

            // sync blocks until the connection succeeds or fails. On failure the exception is
            // swallowed below, state stays DISCONNECT and channel stays null, so the watchdog
            // retries while canConnect holds.
            channel = b.connect(host, port).sync().channel();

            setState(ClientState.CONNECT);
            if (canConnect) {
                Log.i("mclient", "connect success. ");
                listener.connectSuccess();
            }
        } catch (Exception e) {
            Log.i("mclient", "connect failed");
        }
    }


    public ClientState getState() {
        return state;
    }

    public void setState(ClientState state) {

        this.state = state;
    }

    /**
     * Sets the flag before tearing down, so the watchdog's next pass decides from it: true
     * reconnects within about a second, while false leaves the client down. The flag starts false,
     * so nothing connects until a caller enables it.
     */
    public synchronized void disconnect(boolean canConnect, ClientDisconnectState cause) {
        Log.i("mclient", "disconnect: " + canConnect + ", cause: " + cause);
        setCanConnect(canConnect);
        this.disconnect(cause);
    }

    /**
     * Leaves canConnect unchanged. Group and channel are nulled after closing, so a repeated call
     * skips them.
     */
    public synchronized void disconnect(ClientDisconnectState cause) {
        Log.i("mclient", "disconnect: " + canConnect + ", cause: " + cause);
        setState(ClientState.DISCONNECT);
        if (group != null) {
            group.shutdownGracefully();
            group = null;
        }
        if (channel != null) {
            channel.close();
            channel = null;
        }
    }


    public enum ClientState {
        DISCONNECT
        , CONNECT  //建立了连接
        , AUTH
    }

    public enum ClientDisconnectState {

        BeforeConnect,          //连接前断开旧连接
        ResAuth,   //登录验证失败
        CheckPing,   //没有收到服务端的心跳
        CheckActive,           //客户端检测到渠道Channel异常
        Logout,           //退出登录
        PushService,
        InLaunch           //程序打开
    }


    @Override
    public void run() {
        // Every exception, including InterruptedException from the sleep, is swallowed, so this
        // loop runs for the life of the process.
        while (true) {
            try {
                if (channel == null) {
                    if (canConnect) {
                        System.out.println("秘密3 - 调用方 push servide login");
                        this.connect();
                    }
                } else {
                    // A dead channel is torn down with canConnect forced to true, so the next pass
                    // sees channel as null and calls connect.
                    if (!channel.isActive()) {
                        disconnect(true, ClientDisconnectState.CheckActive);
                    }
                }
                Thread.sleep(checkActiveMS);
            } catch (Exception e) {
            }

        }
    }


    public void writeWithAuth(String msg) {

        // Messages are dropped without notice unless the client is authenticated.
        if (state != ClientState.AUTH) {
            return;
        }
        this.write(msg);

    }

    public void writeWithConnect(String msg) {
        // Passes only in the connected-but-not-authenticated state; once state is AUTH, this drops
        // the message.
        if (state != ClientState.CONNECT) {
            return;
        }
        this.write(msg);
    }

    private void write(String msg) {
        Log.i("mclient", " <<- write: " + msg);
        channel.writeAndFlush(msg);
    }


    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Default listener; ClientManager's static block replaces it with a new ClientListener.
     */
    private IClientListener listener = new ClientListener();

    public IClientListener getListener() {
        return listener;
    }

    public void setListener(IClientListener listener) {
        this.listener = listener;
    }


    /**
     * Missed-ping counter that callers increment and reset; nothing here reads it.
     */
    private int pingTimeOutCount = 0;

    public int getPingTimeOutCount() {
        return pingTimeOutCount;
    }

    public void incPingTimeOutCount() {
        pingTimeOutCount++;
    }

    public void resetPingTimeOutCount() {
        pingTimeOutCount = 0;
    }

    public boolean isCanConnect() {
        return canConnect;
    }

    public void setCanConnect(boolean canConnect) {
        this.canConnect = canConnect;
        Log.i("mclient", "=== set canConnect: " + canConnect);
    }
}
