// Stand-in for a component's proxy MBean interface, which Register loads by name: what the proxy
// shows of its component.
package standin;

import java.util.Map;

/**
 * Host, port and properties that a proxy exposes.
 */
public interface SampleComponentProxyMBean {
    String getHost();

    Integer getPort();

    Map<String, String> getProperties();
}
