// Stand-in for the OPTIC client (see standin.ProcessManager): one managed process of a dump.
package oracle.as.management.opmn.optic;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class OpmnProcess {
    private final Element process;

    OpmnProcess(Element process) {
        this.process = process;
    }

    public String getIasComponentName() {
        return process.getAttribute("ias-component");
    }

    public String getProcessTypeName() {
        return process.getAttribute("process-type");
    }

    public String getProcessSetName() {
        return process.getAttribute("process-set");
    }

    public String getStatus() {
        return process.getAttribute("status");
    }

    public String getPid() {
        return process.getAttribute("pid");
    }

    public String getUid() {
        return process.getAttribute("uid");
    }

    public String getHostName() {
        return process.getAttribute("host");
    }

    public String getUpTime() {
        return process.getAttribute("uptime");
    }

    public String getCpuTime() {
        return process.getAttribute("cpu-time");
    }

    public String getMemoryUsed() {
        return process.getAttribute("memory-used");
    }

    public String getPrivateMemory() {
        return process.getAttribute("private-memory");
    }

    public List<OpmnConn> getConnList() {
        List<OpmnConn> conns = new ArrayList<OpmnConn>();
        for (Element port : CharBuf.childElements(process, "port")) {
            conns.add(new OpmnConn(port));
        }
        return conns;
    }
}
