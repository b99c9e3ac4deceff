/*
 * Listener callback that receives a list of changed items.
 */
package SDK.service.call;

import java.util.List;

public interface DeviceInfoChange<T> {
    public void change(List<T> list);
}
