// Stand-in for a component's proxy MBean, which Register loads by class name: it shows the host,
// port and properties of the ComponentConfig it was last handed.
package standin;

import java.util.Map;

import oracle.as.management.mbeans.register.ComponentConfig;
import oracle.as.management.mbeans.register.ComponentProxy;

/**
 * Reads host, port and properties from the last ComponentConfig given to setComponentConfig.
 */
public class SampleComponentProxy implements ComponentProxy, SampleComponentProxyMBean {
    private ComponentConfig componentConfig;

    public void setComponentConfig(ComponentConfig componentConfig) {
        this.componentConfig = componentConfig;
    }

    public String getHost() {
        return componentConfig.getHost();
    }

    public Integer getPort() {
        return componentConfig.getPort();
    }

    public Map<String, String> getProperties() {
        return componentConfig.getProperties();
    }
}
