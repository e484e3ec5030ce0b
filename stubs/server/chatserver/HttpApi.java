// Stand-in for the chat server: its HTTP side, /api on 5010 (register, SMS codes, main page,
// upload) and the file host on 5011 (uploaded files, "_s" thumbnails, default avatars).
package chatserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

import io.netty.buffer.ByteBufUtil;

/**
 * HTTP 接口: 请求是表单字段 req = hex(Command JSON) (也接受原样的 JSON), 回复是 hex(Command JSON).
 */
class HttpApi {

    private static final Pattern THUMB = Pattern.compile("(.+)_s\\.(\\w+)");
    private final ChatState state;
    private final Random random = new Random();
    private byte[] defaultImage;

    HttpApi(ChatState state) {
        this.state = state;
    }

    void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        try {
            if ("getMainPage".equals(name)) {
                send(ex, 200, "text/plain; charset=utf-8", ("http://" + ex.getRequestHeaders().getFirst("Host") + "/api/page").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if ("page".equals(name)) {
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h3>主页</h3></body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if ("upload".equals(name)) {
                upload(ex);
                return;
            }
            Map<String, Object> p = params(ex);
            Map<String, Object> r;
            synchronized (state) {
                r = call(name, p);
            }
            reply(ex, r == null ? 404 : 200, name, r == null ? ChatState.fail("unknown action: " + name) : r);
        } catch (RuntimeException e) {
            System.out.println("[chat-server] /api/" + name + " failed: " + e);
            reply(ex, 400, name, ChatState.fail("请求有误"));
        }
    }

    private Map<String, Object> call(String name, Map<String, Object> p) {
        String phone = ChatState.str(p.get("phone"));
        switch (name) {
            case "register": {
                String nickname = ChatState.str(p.get("nickname")), password = ChatState.str(p.get("password"));
                if (!ChatState.notEmpty(nickname) || !ChatState.notEmpty(password)) {
                    return ChatState.fail("昵称和密码不能为空");
                }
                if (state.findUser(nickname) != null) {
                    return ChatState.fail("用户名已存在");
                }
                if (ChatState.notEmpty(phone) && state.findUser(phone) != null) {
                    return ChatState.fail("手机号已注册");
                }
                ChatState.User u = state.newUser(nickname, ChatState.notEmpty(phone) ? phone : null, password);
                if (ChatState.notEmpty(p.get("headimg"))) {
                    u.headimg = ChatState.str(p.get("headimg"));
                }
                return ChatState.map("result", true, "id", u.id, "msg", "注册成功");
            }
            case "getCodeForLogin":
                if (state.findUser(phone) == null || !phone.equals(state.findUser(phone).phone)) {
                    return ChatState.fail("手机号未注册");
                }
                // fall through
            case "getCode": {
                if (!ChatState.notEmpty(phone)) {
                    return ChatState.fail("手机号不能为空");
                }
                String code = String.format("%06d", random.nextInt(1000000)), msgid = UUID.randomUUID().toString();
                state.codes.put(msgid, new String[]{phone, code});
                state.lastCodes.put(phone, code);
                System.out.println("[chat-server] SMS code for " + phone + ": " + code);
                return ChatState.map("result", true, "msgid", msgid, "msg", "验证码已发送");
            }
            case "checkCode":
            case "checkCodeForLogin": {
                String[] sms = state.codes.get(ChatState.str(p.get("msgid")));
                if (sms == null || !sms[1].equals(ChatState.str(p.get("code")))) {
                    return ChatState.fail("验证码错误");
                }
                state.codes.remove(ChatState.str(p.get("msgid")));
                if ("checkCode".equals(name)) {
                    return ChatState.ok();
                }
                ChatState.User u = state.findUser(sms[0]);
                return u == null ? ChatState.fail("手机号未注册") : ChatState.map("result", true, "pwd", u.pwd);
            }
            default:
                return null;
        }
    }

    /** 上传: multipart (字段 type 和文件), 或者整个请求体就是文件 (?type=&name=). */
    private void upload(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String type = query.get("type"), fileName = query.get("name");
        byte[] data = body;
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/")) {
            String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote(boundary))) {
                int i = part.indexOf("\r\n\r\n");
                if (i < 0) {
                    continue;
                }
                String head = new String(part.substring(0, i).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                String value = part.substring(i + 4, Math.max(i + 4, part.length() - 2));
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                Matcher field = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
                if (file.find()) {
                    fileName = file.group(1);
                    data = value.getBytes(StandardCharsets.ISO_8859_1);
                } else if (field.find() && "type".equals(field.group(1))) {
                    type = value;
                }
            }
        }
        String ext = fileName == null || !fileName.contains(".") ? "" : fileName.substring(fileName.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        String path = (type != null && type.matches("[a-z]+") ? type : "f") + "/" + UUID.randomUUID().toString().replace("-", "")
                + "." + (ext.isEmpty() ? "dat" : ext);
        File target = new File(state.fileDir, path);
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), data);
        reply(ex, 200, "upload", ChatState.map("result", true, "msg", "ok", "upload", ChatState.map("path", path)));
    }

    void files(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        if ("POST".equals(ex.getRequestMethod()) && "upload".equals(path)) {
            upload(ex);
            return;
        }
        File f = new File(state.fileDir, path);
        Matcher thumb = THUMB.matcher(path);
        byte[] data = null;
        if (path.contains("..") || path.isEmpty()) {
            data = null;
        } else if (f.isFile()) {
            data = Files.readAllBytes(f.toPath());
        } else if (thumb.matches() && new File(state.fileDir, thumb.group(1)).isFile()) {
            data = thumbnail(new File(state.fileDir, thumb.group(1)), thumb.group(2));
            Files.write(f.toPath(), data);
        } else if (path.startsWith("u/") || path.startsWith("group/")) {
            data = defaultImage();
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = URLConnection.guessContentTypeFromName(f.getName());
            send(ex, 200, type == null ? "application/octet-stream" : type, data);
        }
    }

    /** 缩略图: 宽不超过 240; 读不了的图片原样返回. */
    private static byte[] thumbnail(File f, String ext) throws IOException {
        BufferedImage img = ImageIO.read(f);
        String format = "png".equalsIgnoreCase(ext) ? "png" : "jpg";
        if (img == null || !"png".equals(format) && !"jpg".equalsIgnoreCase(ext) && !"jpeg".equalsIgnoreCase(ext)) {
            return Files.readAllBytes(f.toPath());
        }
        int w = Math.min(240, img.getWidth()), h = Math.max(1, img.getHeight() * w / img.getWidth());
        BufferedImage small = new BufferedImage(w, h, "png".equals(format) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, format, out);
        return out.toByteArray();
    }

    /** 没有头像的用户和所有群用的默认图片: 一张灰蓝色的 JPEG. */
    private synchronized byte[] defaultImage() throws IOException {
        if (defaultImage == null) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x7A8CA5));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            defaultImage = out.toByteArray();
        }
        return defaultImage;
    }

    /** 请求参数: 表单字段 req (或整个请求体), 十六进制或 JSON 的 Command. */
    private static Map<String, Object> params(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.contains("form-urlencoded") && form(body).containsKey("req")) {
            body = form(body).get("req").trim();
        }
        if (body.isEmpty()) {
            return new HashMap<>();
        }
        String json = body.startsWith("{") ? body : new String(ByteBufUtil.decodeHexDump(body), StandardCharsets.UTF_8);
        Object params = ChatState.GSON.fromJson(json, Map.class).get("params");
        return params instanceof Map ? (Map<String, Object>) params : new HashMap<>();
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static void reply(HttpExchange ex, int status, String action, Map<String, Object> params) throws IOException {
        String json = ChatState.GSON.toJson(ChatState.map("action", action, "params", params));
        send(ex, status, "text/plain", ByteBufUtil.hexDump(json.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.US_ASCII));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
