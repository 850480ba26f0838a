/*
 * OperationStatus records the outcome of one start, stop or restart on a canonical process path,
 * and converts to and from JMX open-type CompositeData made of four string items. toCompositeType
 * builds one CompositeType on first use and caches it in a static field. toCompositeData fills
 * that type, storing both enums by name. from reads the same item names back and rebuilds the
 * enums with valueOf.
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

/**
 * This class contains start, stop, restart process operation result.
 */
public class OperationStatus implements Serializable
{
  private static final long serialVersionUID = 5835802985361949734L;
  /* Corresponding canonicalPath of the OperationStatus */
  protected String canonicalPath;
  /* Success/Failure message. */
  protected String message;
  /* Start, Stop, Restart operation type.  */
  protected OperationType operationType;

  /* Success/Failure state. */
  protected OperationState operationState;

  //For CompositeData
  private static CompositeType compositeType = null;

  /** 
   * Construct a OperationStatus object.
   */
  public OperationStatus(String canonicalPath, OperationType type, 
         OperationState state, String msg)
  {
    this.canonicalPath = canonicalPath;
    this.message = msg;
    this.operationType = type;
    this.operationState = state;
  }

  public String getCanonicalPath()
  {
    return canonicalPath;
  }

  public OperationType getOperationType()
  {
    return operationType;
  }

  public OperationState getOperationState()
  {
    return operationState;
  }

  public String getMessage()
  {
    return message;
  }

  public static CompositeType toCompositeType()
  {
    // Built on the first call and reused after that, both by callers and by toCompositeData.
    if (compositeType == null)
    {
      try {
        final String[] itemNames = 
              {"canonicalPath", "message", "operationType", "operationState"};
        final String[] itemDescriptions = 
              {"Canonical Path", "Message", "Operation Type", "Operation State"};
       
        // Every item is a plain string, so a JMX client can read the enums by name without having
        // these enum classes.
        final OpenType<?>[] itemTypes = {SimpleType.STRING, SimpleType.STRING, 
              SimpleType.STRING, SimpleType.STRING};

        compositeType = new CompositeType(OperationStatus.class.getName(), 
                "Operation Status",
                itemNames, itemDescriptions, itemTypes);
      } catch (OpenDataException e) {
          Opmn.getLogger().log(Level.SEVERE,
                   "OPMN.OperationStatus.toCompositeType failed with the following exception", e);
          // The checked exception is wrapped so callers need no throws clause; compositeType stays
          // null, so the next call tries again.
          throw new RuntimeException(e);
      }
    }

    return compositeType;
  }

  public static OperationStatus from(CompositeData cd)
  {
    // valueOf throws IllegalArgumentException if a stored name is not a constant, for example
    // "PAUSE", and NullPointerException if the item is null.
    return new OperationStatus((String)cd.get("canonicalPath"), 
                 OperationType.valueOf((String)cd.get("operationType")), 
                 OperationState.valueOf((String)cd.get("operationState")), 
                 (String)cd.get("message"));
  }

  public CompositeData toCompositeData(CompositeType ct)
  {
      try {
         // The item names are given in a different order than in the type, which is fine because
         // CompositeDataSupport matches values by name. Both the type and the state must be
         // non-null, because toString is called on them.
         return new CompositeDataSupport(toCompositeType(),
           new String[] {"canonicalPath", "operationType", "operationState", "message"},
           new Object[] {canonicalPath, operationType.toString(), operationState.toString(), message});
      } catch (OpenDataException ode) {
          Opmn.getLogger().log(Level.SEVERE, 
                 "OPMN.OperationStatus.toCompositeData failed with the following exception", ode);
          throw new RuntimeException(ode);
      }
  }
}
