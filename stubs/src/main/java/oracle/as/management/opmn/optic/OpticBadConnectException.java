// Stand-in for the OPTIC client (see standin.ProcessManager): the process manager could not be
// reached; the base exception is the cause, a ConnectException when nothing listens.
package oracle.as.management.opmn.optic;

public class OpticBadConnectException extends Exception {
    private static final long serialVersionUID = 1L;

    public OpticBadConnectException(String message, Exception cause) {
        super(message, cause);
    }

    public Exception getBaseException() {
        return (Exception) getCause();
    }
}
