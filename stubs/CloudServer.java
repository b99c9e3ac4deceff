// Stand-in for the device cloud: users, keys and devices in memory.
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.codec.digest.DigestUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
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
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        String user = exchange.getRequestHeaders().getFirst("userId");
        JSONObject json = JSON.parseObject(body);
        String deviceId = json.getString("deviceId");
        String to = json.getString("userId");
        JSONObject device = devices.get(deviceId);
        boolean owned = device != null && device.getString("userId").equals(user);
        boolean signed = keys.containsKey(user) && DigestUtils.md5Hex(body + keys.get(user)).equals(exchange.getRequestHeaders().getFirst("sign"));
        // The reply's data, or null when the request is refused.
        Object data = !signed ? null : switch (exchange.getRequestURI().getPath().replace("/user/devices/", "")) {
            case "devices_info" -> devices.values().stream().filter(each -> user.equals(each.getString("userId"))
                    && (deviceId == null || each == device)).toList();
            case "existence_device" -> device != null;
            case "transfer_device_auth" -> owned && keys.containsKey(to) ? device.put("userId", to) : null;
            case "delete_devices" -> owned ? devices.remove(deviceId) : null;
            case "send_device" -> device == null || owned
                    ? devices.merge(deviceId, json.fluentPut("userId", user), JSONObject::fluentPutAll) : null;
            default -> null;
        };
        byte[] reply = JSON.toJSONBytes(new JSONObject().fluentPut("err", data == null ? 1 : 0).fluentPut("data", data));
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }
}
