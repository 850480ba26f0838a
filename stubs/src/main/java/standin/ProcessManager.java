// Stand-in for the process-manager server, which is not to be had here: the server side of
// OpmnQuery's wire format. It keeps a table of imaginary processes, read from a process file,
// that start, stop and restart change and that the dump reports; createcomponent and
// deletecomponent add and remove a component's processes. It binds the loopback address only.
//   java -cp ... standin.ProcessManager PORT PROCESS_FILE
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import oracle.as.management.mbeans.util.RemoteCommandUtil;

public class ProcessManager {
    private static final List<String> PATH_ARGUMENTS = Arrays.asList("ias-component", "process-type", "process-set");

    private final HttpServer server;
    private final List<Process> processes = new ArrayList<Process>();
    private int lastPid = 20000;

    private static class Process {
        final String component, type, set;
        final List<String[]> ports = new ArrayList<String[]>();
        boolean alive;
        int pid;
        long startMillis;

        Process(String component, String type, String set) {
            this.component = component;
            this.type = type;
            this.set = set;
        }
    }

    public static void main(String[] args) throws IOException {
        ProcessManager processManager = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Process-manager stand-in listening on port " + processManager.getPort());
    }

    /** Starts a stand-in on the loopback port (0 for any free one) with the processes of the file. */
    public static ProcessManager start(int port, Path processFile) throws IOException {
        return new ProcessManager(port, Files.readAllLines(processFile));
    }

    private ProcessManager(int port, List<String> processLines) throws IOException {
        for (String line : processLines) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length < 3 || fields[0].startsWith("#")) {
                continue;
            }
            Process process = new Process(fields[0], fields[1], fields[2]);
            for (int i = 3; i < fields.length; i++) {
                process.ports.add(fields[i].split(":"));
            }
            processes.add(process);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if (path.equals("/status")) {
                body = "Process-manager stand-in: " + processes.size() + " processes";
            } else if (path.equals("/dump")) {
                body = dump();
            } else if (path.equals("/start") || path.equals("/stop") || path.equals("/restart")) {
                body = control(path.substring(1), parameters(query));
            } else if (path.equals("/launch")) {
                body = launch(parameters(query));
            } else {
                throw new IllegalArgumentException("Unknown request " + path);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            body = e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The query's parameters in order, each name with its values, decoded. */
    private static Map<String, List<String>> parameters(String query) {
        Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals < 0) {
                throw new IllegalArgumentException("Argument without value: " + pair);
            }
            parameters.computeIfAbsent(pair.substring(0, equals), name -> new ArrayList<String>())
                      .add(URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return parameters;
    }

    private String dump() {
        long now = System.currentTimeMillis();
        String host = InetAddress.getLoopbackAddress().getHostName();
        StringBuilder sb = new StringBuilder("<processes>\n");
        for (Process process : processes) {
            // Live processes report 0 for cpu-time, memory-used and private-memory, and stopped
            // ones report N/A, where a real process manager reports figures measured from the
            // running processes.
            String perf = process.alive ? "0" : "N/A";
            long seconds = (now - process.startMillis) / 1000;
            sb.append("  <process").append(attribute("ias-component", process.component))
              .append(attribute("process-type", process.type)).append(attribute("process-set", process.set))
              .append(attribute("status", process.alive ? "Alive" : "Stopped"))
              .append(attribute("pid", process.alive ? String.valueOf(process.pid) : "N/A"))
              .append(attribute("uid", System.getProperty("user.name")))
              .append(attribute("host", host))
              .append(attribute("uptime", process.alive
                      ? String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60) : "N/A"))
              .append(attribute("cpu-time", perf)).append(attribute("memory-used", perf))
              .append(attribute("private-memory", perf)).append(">\n");
            for (String[] port : process.ports) {
                sb.append("    <port").append(attribute("id", port[0])).append(attribute("desc", port[0]))
                  .append(attribute("host", host))
                  .append(attribute("protocol", port[1])).append(attribute("port", port[2])).append("/>\n");
            }
            sb.append("  </process>\n");
        }
        return sb.append("</processes>\n").toString();
    }

    /** start, stop or restart every process that the arguments name; an absent argument means any. */
    private String control(String command, Map<String, List<String>> parameters) {
        for (String name : parameters.keySet()) {
            if (!PATH_ARGUMENTS.contains(name) || parameters.get(name).size() != 1) {
                throw new IllegalArgumentException("Bad argument " + name + " for " + command);
            }
        }
        StringBuilder sb = new StringBuilder("<responses>\n");
        boolean matched = false;
        for (Process process : processes) {
            String[] path = {process.component, process.type, process.set};
            boolean matches = true;
            for (int i = 0; i < path.length; i++) {
                List<String> wanted = parameters.get(PATH_ARGUMENTS.get(i));
                matches &= wanted == null || wanted.get(0).equals(path[i]);
            }
            if (!matches) {
                continue;
            }
            matched = true;
            // Start and restart only mark the entry alive and hand out the next pid from lastPid,
            // and stop only marks it not alive; unlike a real process manager, no operating-system
            // process is launched or ended.
            process.alive = !command.equals("stop");
            if (process.alive) {
                process.pid = ++lastPid;
                process.startMillis = System.currentTimeMillis();
            }
            sb.append("  <response http-status=\"200\"")
              .append(attribute("http-response", command + " of " + String.join("/", path) + " succeeded")).append(">\n")
              .append("    <message").append(attribute("ias-component", path[0]))
              .append(attribute("process-type", path[1])).append(attribute("process-set", path[2])).append("/>\n")
              .append("  </response>\n");
        }
        if (!matched) {
            sb.append("  <response http-status=\"404\" http-response=\"no process matches\"/>\n");
        }
        return sb.append("</responses>\n").toString();
    }

    private String launch(Map<String, List<String>> parameters) {
        List<String> target = parameters.getOrDefault("target", List.of());
        List<String> arguments = parameters.getOrDefault("argument", List.of());
        if (target.size() != 1 || parameters.size() > (arguments.isEmpty() ? 1 : 2)) {
            throw new IllegalArgumentException("A launch takes one target and arguments: " + parameters.keySet());
        }
        if (target.get(0).equals("reload")) {
            return "reload succeeded\n";
        }
        boolean create = target.get(0).equals("createcomponent");
        if (!create && !target.get(0).equals("deletecomponent")) {
            throw new IllegalArgumentException("Unknown target " + target.get(0));
        }
        String name = null;
        String type = null;
        StringBuilder registration = new StringBuilder();
        for (int i = 0; i < arguments.size(); i += 2) {
            String flag = arguments.get(i);
            if (i + 1 == arguments.size()) {
                throw new IllegalArgumentException("No value for " + flag);
            }
            String value = arguments.get(i + 1);
            if (flag.equals("-isRemoteLaunchCommand")) {
                continue;
            } else if (flag.equals("-componentName")) {
                name = value;
            } else if (create && flag.equals("-componentType")) {
                type = value;
            } else if (create) {
                registration.append(registrationLines(flag, value));
            } else {
                throw new IllegalArgumentException("Unknown argument " + flag);
            }
        }
        if (name == null || (create && type == null)) {
            throw new IllegalArgumentException(target.get(0) + " needs -componentName" + (create ? " and -componentType" : ""));
        }
        boolean managed = false;
        for (Process process : processes) {
            managed |= process.component.equals(name);
        }
        if (create) {
            if (managed) {
                return "remoteCreateComponent failed: " + name + " is already managed\n";
            }
            processes.add(new Process(name, type, type));
            return "remoteCreateComponent succeeded!\n" + registration;
        }
        if (!managed) {
            return "remoteDeleteComponent failed: " + name + " is not managed\n";
        }
        String deleted = name;
        processes.removeIf(process -> process.component.equals(deleted));
        return "remoteDeleteComponent succeeded!\n";
    }

    /** The registration lines that one component-specific argument asks for. */
    private static String registrationLines(String flag, String value) {
        String[] property = value.split("=", 2);
        switch (flag) {
            case "-proxyMBeanClassName": return RemoteCommandUtil.MBEAN_CLASS_NAME + value + "\n";
            case "-proxyMBeanInterfaceName": return RemoteCommandUtil.MBEAN_INTERFACE_NAME + value + "\n";
            case "-proxyPort": return RemoteCommandUtil.MBEAN_PROXY_PORT + Integer.parseInt(value) + "\n";
            case "-ewallet": return RemoteCommandUtil.MBEAN_EWALLET + value + "\n";
            case "-cwallet": return RemoteCommandUtil.MBEAN_CWALLET + value + "\n";
            case "-property":
            case "-emProperty":
                if (property.length != 2) {
                    throw new IllegalArgumentException(flag + " needs name=value, not " + value);
                }
                boolean em = flag.equals("-emProperty");
                return (em ? RemoteCommandUtil.MBEAN_EM_PROPERTY_NAME : RemoteCommandUtil.MBEAN_PROPERTY_NAME) + property[0] + "\n"
                     + (em ? RemoteCommandUtil.MBEAN_EM_PROPERTY_VALUE : RemoteCommandUtil.MBEAN_PROPERTY_VALUE) + property[1] + "\n";
            default:
                throw new IllegalArgumentException("Unknown argument " + flag);
        }
    }

    private static String attribute(String name, String value) {
        return " " + name + "=\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"";
    }
}
