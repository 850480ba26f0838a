// Stand-in for the admin server's JMX framework: the severity a declared notification carries.
package oracle.as.jmx.framework.annotations;

public enum NotificationSeverity {
    Info
}
