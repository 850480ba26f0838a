package oracle.as.management.mbeans.util;

/**
 * Factory for creating MBeans names.
 */
public class MBeanNameFactory {
  private static final String REGISTER_MBEAN_NAME =
    "oracle.as.management.mbeans.register:type=register";
  private static final String OPMNINFOCENTER_MBEAN_NAME =
      "oracle.as.management.mbeans.register:type=opmnInfoCenter";
  private static final String OPMN_MBEAN_NAME_PREFIX =
    "oracle.as.management.mbeans.opmn:type=opmn,name=";
  /**
   * The EM name is built from these parts in order 1, 2, 3, 4, 5. Parts 3 and 5 are added only
   * when their values are non-null.
   */
  private static final String EM_MBEAN_NAME_PREFIX =
    "oracle.as.management.mbeans.register:type=SystemComponent,name=";
  private static final String EM_MBEAN_NAME_PREFIX2 =
    ",instance=";
  private static final String EM_MBEAN_NAME_PREFIX3 =
    ",component=";
  private static final String EM_MBEAN_NAME_PREFIX4 =
    ",Location=AdminServer";
  private static final String EM_MBEAN_NAME_PREFIX5 =
    ",EMTargetType=";
  private static final String PROXY_MBEAN_NAME_PREFIX =
    "oracle.as.management.mbeans.register:type=component,name=";
  private static final String PROXY_MBEAN_NAME_PREFIX2 =
      ",instance=";
  public static final String PROPERTY_EM_TARGET_TYPE =
    "EMTargetType";

  /**
   * Get the mbean name of the instance registration mbean,
   * e.g. "oracle.as.management.mbeans.register:type=register"
   * @return
   */
  public static String getRegisterMBeanName() {
    return REGISTER_MBEAN_NAME;
  }

  /**
   * Get the mbean name of the OpmnInfoCenter
   * e.g. "oracle.as.management.mbeans.register:type=opmnInfoCenter"
   * @return
   */
  public static String getOpmnInfoCenterMBeanName() {
    return OPMNINFOCENTER_MBEAN_NAME;
  }

  /**
   * Get the configured opmn mbean's name,
   * e.g. "oracle.as.management.mbeans.opmn:type=opmn,name="+instanceName
   * @param instanceName   component name of the opmn mbean, e.g. opmn instance
   *                       name
   * @return
   */
  public static String getOpmnMBeanName(String instanceName) {
    // instanceName is appended unquoted, so it must be a valid ObjectName value with no ',', '='
    // or ':'. A null argument shows up as the literal text "null".
    StringBuilder sb = new StringBuilder();
    sb.append(OPMN_MBEAN_NAME_PREFIX);
    sb.append(instanceName);

    return sb.toString();
  }

  /**
   * Get em wls located mbean name,
   * e.g."oracle.as.management.mbeans.register:type=SystemComponent,name=/instanceName,instance=instanceName,Location=AdminServer,EMTargetType=oracle_ias"
   * @param instanceName
   * @return
   */
  public static String getEMInstanceMBeanName(String instanceName) {
    // Instance targets always use the type "oracle_ias".
    String emTargetType = "oracle_ias";
    StringBuilder sb = new StringBuilder();

    sb.append(EM_MBEAN_NAME_PREFIX);
    // A null component gives the path "/instanceName", e.g. "name=/inst1".
    appendCanonicalPath(sb, instanceName, null);

    sb.append(EM_MBEAN_NAME_PREFIX2);
    sb.append(instanceName);

    sb.append(EM_MBEAN_NAME_PREFIX4);

    sb.append(EM_MBEAN_NAME_PREFIX5);
    sb.append(emTargetType);

    return sb.toString();
  }

  /**
   * Get em wls located mbean name,
   * e.g. "oracle.as.management.mbeans.register:type=SystemComponent,name=/instanceName/componentName,instance=instanceName,component=componentName,Location=AdminServer,EMTargetType=oracle_something"
   * @param instanceName
   * @param componentName
   * @param emTargetType
   * @return
   */
  public static String getEMComponentMBeanName(String instanceName,
                                               String componentName, String emTargetType) {
    StringBuilder sb = new StringBuilder();

    sb.append(EM_MBEAN_NAME_PREFIX);
    appendCanonicalPath(sb, instanceName, componentName);

    sb.append(EM_MBEAN_NAME_PREFIX2);
    sb.append(instanceName);

    // A null componentName drops the component key, and the path stays "/instanceName".
    if (componentName != null) {
      sb.append(EM_MBEAN_NAME_PREFIX3);
      sb.append(componentName);
    }

    sb.append(EM_MBEAN_NAME_PREFIX4);

    // A null emTargetType leaves out the EMTargetType key entirely.
    if (emTargetType != null) {
      sb.append(EM_MBEAN_NAME_PREFIX5);
      sb.append(emTargetType);
    }

    return sb.toString();
  }

  /**
   * Get the proxy mbean name,
   * e.g. "oracle.as.management.mbeans.register:type=component,name="+componentName+",instance="+instanceName
   * @param instanceName
   * @param componentName
   * @return
   */
  public static String getProxyMBeanName(String instanceName, String componentName) {
    // Keys are name=componentName and instance=instanceName. Both are appended unquoted, and null
    // arguments appear as "null".
    StringBuilder sb = new StringBuilder();

    sb.append(PROXY_MBEAN_NAME_PREFIX);
    sb.append(componentName);
    sb.append(PROXY_MBEAN_NAME_PREFIX2);
    sb.append(instanceName);

    return sb.toString();
  }

  /**
   * Builds "/", "/inst" or "/inst/comp". componentName is ignored when instanceName is null.
   */
  static void appendCanonicalPath(StringBuilder sb, String instanceName, String componentName) {
    sb.append('/');
    if (instanceName != null) {
      sb.append(instanceName);
      if (componentName != null) {
        sb.append('/');
        sb.append(componentName);
      }
    }
  }
}
