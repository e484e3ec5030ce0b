// Stand-in for the chat server: a small in-memory replacement that the app and its tests talk to
// (TCP commands on 5003, HTTP /api on 5010, files on 5011), written from the client's own code.
package chatserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

/**
 * 启动聊天服务的替身: TCP 命令, HTTP 接口, 文件服务.
 * 设置: 系统属性 chatserver.host / chatserver.tcpPort / chatserver.httpPort / chatserver.filePort / chatserver.files
 * (或 main 参数 host tcpPort httpPort filePort), 默认是 MConstant 里的主机和端口.
 */
public class ChatServer {

    public static final String DEFAULT_HOST = "chat-server.example";
    public static final int DEFAULT_TCP_PORT = 5003, DEFAULT_HTTP_PORT = 5010, DEFAULT_FILE_PORT = 5011;

    public final String host;
    public final int tcpPort, httpPort, filePort;

    final ChatState state;
    private final EventLoopGroup boss = new NioEventLoopGroup(1), workers = new NioEventLoopGroup();
    private final ExecutorService httpPool = Executors.newCachedThreadPool();
    private HttpServer api, files;

    private ChatServer(String host, int tcpPort, int httpPort, int filePort, String fileDir) throws IOException {
        this.host = host;
        this.tcpPort = tcpPort;
        this.httpPort = httpPort;
        this.filePort = filePort;
        this.state = new ChatState(Files.createDirectories(Paths.get(fileDir)).toFile());
    }

    /** 按系统属性 (缺省为 MConstant 的值) 启动. */
    public static ChatServer start() throws IOException {
        return start(System.getProperty("chatserver.host", DEFAULT_HOST),
                Integer.getInteger("chatserver.tcpPort", DEFAULT_TCP_PORT),
                Integer.getInteger("chatserver.httpPort", DEFAULT_HTTP_PORT),
                Integer.getInteger("chatserver.filePort", DEFAULT_FILE_PORT));
    }

    public static ChatServer start(String host, int tcpPort, int httpPort, int filePort) throws IOException {
        String dir = System.getProperty("chatserver.files");
        if (dir == null) {
            dir = Files.createTempDirectory("chatserver-files").toString();
        }
        ChatServer server = new ChatServer(host, tcpPort, httpPort, filePort, dir);
        server.open();
        return server;
    }

    private void open() throws IOException {
        InetAddress address = InetAddress.getByName(host);
        new ServerBootstrap().group(boss, workers)
                .channel(NioServerSocketChannel.class)
                .option(ChannelOption.SO_REUSEADDR, true)
                .childOption(ChannelOption.TCP_NODELAY, true)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new DelimiterBasedFrameDecoder(20480000, Unpooled.copiedBuffer("\r\n".getBytes())),
                                new StringDecoder(StandardCharsets.US_ASCII),
                                new StringEncoder(StandardCharsets.UTF_8),
                                new FrameHandler());
                    }
                })
                .bind(address, tcpPort).syncUninterruptibly();

        api = HttpServer.create(new InetSocketAddress(address, httpPort), 50);
        api.createContext("/api/", state.http::api);
        api.setExecutor(httpPool);
        api.start();
        files = HttpServer.create(new InetSocketAddress(address, filePort), 50);
        files.createContext("/", state.http::files);
        files.setExecutor(httpPool);
        files.start();
        System.out.println("[chat-server] tcp " + host + ":" + tcpPort + ", api http://" + host + ":" + httpPort
                + "/api, files http://" + host + ":" + filePort + "/ (" + state.fileDir + ")");
    }

    public void stop() {
        api.stop(0);
        files.stop(0);
        httpPool.shutdownNow();
        boss.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        workers.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }

    /** 最近一次发给这个手机号的短信验证码 (没有时为 null). */
    public String smsCode(String phone) {
        synchronized (state) {
            return state.lastCodes.get(phone);
        }
    }

    /** 管理操作: 给用户投递 150 (清空本地消息). */
    public void clearMessages(String uid) {
        state.clearMessages(uid);
    }

    /** 一条 TCP 连接: 十六进制帧 -> JSON -> ChatState. */
    class FrameHandler extends SimpleChannelInboundHandler<String> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String frame) {
            if (frame.trim().isEmpty()) {
                return;
            }
            String json = new String(ByteBufUtil.decodeHexDump(frame.trim()), StandardCharsets.UTF_8);
            state.onCommand(ctx.channel(), ChatState.GSON.fromJson(json, Map.class));
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            state.offline(ctx.channel());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            System.out.println("[chat-server] bad frame: " + cause);
        }
    }

    static void write(Channel ch, Object frame) {
        ch.writeAndFlush(ByteBufUtil.hexDump(ChatState.GSON.toJson(frame).getBytes(StandardCharsets.UTF_8)) + "\r\n");
    }

    public static void main(String[] args) throws IOException {
        ChatServer server = start(args.length > 0 ? args[0] : System.getProperty("chatserver.host", DEFAULT_HOST),
                args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("chatserver.tcpPort", DEFAULT_TCP_PORT),
                args.length > 2 ? Integer.parseInt(args[2]) : Integer.getInteger("chatserver.httpPort", DEFAULT_HTTP_PORT),
                args.length > 3 ? Integer.parseInt(args[3]) : Integer.getInteger("chatserver.filePort", DEFAULT_FILE_PORT));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }
}
