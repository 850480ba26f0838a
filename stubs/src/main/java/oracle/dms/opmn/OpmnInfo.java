// Stand-in for the DMS interface through which DMS reads one process manager.
package oracle.dms.opmn;

import java.io.IOException;
import java.io.InputStream;

public interface OpmnInfo {
    String[] getComponentNames(boolean aliveOnly) throws OpmnDownException;

    InputStream getInputStream(String query) throws OpmnDownException, IOException;
}
