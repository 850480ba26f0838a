package standin;

import static oracle.as.management.mbeans.register.RegisterFixture.SERVER;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.as.management.mbeans.register.RegisterFixture;
import oracle.as.management.mbeans.util.MBeanNameFactory;
import oracle.dms.opmn.OpmnInfoCenter;

import org.junit.jupiter.api.Test;

class AdminServerTest {

  @Test
  void startLoadsSavedTopologyRegistersAndBindsThenShutdownUndoesIt() throws Exception {
    RegisterFixture fixture = new RegisterFixture();
    fixture.register.registerInstance("inst1", "/oh", "/inst1", "localhost", 6701, null, null);
    fixture.register.registerComponent("inst1", "em1", "EmType", Map.of("version", "2.0"));
    fixture.close();
    ObjectName opmnName = new ObjectName(MBeanNameFactory.getOpmnMBeanName("inst1"));
    ObjectName registerName = new ObjectName(MBeanNameFactory.getRegisterMBeanName());
    ObjectName centerName = new ObjectName(MBeanNameFactory.getOpmnInfoCenterMBeanName());
    // The MBean is not registered yet, so its presence after start is start's doing.
    assertFalse(SERVER.isRegistered(opmnName));

    AdminServer adminServer = AdminServer.start();
    try {
      assertTrue(SERVER.isRegistered(opmnName));
      // The Register answers a Set of plain Strings. The factory's toOpenData finds no
      // toCompositeType on "inst1" and hands the Set back unchanged, so Set.equals compares it
      // here.
      assertEquals(Set.of("inst1"), SERVER.getAttribute(registerName, "RegisteredInstanceNames"));
      // StandardMBean picks an operation by its name and signature, so the parameter type must be
      // given as String's class name.
      assertEquals(Set.of("em1"), SERVER.invoke(registerName, "getRegisteredComponentNames",
                                                new Object[] {"inst1"}, new String[] {String.class.getName()}));
      assertArrayEquals(new String[] {"inst1"}, (String[]) SERVER.getAttribute(centerName, "InstanceNames"));
      // A fresh InitialContext sees the binding because start made simple-jndi's shared in-memory
      // context the default.
      OpmnInfoCenter center = (OpmnInfoCenter) new InitialContext().lookup("oracleDmsOpmnInfoCenter");
      assertArrayEquals(new String[] {"inst1"}, center.getInstanceNames());
    } finally {
      // Shutdown runs in finally, so a failed assertion still unregisters the MBeans and unbinds
      // the center for later tests.
      adminServer.shutdown();
    }
    assertFalse(SERVER.isRegistered(opmnName));
    assertFalse(SERVER.isRegistered(registerName));
    assertFalse(SERVER.isRegistered(centerName));
    assertThrows(NamingException.class, () -> new InitialContext().lookup("oracleDmsOpmnInfoCenter"));
  }
}
