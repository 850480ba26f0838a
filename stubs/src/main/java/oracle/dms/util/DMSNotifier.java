// Stand-in for the DMS service that reloads metric rules, bound in JNDI as oracleDmsNotifier: it
// logs each reload request.
package oracle.dms.util;

import java.util.logging.Logger;

public class DMSNotifier {
    private static final Logger LOGGER = Logger.getLogger(DMSNotifier.class.getName());

    public void reloadMetricRules(String rules) {
        LOGGER.info("DMS metric rules reload requested" + (rules == null ? "" : ": " + rules));
    }
}
