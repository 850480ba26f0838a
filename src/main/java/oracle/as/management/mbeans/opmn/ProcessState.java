package oracle.as.management.mbeans.opmn;

/**
 * This enum lists the possible states for a given
 * OPMN target.
 * 
 */
public enum ProcessState {

    /**
     * Constant names go out as strings in ProcessStatus and come back through valueOf. Renaming a
     * constant breaks decoding.
     */
    NONE, 
    DOWN,   
    INIT, 
    ALIVE,   
    STOP, 
    STOPPED, 
    BOUNCE, 
    RESTART, 
    INITFAIL, 
    BOUNCEFAIL,
    
}
