/*
 * Sends signed JSON POSTs to a configured server and turns each reply into a NetResponse. init
 * stores host, user id and key in static fields that every later call shares, so it must run
 * before signPost. signPost sends the user id as a header and the MD5 hex of body plus key as the
 * signature. Any IOException becomes a NET_ERROR response instead of an exception.
 */
package SDK.net;

import SDK.err.Error;

import com.alibaba.fastjson.JSON;
import org.apache.commons.codec.digest.DigestUtils;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class NetUtil {
    private static String host;
    private static String userId;
    private static String key;

    //设置服务器和用户
    public static void init(String host, String userId, String key) {
        NetUtil.host = host;
        NetUtil.userId = userId;
        NetUtil.key = key;
    }

    //签名POST
    public static NetResponse signPost(String path, String json) {
        try {
            URLConnection connection = new URL(host + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("userId", userId);
            // The key never travels; the server recomputes this hash from the body it received and
            // the key it holds for this user id.
            connection.setRequestProperty("sign", DigestUtils.md5Hex(json + key));
            connection.getOutputStream().write(json.getBytes("UTF-8"));
            return JSON.parseObject(connection.getInputStream(), NetResponse.class);
        } catch (IOException e) {
            // Only err is set; data stays null.
            NetResponse netResponse = new NetResponse();
            netResponse.err = Error.NET_ERROR.getCode();
            return netResponse;
        }
    }
}
