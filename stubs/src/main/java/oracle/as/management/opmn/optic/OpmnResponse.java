// Stand-in for the OPTIC client (see standin.ProcessManager): one response of a start, stop or
// restart answer.
package oracle.as.management.opmn.optic;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class OpmnResponse {
    private final Element response;
    private final int httpStatus;

    private OpmnResponse(Element response) throws OpticBadResponseException {
        this.response = response;
        try {
            this.httpStatus = Integer.parseInt(response.getAttribute("http-status"));
        } catch (NumberFormatException e) {
            throw new OpticBadResponseException("Bad http-status in OPMN response", e);
        }
    }

    /** Parses a whole answer; the logger, when given, records how many responses it held. */
    public static List<OpmnResponse> parseResponse(CharBuf buf, Logger logger) throws OpticBadResponseException {
        List<OpmnResponse> responses = new ArrayList<OpmnResponse>();
        for (Element response : buf.children("responses", "response")) {
            responses.add(new OpmnResponse(response));
        }
        if (logger != null) {
            logger.fine(responses.size() + " OPMN responses");
        }
        return responses;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getHttpResponse() {
        return response.getAttribute("http-response");
    }

    public List<OpmnResponseMessage> getMessageList() {
        List<OpmnResponseMessage> messages = new ArrayList<OpmnResponseMessage>();
        for (Element message : CharBuf.childElements(response, "message")) {
            messages.add(new OpmnResponseMessage(message));
        }
        return messages;
    }
}
