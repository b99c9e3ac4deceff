/*
 * Tests DeviceService against a CloudServer created fresh for each test. The server holds users 1
 * and 2, with devices 101 and 102 owned by user 1 and 201 owned by user 2. Setup points NetUtil at
 * user 1 with its correct key, registers a callback that records every list it is given, and loads
 * the devices. That makes calls.get(0) the list from the first load.
 */
import static org.junit.Assert.*;

import SDK.err.Error;
import SDK.model.Devices;
import SDK.net.NetUtil;
import SDK.service.DeviceService;

import com.alibaba.fastjson.JSON;
import org.junit.*;

import java.util.*;

public class DeviceServiceTest {
    private CloudServer cloud;
    private final DeviceService service = new DeviceService();
    /**
     * Each list passed to the service callback, in call order.
     */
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
        service.initDevices();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    private void put(String deviceId, String userId) {
        // Keys and values are unquoted, so fastjson stores the ids as numbers; CloudServer reads
        // them back with getString, which gives the same text.
        cloud.devices.put(deviceId, JSON.parseObject("{deviceId:" + deviceId + ",userId:" + userId + "}"));
    }

    @Test
    public void loadsAndCachesTheUsersDevices() {
        // Expects user 1's two devices in this order, and expects the cached list to be the very
        // object given to the callback.
        assertEquals(List.of(service.device("101"), service.devicesMap().get("102")), service.devicesList());
        assertSame(service.devicesList(), calls.get(0));
    }

    @Test
    public void refusedOrUnreachableServerLoadsNothing() {
        DeviceService fresh = new DeviceService();
        // key2 belongs to user 2, so user 1's signatures no longer match and the server replies
        // err 1.
        NetUtil.init(cloud.host(), "1", "key2");
        assertNotEquals(Error.SUCCESS.getCode(), fresh.initDevices().getErr());
        assertNull(fresh.devicesList());
        assertNull(fresh.device("101"));
        // With the server stopped the connection fails, and NetUtil turns that into NET_ERROR.
        cloud.stop();
        assertEquals(Error.NET_ERROR.getCode(), fresh.initDevices().getErr());
    }

    @Test
    public void refurbishKeepsKnownAddsNewToFrontDropsGone() {
        assertFalse(new DeviceService().refurbishDevice("101"));
        // 103 is added and 101 removed on the server only, so the cache still holds the old set
        // until refurbished.
        put("103", "1");
        cloud.devices.remove("101");
        assertTrue(service.refurbishDevice("103"));
        assertTrue(service.refurbishDevice("102"));
        assertTrue(service.refurbishDevice("101"));
        assertEquals(List.of(service.device("103"), service.device("102")), service.devicesList());
        assertEquals(List.of(service.device("102")), calls.get(2));
        assertNull(service.device("101"));
    }

    @Test
    public void existenceOfAnyUsersDevice() {
        // 201 belongs to user 2, but existence_device answers for any device, so the data is the
        // text true.
        assertEquals("true", service.isExistenceDevice("201").getData());
        assertEquals("false", service.isExistenceDevice("999").getData());
    }

    @Test
    public void transferAndDeleteTakeTheDeviceFromTheUser() {
        assertTrue(service.transferDevice("2", "101"));
        assertEquals("2", cloud.devices.get("101").getString("userId"));
        assertTrue(service.deleteDevices("102"));
        assertNull(cloud.devices.get("102"));
        assertEquals(List.of(), service.devicesList());
        // User 1 does not own 201, so the server refuses both; the || evaluates deleteDevices only
        // after transferDevice returns false.
        assertFalse(service.transferDevice("1", "201") || service.deleteDevices("201"));
    }

    @Test
    public void uninitEmptiesWhatWasHandedOut() {
        List<Devices> list = service.devicesList();
        Map<String, Devices> map = service.devicesMap();
        // Expects uninit to empty the same list and map objects handed out earlier, and
        // devicesList to load both devices again afterwards.
        service.uninitDevices();
        assertTrue(list.isEmpty() && map.isEmpty());
        assertEquals(2, service.devicesList().size());
    }

    @Test
    public void sendDeviceRecordsTheInfo() {
        // send_device creates the unknown 103 under the sender's user id and merges the sent
        // fields.
        assertTrue(service.sendDevice(Map.of("deviceId", "103", "name", "door")));
        assertEquals("door", cloud.devices.get("103").getString("name"));
        // 103 is now user 1's device on the server, so a separate service instance is expected to
        // find it too.
        assertNotNull(new DeviceService().device("103"));
        // 201 exists and belongs to user 2, so the server refuses to overwrite it.
        assertFalse(service.sendDevice(Map.of("deviceId", "201", "name", "door")));
    }
}
