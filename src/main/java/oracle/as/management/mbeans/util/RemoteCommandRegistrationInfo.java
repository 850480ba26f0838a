/*
 * Turns a line-based response into proxy MBean class and interface names, a component port, two
 * name-to-value maps and two wallet byte arrays. Each line is matched against prefixes from
 * RemoteCommandUtil in a fixed else-if order, so the first matching prefix wins and the rest of
 * the line is the value. Name lines set a pending key that later value lines use. Lines matching
 * no prefix are ignored.
 */
package oracle.as.management.mbeans.util;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses the line based registration information returned by a remote command.
 */
public class RemoteCommandRegistrationInfo {
  private String proxyMBeanClassName = null;
  private String proxyMBeanInterfaceName = null;
  private Map<String, String> properties = null;
  private Map<String, String> emProperties = null;
  /**
   * Stays null when the response has no port line; the wallet fields likewise stay null without
   * their lines.
   */
  private Integer componentPort = null;
  private byte[] ewallet = null;
  private byte[] cwallet = null;

  public String getProxyMBeanClassName() {
    return proxyMBeanClassName;
  }

  public RemoteCommandRegistrationInfo(String response) throws Exception {
    properties = new HashMap<String, String>();
    emProperties = new HashMap<String, String>();

    BufferedReader reader = new BufferedReader(new StringReader(response));
    String line = null;
    // Shared by plain and EM name lines, so a value is stored under whichever name came last, of
    // either kind; a value before any name goes under a null key.
    String lastPropertyName = null;

    while ((line = reader.readLine()) != null) {
      if (line.startsWith(RemoteCommandUtil.MBEAN_CLASS_NAME)) {
        proxyMBeanClassName = line.substring(RemoteCommandUtil.MBEAN_CLASS_NAME.length());
      } else if (line.startsWith(RemoteCommandUtil.MBEAN_INTERFACE_NAME)) {
        proxyMBeanInterfaceName = line.substring(RemoteCommandUtil.MBEAN_INTERFACE_NAME.length());
      } else if (line.startsWith(RemoteCommandUtil.MBEAN_PROXY_PORT)) {
        // A non-numeric port text throws NumberFormatException out of the constructor.
        componentPort = new Integer(line.substring(RemoteCommandUtil.MBEAN_PROXY_PORT.length()));
      } else if (line.startsWith(RemoteCommandUtil.MBEAN_PROPERTY_NAME)) {
        lastPropertyName = line.substring(RemoteCommandUtil.MBEAN_PROPERTY_NAME.length());
      } else if (line.startsWith(RemoteCommandUtil.MBEAN_PROPERTY_VALUE)) {
        String value = line.substring(RemoteCommandUtil.MBEAN_PROPERTY_VALUE.length());
        // A repeated name overwrites its earlier value.
        properties.put(lastPropertyName, value);
      } else if (line.startsWith(RemoteCommandUtil.MBEAN_EM_PROPERTY_NAME)) {
        lastPropertyName = line.substring(RemoteCommandUtil.MBEAN_EM_PROPERTY_NAME.length());
      } else if (line.startsWith(RemoteCommandUtil.MBEAN_EM_PROPERTY_VALUE)) {
        String value = line.substring(RemoteCommandUtil.MBEAN_EM_PROPERTY_VALUE.length());
        emProperties.put(lastPropertyName, value);
      } else if (line.startsWith(RemoteCommandUtil.MBEAN_EWALLET)) {
        String ewalletStr = line.substring(RemoteCommandUtil.MBEAN_EWALLET.length());
        // A later wallet line replaces an earlier decoded one.
        ewallet = RemoteCommandUtil.hexToRaw(ewalletStr);
      } else if (line.startsWith(RemoteCommandUtil.MBEAN_CWALLET)) {
        String cwalletStr = line.substring(RemoteCommandUtil.MBEAN_CWALLET.length());
        cwallet = RemoteCommandUtil.hexToRaw(cwalletStr);
      }
    }
  }

  public String getProxyMBeanInterfaceName() {
    return proxyMBeanInterfaceName;
  }

  /**
   * Returns the live map, created in the constructor and so never null.
   */
  public Map<String, String> getProperties() {
    return properties;
  }

  public Map<String, String> getEmProperties() {
    return emProperties;
  }

  public Integer getComponentPort() {
    return componentPort;
  }

  public byte[] getEwallet() {
    return ewallet;
  }

  public byte[] getCwallet() {
    return cwallet;
  }
}
