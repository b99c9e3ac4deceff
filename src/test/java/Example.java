import SDK.model.Devices;
import SDK.net.NetUtil;
import SDK.service.DeviceService;

import com.alibaba.fastjson.JSON;

// 示例: 列出用户 1 的设备
public class Example {
    public static void main(String[] args) throws Exception {
        CloudServer cloud = new CloudServer();
        cloud.keys.put("1", "key1");
        cloud.devices.put("101", JSON.parseObject("{\"deviceId\":101,\"userId\":1}"));
        cloud.devices.put("102", JSON.parseObject("{\"deviceId\":102,\"userId\":1}"));
        NetUtil.init(cloud.host(), "1", "key1");
        for (Devices devices : new DeviceService().devicesList()) {
            System.out.println(devices.getDeviceId());
        }
        cloud.stop();
    }
}
