/*
 * Checks MBeanClient against a JMX endpoint inside this JVM. One test starts an RMI registry and a
 * connector server over the platform MBean server, then connects, compares MBean counts and
 * disconnects. The other connects where nothing listens and pins the exact IOException message.
 * Each test takes a fresh port from freePort.
 */
package oracle.as.management.mbeans.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.Test;

class MBeanClientTest {

  /**
   * Port 0 lets the system choose a free port, and the socket closes on return, so that port is
   * left unbound for the test to use.
   */
  private static int freePort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  @Test
  void connectsOverRmiAndDisconnects() throws Exception {
    int port = freePort();
    Registry registry = LocateRegistry.createRegistry(port);
    // The JNDI form of the URL binds the connector's stub in the registry as jmxrmi, which is the
    // name that connect is given below.
    JMXConnectorServer connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(
        new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi"), null,
        ManagementFactory.getPlatformMBeanServer());
    connectorServer.start();
    try {
      MBeanClient client = new MBeanClient("rmi", "localhost", String.valueOf(port), "user", "password");
      assertFalse(client.isConnected());
      assertEquals(ManagementFactory.getPlatformMBeanServer().getMBeanCount(),
                   client.connect("rmi://localhost:" + port + "/jmxrmi").getMBeanCount());
      assertTrue(client.isConnected());
      client.disconnect();
      assertFalse(client.isConnected());
    } finally {
      connectorServer.stop();
      // Forcing the unexport frees the registry's port even if calls on it are still pending.
      UnicastRemoteObject.unexportObject(registry, true);
    }
  }

  @Test
  void nothingListeningGivesTheWordedIOException() throws Exception {
    int port = freePort();
    MBeanClient client = new MBeanClient("rmi", "localhost", String.valueOf(port), "user", "password");
    IOException e = assertThrows(IOException.class, () -> client.connect("rmi://localhost:" + port + "/jmxrmi"));
    assertEquals("Unable to connect to the server.  Verify it has been started and is accessible.", e.getMessage());
    assertFalse(client.isConnected());
  }
}
