/*
 * Tests how Register keeps instances and components: the MBeans it registers on the platform
 * server, the wallet files and topology.xml it writes under the opmn folder, the notifications it
 * sends, and how it reloads from disk. Each test gets a fresh fixture over an empty opmn folder
 * and closes it afterwards, because the MBean server is shared across tests. Most tests build a
 * standard topology through registerTopology and then check the same data three ways: on the Java
 * config objects, through MBean server attributes, and after CompositeData round trips.
 */
package oracle.as.management.mbeans.register;

import static oracle.as.management.mbeans.register.RegisterFixture.SERVER;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.as.management.mbeans.opmn.OperationState;
import oracle.as.management.mbeans.opmn.OperationStatus;
import oracle.as.management.mbeans.opmn.OperationType;
import oracle.as.management.mbeans.opmn.PortUsage;
import oracle.as.management.mbeans.opmn.ProcessPerf;
import oracle.as.management.mbeans.opmn.ProcessState;
import oracle.as.management.mbeans.opmn.ProcessStatus;
import oracle.as.management.mbeans.util.MBeanNameFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

class RegisterTest {
  private static final String PROXY = "standin.SampleComponentProxy";
  private static final String PROXY_INTERFACE = "standin.SampleComponentProxyMBean";
  /**
   * The wallet contents only need to be distinct, so the files written can be matched byte for
   * byte.
   */
  private static final byte[] EWALLET = {1, 2, 3};
  private static final byte[] CWALLET = {4, 5};

  private RegisterFixture fixture;
  private Register register;

  @BeforeEach
  void setUp() throws Exception {
    fixture = new RegisterFixture();
    register = fixture.register;
  }

  @AfterEach
  void tearDown() throws Exception {
    fixture.close();
  }

  /**
   * The path is relative to the working directory, which is where the fixture's Register writes
   * the topology.
   */
  private static String topology() throws Exception {
    return Files.readString(Paths.get("opmn", "topology.xml"), StandardCharsets.UTF_8);
  }

  private static ObjectName proxyName(String instance, String component) throws Exception {
    return new ObjectName(MBeanNameFactory.getProxyMBeanName(instance, component));
  }

  private static ObjectName emName(String instance, String component, String targetType) throws Exception {
    return new ObjectName(MBeanNameFactory.getEMComponentMBeanName(instance, component, targetType));
  }

  /** inst1 with the proxy component web1 (own wallet) and the EM-only component em1. */
  private void registerTopology() throws Exception {
    // This is the seven-argument form, which carries an oracle home. The two byte arrays are the
    // ewallet and cwallet, in that order.
    register.registerInstance("inst1", "/oh", "/inst1", "host1", 6701, EWALLET, CWALLET);
    // The arguments are the instance, name, type, proxy class, proxy interface, properties, EM
    // properties, proxy port, ewallet and cwallet. web1 gets only an ewallet, so no cwallet.sso is
    // written for it.
    register.registerComponent("inst1", "web1", "WebType", PROXY, PROXY_INTERFACE,
                               Map.of("url", "http://host1"), Map.of("EMTargetType", "web_type"),
                               8001, EWALLET, null);
    // This four-argument form makes an EM-only component without a proxy, and its map holds EM
    // properties.
    register.registerComponent("inst1", "em1", "EmType", Map.of("version", "2.0"));
  }

  @Test
  void registerInstanceRegistersMBeansWritesWalletAndTopology() throws Exception {
    register.registerInstance("inst1", "/oh", "/inst1", "host1", 6701, EWALLET, CWALLET);
    // This six-argument form has no oracle home, so inst2's topology element carries no
    // oracle-home attribute.
    register.registerInstance("inst2", "/inst2", "host2", 6702, null, null);

    InstanceConfig instance = register.getRegisteredInstanceConfig("inst1");
    assertTrue(SERVER.isRegistered(instance.getOpmnMBeanName()));
    assertTrue(SERVER.isRegistered(instance.getEMMBeanName()));
    Path wallet = Paths.get(instance.getWalletPath());
    assertArrayEquals(EWALLET, Files.readAllBytes(wallet.resolve("ewallet.p12")));
    assertArrayEquals(CWALLET, Files.readAllBytes(wallet.resolve("cwallet.sso")));
    // The wallet folder is open only to its owner, and each wallet file may be read and written
    // only by its owner. These checks rely on a POSIX file system.
    assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(wallet)));
    assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(wallet.resolve("ewallet.p12"))));
    String topology = topology();
    assertTrue(topology.contains("<ias-instance id=\"inst1\" oracle-home=\"/oh\" instance-home=\"/inst1\" host=\"host1\" port=\"6701\">"));
    assertTrue(topology.contains("<ias-instance id=\"inst2\" instance-home=\"/inst2\" host=\"host2\" port=\"6702\">"));
    // Each instance registration sends one notification of this type.
    assertEquals(List.of("Instance creation notification", "Instance creation notification"), fixture.notifications);

    assertEquals("Empty instanceName!", assertThrows(Exception.class,
        () -> register.registerInstance(null, "/x", "h", 1, null, null)).getMessage());
    // A duplicate name is rejected, and the original inst1 keeps its settings, as the next line
    // shows.
    assertThrows(Exception.class, () -> register.registerInstance("inst1", "/x", "h", 1, null, null));
    assertEquals("/inst1", register.getRegisteredInstanceConfig("inst1").getOracleInstance());
  }

  @Test
  void registerComponentWithProxyRegistersProxyAndMember() throws Exception {
    register.registerInstance("inst1", "/oh", "/inst1", "host1", 6701, EWALLET, CWALLET);
    // Clearing the list leaves only the events sent by the component registration.
    fixture.notifications.clear();
    register.registerComponent("inst1", "web1", "WebType", PROXY, PROXY_INTERFACE,
                               Map.of("url", "http://host1"), Map.of("EMTargetType", "web_type"),
                               8001, EWALLET, null);

    ObjectName proxy = proxyName("inst1", "web1");
    assertEquals(proxy, register.getRegisteredComponentProxyMBeanName("inst1", "web1"));
    // No host was given for the component, so the proxy takes inst1's host.
    assertEquals("host1", SERVER.getAttribute(proxy, "Host"));
    assertEquals(8001, SERVER.getAttribute(proxy, "Port"));
    ObjectName em = emName("inst1", "web1", "web_type");
    assertTrue(SERVER.isRegistered(em));
    ComponentConfig component = register.getRegisteredComponentConfig("inst1", "web1");
    assertArrayEquals(EWALLET, Files.readAllBytes(Paths.get(component.getWalletPath(), "ewallet.p12")));
    assertFalse(new File(component.getWalletPath(), "cwallet.sso").exists());
    // The component's EM MBean is added to the members of its instance's EM MBean.
    assertTrue(Arrays.asList(register.getRegisteredInstanceConfig("inst1").getEmMbean().getMembers()).contains(em));
    assertTrue(topology().contains("<ias-component id=\"web1\" type=\"WebType\" mbean-class-name=\"" + PROXY
                                   + "\" mbean-interface-name=\"" + PROXY_INTERFACE + "\" port=\"8001\">"));
    assertEquals(List.of("Component creation notification"), fixture.notifications);

    // A proxy class with a null port is rejected with the port message.
    assertEquals("Component proxy port can not be null.", assertThrows(Exception.class,
        () -> register.registerComponent("inst1", "web2", "T", PROXY, PROXY_INTERFACE, null, null, null, null, null)).getMessage());
    assertEquals("nope does not exist!", assertThrows(Exception.class,
        () -> register.registerComponent("nope", "web2", "T", PROXY, PROXY_INTERFACE, null, null, 1, null, null)).getMessage());
    // Duplicate names are rejected by both registration forms. The failed calls leave web1 as the
    // only component.
    assertThrows(Exception.class,
        () -> register.registerComponent("inst1", "web1", "T", PROXY, PROXY_INTERFACE, null, null, 1, null, null));
    assertThrows(Exception.class, () -> register.registerComponent("inst1", "web1", "T", null));
    assertEquals(Set.of("web1"), register.getRegisteredComponentNames("inst1"));
  }

  @Test
  void registerEmOnlyComponentRegistersEmMBeanAndMember() throws Exception {
    register.registerInstance("inst1", "/oh", "/inst1", "host1", 6701, EWALLET, CWALLET);
    register.registerComponent("inst1", "em1", "EmType", Map.of("EMTargetType", "em_type"));

    ObjectName em = emName("inst1", "em1", "em_type");
    assertTrue(SERVER.isRegistered(em));
    // An EM-only component has no proxy, so its proxy name is null.
    assertNull(register.getRegisteredComponentProxyMBeanName("inst1", "em1"));
    assertTrue(Arrays.asList(register.getRegisteredInstanceConfig("inst1").getEmMbean().getMembers()).contains(em));
    assertTrue(topology().contains("<ias-component id=\"em1\" type=\"EmType\">"));
    // Index 1 is used because the instance registration sent the first notification.
    assertEquals("Component creation notification", fixture.notifications.get(1));
    assertEquals("x does not exist!", assertThrows(Exception.class,
        () -> register.registerComponent("x", "em2", "EmType", null)).getMessage());
  }

  @Test
  void updateComponentReachesConfigProxyAndEmMBean() throws Exception {
    registerTopology();
    // This eight-argument form takes properties, EM properties, host, port, ewallet and cwallet.
    // Giving a host marks the component as having its own host.
    register.updateComponent("inst1", "web1", Map.of("url", "http://host9"),
                             Map.of("EMTargetType", "web_type", "version", "3.0"), "host9", 8009, null, CWALLET);

    ComponentConfig component = register.getRegisteredComponentConfig("inst1", "web1");
    assertEquals("host9", component.getHost());
    assertEquals(8009, component.getPort());
    ObjectName proxy = proxyName("inst1", "web1");
    assertEquals("host9", SERVER.getAttribute(proxy, "Host"));
    assertEquals(8009, SERVER.getAttribute(proxy, "Port"));
    assertEquals(Map.of("url", "http://host9"), SERVER.getAttribute(proxy, "Properties"));
    ObjectName em = emName("inst1", "web1", "web_type");
    assertEquals("host9", SERVER.getAttribute(em, "HostName"));
    assertEquals("3.0", SERVER.getAttribute(em, "Version"));
    // A version EM property sets both the Version attribute and the EM property map.
    assertEquals("3.0", ((Map<?, ?>) SERVER.getAttribute(em, "EMInstanceProperties")).get("version"));
    assertArrayEquals(CWALLET, Files.readAllBytes(Paths.get(component.getWalletPath(), "cwallet.sso")));
    assertTrue(topology().contains("port=\"8009\" host=\"host9\">"));

    // The older form keeps the host and takes the port only.
    register.updateComponent("inst1", "web1", null, null, 8010, null, null);
    assertEquals("host9", component.getHost());
    assertEquals(8010, SERVER.getAttribute(proxy, "Port"));
    // A component registered without a wallet points at the one an update brings.
    register.registerComponent("inst1", "web2", "WebType", PROXY, PROXY_INTERFACE, null, null, 8002, null, null);
    // web2 was registered without a wallet. Giving only an ewallet here writes it to web2's own
    // wallet folder.
    register.updateComponent("inst1", "web2", null, null, null, null, EWALLET, null);
    ComponentConfig web2 = register.getRegisteredComponentConfig("inst1", "web2");
    assertArrayEquals(EWALLET, Files.readAllBytes(Paths.get(web2.getWalletPath(), "ewallet.p12")));
    assertThrows(Exception.class, () -> register.updateComponent("inst1", "nope", null, null, 1, null, null));
  }

  @Test
  void updateInstancePushesHostToComponentsWithoutOwnHost() throws Exception {
    registerTopology();
    register.registerComponent("inst1", "web2", "WebType", PROXY, PROXY_INTERFACE, null, null, 8002, null, null);
    // web2 gets its own host, so the instance update below must leave it alone.
    register.updateComponent("inst1", "web2", null, null, "ownhost", null, null, null);

    // The arguments are name, oracle instance, host, port, ewallet and cwallet.
    register.updateInstance("inst1", "/inst1b", "host7", 6707, new byte[] {9}, new byte[] {8});

    InstanceConfig instance = register.getRegisteredInstanceConfig("inst1");
    assertEquals("host7", instance.getHost());
    assertEquals(6707, instance.getPort());
    assertEquals("/inst1b", SERVER.getAttribute(instance.getEMMBeanName(), "OracleInstance"));
    // web1 has no host of its own and follows the instance to host7, while web2 keeps ownhost.
    assertEquals("host7", SERVER.getAttribute(proxyName("inst1", "web1"), "Host"));
    assertEquals("ownhost", SERVER.getAttribute(proxyName("inst1", "web2"), "Host"));
    assertEquals("host7", SERVER.getAttribute(emName("inst1", "web1", "web_type"), "HostName"));
    // em1 was registered without EMTargetType, so its EM MBean name uses a null target type, and
    // it too picks up the new instance home.
    assertEquals("/inst1b", SERVER.getAttribute(emName("inst1", "em1", null), "OracleInstance"));
    assertArrayEquals(new byte[] {9}, Files.readAllBytes(Paths.get(instance.getWalletPath(), "ewallet.p12")));
    assertTrue(topology().contains("instance-home=\"/inst1b\" host=\"host7\" port=\"6707\""));
    assertThrows(Exception.class, () -> register.updateInstance("nope", null, null, null, null, null));
  }

  @Test
  void unregisterComponentAndInstanceRemoveMBeansFoldersAndTopology() throws Exception {
    registerTopology();
    ObjectName em = emName("inst1", "web1", "web_type");
    // One call removes the proxy and EM MBeans, the component folder, the parent's member entry
    // and the topology element. A second call for the same component throws.
    register.unregisterComponent("inst1", "web1");

    assertFalse(SERVER.isRegistered(proxyName("inst1", "web1")));
    assertFalse(SERVER.isRegistered(em));
    assertFalse(new File("opmn/inst1/web1").exists());
    assertFalse(Arrays.asList(register.getRegisteredInstanceConfig("inst1").getEmMbean().getMembers()).contains(em));
    assertFalse(topology().contains("web1"));
    assertThrows(Exception.class, () -> register.unregisterComponent("inst1", "web1"));

    InstanceConfig instance = register.getRegisteredInstanceConfig("inst1");
    // Removing the instance also unregisters the MBeans of components still under it, such as
    // em1's EM MBean.
    register.unregisterInstance("inst1");
    assertFalse(SERVER.isRegistered(instance.getOpmnMBeanName()));
    assertFalse(SERVER.isRegistered(instance.getEMMBeanName()));
    assertFalse(SERVER.isRegistered(emName("inst1", "em1", null)));
    assertFalse(new File("opmn/inst1").exists());
    assertFalse(topology().contains("inst1"));
    assertThrows(Exception.class, () -> register.unregisterInstance("inst1"));
  }

  @Test
  void readRegistryLocallyAndAsOpenDataThroughMBeanServer() throws Exception {
    registerTopology();
    InstanceConfig instance = register.getRegisteredInstanceConfig("inst1");
    assertEquals(Set.of("inst1"), register.getRegisteredInstanceNames());
    assertEquals(Set.of("web1", "em1"), register.getRegisteredComponentNames("inst1"));
    assertTrue(register.getRegisteredComponentProxyMBeanNames("inst1").contains(proxyName("inst1", "web1")));
    assertEquals(instance.getOpmnMBeanName(), register.getRegisteredOpmnMBeanName("inst1"));
    assertEquals(Set.of(instance.getOpmnMBeanName()), register.getRegisteredOpmnMBeanNames());
    // An unknown instance or component gives null rather than an empty result or an exception.
    assertNull(register.getRegisteredComponentNames("nope"));
    assertNull(register.getRegisteredComponentConfig("inst1", "nope"));
    assertTrue(register.toXml().startsWith(Constants.TOPOLOGY_HEADER));

    // The register is wrapped as an MBean here so its answers can be read as open data. The
    // finally block unregisters it so the shared server is left clean.
    ObjectName name = new ObjectName("test:type=register");
    PortableMBeanFactory factory = new PortableMBeanFactory();
    SERVER.registerMBean(factory.createMBean(register, RegisterMBean.class), name);
    try {
      CompositeData data = (CompositeData) SERVER.invoke(name, "getRegisteredInstanceConfig",
          new Object[] {"inst1"}, new String[] {String.class.getName()});
      InstanceConfig remote = InstanceConfig.from(data);
      assertEquals("/oh", remote.getOracleHome());
      assertEquals("host1", remote.getHost());
      assertEquals(Set.of("web1", "em1"), remote.getComponentConfigMap().keySet());
      CompositeData component = (CompositeData) SERVER.invoke(name, "getRegisteredComponentConfig",
          new Object[] {"inst1", "web1"}, new String[] {String.class.getName(), String.class.getName()});
      assertEquals(Map.of("url", "http://host1"), ComponentConfig.from(component).getProperties());
      assertEquals(Set.of("inst1"), SERVER.getAttribute(name, "RegisteredInstanceNames"));
    } finally {
      SERVER.unregisterMBean(name);
    }
  }

  @Test
  void reloadBringsBackInstancesComponentsAndMembers() throws Exception {
    registerTopology();
    // A component-specific host is set so the reload can show it is persisted.
    register.updateComponent("inst1", "web1", null, null, "ownhost", null, null, null);
    ObjectName member = new ObjectName("test:type=member");
    // Members are set on em1's EM MBean so the reload can show they are restored from
    // topology.xml.
    SERVER.setAttribute(emName("inst1", "em1", null), new Attribute("Members", new ObjectName[] {member}));
    // close() unregisters every MBean but leaves topology.xml on disk, so load() can register the
    // same names again from it.
    fixture.close();

    Register reloaded = fixture.load();
    // The reloaded register is put into the fixture so that tearDown closes it.
    fixture.register = reloaded;
    InstanceConfig instance = reloaded.getRegisteredInstanceConfig("inst1");
    assertEquals("/oh", instance.getOracleHome());
    assertEquals("host1", instance.getHost());
    assertTrue(SERVER.isRegistered(instance.getOpmnMBeanName()));
    ComponentConfig web = reloaded.getRegisteredComponentConfig("inst1", "web1");
    assertEquals("ownhost", SERVER.getAttribute(proxyName("inst1", "web1"), "Host"));
    assertEquals(8001, web.getPort());
    assertEquals(Map.of("url", "http://host1"), web.getProperties());
    assertTrue(web.isComponentSpecificHost());
    assertTrue(web.getWalletPath().endsWith("web1" + File.separator + "wallet"));
    assertEquals("2.0", SERVER.getAttribute(emName("inst1", "em1", null), "Version"));
    assertArrayEquals(new ObjectName[] {member},
                      (ObjectName[]) SERVER.getAttribute(emName("inst1", "em1", null), "Members"));
    // The instance EM MBean again lists both component EM MBeans, for web1 and em1.
    assertEquals(2, instance.getEmMbean().getMembers().length);

    // A port of "x" does not satisfy the schema, so loading this file throws SAXException.
    Files.writeString(Paths.get("opmn", "topology.xml"), Constants.TOPOLOGY_HEADER
        + "  <ias-instance id=\"bad\" host=\"h\" port=\"x\"/>\n" + Constants.TOPOLOGY_FOOTER);
    assertThrows(SAXException.class, fixture::load);
  }

  @Test
  void emViewAnswersThroughMBeanServerAndSetMembersRewritesTopology() throws Exception {
    registerTopology();
    ObjectName em = emName("inst1", "web1", "web_type");
    ObjectName instanceEm = register.getRegisteredInstanceConfig("inst1").getEMMBeanName();
    assertEquals("web1", SERVER.getAttribute(em, "Name"));
    assertEquals(instanceEm, SERVER.getAttribute(em, "Parent"));
    assertEquals("/inst1/web1", SERVER.getAttribute(em, "CanonicalPath"));
    assertEquals("host1", SERVER.getAttribute(em, "HostName"));
    assertEquals("/oh", SERVER.getAttribute(em, "OracleHome"));
    assertEquals("/inst1", SERVER.getAttribute(em, "OracleInstance"));
    // web1 was given no version property, so its EM MBean reports the worker's default version.
    assertEquals(ComponentConfigWorker.EM_DEFAULT_VERSION, SERVER.getAttribute(em, "Version"));
    assertEquals(Map.of("EMTargetType", "web_type"), SERVER.getAttribute(em, "EMInstanceProperties"));
    // The instance's EM MBean is the top of the tree, so it has no parent, and its canonical path
    // is just the instance path.
    assertNull(SERVER.getAttribute(instanceEm, "Parent"));
    assertEquals("/inst1", SERVER.getAttribute(instanceEm, "CanonicalPath"));
    assertEquals(MBeanNameFactory.getOpmnMBeanName("inst1"),
                 ((Map<?, ?>) SERVER.getAttribute(instanceEm, "EMInstanceProperties")).get("OPMNMBeanName"));
    // dumpConfig takes no arguments, so the parameter and signature arrays are null. Each value
    // appears as "name = value" on its own line.
    String dump = (String) SERVER.invoke(em, "dumpConfig", null, null);
    assertTrue(dump.contains("canonicalPath = /inst1/web1\n"));
    assertTrue(dump.contains("parentName = " + instanceEm.getCanonicalName()));

    ObjectName member = new ObjectName("test:type=member");
    SERVER.setAttribute(em, new Attribute("Members", new ObjectName[] {member}));
    // Members set through the MBean server are written to topology.xml as user-set-member
    // elements.
    assertTrue(topology().contains("<user-set-member name=\"" + member.getCanonicalName() + "\"/>"));
  }

  @Test
  void openDataRoundTrips() throws Exception {
    // The arguments are the canonical path, pid, user, host, state, performance figures and port
    // usages.
    ProcessStatus status = new ProcessStatus("ohs1/OHS/OHS", "42", "root", "h", ProcessState.ALIVE,
        new ProcessPerf("0:00:05", "1", "2", "3"), List.of(new PortUsage("http", "d", "http", "h", 7777)));
    ProcessStatus statusBack = ProcessStatus.from(status.toCompositeData(ProcessStatus.toCompositeType()));
    assertEquals(ProcessState.ALIVE, statusBack.getState());
    assertEquals("0:00:05", statusBack.getProcessPerf().getUpTime());
    assertEquals(7777, statusBack.getPortUsages().iterator().next().getPort());

    OperationStatus operation = new OperationStatus("ohs1/OHS/OHS", OperationType.STOP, OperationState.FAILED, "m");
    OperationStatus operationBack = OperationStatus.from(operation.toCompositeData(OperationStatus.toCompositeType()));
    assertEquals(OperationType.STOP, operationBack.getOperationType());
    assertEquals(OperationState.FAILED, operationBack.getOperationState());

    registerTopology();
    ComponentConfig em = register.getRegisteredComponentConfig("inst1", "em1");
    ComponentConfig emBack = ComponentConfig.from(em.toCompositeData(ComponentConfig.toCompositeType()));
    // em1 has no host of its own, and it comes back from the round trip as an empty string. Its
    // missing properties come back as an empty map.
    assertEquals("", emBack.getHost());
    assertEquals(Map.of(), emBack.getProperties());
    // toString gives the component's topology element, indented four spaces.
    assertTrue(emBack.toString().startsWith("    <ias-component id=\"em1\""));
    ConnectionConfig connection = new ConnectionConfig("h", 1, "/w");
    assertEquals(connection.toString(),
                 ConnectionConfig.from(connection.toCompositeData(ConnectionConfig.toCompositeType())).toString());
    InstanceConfig instance = new InstanceConfig("inst9", "/inst9", connection);
    // A missing oracle home survives the round trip as null, unlike a component's host.
    assertNull(InstanceConfig.from(instance.toCompositeData(InstanceConfig.toCompositeType())).getOracleHome());
  }
}
