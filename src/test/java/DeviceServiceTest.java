import static org.junit.Assert.*;

import SDK.err.Error;
import SDK.model.Devices;
import SDK.net.NetUtil;
import SDK.service.DeviceService;

import com.alibaba.fastjson.JSON;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DeviceServiceTest {
    private CloudServer cloud;
    private final DeviceService service = new DeviceService();
    private final List<List<Devices>> calls = new ArrayList<>();

    @Before
    public void start() throws Exception {
        cloud = new CloudServer();
        cloud.keys.put("1", "key1");
        cloud.keys.put("2", "key2");
        put("101", "1");
        put("102", "1");
        put("201", "2");
        NetUtil.init(cloud.host(), "1", "key1");
        service.setCallBack(calls::add);
    }

    @After
    public void stop() {
        cloud.stop();
    }

    private void put(String deviceId, String userId) {
        cloud.devices.put(deviceId, JSON.parseObject("{\"deviceId\":" + deviceId + ",\"userId\":" + userId + "}"));
    }

    private static List<String> ids(List<Devices> list) {
        return list.stream().map(Devices::getDeviceId).collect(Collectors.toList());
    }

    @Test
    public void loadsAndCachesTheUsersDevices() {
        List<Devices> list = service.devicesList();
        assertEquals(List.of("101", "102"), ids(list));
        assertSame(list, calls.get(0));
        for (Devices devices : list) {
            assertSame(devices, service.devicesMap().get(devices.getDeviceId()));
            assertSame(devices, service.device(devices.getDeviceId()));
        }
    }

    @Test
    public void wrongKeyIsRefusedAndLoadsNothing() {
        NetUtil.init(cloud.host(), "1", "key2");
        assertNotEquals(Error.SUCCESS.getCode(), service.initDevices().getErr());
        assertNull(service.devicesList());
    }

    @Test
    public void stoppedServerGivesNetError() {
        cloud.stop();
        assertEquals(Error.NET_ERROR.getCode(), service.initDevices().getErr());
    }
}
