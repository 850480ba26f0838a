package oracle.as.management.mbeans.opmn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;

import javax.management.openmbean.ArrayType;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/** This class contains the MBean attributes to retrieve the 
 * process status information known by OPMN.
 * This also include the canonical path, the process id and the user
 * who started the process, the host where the process is running on,
 * the status of the process, performance of the process and the 
 * port information.
 * 
 **/
public class ProcessStatus implements Serializable {
    private static final long serialVersionUID = -2537996617334795473L;
    
    protected String canonicalPath;
    protected String pid;
    protected String uid;
    protected String hostName;
    /**
     * Held as the enum here, but exposed in composite data as its name string.
     */
    protected ProcessState state;
    protected ProcessPerf perf;

    /**
     * Kept as a collection here and turned into a CompositeData array for the open type; the order
     * follows its iterator.
     */
    protected Collection<PortUsage> portUsages;
    private static CompositeType compositeType;

    /** Provide the status information for a specific process.
     */
    public ProcessStatus(final String canonicalPath, 
                         final String pid, 
                         final String uid, 
                         final String hostName,
                         final ProcessState state, 
                         final ProcessPerf perf, 
                         final Collection<PortUsage> portUsages){
        this.canonicalPath = canonicalPath;
        this.pid = pid;
        this.uid = uid;
        this.hostName = hostName;
        this.state = state;
        this.perf = perf;
        this.portUsages = portUsages;
    }

    /** 
     *
     * @return String The canonical path of the process.
     */
    public String getCanonicalPath() {
        return canonicalPath;
    }
    
    /**
     * @return String The process Id
     */
    public String getPid() {
        return pid;
    }

    /**
     * @return String The id of the user which started the process.
     */
    public String getUid() {
        return uid;
    }
    
    /**
     * @return String the host name where the process is running.
     */
    public String getHostName() {
        return hostName;
    }
    
    /**
     * The process status state.
     * 
     * @return {@link ProcessState}
     */
    public ProcessState getState() {
       return state;
    }

    /**
     * @return The {@link ProcessPerf}
     */
    public ProcessPerf getProcessPerf() {
        return perf;
    }

    /**
     * Convert data to {@link CompositeType}
     *
     * @return The {@link CompositeType}
     */
    public static CompositeType toCompositeType() {
        // Built once and cached. Building it also builds and caches the nested ProcessPerf and
        // PortUsage types.
        if (compositeType == null) {
            try {
                final String[] itemNames =
                    { "canonicalPath", "pid", "uid", "hostName", "state", "perf", "portUsages" };
                final String[] itemDescriptions =
                    { "Canonical Path", "pid", "uid", "Host name", "state", "performace", "Port usages" };
                // Open types have no enum type, so state is declared STRING. perf is a nested
                // composite, and portUsages is a one-dimensional array of PortUsage composites.
                final OpenType<?>[] itemTypes =
                    { SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, 
                        SimpleType.STRING, ProcessPerf.toCompositeType(), new ArrayType<>(1, PortUsage.toCompositeType())
                    };

                compositeType =
                        new CompositeType(ProcessStatus.class.getName(), "Process Status",
                                          itemNames, itemDescriptions, itemTypes);
            } catch (final OpenDataException e) {
                Opmn.getLogger().log(Level.SEVERE,
                                        "OPMN.ProcessStatus.toCompositeType failed with the following exception", e);
                throw new RuntimeException(e);
            }
        }
        return compositeType;
    }
    
    /**
     *
     * Create a {@link ProcessStatus} from {@link CompositeData}
     *
     * @param compositeData {@link CompositeData}
     * @return {@link ProcessStatus}
     */
    public static ProcessStatus from(final CompositeData compositeData) {
 
        // The portUsages item must be present. An empty array yields an empty list.
        final CompositeData[] portUsagesCompositeData =
            (CompositeData[]) compositeData.get("portUsages");
        // An ArrayList keeps the entries in array order.
        Collection<PortUsage> portUsages = new ArrayList<PortUsage>();

        for (CompositeData portUsageData : portUsagesCompositeData) {
            PortUsage portUsage = PortUsage.from(portUsageData);
            portUsages.add(portUsage);
        }
        
        // ProcessState.valueOf throws IllegalArgumentException if the state string is not one of
        // the constant names. It round-trips with state.toString(), because ProcessState does not
        // override toString.
        return new ProcessStatus((String)compositeData.get("canonicalPath"),
                                 (String)compositeData.get("pid"),
                                 (String)compositeData.get("uid"), 
                                 (String)compositeData.get("hostName"),
                                 ProcessState.valueOf((String)compositeData.get("state")),
                                 ProcessPerf.from((CompositeData)compositeData.get("perf")), 
                                 portUsages);
    }

    /**
     * state, perf and portUsages must be non-null here. All three are dereferenced while the
     * values are built.
     */
    public CompositeData toCompositeData(final CompositeType ct) {
        try {
            return new CompositeDataSupport(toCompositeType(), new String[] { "canonicalPath", "pid",
                                                                           "uid", "hostName", "state", "perf", "portUsages" },
                                         new Object[] { canonicalPath,
                                                        pid,
                                                        uid,
                                                        hostName,
                                                        state.toString(),
                                                        perf.toCompositeData(ProcessPerf.toCompositeType()),
                                                        portUsagesToCompositeDataArray() });
        } catch (final OpenDataException ode) {
            Opmn.getLogger().log(Level.SEVERE,
                                    "OPMN.ProcessStatus.toCompositeData failed with the following exception", ode);
            throw new RuntimeException(ode);
        }
    }

    /**
     * The array is sized to the collection and filled in iterator order. An empty collection gives
     * an empty array. The row type is looked up once, outside the loop.
     */
    private CompositeData[] portUsagesToCompositeDataArray() {
        final CompositeData[] portUsagesArray =
            new CompositeData[portUsages.size()];
        final CompositeType portUsageCompositeType =
            PortUsage.toCompositeType();
        int index = 0;
        for (final PortUsage portUsage : portUsages) {
            portUsagesArray[index] =
                    portUsage.toCompositeData(portUsageCompositeType);
            index++;
        }
        return portUsagesArray;
    }
    
    public Collection<PortUsage> getPortUsages() {
        return portUsages;
    }
}
