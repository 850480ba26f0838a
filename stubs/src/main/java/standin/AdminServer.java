// Stand-in for the admin server, which loads this library and is not to be had here: it does the
// host's part and no more. JNDI comes from simple-jndi's in-memory context, with a DMSNotifier
// bound as oracleDmsNotifier; the Register and the OpmnInfoCenter are registered with the platform MBean
// server, the OpmnInfoCenter is bound for DMS, and DMS is asked to reload. It then stays up for JMX
// clients until it is stopped, when it unbinds and unregisters all. Run it in a working directory
// of its own: opmn/ there holds the topology and the wallets.
//   java -Dcom.sun.management.jmxremote.port=PORT ... -cp ... standin.AdminServer
package standin;

import java.io.InputStream;
import java.lang.reflect.Method;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.as.jmx.framework.annotations.Inject;
import oracle.as.jmx.framework.services.EventBroadcaster;
import oracle.as.management.mbeans.register.Register;
import oracle.as.management.mbeans.register.RegisterMBean;
import oracle.as.management.mbeans.register.RegisterMBeanFactory;
import oracle.as.management.mbeans.util.MBeanNameFactory;
import oracle.dms.opmn.OpmnInfoCenter;
import oracle.dms.util.DMSNotifier;

public class AdminServer {
    private final RegisterMBean register;

    public static void main(String[] args) throws Exception {
        AdminServer adminServer = start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                adminServer.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        System.out.println("Admin-server stand-in up: " + MBeanNameFactory.getRegisterMBeanName());
        Thread.currentThread().join();
    }

    public static AdminServer start() throws Exception {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
        System.setProperty("org.osjava.sj.jndi.shared", "true");
        // Keeps the bindings when RegisterMBeanFactory closes its context.
        System.setProperty("org.osjava.sj.jndi.ignoreClose", "true");
        new InitialContext().rebind("oracleDmsNotifier", new DMSNotifier());
        RegisterMBean register;
        try (InputStream schema = Register.class.getResourceAsStream("topology.xsd")) {
            register = RegisterMBeanFactory.createRegisterMBean(schema);
        }
        for (Method method : register.getClass().getMethods()) {
            if (method.isAnnotationPresent(Inject.class)
                && method.getParameterTypes()[0].isAssignableFrom(EventBroadcaster.class)) {
                method.invoke(register, new EventBroadcaster());
            }
        }
        PortableMBeanFactory factory = new PortableMBeanFactory();
        MBeanServer mbeanServer = factory.getMBeanServer();
        mbeanServer.registerMBean(factory.createMBean(register, RegisterMBean.class),
                                  new ObjectName(MBeanNameFactory.getRegisterMBeanName()));
        OpmnInfoCenter infoCenter = RegisterMBeanFactory.createOpmnInfoCenterMBean(register);
        mbeanServer.registerMBean(factory.createMBean(infoCenter, OpmnInfoCenter.class),
                                  new ObjectName(MBeanNameFactory.getOpmnInfoCenterMBeanName()));
        RegisterMBeanFactory.bindOpmnInfoCenter(register);
        RegisterMBeanFactory.notifyDMS();
        return new AdminServer(register);
    }

    private AdminServer(RegisterMBean register) {
        this.register = register;
    }

    public RegisterMBean getRegister() {
        return register;
    }

    public void shutdown() throws Exception {
        RegisterMBeanFactory.unbindOpmnInfoCenter();
        RegisterMBeanFactory.unregisterAllMBeans(register);
        MBeanServer mbeanServer = new PortableMBeanFactory().getMBeanServer();
        mbeanServer.unregisterMBean(new ObjectName(MBeanNameFactory.getOpmnInfoCenterMBeanName()));
        mbeanServer.unregisterMBean(new ObjectName(MBeanNameFactory.getRegisterMBeanName()));
    }
}
