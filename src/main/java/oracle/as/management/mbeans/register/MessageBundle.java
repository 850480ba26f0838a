/*
 * Supplies a fixed message table as a ListResourceBundle; getContents hands back the same static
 * array on every call, mapping each notification key to its text.
 */
package oracle.as.management.mbeans.register;

import java.util.ListResourceBundle;

public class MessageBundle extends ListResourceBundle {

    @Override
    public Object[][] getContents() {
        return MESSAGES_;
    }

    private static final Object[][] MESSAGES_ = { 
        { "oracle.core.ojdl.logging.MessageIdKeyResourceBundle", "" },
        { "register.notification.key", "reigister notification key" },
        { "register.notification.instance.creation.key", "an instance is created" },
        { "register.notification.component.creation.key", "a component is created" }
    };
}
