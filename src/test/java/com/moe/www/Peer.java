package com.moe.www;

import com.moe.network.MConstant;
import com.moe.network.utils.ByteUtils;
import com.moe.network.utils.Command;
import com.moe.network.utils.CommandWrapper;
import com.moe.network.utils.Md5;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: a second user of the chat server, beside the app's own. It speaks the app's wire
 * format (hex of the Command JSON, "\r\n"-delimited) with the app's own Command and CommandWrapper.
 */
public class Peer implements Closeable {

    public final String id;
    private final Socket socket;
    private final OutputStream out;
    /** Every command the server sent, replies and pushes, in order. */
    public final List<Command> received = new CopyOnWriteArrayList<>();

    /** Registers an account over the app's HTTP API and returns its id. */
    public static String register(String nickname, String password) throws IOException {
        return register(nickname, password, null);
    }

    /** The same, with a phone number (null for none). */
    public static String register(String nickname, String password, String phone) throws IOException {
        Command command = new Command("register");
        command.setParam("nickname", nickname);
        command.setParam("phone", phone);
        command.setParam("password", Md5.md5(password));
        HttpURLConnection http = (HttpURLConnection) new URL(MConstant.API_HOST + "/register").openConnection();
        http.setDoOutput(true);
        String form = "req=" + URLEncoder.encode(ByteUtils.byte2hex(command.toJSON().getBytes(StandardCharsets.UTF_8)), "UTF-8");
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8))) {
            String reply = new String(ByteUtils.hex2byte(reader.readLine().trim()), StandardCharsets.UTF_8);
            Command result = Command.parse(reply);
            if (!result.getBooleanParam("result")) {
                throw new AssertionError("register " + nickname + ": " + result.getStringParam("msg"));
            }
            return result.getStringParam("id");
        }
    }

    /** Registers a new account with a unique nickname and logs it in over TCP. */
    public static Peer create(String nickname) throws Exception {
        String name = nickname + UUID.randomUUID().toString().substring(0, 8);
        return new Peer(register(name, "secret"), "secret");
    }

    public Peer(String id, String password) throws Exception {
        this.id = id;
        socket = new Socket(MConstant.TCP_HOST, MConstant.TCP_PORT);
        out = socket.getOutputStream();
        Thread reader = new Thread(this::read);
        reader.setDaemon(true);
        reader.start();
        Command auth = send(CommandWrapper.authCommand(id, Md5.md5(password)));
        if (auth.getIntParam("code") != MConstant.CODE_100) {
            throw new AssertionError("peer login failed: " + auth);
        }
    }

    private void read() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) {
                    received.add(Command.parse(new String(ByteUtils.hex2byte(line), StandardCharsets.UTF_8)));
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** Sends a command and returns the server's reply to it. */
    public synchronized Command send(Command command) throws Exception {
        String packID = "peer-" + UUID.randomUUID();
        command.setParam("packID", packID);
        out.write((ByteUtils.byte2hex(command.toJSON().getBytes(StandardCharsets.UTF_8)) + MConstant.DELIMITER).getBytes(StandardCharsets.UTF_8));
        out.flush();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Command c : received) {
                if (packID.equals(c.getStringParam("packID"))) {
                    return c;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no reply to " + command.getAction());
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
