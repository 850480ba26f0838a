package oracle.as.management.mbeans.register;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;
import javax.management.openmbean.ArrayType;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

import oracle.as.management.mbeans.opmn.Opmn;
import oracle.as.management.mbeans.util.MBeanNameFactory;

/**
 * Object containing an Instance Configuration Data that can be used to
 * register, persist and create all instance and components MBeans. Holds a list
 * of Component Configuration Data.
 */
public class InstanceConfig implements Serializable {

    private static final long serialVersionUID = 8269633109623764938L;

    private String instanceName;

    private String oracleHome;

    private String oracleInstance;

    /**
     * The constructors reassign this map, so this initializer alone does not fix its contents.
     */
    private Map<String, ComponentConfig> componentConfigMap = new HashMap<String, ComponentConfig>();

    private ObjectName opmnMBeanName;

    private ObjectName emMBeanName;

    private ConnectionConfig connectionConfig;

    /**
     * Instance underlying instance MBean
     */
    private Opmn opmnMBean = null;

    /**
     * Instance underlying EM MBean
     */
    private SystemComponent emMbean = null;

    // Constructor for instances without oracle home
    public InstanceConfig(String instanceName, String oracleInstance, ConnectionConfig connectionConfig) throws Exception {
        // A null oracle home leaves the oracle-home attribute out of toXml.
        this(instanceName, null, oracleInstance, connectionConfig);
    }

    public InstanceConfig(String instanceName, String oracleHome, String oracleInstance, ConnectionConfig connectionConfig) throws Exception {
        this.instanceName = instanceName;
        this.oracleHome = oracleHome;
        this.oracleInstance = oracleInstance;
        this.connectionConfig = connectionConfig;
        this.componentConfigMap = new HashMap<String, ComponentConfig>();
        // Both MBean names are derived from the instance name; a name that breaks ObjectName
        // syntax makes the constructor throw.
        this.opmnMBeanName = new ObjectName(MBeanNameFactory.getOpmnMBeanName(this.instanceName));
        this.emMBeanName = new ObjectName(MBeanNameFactory.getEMInstanceMBeanName(this.instanceName));
    }

    /**
     * Add component configuration
     * 
     * @param compConfig
     *            - component configuration
     */
    public void addComponent(ComponentConfig compConfig) {
        // Components are keyed by name, so adding a second config with the same name replaces the
        // first.
        this.componentConfigMap.put(compConfig.getComponentName(), compConfig);
    }

    /** Remove component configuration 
     * @param componentName
     * @return the removed component configuration, or null if none
     */
    public ComponentConfig removeComponent(String componentName) {
        return componentConfigMap.remove(componentName);
    }
    
    /** Get the collection of all component names.
     * 
     * @return the component names
     */
    public Collection<String> getComponentNames() {
        // This returns a live view of the map keys, so removing a name here removes that
        // component.
        return componentConfigMap.keySet();
    }
    
    public Collection<ComponentConfig> getComponentConfigs() {
        return componentConfigMap.values();
    }

    /**
     * Get the component configuration based on the component ID
     * 
     * @param compId
     *            - component ID
     * @return Component Configuration Data
     */
    public ComponentConfig getComponent(String compId) {
        // compId is looked up as the component name key.
        return componentConfigMap.get(compId);
    }

    /**
     * Utility method to determine if the configuration info contains a
     * particular component
     * 
     * @param componentName
     *            - component ID
     * @return Boolean value is the component exists
     */
    public boolean containsComponent(String componentName) {
        return this.componentConfigMap.containsKey(componentName);
    }

    /**
     * String representation of the instance's configuration data
     */
    @Override
    public String toString() {
        return toXml();
    }

    /**
     * This requires a connection config. For example: `  <ias-instance id="inst1"
     * instance-home="/x" host="h" port="7001">`.
     */
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("  <ias-instance id=\"");
        sb.append(getInstanceName());
        if (oracleHome != null) {
            sb.append("\" oracle-home=\"");
            sb.append(oracleHome);
        }
        sb.append("\" instance-home=\"");
        sb.append(oracleInstance);
        sb.append("\" host=\"");
        sb.append(connectionConfig.getHost());
        sb.append("\" port=\"");
        sb.append(connectionConfig.getPort());
        sb.append("\">\n");

        // HashMap iteration, so the order of the components is unspecified.
        for (ComponentConfig compConfig : this.componentConfigMap.values()) {
            sb.append(compConfig.toXml());
        }

        sb.append("  </ias-instance>\n");
        return sb.toString();
    }

    /**
     * Returns map with all components
     * 
     * @return map with components
     */
    public Map<String, ComponentConfig> getComponentConfigMap() {
        return this.componentConfigMap;
    }

    /******************************* getters *************************************/

    public String getInstanceName() {
        return this.instanceName;
    }

    public ObjectName getOpmnMBeanName() {
        return this.opmnMBeanName;
    }

    public ObjectName getEMMBeanName() {
        return this.emMBeanName;
    }

    public String getOracleInstance() {
        return this.oracleInstance;
    }

    public ConnectionConfig getConnectionConfig() {
        return this.connectionConfig;
    }

    /**
     * Get host name
     * 
     * @return host name, or null without a connection configuration
     */
    public String getHost() {
        return this.connectionConfig != null ? this.connectionConfig.getHost() : null;
    }

    /**
     * Get Port
     * 
     * @return port, or null without a connection configuration
     */
    public Integer getPort() {
        return this.connectionConfig != null ? this.connectionConfig.getPort() : null;
    }

    /**
     * Get wallet path
     * 
     * @return wallet path, or null without a connection configuration
     */
    public String getWalletPath() {
        return this.connectionConfig != null ? this.connectionConfig.getWalletPath() : null;
    }

    /*********************** Composite data support stuff *****************************/
    /**
     * Create openType for composite data support
     * 
     * @return CompositeType object
     */
    public static CompositeType toCompositeType() {

        if (compositeType == null) {
            try {

                // These names must match those used in toCompositeData and read back in from.
                // emMBeanName is not part of the composite form.
                String[] itemNames = { "instanceName", "oracleHome", "oracleInstance", "opmnMBeanName", "componentConfigs", "connectionConfig" };
                String[] itemDescriptions = { "Instance Name", "oracle home", "oracle instance home", "Opmn MBean ObjectName", "The component configs belongs to this instance",
                        "Connection configuration" };
                // Each component is an element of a one-dimensional array of ComponentConfig
                // composite data.
                OpenType<?>[] itemTypes = { SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.OBJECTNAME,
                        new ArrayType<CompositeData>(1, ComponentConfig.toCompositeType()), ConnectionConfig.toCompositeType() };

                compositeType = new CompositeType(InstanceConfig.class.getName(), "InstanceConfig", itemNames, itemDescriptions, itemTypes);
            } catch (OpenDataException e) {
                // should not happen
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        return compositeType;
    }

    /**
     * Create new InstanceConfig Object based on composite data
     * 
     * @param compositeData
     *            instance's composite data
     * @return Instance Configuration Data
     */
    public static InstanceConfig from(CompositeData compositeData) {

        Map<String, ComponentConfig> componentConfigMap = new HashMap<String, ComponentConfig>();
        // An empty array yields an instance with no components. A duplicate component name keeps
        // the last entry.
        CompositeData[] componentConfigsCompositeData = (CompositeData[]) compositeData.get("componentConfigs");

        for (CompositeData componentConfigData : componentConfigsCompositeData) {
            ComponentConfig componentConfig = ComponentConfig.from(componentConfigData);
            componentConfigMap.put(componentConfig.getComponentName(), componentConfig);
        }

        // The full constructor is used, so opmnMBeanName comes from the data, not from
        // MBeanNameFactory, and emMBeanName stays null.
        return new InstanceConfig((String) compositeData.get("instanceName"), (String) compositeData.get("oracleHome"), (String) compositeData.get("oracleInstance"),
                (ObjectName) compositeData.get("opmnMBeanName"), componentConfigMap, ConnectionConfig.from((CompositeData) compositeData.get("connectionConfig")));
    }

    /**
     * Convert instance configuration data to composite data
     * 
     * @param ct
     *            compositeType Object
     * @return InstanceConfig composite data
     */
    public CompositeData toCompositeData(CompositeType ct) {
        try {
            CompositeType connectionConfigCompositeType = ConnectionConfig.toCompositeType();
            // connectionConfig must be non-null here.
            CompositeData connectionConfigCompositeData = this.connectionConfig.toCompositeData(connectionConfigCompositeType);

            return new CompositeDataSupport(toCompositeType(), new String[] { "instanceName", "oracleHome", "oracleInstance", "opmnMBeanName", "componentConfigs", "connectionConfig" },
                    new Object[] { instanceName, this.oracleHome == null ? "" : oracleHome, oracleInstance, opmnMBeanName, componentConfigsToCompositeDataArray(), connectionConfigCompositeData });
        } catch (OpenDataException ode) {
            // should not happen
            ode.printStackTrace();
            throw new RuntimeException(ode);
        }

    }

    /**
     * Return component configuration data as composite data
     * 
     * @return array of the Component Configuration Data as composite data
     */
    private CompositeData[] componentConfigsToCompositeDataArray() {

        // The array size is fixed from the map size, and element order follows the map's values.
        CompositeData[] componentConfigsArray = new CompositeData[this.componentConfigMap.size()];
        int index = 0;
        CompositeType componentConfigCompositeType = ComponentConfig.toCompositeType();

        for (ComponentConfig componentConfig : componentConfigMap.values()) {
            componentConfigsArray[index] = componentConfig.toCompositeData(componentConfigCompositeType);
            index++;
        }

        return componentConfigsArray;
    }

    /**
     * Unlike the other constructors, this one takes the OPMN MBean name as given and leaves
     * emMBeanName null.
     */
    public InstanceConfig(String instanceName, String oracleHome, String oracleInstance, ObjectName opmnMBeanName, Map<String, ComponentConfig> componentConfigMap,
            ConnectionConfig connectionConfig) {
        this.instanceName = instanceName;
        this.oracleHome = oracleHome;
        // an empty oracle home stands for none
        if (this.oracleHome != null && this.oracleHome.length() == 0) {
            this.oracleHome = null;
        }
        this.oracleInstance = oracleInstance;
        this.opmnMBeanName = opmnMBeanName;
        // The map is stored as passed, so later changes to the caller's map show up here.
        this.componentConfigMap = componentConfigMap;
        this.connectionConfig = connectionConfig;
    }

    /**
     * Get instance MBean registered with the MBean server
     * 
     * @return the instance MBean
     */
    public Opmn getOpmnMBean() {
        return opmnMBean;
    }

    /**
     * Set Instance MBean
     * 
     * @param opmnMBean
     */
    public void setOpmnMBean(Opmn opmnMBean) {
        this.opmnMBean = opmnMBean;
    }

    /**
     * Get instance EM MBean
     * 
     * @return the EM MBean
     */
    public SystemComponent getEmMbean() {
        return emMbean;
    }

    /**
     * Set EM instance MBean
     * 
     * @param emMbean
     */
    public void setEmMbean(SystemComponent emMbean) {
        this.emMbean = emMbean;
    }

    public void setOracleInstance(String oracleInstance) {
        this.oracleInstance = oracleInstance;
    }

    public void setConnectionConfig(ConnectionConfig connectionConfig) {
        this.connectionConfig = connectionConfig;
    }

    /**
     * Retrieves the value for OH
     * @return OH value
     */
    public String getOracleHome() {
        return oracleHome;
    }

    private static CompositeType compositeType;
}
