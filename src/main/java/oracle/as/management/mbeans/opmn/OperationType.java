package oracle.as.management.mbeans.opmn;

/**
 * This enum class captures the type of the requested operation.
 */
public enum OperationType
{
    /**
     * Opmn finds these constants by the uppercase COMMAND_TYPE strings, for every result of a
     * command, so names must stay START, STOP and RESTART.
     */
    START,
    STOP, 
    RESTART
}
