// Stand-in for the OPTIC client (see standin.ProcessManager): one port of a managed process.
package oracle.as.management.opmn.optic;

import org.w3c.dom.Element;

public class OpmnConn {
    private final Element port;

    OpmnConn(Element port) {
        this.port = port;
    }

    public String getId() {
        return port.getAttribute("id");
    }

    public String getDesc() {
        return port.getAttribute("desc");
    }

    public String getHost() {
        return port.getAttribute("host");
    }

    public String getProtocol() {
        return port.getAttribute("protocol");
    }

    public String getPort() {
        return port.getAttribute("port");
    }
}
