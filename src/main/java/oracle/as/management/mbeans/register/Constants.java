/*
 * Names the storage layout on disk: ConfigUtils joins OPMNCTL_DIR, the instance name, the
 * component name and WALLET_DIR, so instance "i1" with component "c1" gives opmn/i1/c1/wallet.
 */
package oracle.as.management.mbeans.register;

class Constants {

    // directory where configuration data is stored
    public static final String OPMNCTL_DIR = "opmn";

    // topology file name
    public static final String TOPOLOGY_FILE_NAME = "topology.xml";
    
    public static final String WALLET_DIR = "wallet";
    
    public static final String EWALLET_NAME = "ewallet.p12";
    
    public static final String CWALLET_NAME = "cwallet.sso";
    
    public static String TOPOLOGY_HEADER =
            "<?xml version='1.0' encoding='UTF-8'?>\n"
            + "<topology xmlns='http://www.oracle.com/fmw-nonj2ee-topology'>\n"
    ;
    
    public static String TOPOLOGY_FOOTER = "</topology>";
}
