// Stand-in for the admin server's JMX framework: the global roles an MBean member may require.
package oracle.as.jmx.framework.annotations;

public enum GlobalSecurityRole {
    Monitor,
    Operator
}
