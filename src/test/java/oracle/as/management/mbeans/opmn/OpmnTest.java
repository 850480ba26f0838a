package oracle.as.management.mbeans.opmn;

import static oracle.as.management.mbeans.register.RegisterFixture.SERVER;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import oracle.as.management.mbeans.register.ComponentConfig;
import oracle.as.management.mbeans.register.Register;
import oracle.as.management.mbeans.register.RegisterFixture;
import oracle.as.management.mbeans.register.RegisterMBeanFactory;
import oracle.as.management.mbeans.util.MBeanNameFactory;
import oracle.as.management.opmn.optic.OpticBadRequestException;
import oracle.dms.opmn.OpmnDownException;
import oracle.dms.opmn.OpmnInfo;
import oracle.dms.opmn.OpmnInfoCenter;
import standin.ProcessManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The manager is held in a field and replaced when a test restarts it, so tearDown always stops
 * the latest one.
 */
class OpmnTest {
  private RegisterFixture fixture;
  private Register register;
  private ProcessManager processManager;
  private Opmn opmn;
  /**
   * JUnit makes a new folder for each test, so process files from one test never reach another.
   */
  @TempDir
  Path dir;

  @BeforeEach
  void setUp() throws Exception {
    Path processFile = dir.resolve("processes.txt");
    // The first three words of a line become the canonical path, as in "ohs1/OHS/OHS", and the
    // trailing entries become port usages in the order written. webcache1 has two process types,
    // so a filter on webcache1 matches two statuses.
    Files.write(processFile, List.of("ohs1 OHS OHS http:http:7777 https:https:4443",
                                     "webcache1 WebCache WebCache-admin", "webcache1 WebCache WebCache",
                                     "ldap1 OID OID"));
    // The port the manager actually listens on is read back with getPort(), so the instance
    // registered below points at it.
    processManager = ProcessManager.start(0, processFile);
    fixture = new RegisterFixture();
    register = fixture.register;
    // No wallets are given, so only the instance itself and its connection reach the register.
    register.registerInstance("inst1", "/oh", "/inst1", "localhost", processManager.getPort(), null, null);
    opmn = register.getRegisteredInstanceConfig("inst1").getOpmnMBean();
  }

  @AfterEach
  void tearDown() throws Exception {
    processManager.stop();
    fixture.close();
  }

  /**
   * Keys are canonical paths, so two statuses with the same path would collapse into one entry.
   * The map compares equal to Map.of regardless of order.
   */
  private static Map<String, ProcessState> states(Collection<ProcessStatus> statuses) {
    Map<String, ProcessState> states = new TreeMap<String, ProcessState>();
    for (ProcessStatus status : statuses) {
      states.put(status.getCanonicalPath(), status.getState());
    }
    return states;
  }

  /**
   * Each status becomes "TYPE STATE path", and sort(null) orders the lines naturally. A status
   * with an empty path still ends in a space, as in "STOP FAILED ".
   */
  private static List<String> results(Collection<OperationStatus> statuses) {
    List<String> results = new ArrayList<String>();
    for (OperationStatus status : statuses) {
      results.add(status.getOperationType() + " " + status.getOperationState() + " " + status.getCanonicalPath());
    }
    results.sort(null);
    return results;
  }

  /**
   * The try block closes the stream even when reading fails, and the bytes are read as UTF-8.
   */
  private static String read(InputStream input) throws Exception {
    try (InputStream in = input) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  void getStatusFiltersProcessesOfThisInstance() throws Exception {
    // Only ohs1 is started, so exactly one of the four processes is ALIVE.
    opmn.startProcess("ohs1");

    assertEquals(Map.of("ohs1/OHS/OHS", ProcessState.ALIVE, "webcache1/WebCache/WebCache-admin", ProcessState.STOPPED,
                        "webcache1/WebCache/WebCache", ProcessState.STOPPED, "ldap1/OID/OID", ProcessState.STOPPED),
                 states(opmn.getStatus()));
    // A bare component name matches every process type under it, giving two for webcache1. A
    // leading "/inst1" names this instance and still matches, while another instance's path gives
    // an empty result rather than an error.
    assertEquals(2, opmn.getStatus("webcache1").size());
    assertEquals(1, opmn.getStatus("/inst1/ldap1").size());
    assertEquals(0, opmn.getStatus("/other/ldap1").size());
    assertEquals(Map.of("webcache1/WebCache/WebCache", ProcessState.STOPPED),
                 states(opmn.getStatus("webcache1", "WebCache", "WebCache")));

    ObjectName name = register.getRegisteredOpmnMBeanName("inst1");
    // The call crosses the MBean server with an explicit String signature, and each element of the
    // CompositeData[] is rebuilt into a ProcessStatus.
    CompositeData[] remote = (CompositeData[]) SERVER.invoke(name, "getStatus", new Object[] {"ohs1"},
                                                             new String[] {String.class.getName()});
    ProcessStatus ohs = ProcessStatus.from(remote[0]);
    assertEquals(ProcessState.ALIVE, ohs.getState());
    assertFalse(ohs.getPid().isEmpty());
    // Up time arrives as hours, then two-digit minutes and two-digit seconds, as in "0:00:05".
    assertTrue(ohs.getProcessPerf().getUpTime().matches("\\d+:\\d\\d:\\d\\d"));
    // The ports keep the order of the entries on the process line: http before https.
    assertEquals(List.of(7777, 4443), ohs.getPortUsages().stream().map(PortUsage::getPort).toList());
    // The Status attribute answers like getStatus() with no filter, covering all four processes.
    assertEquals(4, ((CompositeData[]) SERVER.getAttribute(name, "Status")).length);
  }

  @Test
  void startStopRestartGiveOneStatusPerProcessTypedByCommand() throws Exception {
    // With no argument every process is started, and one status comes back for each of the four.
    assertEquals(List.of("START SUCCEEDED ldap1/OID/OID", "START SUCCEEDED ohs1/OHS/OHS",
                         "START SUCCEEDED webcache1/WebCache/WebCache", "START SUCCEEDED webcache1/WebCache/WebCache-admin"),
                 results(opmn.startProcess()));
    assertEquals(List.of("STOP SUCCEEDED webcache1/WebCache/WebCache", "STOP SUCCEEDED webcache1/WebCache/WebCache-admin"),
                 results(opmn.stopProcess("webcache1")));
    // The pid is taken before the restart, so the next two lines can show that the restart gave
    // the process a new one.
    String pid = opmn.getStatus("ohs1").iterator().next().getPid();
    assertEquals(List.of("RESTART SUCCEEDED ohs1/OHS/OHS"), results(opmn.restartProcess("ohs1", "OHS", "OHS")));
    assertFalse(pid.equals(opmn.getStatus("ohs1").iterator().next().getPid()));
    // A component the manager does not know gives one FAILED status whose path is empty, not an
    // exception.
    assertEquals(List.of("STOP FAILED "), results(opmn.stopProcess("nope", null, null)));
    assertEquals(ProcessState.STOPPED, opmn.getStatus("webcache1").iterator().next().getState());
    // Stopping everything reports all four processes, including those already stopped.
    assertEquals(4, results(opmn.stopProcess()).size());
    assertEquals(List.of("RESTART SUCCEEDED ldap1/OID/OID"), results(opmn.restartProcess("/inst1/ldap1")));

    CompositeData[] remote = (CompositeData[]) SERVER.invoke(register.getRegisteredOpmnMBeanName("inst1"), "startProcess",
        new Object[] {"ohs1"}, new String[] {String.class.getName()});
    assertEquals(OperationType.START, OperationStatus.from(remote[0]).getOperationType());
  }

  @Test
  void badPathForeignInstanceAndUnreachableManagerGiveOneFailedStatus() throws Exception {
    // Four segments exceed what a canonical path may hold, and the error comes back as a FAILED
    // status carrying the message.
    OperationStatus tooLong = opmn.startProcess("a/b/c/d").iterator().next();
    assertEquals(OperationState.FAILED, tooLong.getOperationState());
    assertEquals("Invalid canonical path: too many separators", tooLong.getMessage());
    // A path naming another instance fails but keeps the path as given in its status, unlike the
    // empty result that getStatus gives for the same case.
    Collection<OperationStatus> foreign = opmn.stopProcess("/other/ohs1");
    assertEquals(List.of("STOP FAILED /other/ohs1"), results(foreign));
    assertTrue(foreign.iterator().next().getMessage().contains("\"other\" is not associated"));

    // With the manager gone, an operation on everything gives one FAILED status with path "*", and
    // getStatus gives an empty collection instead of throwing.
    processManager.stop();
    Collection<OperationStatus> down = opmn.restartProcess();
    assertEquals(List.of("RESTART FAILED *"), results(down));
    assertTrue(down.iterator().next().getMessage().contains("The remote OPMN server is probably not running"));
    assertTrue(opmn.getStatus().isEmpty());
  }

  @Test
  void createAndDeleteComponentThroughProcessManager() throws Exception {
    // Each option is followed by its value. The wallet values are hex text, so "0a0B" is written
    // to ewallet.p12 as {10, 11} and "ff" to cwallet.sso as {-1}.
    opmn.createComponent("web1", "WebType", new String[] {
        "-proxyMBeanClassName", "standin.SampleComponentProxy",
        "-proxyMBeanInterfaceName", "standin.SampleComponentProxyMBean", "-proxyPort", "8001",
        "-property", "url=http://x", "-emProperty", "EMTargetType=web_type", "-ewallet", "0a0B", "-cwallet", "ff"});
    ComponentConfig web = register.getRegisteredComponentConfig("inst1", "web1");
    assertEquals(8001, SERVER.getAttribute(web.getProxyMBeanName(), "Port"));
    assertEquals(Map.of("url", "http://x"), web.getProperties());
    assertTrue(SERVER.isRegistered(new ObjectName(MBeanNameFactory.getEMComponentMBeanName("inst1", "web1", "web_type"))));
    assertArrayEquals(new byte[] {10, 11}, Files.readAllBytes(Paths.get(web.getWalletPath(), "ewallet.p12")));
    assertArrayEquals(new byte[] {-1}, Files.readAllBytes(Paths.get(web.getWalletPath(), "cwallet.sso")));
    // The new component appears in the manager's process list with its type used as the process
    // type, and it starts out stopped.
    assertEquals(Map.of("web1/WebType/WebType", ProcessState.STOPPED), states(opmn.getStatus("web1")));

    // An option that is not recognised is rejected with OpticBadRequestException.
    assertThrows(OpticBadRequestException.class, () -> opmn.createComponent("web2", "T", new String[] {"-bogus", "x"}));
    // With only an EM property, no proxy MBean is made, and the version property becomes the EM
    // MBean's version.
    opmn.createComponent("em1", "EmType", new String[] {"-emProperty", "version=2.0"});
    assertNull(register.getRegisteredComponentConfig("inst1", "em1").getProxyMBeanName());
    assertEquals("2.0", register.getRegisteredComponentConfig("inst1", "em1").getEmMbean().getVersion());

    // Even with the manager stopped, the error reported is the duplicate name, not the lost
    // connection.
    processManager.stop();
    assertEquals("web1 already exists in instance inst1", assertThrows(Exception.class,
        () -> opmn.createComponent("web1", "WebType", new String[0])).getMessage());
    // The new manager knows no processes, so deleting web1 through it fails, and the register
    // still lists web1 afterwards.
    processManager = ProcessManager.start(0, Files.createFile(dir.resolve("none.txt")));
    // Only the port is given here, which moves inst1 to the new manager.
    register.updateInstance("inst1", null, null, processManager.getPort(), null, null);
    assertThrows(Exception.class, () -> opmn.deleteComponent("web1", new String[0]));
    assertTrue(register.getRegisteredComponentNames("inst1").contains("web1"));
  }

  @Test
  void deleteComponentRemovesItThereAndHere() throws Exception {
    opmn.createComponent("web1", "WebType", new String[0]);
    // A successful delete clears the component from the register, from the manager's status and
    // from the MBean server.
    opmn.deleteComponent("web1", new String[0]);
    assertNull(register.getRegisteredComponentConfig("inst1", "web1"));
    assertTrue(opmn.getStatus("web1").isEmpty());
    // web1 was made without an EM target type, so its EM MBean name is built with a null type.
    assertFalse(SERVER.isRegistered(new ObjectName(MBeanNameFactory.getEMComponentMBeanName("inst1", "web1", null))));
  }

  @Test
  void connectionConfigAliveAndRawReply() throws Exception {
    assertEquals("localhost", opmn.getConnectionConfig().getHost());
    assertEquals(processManager.getPort(), opmn.getConnectionConfig().getPort());
    assertTrue(opmn.isOpmnAlive());
    // getInputStream returns the manager's raw reply to the given request path.
    assertTrue(read(opmn.getInputStream("/status")).contains("4 processes"));
    processManager.stop();
    assertFalse(opmn.isOpmnAlive());
  }

  @Test
  void opmnInfoCenterServesDms() throws Exception {
    // The info center reads from the same register, so it sees only inst1 and returns null for an
    // unknown name.
    OpmnInfoCenter center = RegisterMBeanFactory.createOpmnInfoCenterMBean(register);
    assertArrayEquals(new String[] {"inst1"}, center.getInstanceNames());
    assertNull(center.getOpmnInfo("nope"));
    OpmnInfo info = center.getOpmnInfo("inst1");
    opmn.startProcess("webcache1");
    // With true, only running processes are named, once for each process, so webcache1 appears
    // twice. With false all four appear, in no fixed order, hence the sort.
    assertArrayEquals(new String[] {"webcache1", "webcache1"}, info.getComponentNames(true));
    assertEquals(List.of("ldap1", "ohs1", "webcache1", "webcache1"),
                 Arrays.stream(info.getComponentNames(false)).sorted().toList());
    assertTrue(read(info.getInputStream("/dump?type=dms&dmsarg=[name=/&format=pdml]")).contains("<processes>"));

    processManager.stop();
    // An OpmnInfo taken earlier stays usable as an object, but asking it for data once the manager
    // is down throws OpmnDownException. The center returns null for the instance instead.
    assertNull(center.getOpmnInfo("inst1"));
    assertThrows(OpmnDownException.class, () -> info.getInputStream("/status"));
  }
}
