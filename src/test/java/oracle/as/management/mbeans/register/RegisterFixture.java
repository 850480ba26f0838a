/*
 * Builds Register objects for tests in the way the host does, after wiping the opmn folder, and
 * records the type of every management event they send. load() can be called again to read back
 * the topology an earlier Register wrote. close() unregisters that Register's MBeans from the
 * platform server, which all tests share.
 */
package oracle.as.management.mbeans.register;

import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;

import oracle.as.jmx.framework.services.EventBroadcaster;

/**
 * A Register as the host builds it, over an empty opmn/ folder, whose notifications are kept.
 */
public class RegisterFixture {
  /**
   * The platform server is one per JVM, so every MBean a test leaves registered would clash with
   * the next test's names.
   */
  public static final MBeanServer SERVER = ManagementFactory.getPlatformMBeanServer();

  /**
   * The list belongs to the fixture, not to a Register, so events from a reloaded Register land in
   * the same list.
   */
  public final List<String> notifications = new ArrayList<String>();
  public Register register;

  public RegisterFixture() throws Exception {
    // The folder is cleared before loading, so no topology left by an earlier test is read back
    // in.
    ConfigUtils.deleteDir(Constants.OPMNCTL_DIR);
    register = load();
  }

  /** A Register made as the host makes it, loading opmn/topology.xml when it is there. */
  public Register load() throws Exception {
    // The schema stream is closed as soon as the constructor returns, so the constructor must read
    // all it needs from it.
    try (InputStream schema = schema()) {
      Register loaded = new Register(schema);
      loaded.setEventBroadcaster(new EventBroadcaster() {
        @Override
        public void sendManagementEvent(String id, String type, String bundle, String key, Object source) {
          // The base behaviour still runs, and only the type argument is recorded.
          super.sendManagementEvent(id, type, bundle, key, source);
          notifications.add(type);
        }
      });
      return loaded;
    }
  }

  public static InputStream schema() {
    return Register.class.getResourceAsStream("topology.xsd");
  }

  public void close() throws Exception {
    register.unregisterAllMBeans();
  }
}
