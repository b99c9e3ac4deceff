// Stand-in for the device cloud, for the tests and the example: users, their signing keys and
// devices live in memory.
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.codec.digest.DigestUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CloudServer {
    public final Map<String, String> keys = new HashMap<>();
    // deviceId -> device, whose "userId" names its owner
    public final Map<String, JSONObject> devices = new HashMap<>();
    private final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);

    public CloudServer() throws IOException {
        server.createContext("/", this::handle);
        server.start();
    }

    public String host() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String user = exchange.getRequestHeaders().getFirst("userId");
        String key = keys.get(user);
        Object data = null;
        if (key != null && DigestUtils.md5Hex(body + key).equals(exchange.getRequestHeaders().getFirst("sign"))) {
            data = answer(exchange.getRequestURI().getPath(), user, JSON.parseObject(body));
        }
        byte[] reply = JSON.toJSONBytes(new JSONObject().fluentPut("err", data == null ? 1 : 0).fluentPut("data", data));
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    // The reply's data, or null when the request is refused.
    private Object answer(String path, String user, JSONObject body) {
        String deviceId = body.getString("deviceId");
        JSONObject device = devices.get(deviceId);
        switch (path) {
            case "/user/devices/devices_info":
                JSONArray list = new JSONArray();
                for (JSONObject each : devices.values()) {
                    if (user.equals(each.getString("userId")) && (deviceId == null || each == device)) {
                        list.add(each);
                    }
                }
                return list;
        }
        return null;
    }
}
