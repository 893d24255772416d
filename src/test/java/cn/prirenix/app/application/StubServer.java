/*
 * Makes sure a server answers at the host and port named by system properties. It returns at once
 * when a TCP connect succeeds. Otherwise it runs server.py under python3 with that port, polls for
 * up to about ten seconds until it accepts connections, and kills the process when the JVM shuts
 * down.
 */
package cn.prirenix.app.application;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stand-in server (stubs/server.py) on the address that Const reads from the
 * "server.host" and "server.port" system properties, once per JVM, unless one already answers.
 */
public final class StubServer {

    public static void start() throws IOException, InterruptedException {
        String host = System.getProperty("server.host");
        // Integer.getInteger gives 0 when the property is missing or not a number, which the check
        // below rejects.
        int port = Integer.getInteger("server.port", 0);
        if (host == null || port == 0)
            throw new IllegalStateException("server.host and server.port must point at the stub");
        if (listening(host, port))
            return;
        File script = new File(System.getProperty("stub.dir", "stubs"), "server.py");
        final Process process = new ProcessBuilder("python3", script.getAbsolutePath(),
                "--port", String.valueOf(port)).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 100 && !listening(host, port); i++)
            Thread.sleep(100);
        if (!listening(host, port))
            throw new IllegalStateException("the stub server did not start on " + host + ":" + port);
    }

    private static boolean listening(String host, int port) {
        try (Socket socket = new Socket()) {
            // Uses a 200 ms connect timeout, and any IOException counts as not listening.
            socket.connect(new InetSocketAddress(host, port), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
