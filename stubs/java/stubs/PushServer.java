package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN for the push service's servers, which can't be reached from here and are not rebuilt.
 * Its HTTP side (through StubServer, on the proxy port) serves the server list, the SDK config,
 * the report and log uploads, the picture addresses and the tag store; its TCP side on
 * 127.0.0.1 speaks the push frames ([length hi][length lo][1][type][body], length = body + 2):
 * it answers login and bind with results and a client id that it makes, answers pings, records
 * every frame, and delivers the messages that its runner gives it. It verifies no signature (the
 * algorithm isn't known).
 */
public final class PushServer {

    /** One frame as the client sent it. */
    public static final class Frame {
        public final int type;
        public final String body;

        Frame(int type, String body) {
            this.type = type;
            this.body = body;
        }
    }

    private static ServerSocket tcp;
    private static final List<Socket> CLIENTS = new ArrayList<>();
    private static final List<Frame> FRAMES = new ArrayList<>();
    private static final Map<String, Set<String>> TAGS = new HashMap<>();
    private static final Map<String, byte[]> PICTURES = new HashMap<>();
    private static volatile int loginCode = 200;
    private static volatile int heartbeatSeconds = 300;

    private PushServer() {
    }

    public static synchronized void start() throws IOException {
        StubServer.start();
        if (tcp != null) {
            return;
        }
        tcp = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(PushServer::accept, "push-stub-accept");
        acceptor.setDaemon(true);
        acceptor.start();

        listServer("127.0.0.1:" + tcp.getLocalPort());
        StubServer.route("203.0.113.10:8090", "/config/sdk", r -> StubServer.ok(
                "{\"code\":200,\"request_cycle\":86400000}"));
        StubServer.Route report = r -> StubServer.ok("{\"code\":\"200\",\"msg\":\"\"}");
        StubServer.route("pull.push.example", "/report/log.do", report);
        StubServer.route("pull.push.example", "/report/consumption", report);
        StubServer.route("pull.push.example", "/report/push_operation.do", report);
        StubServer.route("pull.push.example", "/pull/img/real-url", r -> {
            StringBuilder sb = new StringBuilder("{\"status\":\"200\"");
            String ids = StubServer.formValue(r.query, "picids");
            for (String id : ids == null ? new String[0] : ids.split("-")) {
                sb.append(",\"").append(id).append("\":\"http://img.push.example/").append(id).append("\"");
            }
            return StubServer.ok(sb.append("}").toString());
        });
        StubServer.route("config.push.service.example", "/internal/tag/custom/add", r -> changeTags(r, true));
        StubServer.route("config.push.service.example", "/internal/tag/custom/remove", r -> changeTags(r, false));
        StubServer.route("config.push.service.example", "/internal/tag/custom/clear", r -> {
            synchronized (TAGS) {
                TAGS.remove(param(r, "clientid"));
            }
            return StubServer.ok("{\"code\":\"200\",\"msg\":\"\"}");
        });
        StubServer.route("config.push.service.example", "/internal/tag/custom/get", r -> {
            synchronized (TAGS) {
                return tagList(TAGS.getOrDefault(param(r, "clientid"), new LinkedHashSet<>()));
            }
        });
        StubServer.route("config.push.service.example", "/internal/tag/custom/list", r -> {
            Set<String> all = new LinkedHashSet<>();
            synchronized (TAGS) {
                TAGS.values().forEach(all::addAll);
            }
            return tagList(all);
        });
    }

    /** The push server that the server list names ("host:port"); by default this one. */
    public static void listServer(String hostPort) {
        StubServer.route("config.push.example", "/config/pushserver.do", r -> StubServer.ok(
                "{\"code\":\"200\",\"msg\":\"\",\"data\":{\"time_interval\":\"3600000\",\"array\":[\""
                        + hostPort + "\"]}}"));
    }

    public static int port() {
        return tcp.getLocalPort();
    }

    /** The picture that img.push.example serves under the name given in a message's bigPicId/iconId. */
    public static void putPicture(String id, byte[] data) {
        synchronized (PICTURES) {
            PICTURES.put(id, data);
        }
        StubServer.route("img.push.example", "/" + id, r -> {
            synchronized (PICTURES) {
                return new Object[]{200, PICTURES.get(id)};
            }
        });
    }

    /** The result code for the next logins: 200, or a failure such as 1017 (sleep) or 1018. */
    public static void setLoginCode(int code) {
        loginCode = code;
    }

    public static void setHeartbeatSeconds(int seconds) {
        heartbeatSeconds = seconds;
    }

    /** Delivers a message (type 14) with this JSON body to every connected client. */
    public static void deliver(String messageJson) throws IOException {
        byte[] frame = frame(14, messageJson);
        synchronized (CLIENTS) {
            for (Socket client : CLIENTS) {
                client.getOutputStream().write(frame);
                client.getOutputStream().flush();
            }
        }
    }

    /** Cuts every connection, as a server restart would. */
    public static void cutAll() throws IOException {
        synchronized (CLIENTS) {
            for (Socket client : CLIENTS) {
                client.close();
            }
            CLIENTS.clear();
        }
    }

    public static List<Frame> frames() {
        synchronized (FRAMES) {
            return new ArrayList<>(FRAMES);
        }
    }

    public static void clearFrames() {
        synchronized (FRAMES) {
            FRAMES.clear();
        }
    }

    private static void accept() {
        while (true) {
            try {
                Socket client = tcp.accept();
                synchronized (CLIENTS) {
                    CLIENTS.add(client);
                }
                Thread reader = new Thread(() -> serve(client), "push-stub-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket client) {
        String clientId = null;
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                int length = in.readUnsignedShort();
                in.readUnsignedByte();
                int type = in.readUnsignedByte();
                byte[] body = new byte[length - 2];
                in.readFully(body);
                String text = new String(body, StandardCharsets.ISO_8859_1);
                if (type != 21) {
                    text = new String(body, StandardCharsets.UTF_8);
                }
                synchronized (FRAMES) {
                    FRAMES.add(new Frame(type, text));
                }
                if (type == 11) {
                    int code = loginCode;
                    if (code == 200) {
                        clientId = "CID" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                        send(client, 20, "{\"op\":\"login\",\"code\":200,\"clientid\":\"" + clientId
                                + "\",\"heartbeat_time\":\"" + heartbeatSeconds + "\"}");
                    } else {
                        send(client, 20, "{\"op\":\"login\",\"code\":" + code + ",\"sleep_time\":\"1\"}");
                    }
                } else if (type == 12) {
                    String appid = new org.json.JSONObject(text).optString("appid");
                    send(client, 20, "{\"op\":\"bind\",\"code\":200,\"appid\":" + appid
                            + ",\"clientid\":\"" + clientId + "\",\"msg\":\"bind ok\"}");
                } else if (type == 1) {
                    send(client, 20, "{\"op\":\"ping\",\"code\":200}");
                }
            }
        } catch (Exception e) {
            synchronized (CLIENTS) {
                CLIENTS.remove(client);
            }
        }
    }

    private static void send(Socket client, int type, String body) throws IOException {
        OutputStream out = client.getOutputStream();
        synchronized (CLIENTS) {
            out.write(frame(type, body));
            out.flush();
        }
    }

    private static byte[] frame(int type, String body) {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[data.length + 4];
        frame[0] = (byte) ((data.length + 2) >> 8);
        frame[1] = (byte) (data.length + 2);
        frame[2] = 1;
        frame[3] = (byte) type;
        System.arraycopy(data, 0, frame, 4, data.length);
        return frame;
    }

    private static String param(StubServer.Request r, String name) {
        String value = StubServer.formValue(r.query, name);
        return value != null ? value : StubServer.formValue(r.bodyText(), name);
    }

    private static Object[] changeTags(StubServer.Request r, boolean add) {
        String clientId = param(r, "clientid");
        synchronized (TAGS) {
            Set<String> tags = TAGS.computeIfAbsent(clientId, k -> new LinkedHashSet<>());
            for (String tag : param(r, "tag").split(",")) {
                if (add) {
                    tags.add(tag);
                } else {
                    tags.remove(tag);
                }
            }
        }
        return StubServer.ok("{\"code\":\"200\",\"msg\":\"\"}");
    }

    private static Object[] tagList(Set<String> tags) {
        StringBuilder sb = new StringBuilder("{\"code\":\"200\",\"msg\":\"\",\"data\":[");
        int i = 0;
        for (String tag : tags) {
            sb.append(i++ > 0 ? "," : "").append('"').append(tag).append('"');
        }
        return StubServer.ok(sb.append("]}").toString());
    }
}
