/*
 * Keeps an in-memory map of registered instances and their components, and keeps it in step with
 * the MBean registry and an XML topology file on disk. The public constructor fills the map from
 * that file when the file exists. Each register, unregister and update method checks names against
 * the map, hands MBean creation, registration, persistence or teardown to InstanceConfigWorker or
 * ComponentConfigWorker, changes the map, and then rewrites the whole topology file through
 * persistTopology. The changing methods are synchronized on this object, so one change and its
 * file rewrite finish before the next change starts. The lookups that take an instance name return
 * null when that name is null or unknown, and every method returning a collection builds a new
 * set.
 */
package oracle.as.management.mbeans.register;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.management.ObjectName;

import oracle.as.jmx.framework.annotations.Inject;
import oracle.as.jmx.framework.services.EventBroadcaster;

import org.xml.sax.InputSource;

public class Register implements RegisterMBean {

  //Key: instanceName
  private Map<String, InstanceConfig> instances = new HashMap<String, InstanceConfig>();
  
  /**
   * Stays null until setEventBroadcaster runs. Both registerInstance methods and both
   * registerComponent methods send their notification through it as their last step, after the
   * topology file has been rewritten, so it must be injected before any registration.
   */
  protected EventBroadcaster eventBroadcaster_ = null;

  /**
   * The only assignment of eventBroadcaster_ apart from its null default.
   */
  @Inject
  public void setEventBroadcaster(EventBroadcaster eventBroadcaster) {
      this.eventBroadcaster_ = eventBroadcaster;
  }

  /**
   * Truncates and rewrites the topology file with the full toXml() output in UTF-8 on every call,
   * so the file always mirrors the current map and never holds a diff. It is package-private and
   * synchronized on this Register, which lets SystemComponent.setMembers trigger a rewrite under
   * the same lock that the register and update methods hold.
   */
  synchronized void persistTopology() throws Exception {
    FileOutputStream fos = new FileOutputStream(Constants.OPMNCTL_DIR + File.separator + Constants.TOPOLOGY_FILE_NAME);
    Writer out = new OutputStreamWriter(fos, "UTF8");
    out.write(this.toXml());
    out.close();
  }
  
  /**
   * Takes the caller's map as the live registry without copying it and reads no file, so later
   * changes here show up in the caller's map.
   */
  Register(Map<String, InstanceConfig> instances) {
    this.instances = instances;
  }

  /**
   * Resolves the topology file against the absolute path of Constants.OPMNCTL_DIR. If the file is
   * absent, the map stays the empty HashMap from the field initializer and topologyStream is never
   * passed on.
   */
  public Register(InputStream topologyStream) throws Exception {
    File rootDir = new File(Constants.OPMNCTL_DIR);
    String abpath = rootDir.getAbsolutePath();
    File topologyFile = new File(abpath, Constants.TOPOLOGY_FILE_NAME);
    if (topologyFile.exists()) {
      FileReader topologyReader = new FileReader(topologyFile);
      InputSource topologySource = new InputSource(topologyReader);
      // Replaces the empty default map with the parser's result; this Register is passed along to
      // the parser as well.
      instances = Parser.parseTopology(topologySource, topologyStream, this);
    }
  }

  /**
   * Older overload with no Oracle home; it delegates with a null oracleHome, and the lock on this
   * object is simply re-entered.
   */
  @Override
  public synchronized void registerInstance(String instanceName,
                                               String oracleInstance,
                                               String opmnHost,
                                               Integer opmnPort,
                                               byte[] ewallet, byte[] cwallet) throws Exception {
    this.registerInstance(instanceName, null, oracleInstance, opmnHost, opmnPort, ewallet, cwallet);
  }

  /**
   * Builds the connection and instance configs and creates the instance's MBeans, but neither
   * registers them nor adds the instance to the map; registerInstance does both after this
   * returns.
   */
  InstanceConfig createInstance(String instanceName,
                                String oracleHome,
                                String oracleInstance,
                                String opmnHost,
                                Integer opmnPort, 
                                String walletPath) throws Exception {
    ConnectionConfig connectionConfig =
      new ConnectionConfig(opmnHost, opmnPort, walletPath);
    InstanceConfig instance =
      new InstanceConfig(instanceName, oracleHome, oracleInstance, connectionConfig);
    InstanceConfigWorker.createInstanceMBeans(instance, this);
    return instance;
  }
  
  /**
   * Order: check the name, reject a duplicate, build the wallet, create the instance, register its
   * MBeans, persist the instance with its wallet, add it to the map, rewrite the topology, then
   * notify. The map changes only after registration and persistence succeed, so an exception from
   * either leaves both the map and the file without the new name.
   */
  @Override
  public synchronized void registerInstance(String instanceName,
                                               String oracleHome,
                                               String oracleInstance,
                                               String opmnHost,
                                               Integer opmnPort,
                                               byte[] ewallet, byte[] cwallet) throws Exception {

    // Only null is rejected; an empty string goes on to the map lookup like any other name.
    if (instanceName == null)
      throw new Exception("Empty instanceName!");

    InstanceConfig instance =
      instances.get(instanceName);

    if (instance != null) {
      throw new Exception(instanceName + " exists on this domain. Please unregister it first!");
    }

    // An instance always gets a wallet path and a Wallet object here, whatever the two byte arrays
    // hold; registerComponent builds one only when at least one array is non-null.
    String walletPath = ConfigUtils.getWalletPath(instanceName);
    Wallet wallet = new Wallet(walletPath, ewallet, cwallet);
  
    instance = this.createInstance(instanceName, oracleHome, 
                                   oracleInstance, opmnHost, opmnPort, walletPath);
    
    InstanceConfigWorker.registerInstanceMBeans(instance);
    //store wallet to disk
    InstanceConfigWorker.persistInstance(instance, wallet);
    // Must come before persistTopology, because toXml builds the file from this map.
    instances.put(instanceName, instance);
    this.persistTopology();

    //send notification about instance creation
    eventBroadcaster_.sendManagementEvent("register.notification", "Instance creation notification",  "oracle.as.management.mbeans.register.MessageBundle", "register.notification.instance.creation.key", this);
  }

  /**
   * No notification is sent here. The worker tears the instance down before it leaves the map, so
   * if destroy throws, the entry and the topology file both stay unchanged.
   */
  @Override
  public synchronized void unregisterInstance(String instanceName) throws Exception {
    if (instanceName == null)
      throw new Exception("Empty instanceName!");
    
    InstanceConfig instance =
      instances.get(instanceName);
    
    if (instance == null)
      throw new Exception(instanceName + " does not exist!");

    InstanceConfigWorker.destroy(instance);

    instances.remove(instanceName);

    this.persistTopology();
  }

  /**
   * Sends under the same notification id as instance creation, with the component creation type
   * and resource key.
   */
  private void sendComponentCreatedNotification (String message) throws Exception
  {
     eventBroadcaster_.sendManagementEvent("register.notification", "Component creation notification",  "oracle.as.management.mbeans.register.MessageBundle", "register.notification.component.creation.key", this);

  }

  /**
   * The component's connection uses the host of its parent instance but its own port. The wallet
   * path is null when no wallet bytes were given. The MBeans are created here and registered later
   * by registerComponent.
   */
  ComponentConfig createComponent(InstanceConfig instance,
                                  String componentName,
                                  String componentType,
                                  String proxyMBeanClassName,
                                  String proxyMBeanInterfaceName,
                                  Map<String, String> properties,
                                  Map<String, String> emProperties,
                                  Integer componentPort,
                                  String walletPath) throws Exception{
    ConnectionConfig connectionConfig =
      new ConnectionConfig(instance.getConnectionConfig().getHost(), componentPort, walletPath);
    ComponentConfig component =
      new ComponentConfig(instance, componentName, componentType, proxyMBeanClassName,
                          proxyMBeanInterfaceName, properties, emProperties, connectionConfig);
    ComponentConfigWorker.createComponentMBeans(instance, component, emProperties, this);
    return component;
  }
  
  /**
   * Same ordering rule as registerInstance: nothing is added to the instance or its member list
   * until the component's MBeans are registered and the component is persisted, and the topology
   * file is rewritten before the notification.
   */
  @Override
  public synchronized void registerComponent(String instanceName,
                                                String componentName,
                                                String componentType,
                                                String proxyMBeanClassName,
                                                String proxyMBeanInterfaceName,
                                                Map<String, String> properties,
                                                Map<String, String> emProperties,
                                                Integer componentPort,
                                                byte[] ewallet, byte[] cwallet) throws Exception {
    // Checked before the instance lookup, so a null port fails even when the instance name is null
    // or unknown.
    if (componentPort == null)
      throw new Exception("Component proxy port can not be null.");
        
    if (instanceName == null)
      throw new Exception("Empty instanceName!");
    
    InstanceConfig instance =
      instances.get(instanceName);
    
    if (instance == null)
      throw new Exception(instanceName + " does not exist!");

    // componentName is not checked for null; it goes to getComponent as it is.
    ComponentConfig component =
      instance.getComponent(componentName);

    if (component != null){
      throw new Exception(componentName + " exists on this domain. Please unregister it first!");
    }

    String walletPath = null;
    Wallet wallet = null;
    // Example: ewallet non-null and cwallet null builds a Wallet at the path for this instance and
    // component; both null leaves walletPath and wallet null, and both nulls are passed on to
    // createComponent and persistComponent.
    if (ewallet != null || cwallet != null) {
      walletPath =
          ConfigUtils.getWalletPath(instanceName, componentName);
      wallet = new Wallet(walletPath, ewallet, cwallet);
    }
    component =
      this.createComponent(instance,
                           componentName,
                           componentType,
                           proxyMBeanClassName,
                           proxyMBeanInterfaceName,
                           properties,
                           emProperties,
                           componentPort,
                           walletPath);
    ComponentConfigWorker.registerComponentMBeans(component);
    ComponentConfigWorker.persistComponent(component, wallet);
    // The component goes into the instance's component map, and its EM MBean name goes into the
    // instance EM MBean's member list, so both views list the new component.
    instance.addComponent(component);
    instance.getEmMbean().addMember(component.getEmMBeanName());
    this.persistTopology();
    //send notification 
    String message = "Component " + componentName + " has been created.";
    sendComponentCreatedNotification(message);
  }

  /**
   * Variant with no connection config, proxy class names or wallet; only the EM properties
   * describe the component.
   */
  ComponentConfig createComponent(InstanceConfig instance,
                                  String componentName,
                                  String componentType,
                                  Map<String, String> emProperties) throws Exception{
    ComponentConfig component =
      new ComponentConfig(instance, componentName, componentType, emProperties);
    ComponentConfigWorker.createComponentMBeans(instance, component, emProperties, this);
    return component;
  }
  
  /**
   * Differs from the proxy overload in three ways: there is no port check, no wallet, and no
   * persistComponent call. The duplicate check, registration, member-list update, topology rewrite
   * and notification are the same.
   */
  @Override
  public synchronized void registerComponent(String instanceName,
                                                String componentName,
                                                String componentType,
                                                Map<String, String> emProperties) throws Exception {
    
    if (instanceName == null)
      throw new Exception("Empty instanceName!");
    
    InstanceConfig instance =
      instances.get(instanceName);
    
    if (instance == null)
      throw new Exception(instanceName + " does not exist!");

    ComponentConfig component =
      instance.getComponent(componentName);

    if(component != null){
      throw new Exception(componentName + " exists on this domain. Please unregister it first!");
    }
    
    component =
      this.createComponent(instance, componentName, componentType, emProperties);
        
    ComponentConfigWorker.registerComponentMBeans(component);
    
    instance.addComponent(component);
    instance.getEmMbean().addMember(component.getEmMBeanName());
    this.persistTopology();
    //send notification 
    String message = "Component " + componentName + " has been created.";
    sendComponentCreatedNotification(message);
  }
  
  /**
   * Both names must be non-null. The worker destroys the component first; only then is it removed
   * from the instance and from the EM member list. No notification is sent.
   */
  @Override
  public synchronized void unregisterComponent(String instanceName,
                                                  String componentName) throws Exception {
    if (instanceName == null || componentName == null)
      throw new Exception("Empty instanceName or componentName!");

    InstanceConfig instance =
      instances.get(instanceName);

    if (instance == null)
      throw new Exception(instanceName + " does not exist!");
    
    ComponentConfig component =
      instance.getComponent(componentName);

    if(component == null){
      throw new Exception(componentName + " does not exist!");
    }

    ComponentConfigWorker.destroyComponent(component);
    
    instance.removeComponent(componentName);
    // Uses the component fetched before removeComponent, so its EM MBean name is still at hand
    // after the map entry is gone.
    instance.getEmMbean().removeMember(component.getEmMBeanName());
    this.persistTopology();
  }
  
  /**
   * Delegates with a null componentHost; what a null host means is decided by
   * ComponentConfigWorker.updateComponent.
   */
  @Override
  public synchronized void updateComponent(String instanceName,
                                              String componentName,
                                              Map<String, String> properties,
                                              Map<String, String> emProperties,
                                              Integer componentPort,
                                              byte[] ewallet, byte[] cwallet) throws Exception {
    this.updateComponent(instanceName, componentName, properties, emProperties, null, componentPort, ewallet, cwallet);
  }

  @Override
  public synchronized void updateComponent(String instanceName,
                                              String componentName,
                                              Map<String, String> properties,
                                              Map<String, String> emProperties,
                                              String componentHost,
                                              Integer componentPort,
                                              byte[] ewallet, byte[] cwallet) throws Exception {
    if (instanceName == null || componentName == null)
      throw new Exception("Empty instanceName or componentName!");

    InstanceConfig instance =
      instances.get(instanceName);

    if (instance == null)
      throw new Exception(instanceName + " does not exist!");
    
    ComponentConfig component =
      instance.getComponent(componentName);

    if (component == null)
      throw new Exception(componentName + " does not exist!");

    // A new wallet is built when either byte array is non-null; otherwise a null wallet goes to
    // the worker.
    Wallet wallet = null;
    if (ewallet != null || cwallet != null) {
      String walletPath = 
          ConfigUtils.getWalletPath(instanceName, componentName);    
      wallet = new Wallet(walletPath, ewallet, cwallet);
    }
    ComponentConfigWorker.updateComponent(instance, component,
                                          properties, emProperties, componentHost, componentPort, wallet);
    this.persistTopology();
  }
  
  /**
   * Unlike updateComponent, a wallet is built only when both arrays are non-null. Example: ewallet
   * given and cwallet null passes a null wallet to InstanceConfigWorker.updateInstance.
   */
  @Override
  public synchronized void updateInstance(String instanceName,
                                             String oracleInstance,
                                             String opmnHost,
                                             Integer opmnPort,
                                             byte[] ewallet, byte[] cwallet) throws Exception {
    if (instanceName == null)
      throw new Exception("Empty instanceName!");
    
    InstanceConfig instance =
      instances.get(instanceName);

    if (instance == null)
      throw new Exception(instanceName + " does not exist!");

    Wallet wallet = null;
    if (ewallet != null && cwallet != null) {
      String walletPath = 
          ConfigUtils.getWalletPath(instanceName);    
      wallet = new Wallet(walletPath, ewallet, cwallet);
    }
    InstanceConfigWorker.updateInstance(instance, oracleInstance, opmnHost, opmnPort, wallet);
    this.persistTopology();
  }

  /**
   * Returns the full topology XML, the same text that persistTopology writes.
   */
  public String toString() {
    return toXml();
  }

  /**
   * Writes the header, then each instance's XML in HashMap iteration order, which is not fixed,
   * then the footer. An empty map yields just the header followed by the footer.
   */
  public String toXml() {
    StringBuilder sb = new StringBuilder();
    sb.append(Constants.TOPOLOGY_HEADER);

    for (InstanceConfig instance : instances.values())
      sb.append(instance.toXml());

    sb.append(Constants.TOPOLOGY_FOOTER);
    return sb.toString();
  }
  
  
  /**
   * Unregister all MBeans under the local domain.
   * @throws Exception
   */
  public void unregisterAllMBeans() throws Exception {
    // Not synchronized, and it leaves both the map and the topology file unchanged, so the
    // instances stay listed after their MBeans are unregistered. For each instance, the instance
    // is unregistered first and then each of its components.
    Collection<InstanceConfig> instanceConfigs = instances.values();
    for (InstanceConfig instance : instanceConfigs) {
      InstanceConfigWorker.unregisterInstance(instance);
      for (ComponentConfig compConfig : instance.getComponentConfigMap().values()) {
        ComponentConfigWorker.unregisterMBeans(compConfig);
      }
    }    
  }
  
  public Collection<InstanceConfig> getRegisteredInstanceConfigs() {
    // A new set, but it holds the same InstanceConfig objects as the map, so changes made to them
    // reach this registry.
    return new HashSet<InstanceConfig>(instances.values());
  }

  @Override
  public Collection<String> getRegisteredInstanceNames() {
    return new HashSet<String>(instances.keySet());
  }

  @Override
  public InstanceConfig getRegisteredInstanceConfig(String instanceName) {
    if (instanceName == null)
      return null;

    return instances.get(instanceName);
  }

  /**
   * Returns null, not an empty set, when the instance name is null or unknown.
   */
  public Collection<ComponentConfig> getRegisteredComponentConfigs(String instanceName) {
    if (instanceName == null)
      return null;

    InstanceConfig instance =
      instances.get(instanceName);

    if (instance == null)
      return null;
    else
      return new HashSet<ComponentConfig>(instance.getComponentConfigs());
  }
  
  @Override
  public Collection<String> getRegisteredComponentNames(String instanceName) {
    if (instanceName == null)
      return null;
    
    InstanceConfig instance =
      instances.get(instanceName);
    
    if (instance == null)
      return null;
    else
      return new HashSet<String>(instance.getComponentConfigMap().keySet());
  }

  @Override
  public ComponentConfig getRegisteredComponentConfig(String instanceName, String componentName) {
    if (instanceName == null || componentName == null)
      return null;

    InstanceConfig instance =
      instances.get(instanceName);
    
    if (instance == null)
      return null;

    return instance.getComponent(componentName);
  }
  
  @Override
  public ObjectName getRegisteredComponentProxyMBeanName(String instanceName, String componentName) {
    if (instanceName == null || componentName == null)
      return null;

    InstanceConfig instance =
      instances.get(instanceName);
    
    if (instance == null)
      return null;

    ComponentConfig component =
      instance.getComponent(componentName);

    if (component == null)
      return null;

    return component.getProxyMBeanName();
  }

  /**
   * Collects the proxy MBean names of every component of one instance into a new set.
   */
  @Override
  public Collection<ObjectName> getRegisteredComponentProxyMBeanNames(String instanceName) {
    if (instanceName == null)
      return null;
    
    InstanceConfig instance =
      instances.get(instanceName);
    
    if (instance == null)
      return null;
    
    HashSet<ObjectName> names = new HashSet<ObjectName>();
    for (ComponentConfig component : instance.getComponentConfigMap().values()) {
      names.add(component.getProxyMBeanName());
    }

    return names;
  }

  @Override
  public ObjectName getRegisteredOpmnMBeanName(String instanceName) {
    if (instanceName == null)
      return null;
    
    InstanceConfig instance =
      instances.get(instanceName);
    
    if (instance == null)
      return null;
    
    return instance.getOpmnMBeanName();
  }

  @Override
  public Collection<ObjectName> getRegisteredOpmnMBeanNames() {
    HashSet<ObjectName> names = new HashSet<ObjectName>();
    for (InstanceConfig instance : instances.values()) {
      names.add(instance.getOpmnMBeanName());
    }
    return names;
  }
}
