/*
 * Device model with one public, writable device id field.
 */
package SDK.model;

public class Devices {
    public String deviceId;

    public String getDeviceId() {
        return deviceId;
    }
}
