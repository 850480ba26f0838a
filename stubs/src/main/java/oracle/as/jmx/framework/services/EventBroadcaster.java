// Stand-in for the admin server's event service: it looks the message up in the named bundle and
// logs the event instead of sending it to the server's subscribers.
package oracle.as.jmx.framework.services;

import java.util.ResourceBundle;
import java.util.logging.Logger;

public class EventBroadcaster {
    private static final Logger LOGGER = Logger.getLogger(EventBroadcaster.class.getName());

    public void sendManagementEvent(String id, String type, String bundleName, String key, Object source) {
        String text = ResourceBundle.getBundle(bundleName).getString(key);
        LOGGER.info(id + " [" + type + "] " + text);
    }
}
