/*
 * Adapts the Register to the OpmnInfoCenter interface: instance names come from the registered
 * instances, and each OpmnInfo handed out wraps that instance's Opmn bean.
 */
package oracle.as.management.mbeans.register;

import oracle.as.management.mbeans.opmn.Opmn;
import oracle.dms.opmn.OpmnInfo;
import oracle.dms.opmn.OpmnInfoCenter;

/**
 * Implements the OpmnInfoCenter interface.
 * 
 */
class OpmnInfoCenterImpl
        implements OpmnInfoCenter {

    private Register register;

    /** Creates a new instance of OpmnInfoCenterImpl */
    public OpmnInfoCenterImpl(RegisterMBean registerMBean) {
        // The argument must actually be a Register; any other RegisterMBean fails here with a
        // ClassCastException.
        this.register = (Register)registerMBean;
    }

    public String[] getInstanceNames() {
        return this.register.getRegisteredInstanceNames().toArray(new String[0]);
    }

    public OpmnInfo getOpmnInfo(String instanceName) {
        InstanceConfig instance = register.getRegisteredInstanceConfig(instanceName);
        if(instance != null) {
            Opmn opmn = instance.getOpmnMBean();
            // Null is returned both for an unknown instance name and for an instance whose OPMN is
            // not alive, so callers cannot tell the two apart.
            if(opmn.isOpmnAlive()) {
                return new OpmnInfoImpl(instance.getOpmnMBean());
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
