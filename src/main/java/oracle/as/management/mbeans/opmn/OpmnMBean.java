package oracle.as.management.mbeans.opmn;

import java.util.Collection;

import javax.management.ObjectName;

import oracle.as.jmx.framework.annotations.AttributeGetterRequiredGlobalSecurityRoles;
import oracle.as.jmx.framework.annotations.GlobalSecurityRole;
import oracle.as.jmx.framework.annotations.OperationRequiredGlobalSecurityRoles;
import oracle.as.management.mbeans.register.ConnectionConfig;

/**
 * <p> OPMN interact with Oracle Process Manager and Notification Server. 
 * OPMN interface is used to manage OPMN instance in the farm. The canonical process path follows this pattern: InstanceName/ComponentName/ProcessType/ProcessSet.
 */

public interface OpmnMBean
{
    /**
     * Returns a collection of status of all processes 
     */
    @AttributeGetterRequiredGlobalSecurityRoles(value={GlobalSecurityRole.Monitor,GlobalSecurityRole.Operator})
    public Collection<ProcessStatus> getStatus();

    /**
     * Returns a collection of status of processes with names matching QueryPath
     */
    @OperationRequiredGlobalSecurityRoles(value={GlobalSecurityRole.Monitor,GlobalSecurityRole.Operator})
    public Collection<ProcessStatus> getStatus(String queryPath);

    /**
     * Returns a collection of status of processes with the path specified by the arguments.
     * 
     * @param iasComponent : iasComponent
     * @param processType : processType
     * @param processSet  : processSet
     * @return Collection<ProcessStatus>
     *
     */    
    @OperationRequiredGlobalSecurityRoles(value={GlobalSecurityRole.Monitor,GlobalSecurityRole.Operator})
    public Collection<ProcessStatus> getStatus(String iasComponent, String processType, String processSet);

    /**
     * Start all processes.
     * 
     * @return Collection of the operationStatus 
     */
    public Collection<OperationStatus> startProcess();

    /**
     * Start processes with names matching QueryPath.
     * 
     * @return Collection of the operationStatus 
     */
    public Collection<OperationStatus> startProcess(String queryPath);

    /**
     * Start all processes specified with the arguments.
     * 
     * @param iasComponent : iasComponent
     * @param processType : processType
     * @param processSet  : processSet
     * @return Collection of the operationStatus
     */
    public Collection<OperationStatus> startProcess(String iasComponent, String processType, String processSet);

    /**
     * Stop all processes.
     * 
     * @return Collection of the operationStatus
     */
    public Collection<OperationStatus> stopProcess();

    /**
     * Stop processes with names matching QueryPath.
     * 
     * @return Collection of the operationStatus
     */
    public Collection<OperationStatus> stopProcess(String queryPath);

    /**
     * Stop all processes with the specified names.
     * 
     * @param iasComponent : iasComponent
     * @param processType : processType
     * @param processSet  : processSet
     * @return Collection of the operationStatus
     */
    public Collection<OperationStatus> stopProcess(String iasComponent, String processType, String processSet);

    /**
     * Restart all processes.
     * 
     * @return Collection of the operationStatus
     */
    public Collection<OperationStatus> restartProcess();

    /**
     * Restart all processes with names matching QueryPath.
     * 
     * @return Collection of the operationStatus
     */
    public Collection<OperationStatus> restartProcess(String queryPath);
    
    /**
     * Restart all processes with the specified names.
     * 
     * @param iasComponent : iasComponent
     * @param processType : processType
     * @param processSet  : processSet
     * @return Collection of the operationStatus
     */
    public Collection<OperationStatus> restartProcess(String iasComponent, String processType, String processSet);

    /**
     * The DMS MBean. 
     */
    public ObjectName getDmsMBean();
 
    /**
     * The Logger MBean. 
     */
    public ObjectName getLoggingMBean();

    /**
     * Return the OPMN specific connection configuration.
     */
    public ConnectionConfig getConnectionConfig();

   /**
    * Create a component in the OPMN instance.
    * 
    * @param componentName
    * @param componentType
    * @param componentSpecificParams
    */
    public void createComponent(String componentName, String componentType,
                              String[] componentSpecificParams) throws Exception;

   /**
    * Delete a component from the OPMN instance.
    * 
    * @param componentName
    * @param componentSpecificParams
    */
    public void deleteComponent(String componentName, String[] componentSpecificParams) 
                                                                     throws Exception;
}
