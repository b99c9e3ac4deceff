/*
 * Starts an in-memory cloud where user 1 owns devices 101 and 102, points NetUtil at it, prints
 * the ids a new DeviceService reports, then stops the server.
 */
import SDK.net.NetUtil;
import SDK.service.DeviceService;

import com.alibaba.fastjson.JSON;

public class Example {
    public static void main(String[] args) throws Exception {
        CloudServer cloud = new CloudServer();
        cloud.keys.put("1", "key1");
        cloud.devices.put("101", JSON.parseObject("{deviceId:101,userId:1}"));
        cloud.devices.put("102", JSON.parseObject("{deviceId:102,userId:1}"));
        NetUtil.init(cloud.host(), "1", "key1");
        System.out.println(new DeviceService().devicesMap().keySet());
        cloud.stop();
    }
}
