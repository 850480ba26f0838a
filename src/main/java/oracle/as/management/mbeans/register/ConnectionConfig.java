/*
 * Holds the host, port and wallet path of one connection and converts them to and from JMX
 * open-type CompositeData so they can pass through an MBean interface. toCompositeType builds the
 * shared type once and caches it in a static field, while toCompositeData and from use the same
 * three item names, "host", "port" and "walletPath". Any of the three values may be null, as the
 * no-argument constructor shows.
 */
package oracle.as.management.mbeans.register;

import java.io.Serializable;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

public class ConnectionConfig implements Serializable {

    private static final long serialVersionUID = 5331163173911575342L;

    protected String host;

    protected Integer port;

    protected String walletPath;

    public ConnectionConfig() {
        this.host = null;
        this.port = null;
        this.walletPath = null;
    }

    public ConnectionConfig(String host, Integer port, String walletPath) {
        this.host = host;
        this.port = port;
        this.walletPath = walletPath;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public String getWalletPath() {
        return walletPath;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public void setWalletPath(String walletPath) {
        this.walletPath = walletPath;
    }

    public static CompositeType toCompositeType() {

        // The type is built on the first call and reused afterwards, so every CompositeData made
        // here shares one CompositeType instance.
        if (compositeType == null) {
            try {
                compositeType = new CompositeType(ConnectionConfig.class.getName(), "ConnectionConfig",
                        new String[] { "host", "port", "walletPath" }, new String[] { "ConnectionConfig host", "ConnectionConfig port", "ConnectionConfig walletPath" },
                        new OpenType[] { SimpleType.STRING, SimpleType.INTEGER, SimpleType.STRING });
            } catch (OpenDataException e) {
                // should not happen
                e.printStackTrace();
                // Wrapping in an unchecked exception keeps OpenDataException out of every caller's
                // signature; the stack trace is printed before rethrowing.
                throw new RuntimeException(e);
            }
        }
        return compositeType;
    }

    public static ConnectionConfig from(CompositeData compositeData) {
        // The casts depend on the STRING, INTEGER and STRING item types declared in
        // toCompositeType, so the item names here must stay in step with it.
        return new ConnectionConfig((String) compositeData.get("host"), (Integer) compositeData.get("port"), (String) compositeData.get("walletPath"));
    }

    public CompositeData toCompositeData(CompositeType ct) {
        try {
            return new CompositeDataSupport(toCompositeType(), new String[] { "host", "port", "walletPath" }, new Object[] { host, port, walletPath });
        } catch (OpenDataException ode) {
            // should not happen
            ode.printStackTrace();
            throw new RuntimeException(ode);
        }

    }

    @Override
    public String toString() {
        return "Host = " + host + " port = " + port + " wallet= " + walletPath;
    }

    /**
     * Stays null until toCompositeType first runs.
     */
    private static CompositeType compositeType;

}
