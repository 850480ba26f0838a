/*
 * Declares the attributes and operations of a system component as seen over JMX: accessors for its
 * name, parent, version, path, host, home, instance and EM properties, a member list that can be
 * read and replaced, two deprecated calls, and a text dump of its configuration.
 */
package oracle.as.management.mbeans.register;

import java.util.Map;

import javax.management.ObjectName;

public interface SystemComponentMBean {
  public String getName() throws Exception;

  public ObjectName getParent() throws Exception;

  public String getVersion() throws Exception;

  public String getCanonicalPath() throws Exception;

  public String getHostName() throws Exception;
  
  public String getOracleHome() throws Exception;

  public String getOracleInstance() throws Exception;

  public Map<String, String> getEMInstanceProperties() throws Exception;
  
  public ObjectName[] getMembers() throws Exception;

  /**
   * In SystemComponent, replacing the members also rewrites the topology file when a Register is
   * attached.
   */
  public void setMembers(ObjectName[] members) throws Exception;

  /**
   * This API is deprecated.
   * @throws Exception
   */
  @Deprecated
  public void setParent(ObjectName parentName) throws Exception;

  /**
   * This API is deprecated.
   * @throws Exception
   */
  @Deprecated
  public ObjectName[] getMemberOf() throws Exception;
  
  public String dumpConfig();
}
