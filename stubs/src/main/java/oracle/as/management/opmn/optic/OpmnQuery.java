// Stand-in for the OPTIC client (see standin.ProcessManager): sends one query to a process
// manager as an HTTP GET and reads its answer. Plain TCP: the wallet path is kept and not used.
package oracle.as.management.opmn.optic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class OpmnQuery {
    private final String host;
    private final int port;
    private final Logger logger;
    private boolean listDownProcs = false;

    private OpmnQuery(String host, int port, Logger logger) {
        this.host = host;
        this.port = port;
        this.logger = logger;
    }

    /** A query to the process manager at host:port; the logger, when given, records each request. */
    public static OpmnQuery getRemoteOpmnQuery(String host, int port, String walletPath, Logger logger) {
        return new OpmnQuery(host, port, logger);
    }

    /** Whether getProc keeps the processes that are not alive. */
    public void setListDownProcs(boolean listDownProcs) {
        this.listDownProcs = listDownProcs;
    }

    /** Sends the query at once and returns the body of the answer. */
    public InputStream getInputStream(String query) throws OpticBadConnectException {
        if (logger != null) {
            logger.fine("OPMN query to " + host + ":" + port + query);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host + ":" + port + query).openConnection();
            if (connection.getResponseCode() >= 400) {
                InputStream error = connection.getErrorStream();
                throw new OpticBadRequestException(error == null ? connection.getResponseMessage() : read(error));
            }
            return connection.getInputStream();
        } catch (IOException e) {
            throw new OpticBadConnectException("Cannot reach OPMN at " + host + ":" + port + " (" + e + ")", e);
        }
    }

    public CharBuf getBuf(String query) throws OpticBadConnectException {
        InputStream input = getInputStream(query);
        try {
            return new CharBuf(read(input));
        } catch (IOException e) {
            throw new OpticBadConnectException("Lost OPMN at " + host + ":" + port + " (" + e + ")", e);
        }
    }

    /** The processes of a dump, without those that are not alive unless setListDownProcs(true). */
    public List<OpmnProcess> getProc(String query) throws OpticBadConnectException, OpticBadResponseException {
        List<OpmnProcess> processes = new ArrayList<OpmnProcess>();
        for (Element element : getBuf(query).children("processes", "process")) {
            OpmnProcess process = new OpmnProcess(element);
            if (listDownProcs || "alive".equalsIgnoreCase(process.getStatus())) {
                processes.add(process);
            }
        }
        return processes;
    }

    private static String read(InputStream input) throws IOException {
        try (InputStream in = input) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}
