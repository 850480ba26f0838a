package oracle.as.management.mbeans.register;

import java.io.File;
import java.io.IOException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.as.jmx.framework.PortableMBeanFactory;

/**
 * Component and instance paths are relative to the working directory. Wallet paths are made
 * absolute.
 */
class ConfigUtils {
    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            // mkdir creates only the last level, so opmn/<instance> must already exist. A failure
            // is not reported.
            dir.mkdir();
        }
    }

    public static void deleteDir(String path) {
        File dir = new File(path);
        deleteDir(dir);
    }

    /**
     * The walk is depth-first: children go before their parent, since File.delete fails on a
     * non-empty directory. Failed deletes are ignored.
     */
    public static void deleteDir(File dir) {
        // to see if this directory is empty or not
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                // recursive delete
                deleteDir(new File(dir, children[i]));
            }
        }

        // either file or empty directory then delete this object
        dir.delete();
    }

    public static String getInstancePath(String instanceName) {
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.OPMNCTL_DIR);
        sb.append(File.separator);
        sb.append(instanceName);
        return sb.toString();
    }

    /**
     * For example, instance "inst1" and component "comp1" give "opmn/inst1/comp1" on Unix.
     */
    public static String getComponentPath(String instanceName, String componentName) {
        StringBuilder sb = new StringBuilder();
        sb.append(Constants.OPMNCTL_DIR);
        sb.append(File.separator);
        sb.append(instanceName);
        sb.append(File.separator);
        sb.append(componentName);
        return sb.toString();
    }

    /**
     * Returns the Wallet directory
     * @return the wallet dir path
     * @throws IOException
     */
    public static String getWalletPath(String instanceName) throws IOException {
        StringBuilder sb = new StringBuilder();
        // The canonical path of "." makes the result absolute, for example
        // "/work/opmn/inst1/wallet".
        File cur = new File(".");
        sb.append(cur.getCanonicalPath());
        sb.append(File.separator);
        sb.append(Constants.OPMNCTL_DIR);
        sb.append(File.separator);
        sb.append(instanceName);
        sb.append(File.separator);
        sb.append(Constants.WALLET_DIR);
        return sb.toString();
    }

    /**
     * Returns the Wallet directory
     * @return the wallet dir path
     * @throws IOException
     */
    public static String getWalletPath(String instanceName, String componentName) throws IOException {
        StringBuilder sb = new StringBuilder();
        File cur = new File(".");
        sb.append(cur.getCanonicalPath());
        sb.append(File.separator);
        sb.append(Constants.OPMNCTL_DIR);
        sb.append(File.separator);
        sb.append(instanceName);
        sb.append(File.separator);
        sb.append(componentName);
        sb.append(File.separator);
        sb.append(Constants.WALLET_DIR);
        return sb.toString();
    }

    /**
     * Return locally running MBeanServer
     * @return the local MBeanServer
     */
    public static MBeanServer getMBeanServer() throws Exception {
        PortableMBeanFactory portableMBeanFactory = new PortableMBeanFactory();
        MBeanServer mbeanServer = portableMBeanFactory.getMBeanServer();
        return mbeanServer;
    }

    /**
     * Register MBean with a MBeanServer
     * @param <T>
     * @param object
     * @param objectInterface
     * @param objectName
     * @throws Exception
     */
    public static <T> void registerMBean(T object, Class<T> objectInterface, ObjectName objectName) throws Exception {
        PortableMBeanFactory portableMBeanFactory = new PortableMBeanFactory();
        MBeanServer mbeanServer = portableMBeanFactory.getMBeanServer();
        // The object is wrapped as an MBean through the given interface before registration.
        Object mbean = portableMBeanFactory.createMBean(object, objectInterface);
        // the same MBean should not be registered twice
        if (mbeanServer.isRegistered(objectName)) {
            mbeanServer.unregisterMBean(objectName);
        }
        mbeanServer.registerMBean(mbean, objectName);

    }

}
