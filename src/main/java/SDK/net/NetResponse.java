/*
 * Public fields let NetUtil set err directly when no reply arrives.
 */
package SDK.net;

// 服务器应答 {"err":0,"data":...}
public class NetResponse {
    public int err;
    public String data;

    public int getErr() {
        return err;
    }

    public String getData() {
        return data;
    }
}
