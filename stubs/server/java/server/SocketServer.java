// Part of the replacement backend (stubs/server), written for this project from the app's callers: the real server can't be had.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The long-connection server: frames of 11 22 33 44 | u32 length | 13-byte header | body, RSA
 * handshake (types 2 and 5, then 23), heartbeat (1), cookie login and logout (3, 4), chat (8),
 * red-dot pushes (7), errors (10) and disconnect (24).
 */
class SocketServer {
    private static final int HEARTBEAT = 30000;
    private static final long SESSION_TIME = 3600 * 1000L;

    private final int port;
    private final Store store;
    private final PrivateKey privateKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;

    SocketServer(int port, MageServer.Settings settings, Store store) {
        this.port = port;
        this.store = store;
        this.privateKey = Ciphers.privateKey(settings.own.getProperty("socket.rsa.private"));
    }

    void start() throws IOException {
        serverSocket = new ServerSocket(port);
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Connection connection = new Connection(serverSocket.accept());
                    connections.add(connection);
                    new Thread(connection::run, "socket-" + connection.socket.getPort()).start();
                } catch (IOException e) {
                    break;
                }
            }
        }, "socket-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Tells every client to disconnect (type 24), then closes. */
    void stop() {
        for (Connection connection : connections) {
            connection.send(24, new JSONObject());
            connection.close();
        }
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** Sends a message to every connection logged in as the user; false when none is. */
    boolean push(String uid, int type, Object message) {
        boolean sent = false;
        for (Connection connection : connections) {
            if (uid.equals(connection.uid)) {
                sent |= connection.send(type, message);
            }
        }
        return sent;
    }

    /** The connections logged in with this session cookie are told to disconnect (type 24). */
    void logout(String sessionId) {
        for (Connection connection : connections) {
            if (sessionId.equals(connection.cookie)) {
                connection.send(24, new JSONObject());
                connection.uid = null;
                connection.cookie = null;
            }
        }
    }

    private static class Session {
        byte[] key;
        byte[] iv;
        String utdid;
        long expire;
    }

    private class Connection {
        final Socket socket;
        final OutputStream out;
        Session session;
        byte[] clientKey;
        boolean ready;
        volatile String uid;
        volatile String cookie;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            socket.setSoTimeout(HEARTBEAT * 3);
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    readMagic(in);
                    int length = in.readInt();
                    if (length <= 13 || length > 15360) {
                        error(0, 100, "payload length error");
                        break;
                    }
                    byte[] payload = new byte[length];
                    in.readFully(payload);
                    receive(payload);
                }
            } catch (SocketTimeoutException e) {
                System.out.println("socket: heartbeat timeout, closing " + socket.getRemoteSocketAddress());
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        private void readMagic(DataInputStream in) throws IOException {
            int matched = 0;
            byte[] magic = {0x11, 0x22, 0x33, 0x44};
            while (matched < 4) {
                byte b = in.readByte();
                matched = b == magic[matched] ? matched + 1 : (b == magic[0] ? 1 : 0);
            }
        }

        private void receive(byte[] payload) {
            ByteBuffer header = ByteBuffer.wrap(payload, 0, 13);
            int bodyLength = header.getInt(0);
            int type = payload[4] & 0xff;
            int checksum = header.getShort(5) & 0xffff;
            int flag = payload[7];
            byte lrc = 0;
            for (int i = 0; i < 12; i++) {
                lrc ^= payload[i];
            }
            if (lrc != payload[12] || bodyLength != payload.length - 13) {
                error(type, 100, "lrc check error");
                return;
            }
            byte[] body = new byte[bodyLength];
            System.arraycopy(payload, 13, body, 0, bodyLength);
            if (checksum(body) != checksum) {
                error(type, 100, "cc check error");
                return;
            }
            try {
                if ((flag & 1) != 0) {
                    if (type == 2 || type == 5) {
                        body = Ciphers.rsaDecrypt(privateKey, body);
                    } else if (session == null) {
                        error(type, 106, "server not handshake");
                        return;
                    } else {
                        body = Ciphers.aes(false, session.key, session.iv, body);
                    }
                    if ((flag & 2) != 0) {
                        body = Ciphers.inflate(body);
                    }
                }
            } catch (Exception e) {
                error(type, 100, "decrypt error");
                return;
            }
            handle(type, body);
        }

        private void handle(int type, byte[] body) {
            if (type == 1) {
                sendPlain(1, new byte[]{(byte) 0xDF});
                return;
            }
            JSONObject message;
            try {
                message = type == 110 ? null : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            } catch (Exception e) {
                error(type, 100, "json error");
                return;
            }
            if (type == 2) {
                handshake(message);
            } else if (type == 5) {
                fastConnect(message);
            } else if (!ready) {
                error(type, 106, "server not handshake");
            } else if (type == 23) {
                return;
            } else if (type == 3) {
                String sessionId = Store.sessionOf(message.getString("cookie"));
                String user = store.userOfSession(sessionId);
                if (user == null) {
                    error(3, 108, "cookie invalid");
                } else {
                    uid = user;
                    cookie = sessionId;
                }
            } else if (type == 4) {
                uid = null;
                cookie = null;
            } else if (type == 8) {
                chat(message);
            } else if (type == 110) {
                send(110, new String(body, StandardCharsets.UTF_8));
            } else {
                error(type, 101, "unknown type");
            }
        }

        private void handshake(JSONObject request) {
            Session created = new Session();
            clientKey = request.getBytes("clientKey");
            created.iv = request.getBytes("iv");
            created.utdid = request.getString("utdid");
            byte[] serverKey = new byte[16];
            random.nextBytes(serverKey);
            created.key = new byte[16];
            for (int i = 0; i < 16; i++) {
                created.key[i] = (byte) (clientKey[i] ^ serverKey[i]);
            }
            created.expire = System.currentTimeMillis() + SESSION_TIME;
            String sessionId = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sessionId, created);
            JSONObject answer = new JSONObject();
            answer.put("serverKey", Base64.getEncoder().encodeToString(serverKey));
            answer.put("heartbeat", HEARTBEAT);
            answer.put("sessionId", sessionId);
            answer.put("expireTime", SESSION_TIME);
            write(2, JSON.toJSONBytes(answer), clientKey, created.iv);
            session = created;
            ready = true;
        }

        private void fastConnect(JSONObject request) {
            Session known = sessions.get(request.getString("sessionId"));
            if (known == null || known.expire < System.currentTimeMillis() || !known.utdid.equals(request.getString("utdid"))) {
                error(5, 105, "session expired");
                return;
            }
            session = known;
            ready = true;
            JSONObject answer = new JSONObject();
            answer.put("heartbeat", HEARTBEAT);
            answer.put("sessionId", request.getString("sessionId"));
            answer.put("expireTime", known.expire - System.currentTimeMillis());
            send(5, answer);
        }

        private void chat(JSONObject message) {
            if (uid == null) {
                error(8, 1, "not logged in");
                return;
            }
            int sendType = message.getIntValue("client_send_type");
            if (sendType == 1) {
                JSONObject answer = store.sendMessage(uid, message);
                send(8, answer);
                if (answer.getIntValue("status") == 0) {
                    JSONObject incoming = new JSONObject();
                    incoming.put("status", 0);
                    JSONObject item = (JSONObject) answer.getJSONObject("data").clone();
                    item.put("server_send_type", 2);
                    incoming.put("data", item);
                    push(item.getString("to_user"), 8, incoming);
                }
            } else if (sendType == 2) {
                store.ackMessage(uid, message.getString("id"));
            } else if (sendType == 3) {
                store.retractMessage(uid, message.getString("id"));
            } else {
                error(8, 100, "unknown client_send_type");
            }
        }

        private void error(int cmd, int code, String reason) {
            JSONObject answer = new JSONObject();
            answer.put("cmd", cmd);
            answer.put("code", code);
            answer.put("reason", reason);
            answer.put("data", "");
            byte[] body = JSON.toJSONBytes(answer);
            if (session == null || !ready) {
                sendPlain(10, body);
            } else {
                write(10, body, session.key, session.iv);
            }
        }

        boolean send(int type, Object message) {
            if (session == null) {
                return false;
            }
            byte[] body = message instanceof String ? ((String) message).getBytes(StandardCharsets.UTF_8) : JSON.toJSONBytes(message);
            return write(type, body, session.key, session.iv);
        }

        private boolean sendPlain(int type, byte[] body) {
            return frame(type, 0, body);
        }

        private boolean write(int type, byte[] body, byte[] key, byte[] iv) {
            int flag = 1;
            try {
                if (body.length > 5120) {
                    body = Ciphers.deflate(body);
                    flag |= 2;
                }
            } catch (Exception e) {
                return false;
            }
            return frame(type, flag, Ciphers.aes(true, key, iv, body));
        }

        private boolean frame(int type, int flag, byte[] body) {
            ByteBuffer buffer = ByteBuffer.allocate(8 + 13 + body.length);
            buffer.put(new byte[]{0x11, 0x22, 0x33, 0x44});
            buffer.putInt(13 + body.length);
            buffer.putInt(body.length);
            buffer.put((byte) type);
            buffer.putShort((short) checksum(body));
            buffer.put((byte) flag);
            buffer.putInt(0);
            byte lrc = 0;
            for (int i = 8; i < 20; i++) {
                lrc ^= buffer.get(i);
            }
            buffer.put(lrc);
            buffer.put(body);
            try {
                synchronized (out) {
                    out.write(buffer.array());
                    out.flush();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static int checksum(byte[] body) {
        int sum = 0;
        for (byte b : body) {
            sum += b & 0xff;
        }
        return sum & 0xffff;
    }
}
