package oracle.as.management.mbeans.register;

import java.util.Collection;
import java.util.Map;

import javax.management.ObjectName;

import oracle.as.jmx.framework.annotations.Notification;
import oracle.as.jmx.framework.annotations.NotificationSeverity;

/*
 * RegisterMBean provides a top level abstract view over the topology.
 */
@Notification(id = "register.notification",
              name = "javax.management.Notification",
              notifTypes = { "Component creation notification",
                             "Instance creation notification" },
              severity = NotificationSeverity.Info,
              resourceKey = "register.notification.key",
              resourceBundleBaseName =
              "oracle.as.management.mbeans.register.MessageBundle")
public interface RegisterMBean {
        
    /**
     * Get all registered instance names
     * @return a list of instance names
     */
    public Collection<String> getRegisteredInstanceNames();
    
    /**
     * Get all OPMN MBean names on the local domain.
     * @return a list of OPMN MBean names
     */
    public Collection<ObjectName> getRegisteredOpmnMBeanNames();
    
    /**
     * Get the registered InstanceConfig object of the instance name
     * @param instanceName - instance name
     * @return InstanceConfig instance (null if it does not exist)
     */
    public InstanceConfig getRegisteredInstanceConfig(String instanceName);
    
    /**
     * Get the OPMN MBean name of the instance name
     * @return OPMN MBean name
     */
    public ObjectName getRegisteredOpmnMBeanName(String instanceName);    
    
    /**
     * Get all component names of the instance name
     * @param instanceName - instance name
     * @return a list of component names of the instance name
     */
    public Collection<String> getRegisteredComponentNames(String instanceName);
    
    /**
     * Get all Component MBean names of the instance name.
     * @param instanceName - instance name
     * @return a list of Component MBean names
     */
    public Collection<ObjectName> getRegisteredComponentProxyMBeanNames(String instanceName);
    
    /**
     * Get the registered ComponentConfig object of the instance name and component name
     * @param instanceName - instance name
     * @param componentName - component name 
     * @return ComponentConfig instance (null if it does not exist)
     */
    public ComponentConfig getRegisteredComponentConfig(String instanceName, String componentName);
    
    /**
     * Get the proxy MBean name with the instance name.
     * @param instanceName instance name
     * @param componentName component name
     * @return proxy MBean name, null if no such proxy MBean can be found.
     */
    public ObjectName getRegisteredComponentProxyMBeanName(String instanceName, String componentName);        
    
    /**
     * Register the ASInstance to the Register MBean.
     * @param instanceName Instance name
     * @param opmnHost Host for OPMN
     * @param opmnPort Port for OPMN
     * @param ewallet EWallet properties
     * @param cwallet Credential Wallet  
     * @throws Exception if underlying errors occur
     */
    @Deprecated    
    public void registerInstance(String instanceName, 
                               String oracleInstance, 
                               String opmnHost, 
                               Integer opmnPort,
                               byte[] ewallet,
                               byte[] cwallet) throws Exception;
    
    /** Register the ASInstance to the Register MBean.
     * @param instanceName Instance name
     * @param oracleHome Oracle Home path
     * @param oracleInstance Oracle Instance path
     * @param opmnHost Host for OPMN
     * @param opmnPort Port for OPMN
     * @param ewallet EWallet properties
     * @param cwallet Credential Wallet
     * @throws Exception if underlying errors occur
     */
    public void registerInstance(String instanceName, 
                               String oracleHome, 
                               String oracleInstance, 
                               String opmnHost, 
                               Integer opmnPort,
                               byte[] ewallet,
                               byte[] cwallet) throws Exception;
    

    /** Register the Component proxy MBean to the Register MBean.
     * @param instanceName Instance name
     * @param componentName Component name
     * @param componentPort component port
     * @param proxyMBeanInterfaceName Name of wrapper MBean interface
     * @param proxyMBeanClassName Name of wrapper MBean class  
     * @param ewallet EWallet properties
     * @param cwallet Credential Wallet 
     * @throws Exception if underlying errors occur
     */
    public void registerComponent(String instanceName,
                                String componentName,
                                String componentType,
                                String proxyMBeanClassName, 
                                String proxyMBeanInterfaceName, 
                                Map<String, String> properties,
                                Map<String, String> emProperties,
                                Integer componentPort,
                                byte[] ewallet,
                                byte[] cwallet) throws Exception;
    
    /** Register the Component to the Register MBean.
     * @param instanceName Instance name
     * @param componentName Component name
     * @param emProperties EM's MBean properties
     * @throws Exception if underlying errors occur
     */
    public void registerComponent(String instanceName,
                                String componentName, 
                                String componentType, 
                                Map<String, String> emProperties) throws Exception;

    /**
     * Unregister existing ASInstance.
     * @param instanceName
     * @throws Exception
     */
    public void unregisterInstance(String instanceName) throws Exception;

    /** UnRegister an Component
     * @param instanceName Instance name
     * @param componentName Component name
     * @throws Exception if underlying errors occur
     */
    public void unregisterComponent(String instanceName,
                                  String componentName) throws Exception;
    /** Update an Component
     * @param instanceName Instance name
     * @param componentName Component name
     * @param properties Proxy MBean's properties
     * @param emProperties EM's MBean properties
     * @param componentPort component port
     * @param ewallet EWallet properties
     * @param cwallet Credential Wallet 
     * @throws Exception if underlying errors occur
     */
    public void updateComponent(String instanceName,
                                  String componentName, 
                                  Map<String, String> properties,
                                  Map<String, String> emProperties,
                                  Integer componentPort,
                                  byte[] ewallet,
                                  byte[] cwallet) throws Exception;
    
    // Update a Component, including its host. In Register the 7-argument overload calls this with
    // a null componentHost. A new wallet is built only when ewallet or cwallet is non-null, and
    // topology.xml is rewritten afterwards. It throws when instanceName or componentName is null
    // or not registered.
    public void updateComponent(String instanceName,
                                String componentName, 
                                Map<String, String> properties,
                                Map<String, String> emProperties,
                                String componentHost, 
                                Integer componentPort, 
                                byte[] ewallet,
                                byte[] cwallet) throws Exception;

    /** Update an Instance
     * @param instanceName Instance name
     * @param oracleInstance Oracle Instance
     * @param opmnHost Host for OPMN
     * @param opmnPort Port for OPMN
     * @param ewallet EWallet properties
     * @param cwallet Credential Wallet 
     */
    public void updateInstance(String instanceName, 
                                 String oracleInstance, 
                                 String opmnHost, 
                                 Integer opmnPort,
                                 byte[] ewallet,
                                 byte[] cwallet) throws Exception;
}
