package oracle.as.management.mbeans.register;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.as.management.mbeans.opmn.Opmn;
import oracle.as.management.mbeans.opmn.OpmnUtil;
import oracle.as.management.mbeans.opmn.ProcessState;
import oracle.as.management.mbeans.opmn.ProcessStatus;
import oracle.as.management.opmn.optic.OpticBadConnectException;
import oracle.dms.opmn.OpmnDownException;
import oracle.dms.opmn.OpmnInfo;

/**
 * Implements the OpmnInfo interface.
 * 
*/
class OpmnInfoImpl
        implements OpmnInfo {

    private Opmn opmn;

    /**
     * Create a new instance of OpmnInfoImpl
     */
    public OpmnInfoImpl(Opmn opmn) {
        this.opmn = opmn;
    }

    /**
     *
     * Returns the names of all of the configured OPMN components. The names
     * can be optionally filtered based on their process state. Note that
     * this method can return a component name even if it does not have a
     * running process, depending on the setting of the <tt>aliveOnly</tt>
     * parameter.
     *
     * @param aliveOnly true for only alive components, false otherwise.
     * @return an array of configured component names
     */
    public String[] getComponentNames(boolean aliveOnly)
            throws OpmnDownException {
        Collection<ProcessStatus> processStatusList = this.opmn.getStatus(null, null, null);
        Collection<String> componentNames = new ArrayList<String>();
        for(ProcessStatus status : processStatusList) {
            // With aliveOnly false, every process is listed whatever its state. A component with
            // several processes appears once per process, because duplicates are not removed.
            if(aliveOnly && !status.getState().equals(ProcessState.ALIVE)) {
                continue;
            }
            // The decoded path must have at least two elements, or get(1) throws
            // IndexOutOfBoundsException.
            List<String> queryPathNames = OpmnUtil.decodeCanonicalPath(opmn.getInstanceName(), status.getCanonicalPath());
            // the component name is the second element of the canonical path
            componentNames.add(queryPathNames.get(1));
        }

        return componentNames.toArray(new String[0]);
    }

    /**
     *
     * Returns an input stream from which an OPMN info query response can be
     * read.
     *
     * @param query the query
     * @return an input stream to read the response
     */
    public InputStream getInputStream(String query)
            throws OpmnDownException, IOException {
        try {
            return this.opmn.getInputStream(query);
        } catch(OpticBadConnectException e) {
            // Only a ConnectException base cause, meaning nothing is listening, is reported as
            // OPMN being down. Any other connection failure is wrapped in an IOException.
            Exception cause = e.getBaseException();
            if(cause != null && cause instanceof ConnectException) {
                throw new OpmnDownException(cause);
            } else {
                throw new IOException(e);
            }
        }
    }
}
