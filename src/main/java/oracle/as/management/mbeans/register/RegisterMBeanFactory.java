package oracle.as.management.mbeans.register;

import java.io.InputStream;

import javax.naming.Context;
import javax.naming.InitialContext;

import oracle.dms.opmn.OpmnInfoCenter;
import oracle.dms.util.DMSNotifier;

/**
 * Static helpers that create the Register and OpmnInfoCenter objects and manage the JNDI bindings
 * used by DMS.
 */
public class RegisterMBeanFactory {

  /**
   * Create a RegisterMBean instance in the current domain
   * @param topologyStream
   * @return RegisterMBean
   * @throws Exception
   */
  public static RegisterMBean createRegisterMBean(InputStream topologyStream) throws Exception {
    return new Register(topologyStream);
  }
  
  /**
   * Creates an OpmnInfoCenter without binding it. bindOpmnInfoCenter creates and binds its own
   * separate object.
   */
  public static OpmnInfoCenter createOpmnInfoCenterMBean(RegisterMBean register) throws Exception {
    return new OpmnInfoCenterImpl(register);
  }

  /**
   * Unregister and destroy all MBeans in the current domain.
   * 
   * @param registerMBean
   * @throws Exception
   */
  public static void unregisterAllMBeans(RegisterMBean registerMBean) throws Exception {
    ((Register)registerMBean).unregisterAllMBeans();
  }

  /**
   * Bind OpmnInfoCenter MBean to the current domain.
   * 
   * @throws Exception
   */
  public static OpmnInfoCenter bindOpmnInfoCenter(RegisterMBean registerMBean) throws Exception {
    OpmnInfoCenter infoCenter = new OpmnInfoCenterImpl(registerMBean);
    Context ctx = new InitialContext();
    try {
      // JNDI bind fails if oracleDmsOpmnInfoCenter is already bound, so unbindOpmnInfoCenter must
      // run before binding again.
      ctx.bind("oracleDmsOpmnInfoCenter", infoCenter);
    } finally {
      // The context is closed whether or not bind succeeds.
      ctx.close();
    }
    return infoCenter;
  }

  /**
   * Ask DMS to reload its metric rules
   * @throws Exception
   */
  public static void notifyDMS() throws Exception {
    Context ctx = new InitialContext();
    try {
      // lookup throws when the name is not bound. The null check below covers only a name that is
      // bound to null.
      DMSNotifier dmsNotifier = (DMSNotifier)ctx.lookup("oracleDmsNotifier");
      if (dmsNotifier != null) {
        dmsNotifier.reloadMetricRules(null);
      }
    } finally {
      ctx.close();
    }
  }

  /**
   * Unbind OpmnInfoCenterMBean from the current domain
   * @throws Exception
   */
  public static void unbindOpmnInfoCenter() throws Exception {
    Context ctx = new InitialContext();
    try {
      // JNDI unbind succeeds even when the name is not bound, so calling this twice is harmless.
      ctx.unbind("oracleDmsOpmnInfoCenter");
    } finally {
      ctx.close();
    }
  }
}
