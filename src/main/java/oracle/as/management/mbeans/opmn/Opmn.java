package oracle.as.management.mbeans.opmn;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.ObjectName;

import oracle.as.management.mbeans.register.ConnectionConfig;
import oracle.as.management.mbeans.register.InstanceConfig;
import oracle.as.management.mbeans.register.Register;
import oracle.as.management.mbeans.util.RemoteCommandRegistrationInfo;
import oracle.as.management.opmn.optic.CharBuf;
import oracle.as.management.opmn.optic.OpmnConn;
import oracle.as.management.opmn.optic.OpmnProcess;
import oracle.as.management.opmn.optic.OpmnQuery;
import oracle.as.management.opmn.optic.OpmnResponse;
import oracle.as.management.opmn.optic.OpmnResponseMessage;
import oracle.as.management.opmn.optic.OpticBadConnectException;
import oracle.as.management.opmn.optic.OpticBadRequestException;
import oracle.as.management.opmn.optic.OpticBadResponseException;

/**
 * This class serves as a wrapper to OPMN API. 
 * This class implements the methods of OPMN MBean interface. 
 */
public class Opmn implements OpmnMBean
{
    /* This enum is Opmn MBean specific */
    private enum COMMAND_TYPE
    {
        /**
         * These strings become the first segment of the request path, e.g. "/start". Uppercased,
         * they must equal OperationType names, and STATUS has no match.
         */
        START("start"),
        STOP("stop"),
        STATUS("status"),
        RESTART("restart");
     
        private String type;
     
        private COMMAND_TYPE(String type)
        {
          this.type = type;
        }
     
        public String toString()
        {
          return type;
        }
    }
    private InstanceConfig instanceConfig;
    private Register register;

    /* The OPTIC query to get the status of all processes */
    private String dumpquery = "/dump?type=dms&dmsarg=[name=/&format=pdml]";

    public Opmn(InstanceConfig instanceConfig, Register register)
    {
        this.instanceConfig = instanceConfig;
        this.register = register;
    }

    public Collection<ProcessStatus> XgetStatus(String canonicalPath)
    {
        Collection<ProcessStatus> processes = new ArrayList<ProcessStatus>();
        // This is a place holder
        // To do: add the logic to view the status of all managed process
        //        within an OPMN instance.
        manageProcess(canonicalPath, COMMAND_TYPE.STATUS);
        return processes;
    }

   /**
    * Return OPMN instance name.
    * 
    * @return the instance name of the OPMN
    */
   public String getInstanceName()
   {
      return instanceConfig.getInstanceName();
   }
   
    /**
     * Get stream for the input query.
     * 
     * @param query the query to be made to OPMN
     * @return stream that includes the OPTIC response in OPTIC format to the query
    */
    public InputStream getInputStream(String query) throws OpticBadConnectException
    {
        // Each call builds a new query from the current connection config.
        OpmnQuery opmnQuery = getQuery();
        return opmnQuery.getInputStream(query);
    }

    /**
     * Return a collection of status of CurrentProcess.
     */
    public Collection<ProcessStatus> getStatus()
    {
        // A null path is widened to "*" by getStatus(String).
        return getStatus(null);
    }
 
    /**
     * Return a collection of status of processes with a canonical path of CurrentPath.
     *
     * @param queryPath the canonical query 
     * @return Collection of the ProcessStatus
     */
    public Collection<ProcessStatus> getStatus(String queryPath)
    {
        // "*" decodes to [instance, "*"], and isMatchingPath compares only those two elements, so
        // every process of this instance matches.
        if (queryPath == null || queryPath.length() == 0)
            queryPath = OpmnUtil.PATH_ANY;
        return queryProcessStatus(queryPath);
    }

    /**
     * Return a collection of status of processes with the CanonicalQuery combined by the
     * specified arguments.
     * 
     * @param iasComponent : iasComponent
     * @param processType : processType
     * @param processSet  : processSet
     * @return Collection<ProcessStatus> 
     */
    public Collection<ProcessStatus> getStatus(String iasComponent, String processType, String processSet)
    {
        String canonicalQuery = OpmnUtil.generateCanonicalQuery(iasComponent, processType, processSet);
        return getStatus(canonicalQuery);
    }

    /**
     * Start all processes on the current machine.
     * 
     * @return Collection of the operationStatus 
     */
    public Collection<OperationStatus> startProcess()
    {
        // A null path reaches manageProcess, which substitutes "*".
        return startProcess(null);
    }

    /**
     * Start processes on the current machine associated with the CanonicalPath.
     * 
     * @return Collection of the operationStatus 
     */
    public Collection<OperationStatus> startProcess(String iasComponent)
    {
        return manageProcess(iasComponent, COMMAND_TYPE.START);
    }

    /**
     * Start all processes in the process set on the current machine
     * associated with the cannonical query combined by the specified arguments.
     * 
     * @param iasComponent : iasComponent
     * @param processType : processType
     * @param processSet  : processSet
     * @return Collection of the operationStatus
     */
    public Collection<OperationStatus> startProcess(String iasComponent, 
                                                    String processType, 
                                                    String processSet)
    {
      String canonicalQuery = OpmnUtil.generateCanonicalQuery(iasComponent, 
                                     processType, processSet);
      return startProcess(canonicalQuery);
    }

    /**
     * Stop all processes on the current machine.
     * 
     * @return Collection of the operationStatus
     */
    public Collection<OperationStatus> stopProcess()
    {
        return stopProcess(null);
    }

    /**
     * Stop processes on the current machine associated with the CanonicalQuery.
     * 
     * @return Collection of the operationStatus
     */
    public Collection<OperationStatus> stopProcess(String iasComponent)
    {
        return manageProcess(iasComponent, COMMAND_TYPE.STOP);
    }

    /**
     * Stop all processes in the specified process set on the current machine
     * associated with the cannonical query combined by the specified arguments.
     * 
     * @param iasComponent : iasComponent
     * @param processType : processType
     * @param processSet  : processSet
     * @return Collection of the operationStatus
     */
    public Collection<OperationStatus> stopProcess(String iasComponent, 
                                                   String processType, 
                                                   String processSet)
    {
        String canonicalQuery = OpmnUtil.generateCanonicalQuery(iasComponent, 
                                     processType, processSet);
        return stopProcess(canonicalQuery);
    }

    /**
     * Restart all processes on the current machine.
     * 
     * @return Collection of the operationStatus
     */
    public Collection<OperationStatus> restartProcess()
    {
        return restartProcess(null);
    }

    /**
     * Restart processes on the current machine associated with the CanonicalQuery.
     *
     * @return Collection of the operationStatus
     */
    public Collection<OperationStatus> restartProcess(String iasComponent)
    {
        return manageProcess(iasComponent, COMMAND_TYPE.RESTART);
    }

    /**
     * Restart all processes in the specified process set on the current machine
     * associated with the cannonical query combined by the specified arguments.
     * 
     * @param iasComponent : iasComponent
     * @param processType : processType
     * @param processSet  : processSet
     * @return Collection of the operationStatus
     */
    public Collection<OperationStatus> restartProcess(String iasComponent, 
                                                      String processType, 
                                                      String processSet)
    {
        String canonicalQuery = OpmnUtil.generateCanonicalQuery(iasComponent, 
                                     processType, processSet);
        return restartProcess(canonicalQuery);
    }

     /**
     * Return an ObjectName of the corresponding DMS MBean.
     *  
     * @return ObjectName for the DMS MBean
     */ 
    public ObjectName getDmsMBean()
    {
        return  null;
    }

    /**
     * Return an ObjectName of the corresponding Logger MBean.
     *  
     * @return ObjectName for the Logger MBean
     */ 
    public ObjectName getLoggingMBean()
    {
        return  null;
    }

   /**
    * Return the specified OPMN Connection Configuration.
    *  
    * @return ConnectionConfig for the OPMN instance
    */ 
    public ConnectionConfig getConnectionConfig()
    {
        return instanceConfig.getConnectionConfig();
    }

    /**
     * Create a OperationStatus with error message.
     */
    private OperationStatus createFailedOperation(COMMAND_TYPE typeOfOperation, 
                                                  String canonicalPath, 
                                                  String message)
    {
        OperationType type = toOperationType(typeOfOperation);

        OperationState state = OperationState.FAILED;
        OperationStatus failedOperationStatus = 
             new OperationStatus(canonicalPath, type, state, message);

        return failedOperationStatus;
    }

    /**
     * The OperationType that a command reports.
     */
    private static OperationType toOperationType(COMMAND_TYPE typeOfOperation)
    {
        OperationType type;
        try {
        // Locale.ENGLISH keeps uppercasing stable in locales such as Turkish. STATUS has no
        // OperationType, so valueOf throws and START is recorded instead.
        type = OperationType.valueOf(typeOfOperation.toString().toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
             type = OperationType.START;
        }
        return type;
    }

    /**
     * Sends one OPTIC command and turns each response into an OperationStatus. A bad path,
     * connect, request or response failure gives a single FAILED entry instead of an exception.
     */
    private Collection<OperationStatus> manageProcess(String canonicalQuery,
                                                      COMMAND_TYPE typeOfOperation)
    {
        // OPMN for start, stop, restart
        String operation = typeOfOperation.toString();

        if (canonicalQuery == null || canonicalQuery.length() == 0)
        {
            canonicalQuery = OpmnUtil.PATH_ANY;
        }
        
        Collection<OperationStatus> statusList = new ArrayList<OperationStatus>();

        OpmnQuery opmnQuery = getQuery();
        if (opmnQuery != null)
        {
            String queryString;
            CharBuf buf = null;
            try {
                queryString = "/" + operation + generateQueryString(canonicalQuery);
            } catch (IllegalArgumentException e) {
                OperationStatus failedOperationStatus = createFailedOperation(typeOfOperation, 
                                                 canonicalQuery, e.getMessage());
                return Collections.singleton(failedOperationStatus);
            }

            List<OpmnResponse> responses = null;
            try {
            // it either returns the buf or throw exception
                buf = opmnQuery.getBuf(queryString);
            } catch (OpticBadConnectException e) {
                OperationStatus failedOperationStatus = createFailedOperation(typeOfOperation, 
                     canonicalQuery, e.getMessage()+". The remote OPMN server is probably not running " +
                                                          "or the OPMN mbean is not properly configured. " +
                                                          "See the adminserver log for more details.");
                getLogger().log(Level.SEVERE,
                   "OPMN mbean" + typeOfOperation + " failed with the following exception", e);
    
                return Collections.singleton(failedOperationStatus);
            } catch (OpticBadRequestException e) {
                OperationStatus failedOperationStatus = createFailedOperation(typeOfOperation, 
                           canonicalQuery, e.getMessage() + ". See the adminserver log for more details.");
                getLogger().log(Level.SEVERE,
                   "OPMN mbean" + typeOfOperation + " failed with the following exception", e);
    
                return Collections.singleton(failedOperationStatus);
            }
            try {
                // it either returns the response or throw exception
                responses = OpmnResponse.parseResponse(buf, null);
            } catch (OpticBadResponseException e)
            {
               OperationStatus failedOperationStatus = createFailedOperation(typeOfOperation, 
                            canonicalQuery, e.getMessage()+". See the adminserver log for more details.");
               getLogger().log(Level.SEVERE,
                   "OPMN mbean" + typeOfOperation + " failed with the following exception", e);
               return Collections.singleton(failedOperationStatus);
            }

            for (OpmnResponse response:responses)
            {
                OperationType type = toOperationType(typeOfOperation);
                // The state stays FAILED unless the HTTP status is exactly 200, so other 2xx codes
                // also count as failures.
                OperationState state = OperationState.FAILED;
                String path = "";
                int statusCode = response.getHttpStatus();
                if (statusCode == 200)
                    state = OperationState.SUCCEEDED;
                List<OpmnResponseMessage> messages = response.getMessageList();
                // Only the path from the last message is kept. A response with no messages leaves
                // the path empty.
                for (OpmnResponseMessage message:messages)
                {
                    String iasComponent = message.getIasComponent();
                    String processSet = message.getProcessSet();
                    String processType = message.getProcessType();
                    path = OpmnUtil.generateCanonicalPath(iasComponent,processType,processSet);
                }

                String message = response.getHttpResponse();

                OperationStatus status = new OperationStatus(path, type, state, message);
                statusList.add(status);
            }
      }

      return statusList;
    }

    /* queries the status of the processes matching the canonical query */

    private Collection<ProcessStatus> queryProcessStatus(String canonicalQuery)
    {
        // Fetches every process in one dump query and filters them locally by their four-part
        // path.
        Collection<ProcessStatus> processes = new ArrayList<ProcessStatus>();
        // Relative queries get this instance's name as their first element, e.g. "ohs1" decodes to
        // [instance, "ohs1"].
        List<String> queryPathNames = OpmnUtil.decodeCanonicalPath(getInstanceName(),
                                   canonicalQuery);
        List<String> processPathNames = new ArrayList<String>();
        try
        {
            OpmnQuery opmnQuery = getQuery();
            if (opmnQuery != null)
            {
                List<OpmnProcess> procList = opmnQuery.getProc(dumpquery);
                for (OpmnProcess proc:procList)
                {
                    // The list is reused across iterations, so it is cleared first. The element
                    // order must match the decoded query: instance, component, type, set.
                    processPathNames.clear();
                    processPathNames.add(getInstanceName());
                    processPathNames.add(proc.getIasComponentName());
                    processPathNames.add(proc.getProcessTypeName());
                    processPathNames.add(proc.getProcessSetName());
                    boolean matches = OpmnUtil.isMatchingPath(queryPathNames, 
                        processPathNames);
                    if (matches)
                    {
                        String currentCanonicalPath = OpmnUtil.generateCanonicalPath(
                                  proc.getIasComponentName(), proc.getProcessTypeName(),
                                  proc.getProcessSetName());

                        // The status text must name a ProcessState. An unknown value throws, the
                        // catch below ends the scan, and the processes collected so far are
                        // returned.
                        String status = proc.getStatus().toUpperCase(Locale.ENGLISH);
                        ProcessState state = ProcessState.valueOf(status);
                        ProcessPerf perf = new ProcessPerf(proc.getUpTime(),
                                proc.getCpuTime(), proc.getMemoryUsed(), proc.getPrivateMemory());

                        List<OpmnConn> opmnConns = proc.getConnList();
                        Collection<PortUsage> portUsages = 
                                   new ArrayList<PortUsage>(opmnConns.size());
                        for (OpmnConn conn:opmnConns)
                        {
                             portUsages.add(new PortUsage(conn));
                        }

                        ProcessStatus p = new ProcessStatus(currentCanonicalPath, proc.getPid(), 
                                        proc.getUid(), proc.getHostName(), state, 
                                        perf, portUsages);
                        processes.add(p);
                     }
                }
            }
        } catch (Throwable e) {
            // Failures are logged, not rethrown, so callers get a partial or empty collection.
            getLogger().log(Level.SEVERE, 
                   "OPMN.queryProcessStatus failed with the following exception", e);
        }

        return processes;
    }

   /**
    * Return the OPTIC query to communicate with this remote OPMN instance.
    *  
    * @return OpmnQuery to communicate with the remote OPMN instance
    */ 
    private OpmnQuery getQuery()
    {
        // The query is rebuilt on every call, so the connection config current at call time is
        // used.
        ConnectionConfig connectionConfig = instanceConfig.getConnectionConfig();

        OpmnQuery opmnQuery = OpmnQuery.getRemoteOpmnQuery(connectionConfig.getHost(),
                   connectionConfig.getPort(), connectionConfig.getWalletPath(),
                   null);

        opmnQuery.setListDownProcs(true);
        return opmnQuery;
    }

    /**
     * Return the string representation of the query string
     * generated from a specified Canonical path
     *
     * @param canonicalPath
     * @return the query string
     *
     * @throws IllegalArgumentException
     */

    private String generateQueryString(String canonicalPath)
                                     throws IllegalArgumentException
    {
        // Turns a canonical path into OPTIC arguments and skips wildcard elements. The instance
        // element is only checked and never sent.
        List<String> canonicalNames = OpmnUtil.decodeCanonicalPath(OpmnUtil.PATH_ANY, canonicalPath);

        // More than four elements would index past queryArgs below. A relative "a/b/c/d" decodes
        // to ["*", "a", "b", "c", "d"] and is rejected.
        if  (canonicalNames.size() > 4) {
             throw new IllegalArgumentException("Invalid canonical path: too many separators");
        }

        String instanceName = canonicalNames.get(0);
        // Relative paths get "*" in this slot, so only an absolute path such as "/other/ohs1" can
        // fail this check.
        if (!instanceName.equals(getInstanceName()) && !instanceName.equals(OpmnUtil.PATH_ANY))
        {
             throw new IllegalArgumentException("Invalid canonical path: instance \"" +
                                                          instanceName + "\" is not " +
                                                          "associated with this OPMN.");
        }

        StringBuilder sb = new StringBuilder();
        String[] queryArgs = {"ias-component", "process-type", "process-set"};

        for (int canonicalNameI = 1; canonicalNameI < canonicalNames.size();
                                     canonicalNameI++)
        {
            String canonicalName = canonicalNames.get(canonicalNameI);
            if (canonicalName.equals(OpmnUtil.PATH_ANY)) continue;
            // The first sent argument starts with "?" and later ones with "&". If every element is
            // "*", the result is empty and the command carries no arguments.
            String separator = (sb.length() == 0) ? "?" : "&";
            sb.append(separator);
            // Element i maps to queryArgs[i - 1] because element 0 is the instance.
            sb.append(queryArgs[canonicalNameI - 1]);
            sb.append("=");
            sb.append(encodeQueryValue(canonicalName));
        }

        return sb.toString();
    }

    /**
     * URLEncoder turns spaces into "+", and a null value becomes the text "null". UTF-8 is always
     * supported by the platform, so the catch is not expected to run.
     */
    private static String encodeQueryValue(String value)
    {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This logger is shared by the package, including OperationStatus.
     */
    public static Logger getLogger()
    {
       final String LOGGER_NAME="oracle.as.management.mbeans.opmn";
       return Logger.getLogger(LOGGER_NAME);
    }

    public boolean isOpmnAlive()
    {
        ConnectionConfig connectionConfig = instanceConfig.getConnectionConfig();
        OpmnQuery opmnQuery = OpmnQuery.getRemoteOpmnQuery(connectionConfig.getHost(),
            connectionConfig.getPort(), connectionConfig.getWalletPath(),null);

        InputStream input = null;
        boolean opmnAlive = true;
        // Only a connect failure counts as down. Any other exception means the server was reached,
        // so it is reported as alive.
        try {
            input = opmnQuery.getInputStream("/status");
            input.close();
        } catch (OpticBadConnectException e) {
            opmnAlive = false;
        } catch (Exception e) {
            // PING successful.
        }

        return opmnAlive;
    }

    /**
     * Reads until end of stream, then closes it, also when a read fails. A zero-length read sleeps
     * 25 ms before retrying so the loop does not spin; an interrupt ends the wait with the
     * thread's flag set again. Bytes are decoded with the platform default charset.
     */
    private String getOpticRawResponse(InputStream input) throws Exception
    {
        int nRead = 0;
        byte rBuf[] = new byte[4096];
        String result = "";
        try {
            while (nRead >= 0) {
              nRead = input.read(rBuf);
              if (nRead > 0) {
                  result += new String(rBuf, 0, nRead);
              } else if (nRead == 0) {
                try {
                       Thread.sleep(25);
                } catch (InterruptedException e) {
                       Thread.currentThread().interrupt();
                       throw e;
                }
              }
            }
        } finally {
            input.close();
        }
        return result;
    }

    /**
     * Each command-line token is a separate "argument" parameter, in order. ("createcomponent",
     * "web1", null, {"-x"}) gives
     * "/launch?target=createcomponent&argument=-isRemoteLaunchCommand&argument=true&argument=-componentName&argument=web1&argument=-x".
     */
    private String generateRemoteComponentCommandQuery(String command, String componentName,
                              String componentType, String[] componentSpecificParams)
    {
        StringBuilder sb = new StringBuilder("/launch?target=");
        // The command is appended without encoding, so it must be a plain word.
        sb.append(command);
        sb.append("&argument=-isRemoteLaunchCommand");
        sb.append("&argument=true");
        sb.append("&argument=-componentName");
        sb.append("&argument=");
        sb.append(encodeQueryValue(componentName));
        if (componentType != null) {
            sb.append("&argument=-componentType");
            sb.append("&argument=");
            sb.append(encodeQueryValue(componentType));
        }
        // componentSpecificParams must not be null, but it may be empty.
        for (String componentSpecificParam:componentSpecificParams)
        {
            sb.append("&argument=");
            sb.append(encodeQueryValue(componentSpecificParam));
        }
        return sb.toString();
    }

    private String generateRemoteReloadCommandQuery()
    {
        return "/launch?target=reload";
    }

    public void createComponent(String componentName, String componentType,
                          String[] componentSpecificParams) throws Exception
    {
         /* 1. Pass the required component information along with the createcomponent
            command to OPMN.
            2. Call the reload command to load the new component.
            3. Register the new component.
         */
         if (instanceConfig.getComponent(componentName) != null) {
            // The duplicate check runs before contacting OPMN, so nothing is sent for an existing
            // name.
            throw new Exception(componentName + " already exists in instance " + 
                                       instanceConfig.getInstanceName() );
         }
 
         String opmnAgentQuery = generateRemoteComponentCommandQuery("createcomponent", 
                                        componentName, componentType, componentSpecificParams);

         OpmnQuery opmnQuery = getQuery();
         InputStream input = opmnQuery.getInputStream(opmnAgentQuery);
         String response = getOpticRawResponse(input);

         // Success is recognized only by this marker text in the raw reply.
         if (!response.contains("remoteCreateComponent succeeded!"))
         {
             getLogger().log(Level.SEVERE, "OPMN createComponent command failed!\n" + response);
             throw new Exception("Failed to create component " + componentName + 
                                                ". See the adminServer log for details.");
         }

         opmnAgentQuery = generateRemoteReloadCommandQuery();

         opmnQuery = getQuery();
         input = opmnQuery.getInputStream(opmnAgentQuery);
         getOpticRawResponse(input);

         // Registration data is parsed from the create reply, not the reload reply.
         RemoteCommandRegistrationInfo registrationInfo = 
                           new RemoteCommandRegistrationInfo(response);
         /* Register the component, with a proxy MBean when the response names one. */
         if (registrationInfo.getProxyMBeanClassName() != null)
         {
             /* J2EE component */
             register.registerComponent(instanceConfig.getInstanceName(), 
                                               componentName, componentType, 
                                               registrationInfo.getProxyMBeanClassName(),
                                               registrationInfo.getProxyMBeanInterfaceName(),
                                               registrationInfo.getProperties(), 
                                               registrationInfo.getEmProperties(),
                                               registrationInfo.getComponentPort(), 
                                               registrationInfo.getEwallet(), 
                                               registrationInfo.getCwallet());
         } else {
            /* add a non-J2EE component */
            register.registerComponent(instanceConfig.getInstanceName(), 
                                        componentName, componentType, 
                                        registrationInfo.getEmProperties());
         }
    }

    public void deleteComponent(String componentName, String[] componentSpecificParams) 
                                                                    throws Exception
    {
         String opmnAgentQuery = generateRemoteComponentCommandQuery("deletecomponent", 
                                       componentName, null, componentSpecificParams);

         OpmnQuery opmnQuery = getQuery();
         InputStream input = opmnQuery.getInputStream(opmnAgentQuery);
         String response = getOpticRawResponse(input);

         if (!response.contains("remoteDeleteComponent succeeded!"))
         {
             getLogger().log(Level.SEVERE, "OPMN deleteComponent command failed!\n" + response);
             throw new Exception("Failed to delete component " + componentName + 
                                 ". See the adminServer log for details.");
         }

         opmnAgentQuery = generateRemoteReloadCommandQuery();

         opmnQuery = getQuery();
         input = opmnQuery.getInputStream(opmnAgentQuery);
         getOpticRawResponse(input);

         // The component is unregistered only if the instance config still lists it, so deleting
         // an unregistered component is not an error once OPMN succeeds.
         if (instanceConfig.getComponent(componentName) != null)
         {
             /* unregister the component */
             register.unregisterComponent(instanceConfig.getInstanceName(), componentName);
         }
    }
}
