// Stand-in for the OPTIC client (see standin.ProcessManager): the process manager's answer does
// not parse.
package oracle.as.management.opmn.optic;

public class OpticBadResponseException extends Exception {
    private static final long serialVersionUID = 1L;

    public OpticBadResponseException(String message, Exception cause) {
        super(message, cause);
    }
}
