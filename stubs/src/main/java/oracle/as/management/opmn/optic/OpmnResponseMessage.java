// Stand-in for the OPTIC client (see standin.ProcessManager): the process one response of a
// start, stop or restart is about.
package oracle.as.management.opmn.optic;

import org.w3c.dom.Element;

public class OpmnResponseMessage {
    private final Element message;

    OpmnResponseMessage(Element message) {
        this.message = message;
    }

    public String getIasComponent() {
        return message.getAttribute("ias-component");
    }

    public String getProcessType() {
        return message.getAttribute("process-type");
    }

    public String getProcessSet() {
        return message.getAttribute("process-set");
    }
}
