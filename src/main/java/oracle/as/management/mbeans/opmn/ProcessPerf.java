/*
 * Holds four text figures for a process (up time, CPU time, memory used, private memory) and
 * converts them to and from JMX open-type CompositeData. On its first call, toCompositeType builds
 * a CompositeType of four string items and caches it in a static field. toCompositeData fills that
 * type from the fields, and from reads the same item names back into a new instance. A round trip
 * works only while the item names in all three methods stay the same.
 */
package oracle.as.management.mbeans.opmn;

import java.io.Serializable;
import java.util.logging.Level;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/** This class contains the MBean attributes for the process performance result.
 */
public class ProcessPerf implements Serializable {
    private static final long serialVersionUID = 7938580162749319173L;

     /**
      * All four figures are kept as opaque strings with no parsing or unit handling, so whatever
      * text the caller supplies is what the composite data carries.
      */
     protected String upTime;
     protected String cpuTime;
     protected String memoryUsed;
     protected String privateMemory;
    
    /**
     * Shared by every instance; it is built on the first toCompositeType call and returned as is
     * afterwards.
     */
    private static CompositeType compositeType;

    /** Provide the process performance result. 
    */
    public ProcessPerf(final String upTime, final String cpuTime, final String memoryUsed, final String privateMemory){
        this.upTime = upTime;
        this.cpuTime = cpuTime;
        this.memoryUsed =  memoryUsed;
        this.privateMemory = privateMemory;
    }

    /** Instance operation uptime.
    *
    * @return    String instance uptime.
    **/
    public String getUpTime(){
         return this.upTime;
    }
    
    /** CPU usage by the instance.
    *
    * @return    String CPU Time.
    **/   
    public String getCpuTime(){
        return this.cpuTime;
    }
    
    
    /** Memory Used .
    *
    * @return     String Memory usage.
    **/    
    public String getMemoryUsed(){
        return this.memoryUsed;
    }
    
    
    /** Private memory .
    *
    * @return     String Private memory.
    **/  
    public String getPrivateMemory(){
        return this.privateMemory;
    }

    /**
     * Convert to CompositeType. 
     * @return {@link CompositeType}
     */
    public static CompositeType toCompositeType() {
        // On a later call the cached type is returned, so changes to the item arrays take effect
        // only in a new JVM.
        if (compositeType == null) {
            try {
                final String[] itemNames =
                    { "upTime", "cpuTime", "memoryUsed", "privateMemory" };
                final String[] itemDescriptions =
                    { "Up time", "CPU time", "Memory used", "Private memory" };
                final OpenType<?>[] itemTypes =
                    { SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING};
                
                // The type name is this class's fully qualified name, and the item names double as
                // the keys that from and toCompositeData use.
                compositeType =
                        new CompositeType(ProcessPerf.class.getName(), "Process performance",
                                          itemNames, itemDescriptions, itemTypes);
            } catch (final OpenDataException e) {
                Opmn.getLogger().log(Level.SEVERE,
                                        "OPMN.ProcessPerf.toCompositeType failed with the following exception", e);
                // The checked OpenDataException is logged and rethrown unchecked, so callers of
                // toCompositeType need no throws clause.
                throw new RuntimeException(e);
            }
        }
        return compositeType;
    }
    
    /**
     * Each item is cast to String; CompositeData.get throws InvalidKeyException if the data's type
     * lacks one of these four names.
     */
    public static ProcessPerf from(final CompositeData compositeData) {    
        return new ProcessPerf((String)compositeData.get("upTime"), (String)compositeData.get("cpuTime"),
                               (String)compositeData.get("memoryUsed"), (String)compositeData.get("privateMemory"));
    }

    public CompositeData toCompositeData(CompositeType ct) {
        try {
            // The values array must follow the same order as the names array, because
            // CompositeDataSupport pairs them by position.
            return new CompositeDataSupport(toCompositeType(), new String[] { "upTime", "cpuTime", "memoryUsed", "privateMemory" },
                                         new Object[] { upTime, cpuTime, memoryUsed, privateMemory
                                                        });
        } catch (final OpenDataException ode) {
            Opmn.getLogger().log(Level.SEVERE,
                                    "OPMN.ProcessPerf.toCompositeData failed with the following exception", ode);

            throw new RuntimeException(ode);
        }
    }
}
