/*
 * Holds the configuration of one registered component: instance, component name and type, proxy
 * MBean class and interface names, property maps, derived ObjectNames and an optional connection
 * config. toXml writes it as an ias-component XML fragment. toCompositeData and from carry it
 * through JMX CompositeData, with the properties map sent as a TabularData that the nested
 * PropertyTable builds, one row per entry, indexed by "key". The eight-argument constructor
 * derives emMBeanName, and derives proxyMBeanName only when both proxy names are given. The
 * six-argument constructor that from uses takes proxyMBeanName directly, so the proxy class and
 * interface names, the EM data and the host flag do not survive a CompositeData round trip.
 */
package oracle.as.management.mbeans.register;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

import oracle.as.management.mbeans.util.MBeanNameFactory;

/**
 * Wrapper for component configuration data used by the ComponentConfig object
 * to hold a reference against various configuration information related to a
 * given component such as instance name, component type and component name etc.
 * 
 */

public class ComponentConfig implements Serializable {

	private static final long serialVersionUID = 2790035917451327558L;
	private String instanceName;
    private String componentName;
    private String componentType;
    private String proxyMBeanClassName = null;
    private String proxyMBeanInterfaceName = null;
    private Map<String, String> properties = null;
    private Map<String, String> emProperties = null;
    private ObjectName emMBeanName;
    private ObjectName proxyMBeanName = null;
    private ConnectionConfig connectionConfig = null;
    /**
     * Read only by toXml, which writes a host attribute when this flag is true and a port is
     * present.
     */
    private boolean isComponentSpecificHost = false;
    /**
     * Cached on the first toCompositeType call and shared by all instances.
     */
    private static CompositeType compositeType;
    /**
     * This field and emMbean are filled only through their setters and are not part of the
     * CompositeData form; toXml reads emMbean to list user-set members.
     */
    private ComponentProxy proxyMBean = null;
    private SystemComponent emMbean = null;
    
    /**
     * Constructor
     * 
     * @param instance the instance configuration that is associated with it
     * @param componentName represents the component name
     * @param componentType represents the component type
     * @param proxyMBeanClassName proxy MBean class name
     * @param proxyMBeanInterfaceName proxy MBean interface name
     * @param properties component properties
     * @param emProperties EM properties
     * @param connectionConfig the connection configuration object
     * @throws Exception
     */
    public ComponentConfig(InstanceConfig instance, String componentName,
                           String componentType, String proxyMBeanClassName,
                           String proxyMBeanInterfaceName,
                           Map<String, String> properties,
                           Map<String, String> emProperties,
                           ConnectionConfig connectionConfig) throws Exception {
        // The instance must be non-null; only its name is kept, not the InstanceConfig itself.
        this.instanceName = instance.getInstanceName();
        this.connectionConfig = connectionConfig;
        this.componentType = componentType;
        this.componentName = componentName;
        this.proxyMBeanClassName = proxyMBeanClassName;
        this.proxyMBeanInterfaceName = proxyMBeanInterfaceName;
        this.properties = properties;
        this.emProperties = emProperties;
        // Runs after the name fields are assigned, because getInstanceName and getComponentName
        // read those fields here.
        this.emMBeanName = ComponentConfigWorker.getEMMBeanName(emProperties, getInstanceName(), getComponentName());
        // proxyMBeanName stays null unless both the class and interface names are given, and that
        // null is later sent as the proxyMBeanName item in CompositeData.
        if ((this.proxyMBeanClassName != null) &&
            (this.proxyMBeanInterfaceName != null)) {
            this.proxyMBeanName =
                    new ObjectName(MBeanNameFactory.getProxyMBeanName(getInstanceName(),
                                                                      getComponentName()));
        }
    }
    
    /**
     * Constructor
     * 
     * @param instance the instance configuration that is associated with it
     * @param componentName represents the component name
     * @param componentType represents the component type
     * @param emProperties EM properties
     * @throws Exception
     */
    public ComponentConfig(InstanceConfig instance, String componentName, String componentType,
                           Map<String, String> emProperties) throws Exception {
        // Passes null proxy names, properties and connection config, so proxyMBeanName stays null
        // and getHost, getPort and getWalletPath return null.
        this(instance, componentName, componentType, null, null, null, emProperties, null);
    }

    /**
     * Converts to XML.
     * 
     * @return String
     */
    public String toXml() {
        // Attribute values go through escapeXml, so quotes, ampersands and angle brackets in names
        // or properties cannot break the fragment.
        StringBuilder sb = new StringBuilder();   
        sb.append("    <ias-component id=\"");
        sb.append(escapeXml(getComponentName()));
        sb.append("\" type=\"");
        sb.append(escapeXml(getComponentType()));
        sb.append("\"");
        if (this.proxyMBeanClassName != null) {
            sb.append(" mbean-class-name=\"");
            sb.append(escapeXml(this.proxyMBeanClassName));
            sb.append("\"");
        }
        if (this.proxyMBeanInterfaceName != null) {
            sb.append(" mbean-interface-name=\"");
            sb.append(escapeXml(this.proxyMBeanInterfaceName));
            sb.append("\"");                        
        }
        // The host is nested inside the port check, so a host is never written without a port; for
        // example, port 7001 with the flag false gives only port="7001".
        if (getPort() != null) {
            sb.append(" port=\"");
            // The port is an Integer, so it is appended unescaped.
            sb.append(getPort());
            sb.append("\"");
            // Add host only if it is component specific
            if (this.isComponentSpecificHost()) {
                sb.append(" host=\"");
                sb.append(escapeXml(getHost()));
                sb.append("\"");   
            }
        }
        sb.append(">\n");
        // A null or empty map writes no properties element at all, and the same holds for
        // em-properties below.
        if ((properties != null) && (properties.size() != 0)) {
             sb.append("      <properties>\n");
             for(Map.Entry<String,String> entry: properties.entrySet()){
                 sb.append("        <property name=\"" + escapeXml(entry.getKey()) + "\" value=\"" + escapeXml(entry.getValue())+"\"/>\n");
             }
             sb.append("      </properties>\n");
        }
        if ((this.emProperties != null) && (this.emProperties.size() != 0)) {
            sb.append("      <em-properties>\n");
            for (Map.Entry<String, String> entry : this.emProperties.entrySet()) {
                sb.append("        <property name=\"" + escapeXml(entry.getKey()) + "\" value=\"" +
                          escapeXml(entry.getValue()) + "\"/>\n");
            }
            sb.append("      </em-properties>\n");

        }
        // Members come from emMbean once setEmMbean has set it; a config without one, such as one
        // built by from(), writes none. An exception from reading them surfaces as
        // IllegalArgumentException.
        try {
            ObjectName[] emMembers = (this.emMbean == null) ? new ObjectName[0] : this.emMbean.getMembers();
            for (ObjectName emMember : emMembers) {
                sb.append("      <user-set-member name=\"" + escapeXml(emMember.getCanonicalName()) + "\"/>\n");
            }
        } catch (Exception e) {
            // Unexpected. May change this to a warning..
            throw new IllegalArgumentException("Unexpected error.", e);
        }

        // The fragment ends with a newline, so several components can be concatenated into one
        // document.
        sb.append("    </ias-component>\n");
        return sb.toString();
    }

    /**
     * Escapes a value for use inside a double-quoted XML attribute;
     * null becomes "null" as with StringBuilder.append.
     */
    private static String escapeXml(String value) {
        // '&' is replaced first so the entities added by later steps are not escaped again. For
        // example, "<" becomes "&lt;", not "&amp;lt;".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Returns String representation.
     * 
     * @return
     */
    @Override
    public String toString() {
        // Because toString builds the XML, logging this object calls emMbean.getMembers when
        // emMbean is set and can throw IllegalArgumentException.
        return toXml();
    }

    /**
     * Returns the component type.
     * 
     * @return
     */
    public String getComponentType() {
        return componentType;
    }
    
    /**
     * Returns the component name.
     * 
     * @return
     */   
    public String getComponentName() {
        return componentName;
    }
  

    /**
     * Returns the instance name.
     * 
     * @return
     */
    public String getInstanceName() {
        return instanceName;
    }

    public String getProxyMBeanClassName() {
        return proxyMBeanClassName;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public ObjectName getProxyMBeanName() {
        return proxyMBeanName;
    }

    /**
     * Returns the host name.
     * 
     * @return
     */
    public String getHost() {
        // Host, port and wallet path all come from connectionConfig, and each returns null when
        // there is none.
        if (this.connectionConfig != null)
            return this.connectionConfig.getHost();
        return null;
    }

    /**
     * Returns the port number.
     * 
     * @return
     */
    public Integer getPort() {
        if (this.connectionConfig != null)
            return this.connectionConfig.getPort();
        return null;
    }
    
    /**
     * Returns the wallet path.
     * 
     * @return
     */
    public String getWalletPath() {
        if (this.connectionConfig != null)
            return this.connectionConfig.getWalletPath();
        return null;
    }

    /**
     * Returns the EM MBean name
     * 
     * @return
     */
    public ObjectName getEmMBeanName() {
        return emMBeanName;
    }

    /**
     * Converts to CompositeType.
     * 
     * @return {@link CompositeType}
     */
    public static CompositeType toCompositeType() {

        // The six item names here must match the names used in toCompositeData and from; the
        // connection config is nested as its own CompositeType.
        if (compositeType == null) {
            try {
                final String[] itemNames =
                    { "instanceName", "componentName", "componentType", 
                             "properties", "proxyMBeanName", "connectionConfig" };
                final String[] itemDescriptions =
                    { "Instance Name", "Component Name", "Component Type", 
                      "Component Proxy Properties", "Proxy MBean ObjectName", "Connection configuration" };
                // The properties item uses PropertyTable's tabular type, the same one
                // propertiesToTabularData fills, so the table built in toCompositeData validates
                // against it.
                final OpenType<?>[] itemTypes =
                    { SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, 
                      PropertyTable.getPropertyTableTabularType(), SimpleType.OBJECTNAME, ConnectionConfig.toCompositeType() };

                compositeType =
                        new CompositeType(ComponentConfig.class.getName(), "ComponentConfig",
                                          itemNames, itemDescriptions, itemTypes);
            } catch (OpenDataException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        return compositeType;
    }

    /**
     * Create a {@link ComponentConfig} from a composite data
     * 
     * @param {@link CompositeData}
     * @return {@link ComponentConfig}
     */
    public static ComponentConfig from(final CompositeData compositeData) {
        // The properties table is turned back into a HashMap through PropertyTable.toMap, so an
        // empty table gives an empty map rather than null. The proxy class and interface names,
        // emProperties and emMBeanName are not carried, so they are null afterwards and toXml
        // omits the mbean attributes.
        return new ComponentConfig((String)compositeData.get("instanceName"), 
                                   (String)compositeData.get("componentName"), 
                                   (String)compositeData.get("componentType"), 
                                   PropertyTable.toMap((TabularData)compositeData.get("properties")),
                                   (ObjectName)compositeData.get("proxyMBeanName"), 
                                   ConnectionConfig.from((CompositeData) compositeData.get("connectionConfig")));
    }
 
 
    /**
     * Sets six fields directly without deriving any ObjectName; isComponentSpecificHost keeps its
     * default of false.
     */
    public ComponentConfig(final String instanceName,
                           final String componentName,
                           final String componentType,
                           final Map<String, String> properties,
                           final ObjectName proxyMBeanName,
                           final ConnectionConfig connectionConfig) {
        this.componentName = componentName;
        this.instanceName = instanceName;
        this.componentType = componentType;
        this.properties = properties;
        this.proxyMBeanName = proxyMBeanName;
        this.connectionConfig = connectionConfig;
    }

    /**
     * Converts to CompositeData
     * 
     * @return
     */
    public CompositeData toCompositeData(CompositeType ct) {
        try {
          CompositeType connectionConfigCompositeType = ConnectionConfig.toCompositeType();
          CompositeData connectionConfigCompositeData = null;
          if(this.connectionConfig != null)
              connectionConfigCompositeData =
                  this.connectionConfig.toCompositeData(connectionConfigCompositeType);
          else {
              ConnectionConfig emptyConnectionConfig = new ConnectionConfig("", Integer.valueOf(0), "");
              connectionConfigCompositeData = emptyConnectionConfig.toCompositeData(connectionConfigCompositeType);
          }
          
          TabularData propertiesTabularData = null;
          // A null properties map is sent as an empty table, so a receiver using from gets an
          // empty map instead of null.
          if(this.properties != null)
              propertiesTabularData = propertiesToTabularData(this.properties);
          else
              propertiesTabularData = propertiesToTabularData(new HashMap<String, String>());
          
          return new CompositeDataSupport(toCompositeType(), 
                                                      new String[] { "instanceName", "componentName", "componentType",
                                                                             "properties", "proxyMBeanName", "connectionConfig" },
                                                      new Object[] { this.instanceName, this.componentName,
                                                                     this.componentType, propertiesTabularData,
                                                                     this.proxyMBeanName,  connectionConfigCompositeData});
        } catch (OpenDataException ode) {
            ode.printStackTrace();
            throw new RuntimeException(ode);
        }
    }
    
    /**
     * A cached Map<String, String> tabular type, built on the first getTabularTypeStringString
     * call.
     */
    static TabularType tabularTypeStringString;
    
    static TabularType getTabularTypeStringString() throws OpenDataException {

        // The static field is read once into a local, so the value checked for null is the one
        // returned.
        TabularType tabularType = tabularTypeStringString;
        if (tabularType == null) {
            String typeName = "java.util.Map<java.lang.String, java.lang.String>";
            String[] keyValue = { "key", "value" };
            OpenType<?>[] openTypes = { SimpleType.STRING, SimpleType.STRING };
            CompositeType rowType =
                new CompositeType(typeName, typeName, keyValue,
                                  keyValue, openTypes);
            // Rows are indexed by "key", so each key can appear in only one row of a table of this
            // type.
            tabularType =
                    new TabularType(typeName, typeName, rowType, new String[] { "key" });

            tabularTypeStringString = tabularType;
        }

        return tabularType;
    }
    
    /**
     * The map must be non-null, since PropertyTable iterates its entries; each entry becomes one
     * row.
     */
    static TabularData propertiesToTabularData(final Map<String, String> properties)
        throws OpenDataException {
        
        PropertyTable propTable = new PropertyTable(properties);
        return propTable.toTabularData();
    }
    
    // Helper class
    private static class PropertyTable {
        /**
         * These two names are shared by the row type, the table index and both toMap readers, so
         * renaming one here changes them all together.
         */
        private static final class Fields {
            public static final String propertyName = "key";
            public static final String propertyValue = "value";
        }

        /**
         * Both types are created lazily by the getters below and then reused by every
         * PropertyTable.
         */
        private static volatile CompositeType rowType = null;
        private static volatile TabularType tabularType = null;
        /**
         * Each PropertyTable gets its own table built on the shared tabular type; put rejects a
         * second row with the same key, which cannot happen from a Map.
         */
        private final TabularDataSupport table =
            new TabularDataSupport(getPropertyTableTabularType());

        public PropertyTable(Map<String, String> properties) {
            for (Map.Entry<String, String> e : properties.entrySet()) {
             
                table.put(newPropertyRow(e.getKey(), e.getValue()));
            }
        }
                
        public TabularData toTabularData() {
            return table;
        }

        /**
         * Rebuilds a HashMap from the rows; the original map's iteration order is not kept.
         */
        public Map<String, String> toMap() {
            final Map<String, String> map = new HashMap<String, String>();
            for (final Object d : table.values()) {
                final CompositeData cd = (CompositeData) d;
                map.put((String) cd.get(Fields.propertyName),
                               (String) cd.get(Fields.propertyValue));
            }
            return map;
        }
        
        /**
         * Static form used by from; it reads the "key" and "value" items from each row of any
         * TabularData with that row shape.
         */
        public static Map<String, String> toMap(TabularData data) {
            final Map<String, String> map = new HashMap<String, String>();
            for (final Object d : data.values()) {
                final CompositeData cd = (CompositeData) d;
                map.put((String) cd.get(Fields.propertyName),
                               (String) cd.get(Fields.propertyValue));
            }
            return map;
        }

        private CompositeData newPropertyRow(final String name,
                                             final String value) {
            try {
                final String[] itemNames =
                { Fields.propertyName, Fields.propertyValue };

                // Each call builds a new row against the cached row type; an OpenDataException is
                // rethrown as IllegalArgumentException.
                return new CompositeDataSupport(getPropertyTableRowType(), itemNames,
                                                new Object[] { name, 
                                                               value });
            } catch (OpenDataException x) {
                throw new IllegalArgumentException("Cannot construct PropertyTable",
                                                   x);
            }         
        }

        @Override
        public String toString() {

            // For one entry a=1 this yields "{{key=a, value=1}}": an outer brace, then one brace
            // group per row, separated by ", ".
            final StringBuilder b = new StringBuilder().append("{");
            String start = "{";
            for (final Object d : table.values()) {
                b.append(start).append(Fields.propertyName).append("=").append(((CompositeData) d).get(Fields.propertyName)).append(", ").append(Fields.propertyValue).append("=").append(((CompositeData) d).get(Fields.propertyValue)).append("}");
                start = ", {";
            }
            return b.append("}").toString();
        }

        /**
         * The row type is named "PropertyTableRow" and reuses its item names as descriptions.
         */
        private static CompositeType getPropertyTableRowType() {
            if (rowType != null)
                return rowType;

            try {
                final String[] itemNames =
                { Fields.propertyName,  Fields.propertyValue };
                final OpenType<?>[] itemTypes =
                { SimpleType.STRING, SimpleType.STRING};
              
                rowType =
                        new CompositeType("PropertyTableRow", "registered product record",
                                          itemNames, itemNames, itemTypes);

                return rowType;

            } catch (OpenDataException x) {
                throw new IllegalArgumentException("Cannot construct PropertyTable",
                                                   x);
            }
        }

        /**
         * The tabular type is named after PropertyTable's class name and built from the row type
         * getter, so that row type exists before this type does.
         */
        private static TabularType getPropertyTableTabularType() {
            if (tabularType != null)
                return tabularType;

            try {
                tabularType =
                        new TabularType(PropertyTable.class.getName(), "product table",
                                        getPropertyTableRowType(),
                                        new String[] { Fields.propertyName });
                return tabularType;

            } catch (OpenDataException x) {
                // new TabularType(...) should not throw this exception:
                // every invariant satisfied
                throw new IllegalArgumentException("Cannot construct PropertyTable",
                                                   x);
            }
        }
    }

    public String getProxyMBeanInterfaceName() {
        return proxyMBeanInterfaceName;
    }

    // TODO : Remove proxyMBean & emMbean & emProperties & connectionConfig & properties getter/setters.
    public ComponentProxy getProxyMBean() {
        return proxyMBean;
    }

    @Deprecated
    public void setProxyMBean(ComponentProxy proxyMBean) {
        this.proxyMBean = proxyMBean;
    }

    public SystemComponent getEmMbean() {
        return emMbean;
    }

    @Deprecated
    public void setEmMbean(SystemComponent emMbean) {
        this.emMbean = emMbean;
    }

    public Map<String, String> getEmProperties() {
        return emProperties;
    }

    @Deprecated
    public void setEmProperties(Map<String, String> emProperties) {
        this.emProperties = emProperties;
    }

    public ConnectionConfig getConnectionConfig() {
        return connectionConfig;
    }
    
    @Deprecated
    public void setConnectionConfig(ConnectionConfig connectionConfig) {
        this.connectionConfig = connectionConfig;
    }

    @Deprecated
    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }
    
    /**
     * Only toXml reads this flag, and it is not included in CompositeData.
     */
    public boolean isComponentSpecificHost() {
        return isComponentSpecificHost;
    }

    public void setComponentSpecificHost(boolean isComponentSpecificHost) {
        this.isComponentSpecificHost = isComponentSpecificHost;
    } 
}
