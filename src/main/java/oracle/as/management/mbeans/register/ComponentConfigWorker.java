package oracle.as.management.mbeans.register;

import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.as.management.mbeans.util.MBeanNameFactory;

/**
 * Static helpers that create, register, persist, update and tear down a component's System
 * Component (EM) MBean and its optional proxy MBean.
 */
class ComponentConfigWorker
{
    // a fake version number for EM registration
    public static final String EM_DEFAULT_VERSION = "11.1.1.0.0";

    // property name for EM version override
    private static final String PROP_VERSION_NAME = "version";

    /**
     * Create a component proxy MBean and a System Component MBean
     * based on the component configuration data
     * 
     * @param componentConfig
     * @throws Exception 
     */
    public static void createComponentMBeans(InstanceConfig instanceConfig, ComponentConfig componentConfig, Map<String, String> emProperties, Register register) throws Exception {
        // The EM MBean is always created, and created first. The proxy is built only when both its
        // class name and its interface name are set.
        createEMMBean(instanceConfig, componentConfig, emProperties, register);
        // proxy mbean is optional
        if (componentConfig.getProxyMBeanClassName() != null && componentConfig.getProxyMBeanInterfaceName() != null) {
            // Both names are required. The class name is used here to instantiate the proxy, and
            // the interface name is used later at registration.
            createProxyMBean(componentConfig);
        }
    }
    
    /**
     * Register MBeans of the component with the MBeanServer
     * @param componentConfig
     * @throws Exception
     */
    public static void registerComponentMBeans(ComponentConfig componentConfig) throws Exception {
        // This reads the MBeans stored on componentConfig, so createComponentMBeans must have run
        // first. Any MBean already under the same name is replaced.
        registerEMMBean(componentConfig);
        // proxy mbean is optional
        if (componentConfig.getProxyMBeanClassName() != null && componentConfig.getProxyMBeanInterfaceName() != null) {
            registerProxyMBean(componentConfig);
        }
    }

    /**
     * Save component data on the disk for long-term persistence.
     */
    public static void persistComponent(ComponentConfig componentConfig, Wallet wallet) throws Exception {
        // The component directory is created before the wallet is saved, because it is the storage
        // prepared for the wallet.
        ComponentConfigWorker.createComponentDir(componentConfig.getInstanceName(), componentConfig.getComponentName());
        if (wallet != null) {
            wallet.save();
        }
    }
    
    /**
     * Update Component
     * @param componentHost can be null
     * @param componentPort can be null
     */
    public static void updateComponent(InstanceConfig instanceConfig, ComponentConfig componentConfig, Map<String, String> properties,
            Map<String, String> emProperties, String componentHost, Integer componentPort, Wallet wallet) throws Exception {
        // A null host, port, properties or emProperties leaves that part unchanged. Host and port
        // are applied only when the component has a connection config.
        boolean needToUpdateProxyMBean = false;
        
        // Update host for component-specific connection
        if (componentHost != null) {
            ConnectionConfig cc = componentConfig.getConnectionConfig();
            if (cc != null) {
                cc.setHost(componentHost);
                // Only a host change marks the connection as component-specific; a port change
                // does not.
                componentConfig.setComponentSpecificHost(true);
                // This expects the EM MBean to exist already, i.e. createEMMBean ran, whenever a
                // host is given for a component with a connection config.
                componentConfig.getEmMbean().setHostName(componentHost);
                needToUpdateProxyMBean = true;
            }
        }
        
        // Update port for component-specific connection
        if (componentPort != null) {
            ConnectionConfig cc = componentConfig.getConnectionConfig();
            if (cc != null) {
                cc.setPort(componentPort);
                needToUpdateProxyMBean = true;
            }
        }
        
        // Update properties
        if (properties != null) {
            componentConfig.setProperties(properties);
            
            // Update component proxy MBean
            needToUpdateProxyMBean = true;
        }
        
        // Update proxy MBean
        ComponentProxy componentProxy = componentConfig.getProxyMBean();
        // The proxy is handed the config again so it picks up the new host, port or properties.
        // This is skipped when there is no proxy or nothing changed.
        if (componentProxy != null && needToUpdateProxyMBean) {
            componentProxy.setComponentConfig(componentConfig);
        }
        
        // Update System Component MBean
        if (emProperties != null) {
            // The stored EM properties are updated even when no EM MBean exists.
            componentConfig.setEmProperties(emProperties);
            
            // EM MBean
            SystemComponent emMBean = componentConfig.getEmMbean();
            if (emMBean != null) {
                emMBean.setProperties(emProperties);
                // The version is recomputed from the new map. If the map lacks "version", the
                // version falls back to EM_DEFAULT_VERSION, even if it had been overridden before.
                emMBean.setVersion(genSystemComponentVersion(emProperties));
            }
        }
        
        // update wallet, which the connection config then points at
        if (wallet != null) {
            wallet.save();
            ConnectionConfig cc = componentConfig.getConnectionConfig();
            if (cc != null) {
                cc.setWalletPath(wallet.getPath());
            }
        }
    }
    
    /**
     * Create Component proxy MBean based on component configuration data
     * 
     * @param componentConfig
     *            component configuration data
     */
    public static void createProxyMBean(ComponentConfig componentConfig) throws Exception {
        // The class needs a public no-argument constructor and must implement ComponentProxy, or
        // the cast throws ClassCastException.
        Class<?> mbeanClass = Class.forName(componentConfig.getProxyMBeanClassName());
        ComponentProxy proxyMBean = (ComponentProxy) mbeanClass.newInstance();
        proxyMBean.setComponentConfig(componentConfig);
        componentConfig.setProxyMBean(proxyMBean);
    }
    
    /**
     * Register proxy MBean
     */
    public static void registerProxyMBean(ComponentConfig componentConfig) throws Exception {
        // The interface must be one the proxy object implements, since the MBean is built through
        // it.
        Class mbeanInterfaceClass = Class.forName(componentConfig.getProxyMBeanInterfaceName());
        ConfigUtils.registerMBean(componentConfig.getProxyMBean(), mbeanInterfaceClass, componentConfig.getProxyMBeanName());
    }

    /**
     * Create ObjectName for System Component MBean
     * @return ObjectName of EM MBean
     */
    public static ObjectName getEMMBeanName(Map<String, String> emProperties, String instanceName, String componentName) throws Exception {
        String emTargetType = null;
        if (emProperties != null) {
            // A null map or a missing "EMTargetType" key passes a null target type to the name
            // factory.
            emTargetType = emProperties.get(MBeanNameFactory.PROPERTY_EM_TARGET_TYPE);
        }
        String mbeanNameStr = MBeanNameFactory.getEMComponentMBeanName(instanceName, componentName, emTargetType);
        return new ObjectName(mbeanNameStr);
    }
    

    /**
     * Generate component version data
     * The hard-coded version string is used to fake the version
     * @param properties
     * @return the version from the properties, or the default version
     */
    public static String genSystemComponentVersion(Map<String, String> properties) {
        // For example, {"version"="2.0"} gives "2.0", while a null map or a map without that key
        // gives EM_DEFAULT_VERSION.
        String version = null;
        if (properties != null) {
            version = properties.get(PROP_VERSION_NAME);
        }
        if (version == null) {
            version = EM_DEFAULT_VERSION;
        }
        return version;
    }
    
    /**
     * Create System Component MBean
     * @param instanceConfig instance configuration
     * @return              System Component MBean
     */
    static SystemComponent createEMMBean(InstanceConfig instanceConfig, ComponentConfig componentConfig, Map<String, String> emProperties, Register register) throws Exception {

        // The instance name comes from the component config. The instance-level EM MBean name
        // comes from instanceConfig and the component's own EM MBean name from componentConfig.
        SystemComponent mbean = new SystemComponent(componentConfig.getInstanceName(),
                                                    instanceConfig.getOracleHome(),
                                                    instanceConfig.getOracleInstance(),
                                                    componentConfig.getComponentName(),
                                                    componentConfig.getHost(),
                                                    instanceConfig.getEMMBeanName(),
                                                    emProperties, componentConfig.getEmMBeanName());

        // set version with the simulated value
        mbean.setVersion(genSystemComponentVersion(emProperties));
        mbean.setRegister(register);
        // The MBean is stored on the config, where registerEMMBean and updateComponent later read
        // it.
        componentConfig.setEmMbean(mbean);
        return mbean;
    }

    /**
     * This registers through SystemComponentMBean and replaces any MBean already under the
     * component's EM name.
     */
    public static void registerEMMBean(ComponentConfig componentConfig) throws Exception {
        ConfigUtils.registerMBean(componentConfig.getEmMbean(), SystemComponentMBean.class, componentConfig.getEmMBeanName());
    }
    
    public static void createComponentDir(String instanceName, String componentName) {
        // prepare storage for the wallet
        String componentPath = ConfigUtils.getComponentPath(instanceName, componentName);
        ConfigUtils.createDir(componentPath);
    }
    
    public static void deleteComponentDir(String instanceName, String componentName) {
        // remove the component's storage
        String componentPath = ConfigUtils.getComponentPath(instanceName, componentName);
        ConfigUtils.deleteDir(componentPath);
    }
    
    /**
     * Each MBean is unregistered only if currently registered, so calling this twice is harmless.
     * The proxy name may be null; the EM name is used unchecked.
     */
    public static void unregisterMBeans(ComponentConfig componentConfig) throws Exception {
        MBeanServer server = ConfigUtils.getMBeanServer(); 
        // proxy mbean
        ObjectName proxyMBeanName = componentConfig.getProxyMBeanName();
        if (proxyMBeanName != null && server.isRegistered(proxyMBeanName)) {
            server.unregisterMBean(proxyMBeanName);
        }

        // EM mbean
        ObjectName emMBeanName = componentConfig.getEmMBeanName();
        if (server.isRegistered(emMBeanName)) {
            server.unregisterMBean(emMBeanName);
        }
    }

    /**
     * MBeans are unregistered before the directory is deleted. If unregistering throws, the
     * directory is left in place.
     */
    public static void destroyComponent(ComponentConfig componentConfig) throws Exception {
        unregisterMBeans(componentConfig);
        
        // delete the component's folder in the opmn directory
        deleteComponentDir(componentConfig.getInstanceName(), componentConfig.getComponentName());
    }
}
