package oracle.as.management.mbeans.opmn;

import java.io.Serializable;
import java.util.logging.Level;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

import oracle.as.management.opmn.optic.OpmnConn;

/**
 * This class contains the MBean attributes for managing the instance manager
 * used by OPMN process.
 * Help identify the name of the instance manager used for the process, its 
 * corresponding description, the port used for its communication, the protocol
 * and the host used. 
 */
public class PortUsage implements Serializable {
    /**
     * Any change to the fields or their types alters the serialized form, so this value goes with
     * it.
     */
    private static final long serialVersionUID = -2385541624305697958L;

    String name;
    String desc;
    String protocol;
    String host;
    Integer  port;
    
    private static CompositeType compositeType;
    
    /** @param opmnConn {@link OpmnConn}
     */
    public PortUsage(OpmnConn opmnConn){
        this.name = opmnConn.getId();
        this.desc = opmnConn.getDesc();
        this.host =  opmnConn.getHost();
        this.protocol = opmnConn.getProtocol();
        // Integer.parseInt throws NumberFormatException if the port text is null or not a decimal
        // integer, so this constructor fails rather than leaving the port unset.
        this.port = Integer.parseInt(opmnConn.getPort());

    }
    
    public PortUsage(final String name, 
                     final String desc, 
                     final String protocol, 
                     final String host, 
                     final Integer  port){
        this.name = name;
        this.desc = desc;
        this.host = host;
        this.protocol = protocol;
        this.port = port;
    }
    
    /** @return The instance manager name used for the process */
    public String getName() {
        return name;
    }
    
    /** @return The description of the instance manager used */

    public String getDesc() {
        return desc;
    }
    
    /** @return The protocol used for the communication */
    public String getProtocol() {
        return protocol;
    }
    
    /**@return The host used for the communication */
    public String getHost() {
        return host;
    }
    
     /**@return The port used by the instance manager */
    public Integer getPort() {
        return port;
    }
    
    /**
     * Convert to CompositeType. 
     * @return {@link CompositeType}
     */
    public static CompositeType toCompositeType() {
        // Built on first use and kept in a static field; later calls return the same instance.
        if (compositeType == null) {
            try {
                // The three arrays are parallel: entry i of each describes one item. These item
                // names must match the keys read in from and written in toCompositeData.
                final String[] itemNames = { "name", "desc","protocol", "host", "port" };
                final String[] itemDescriptions = { "Name", "Description","Protocol", "host", "port" };
                final OpenType<?>[] itemTypes = { SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.INTEGER};

                compositeType = new CompositeType(PortUsage.class.getName(), "Port Usage",
                                      itemNames, itemDescriptions, itemTypes);
            } catch (final OpenDataException e) {
                // OpenDataException is logged, then rethrown unchecked, so callers need no throws
                // clause.
                Opmn.getLogger().log(Level.SEVERE,
                                        "OPMN.PortUsage.toCompositeType failed with the following exception", e);
                throw new RuntimeException(e);
            }
        }
        return compositeType;
    }
    
    /** Create a {@link PortUsage} from a composite data
    * 
    * @param compositeData {@link CompositeData}
    * @return {@link PortUsage}
    */
    public static PortUsage from(final CompositeData compositeData) {
        // The casts rely on the item types declared in toCompositeType: four strings and an
        // Integer port.
        return new PortUsage((String)compositeData.get("name"), 
                             (String)compositeData.get("desc"),
                             (String)compositeData.get("protocol"), 
                             (String)compositeData.get("host"),
                             (Integer)compositeData.get("port")); 
    }


    /**
     * Values are listed in the same order as the names. CompositeDataSupport checks each value
     * against its item type, so port must be an Integer or null.
     */
    public CompositeData toCompositeData(CompositeType ct) {
        try {
                return new CompositeDataSupport(toCompositeType(), new String[] { "name", "desc", 
                                                                               "protocol", "host", "port" },
                                             new Object[] { getName(), getDesc(), getProtocol(), getHost(), getPort()
                                                            });
            } catch (final OpenDataException ode) {
                Opmn.getLogger().log(Level.SEVERE,
                                        "OPMN.PortUsage.toCompositeData failed with the following exception", ode);
                throw new RuntimeException(ode);         
        }
    }
}
