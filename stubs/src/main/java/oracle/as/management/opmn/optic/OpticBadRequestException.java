// Stand-in for the OPTIC client (see standin.ProcessManager): the process manager refused the
// request with an HTTP error; the message is its reason. Unchecked, as Opmn.getInputStream
// declares only the connect failure.
package oracle.as.management.opmn.optic;

public class OpticBadRequestException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public OpticBadRequestException(String message) {
        super(message);
    }
}
