/*
 * Keeps a cached device list and an id-keyed map holding the same objects, loaded by a signed POST
 * the first time any getter finds them null. refurbishDevice re-fetches one device after a
 * transfer or delete and patches both structures together. The registered listener is told of each
 * full load and each replaced or added device. uninitDevices empties the cache and drops the
 * listener.
 */
package SDK.service;

import SDK.err.Error;
import SDK.model.Devices;
import SDK.net.NetResponse;
import SDK.net.NetUtil;
import SDK.service.call.DeviceInfoChange;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DeviceService {
    private List<Devices> deviceList;
    private Map<String, Devices> deviceMap;
    private DeviceInfoChange<Devices> callBack;

    //初始化设备列表
    public NetResponse initDevices(){
        NetResponse netResponse = NetUtil.signPost("/user/devices/devices_info", "{}");
        if (netResponse.getErr() != Error.SUCCESS.getCode()) {
            return netResponse;
        }
        deviceList = JSON.parseArray(netResponse.getData(), Devices.class);
        // A duplicate device id makes toMap throw IllegalStateException, leaving deviceList
        // replaced while deviceMap keeps its previous value.
        deviceMap = deviceList.stream().collect(Collectors.toMap(Devices::getDeviceId, devices -> devices));
        if (callBack != null) {
            callBack.change(deviceList);
        }
        return netResponse;
    }

    //获取设备列表
    public List<Devices> devicesList() {
        if (deviceList == null) {
            initDevices();
        }
        // Stays null when the first load fails, because initDevices returns early without
        // assigning.
        return deviceList;
    }

    public Map<String, Devices> devicesMap() {
        if (deviceMap == null) {
            initDevices();
        }
        return deviceMap;
    }

    //获取单个device
    public Devices device(String deviceId){
        if (deviceMap == null) {
            initDevices();
        }
        return deviceMap == null ? null : deviceMap.get(deviceId);
    }

    //重新整理设备列表
    public boolean refurbishDevice(String deviceId){
        // Only patches a cache that already exists; before a successful load it does nothing and
        // reports false.
        if (deviceList == null) {
            return false;
        }
        NetResponse netResponse = NetUtil.signPost("/user/devices/devices_info", "{\"deviceId\":" + deviceId + "}");
        if (netResponse.getErr() != Error.SUCCESS.getCode()) {
            return false;
        }
        List<Devices> devices = JSON.parseArray(netResponse.data, Devices.class);
        // An empty answer means the device is no longer listed, so it is dropped from both
        // structures.
        if (devices == null || devices.size() == 0) {
            deviceList.remove(deviceMap.remove(deviceId));
            return true;
        }
        Devices mapDevice = deviceMap.get(deviceId);
        if (mapDevice != null) {
            // The map and list hold the same objects, so indexOf finds the cached entry and the
            // fresh copy replaces it at the same position.
            deviceList.set(deviceList.indexOf(mapDevice), devices.get(0));
        }else {
            // A device not yet cached is placed at the front of the list.
            deviceList.add(0, devices.get(0));
        }
        deviceMap.put(deviceId, devices.get(0));
        if (callBack != null) {
            // The listener gets only the refreshed device; the removal path returns before
            // notifying.
            callBack.change(devices);
        }
        return true;
    }

    public void setCallBack(DeviceInfoChange<Devices> callBack) {
        this.callBack = callBack;
    }

    //设备是否存在
    public NetResponse isExistenceDevice(String deviceId){
        return NetUtil.signPost("/user/devices/existence_device", "{\"deviceId\":" + deviceId + "}");
    }


    //转移设备授权
    public boolean transferDevice(String userId, String deviceId){
        NetResponse netResponse = NetUtil.signPost("/user/devices/transfer_device_auth", "{\"deviceId\":" + deviceId + ",\"userId\":" + userId + "}");
        if (netResponse.getErr() == Error.SUCCESS.getCode()) {
            // The success result does not depend on whether the local refresh worked.
            refurbishDevice(deviceId);
            return true;
        }
        return false;
    }

    //删除设备
    public boolean deleteDevices(String deviceId){
        NetResponse netResponse = NetUtil.signPost("/user/devices/delete_devices", "{\"deviceId\":" + deviceId + "}");
        if (netResponse.getErr() == Error.SUCCESS.getCode()) {
            refurbishDevice(deviceId);
            return true;
        }
        return false;
    }

    //发送设备信息
    public boolean sendDevice(Map<String, String> map){
        NetResponse netResponse = NetUtil.signPost("/user/devices/send_device", JSON.toJSON(map).toString());
        return netResponse.getErr() == Error.SUCCESS.getCode();
    }

    //反初始化
    public void uninitDevices(){
        // Clearing before nulling also empties any list or map a caller got from the getters.
        if (deviceList != null) {
            deviceList.clear();
        }
        if (deviceMap != null) {
            deviceMap.clear();
        }
        this.deviceList = null;
        this.deviceMap = null;
        this.callBack = null;
    }

}
