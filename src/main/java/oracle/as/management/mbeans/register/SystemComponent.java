/*
 * Backs the SystemComponentMBean view of either an instance or a component. The instance
 * constructors set the path "/<instance>" and seed the member list with the EM MBean names of the
 * instance's components. The component constructors set the path "/<instance>/<component>", a
 * parent MBean name and a property map. The member list changes through setMembers, which also
 * rewrites the topology when a Register is attached, or through the package-private addMember and
 * removeMember. Those three methods, getMembers, setParent and dumpConfig are synchronized on this
 * object.
 */
package oracle.as.management.mbeans.register;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;

import oracle.as.management.mbeans.util.MBeanNameFactory;

public class SystemComponent implements SystemComponentMBean {


  private String name;
  private String version;

  private String oracleInstance;
  private String oracleHome;

  private String canonicalPath;
  private String hostName;

  /**
   * Instances keep this empty default. A component constructor replaces it with the caller's own
   * map without copying it, so addOpmnMBeanName and setProperties work on that shared reference.
   */
  private Map<String, String> properties = new HashMap<String, String>();

  /**
   * Stays null for instances unless setParent assigns it.
   */
  private ObjectName parentName = null;
  private ObjectName beanName;

  // for an instance, the MBean names of its components
  private ArrayList<ObjectName> memberArray = new ArrayList<ObjectName>();

  /**
   * Set only through setRegister; while it is null, setMembers changes the list without writing
   * the topology file.
   */
  private Register register = null;

  public SystemComponent(String instanceName,
                         String oracleInstance,
                         String hostName,
                         Map<String, ComponentConfig> componentConfigMap,
                         ObjectName beanName) {
    this(instanceName, null, oracleInstance, hostName, componentConfigMap, beanName);
  }
  
  /**
   * properties stays the empty default and parentName stays null. A null componentConfigMap keeps
   * the empty member list. Otherwise the list is sized to the map and filled with each component's
   * EM MBean name in the map's iteration order.
   */
  public SystemComponent(String instanceName,
                                      String oracleHome,
                                      String oracleInstance,
                                      String hostName,
                                      Map<String, ComponentConfig> componentConfigMap,
                                      ObjectName beanName) {
    this.name = instanceName;
    this.oracleHome = oracleHome;
    this.oracleInstance = oracleInstance;
    this.canonicalPath = "/" + instanceName;
    this.hostName = hostName;
    this.beanName = beanName;
    if (componentConfigMap != null) {
       memberArray = new ArrayList<ObjectName> (componentConfigMap.size());
       for (ComponentConfig component : componentConfigMap.values()) {
         ObjectName emMBeanName = component.getEmMBeanName();
         memberArray.add(emMBeanName);
      }
    }
  }

  public SystemComponent(String instanceName, String oracleInstance,
                                      String componentName,
                                      String hostName,
                                      ObjectName instanceMBeanName,
                                      Map<String, String> properties,
                                      ObjectName beanName) {
    this(instanceName, null, oracleInstance, componentName, hostName, instanceMBeanName, properties, beanName);
  }
  
  /**
   * instanceName is used only to build the path. Example: "appinst" and "web1" give
   * "/appinst/web1". The member list stays empty.
   */
  public SystemComponent(String instanceName,
                                      String oracleHome, 
                                      String oracleInstance,
                                      String componentName,
                                      String hostName,
                                      ObjectName instanceMBeanName,
                                      Map<String, String> properties,
                                      ObjectName beanName) {
    this.oracleHome = oracleHome;
    this.oracleInstance = oracleInstance;
    this.name = componentName;
    this.hostName = hostName;
    this.parentName = instanceMBeanName;
    this.properties = properties;
    this.beanName = beanName;

    this.canonicalPath = "/" + instanceName + "/" + componentName;
  }

  @Override
  public ObjectName getParent() throws Exception {
    return parentName;
  }

  @Override
  public Map<String, String> getEMInstanceProperties() throws Exception {
    return properties;
  }

  @Override
  public ObjectName[] getMemberOf() throws Exception {
    return null;
  }

  @Override
  public synchronized ObjectName[] getMembers() throws Exception {
    // Returns a new array built under the lock, so callers get a snapshot that later add or remove
    // calls do not change; an empty list yields a zero-length array.
    return memberArray.toArray(new ObjectName[0]);
  }

  @Override
  public String getName() throws Exception {
    return name;
  }

  @Override
  public String getCanonicalPath() throws Exception {
      return canonicalPath;
  }

  @Override
  public String getHostName() throws Exception {
    return hostName;
  }

  /**
   * Returns the value it was given, not the previous host name.
   */
  public String setHostName(String hostName) throws Exception {
    this.hostName = hostName;
    return hostName;
  }
  
  @Override
  public String getOracleInstance() throws Exception {
    return oracleInstance;
  }

  @Override
  public String getVersion() throws Exception {
      return version;
  }
  public ObjectName getBeanName() {
    return beanName;
  }
  
  /**
   * A null oracleHome prints as an empty string, while other null fields print as "null". The
   * properties block is left out when the map is null or empty.
   */
  public synchronized String dumpConfig() {
    StringBuilder sb = new StringBuilder();
    sb.append("name = " + name + '\n');
    sb.append("version = " + version + '\n');
    sb.append("oracleHome = " + (oracleHome == null ? "" : oracleHome) + '\n');
    sb.append("oracleInstance = " + oracleInstance + '\n');
    sb.append("canonicalPath = " + canonicalPath + '\n');
    sb.append("hostName = " + hostName + '\n');
    if (properties != null && properties.size() != 0) {
      sb.append("properties = \n");
      for (Map.Entry<String, String> entry : properties.entrySet()) {
        sb.append("  " + entry.getKey() + ":" + entry.getValue() + "\n");
      }
    }
    if (parentName != null) {
      sb.append("parentName = "+ parentName.getCanonicalName());
    }
    if (memberArray != null) {
      sb.append("members:\n");
      for (ObjectName member : memberArray) {
        sb.append("  " + member + "\n");
      }      
    }
    return sb.toString();
  }

  public void setProperties(Map<String, String> properties) {
    this.properties = properties;
  }
  
  public void setOracleInstance(String oracleInstance) {
    this.oracleInstance = oracleInstance;
  }

  public void setVersion(String version) {
    this.version = version;
  }
  
  /**
   * Stores under the key "OPMNMBeanName" the name the factory builds from this object's name. This
   * writes into the shared property map, which must be non-null.
   */
  public void addOpmnMBeanName() {
    properties.put("OPMNMBeanName", MBeanNameFactory.getOpmnMBeanName(this.name));
  }

  @Override
  public synchronized void setParent(ObjectName parentName) throws Exception {
    this.parentName = parentName;
  }

  void setRegister(Register register) {
    this.register = register;
  }
  
  @Override
  public synchronized void setMembers(ObjectName[] members) throws Exception {
    // Replaces the whole list, and members must be non-null. The topology is then rewritten while
    // this object's lock is held, and persistTopology takes the Register's lock as well.
    this.memberArray = new ArrayList<ObjectName>(members.length);
    for (ObjectName member : members) {
      this.memberArray.add(member);
    }
    if (this.register != null)
      this.register.persistTopology();
  }
  
  /**
   * Does not check for duplicates, so the same name can appear twice; removeMember takes out only
   * the first equal entry.
   */
  synchronized void addMember(ObjectName member) throws Exception {
    this.memberArray.add(member);
  }
  
  synchronized void removeMember(ObjectName member) throws Exception {
    this.memberArray.remove(member);
  }

  @Override
  public String getOracleHome() throws Exception {
    return this.oracleHome;
  }

  public void setOracleHome(String oracleHome) {
    this.oracleHome = oracleHome;
  }
}
