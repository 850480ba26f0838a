// Stand-in for the DMS interface through which DMS finds the process managers of the domain,
// bound in JNDI as oracleDmsOpmnInfoCenter.
package oracle.dms.opmn;

public interface OpmnInfoCenter {
    String[] getInstanceNames();

    OpmnInfo getOpmnInfo(String instanceName);
}
