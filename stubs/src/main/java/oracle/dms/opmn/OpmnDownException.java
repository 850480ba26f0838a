// Stand-in for the DMS exception that tells a process manager is not listening.
package oracle.dms.opmn;

public class OpmnDownException extends Exception {
    private static final long serialVersionUID = 1L;

    public OpmnDownException(Throwable cause) {
        super(cause);
    }
}
