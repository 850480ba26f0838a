package oracle.as.management.mbeans.opmn;

/**
 * This enum class captures the state of the requested operation.
 */
public enum OperationState
{
     /**
      * FAILED and SUCCEEDED are decoded by name in OperationStatus.from, so renaming a constant
      * breaks decoding of data already sent.
      */
     SUCCEEDED,
     FAILED
}
