// Stand-in for the admin server's JMX framework: declares the notifications an MBean sends.
package oracle.as.jmx.framework.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Notification {
    String id();

    String name();

    String[] notifTypes();

    NotificationSeverity severity();

    String resourceKey();

    String resourceBundleBaseName();
}
