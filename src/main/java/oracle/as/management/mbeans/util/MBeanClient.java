package oracle.as.management.mbeans.util;

import java.io.IOException;
import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

/**
 * Client for connecting to the MBean servers of a WLS server over JMX.
 */
public class MBeanClient {
  // JNDI names of the WLS MBean servers
  public static final String DOMAIN_RUNTIME_SERVER = "weblogic.management.mbeanservers.domainruntime";
  public static final String RUNTIME_SERVER = "weblogic.management.mbeanservers.runtime";
  public static final String EDIT_SERVER = "weblogic.management.mbeanservers.edit";

  private MBeanServerConnection connection;
  private JMXConnector connector;
  private String userName;
  private String password;
  private String hostName;
  private int port;
  private String protocol;

  /**
   * Set up connection parameters to a WLS server running on the specified host
   * with the given protocol, port, username, and password
   * @param protocol
   * @param hostname
   * @param portstring
   * @param username
   * @param password
   */
  public MBeanClient(String protocol, String hostname, String portstring, String username, String password) {
    // The four-argument constructor sets protocol to "t3" first. This line then overrides it, so a
    // null protocol here replaces that default.
    this(hostname, portstring, username, password);
    this.protocol = protocol;
  }

  public MBeanClient(String hostname, String portstring, String username, String password) {
    userName = username;
    hostName = hostname;
    this.password = password;
    this.protocol = "t3";

    // Throws NumberFormatException if portstring is null or not a decimal integer.
    port = Integer.parseInt(portstring);
  }

  /**
   * mserver is normally one of the JNDI name constants above. The URL path becomes "/jndi/" +
   * mserver, e.g. "/jndi/weblogic.management.mbeanservers.runtime". Each call replaces the stored
   * connector and connection.
   */
  public MBeanServerConnection connect(String mserver) throws IOException {
    try {

      String jndiroot = "/jndi/";
      JMXServiceURL serviceurl = new JMXServiceURL(protocol, hostName, port, jndiroot + mserver);
      Hashtable<String, String> h = new Hashtable<String, String>();
      h.put(Context.SECURITY_PRINCIPAL, userName);
      h.put(Context.SECURITY_CREDENTIALS, password);
      // Lets the JMX factory find the WebLogic client for protocols such as t3.
      h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");

      connector = JMXConnectorFactory.connect(serviceurl, h);
      connection = connector.getMBeanServerConnection();

      return connection;
    } catch (IOException e) {
      // The original exception is kept as the cause.
      throw new IOException("Unable to connect to the server.  Verify it has been started and is accessible.", e);
    }
  }

  /**
   * Destroy the connection
   * @throws IOException
   */
  public void disconnect() throws IOException {
    // Does nothing if connect() never succeeded, because connector is assigned only after a
    // successful connect.
    if (connector != null) {
      connector.close();
      connection = null;
    }
  }

  /**
   * Check if the client is connected
   */
  public boolean isConnected() {
    // Reports only whether connect() succeeded since the last disconnect(). The server is not
    // contacted.
    if (connection == null)
      return false;

    return true;
  }
}
