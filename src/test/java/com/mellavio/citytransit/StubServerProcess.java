// Test-side starter of the stand-in for the app's three servers (stubs/server, stubserver.StubServer).
// It runs the server as its own process: in the Robolectric JVM, Conscrypt breaks a JDK HttpsServer.
package com.mellavio.citytransit;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;

public final class StubServerProcess {

    /**
     * This holds the one server started by this JVM. Non-null means a start was already tried
     * here.
     */
    private static Process process;

    /** Starts the server once per JVM (not at all if 127.0.0.1:443 already answers) and waits for it. */
    public static synchronized void ensureStarted() throws Exception {
        // If the port already answers, for example from another JVM, no second server is started.
        if (process != null || listening()) {
            return;
        }
        File target = new File("target").getAbsoluteFile();
        // The classpath is test-classes plus the list in test-classpath.txt, which must exist
        // beforehand or readString throws.
        String cp = new File(target, "test-classes") + File.pathSeparator
                + Files.readString(new File(target, "test-classpath.txt").toPath()).trim();
        // The server runs on the same java as this JVM. Its arguments follow StubServer.main: the
        // data directory, then the keystore, then its password.
        process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
                "stubserver.StubServer", new File("stubs/data").getAbsolutePath(), new File(target, "server.p12").getPath(), "changeit")
                .redirectErrorStream(true).redirectOutput(new File(target, "stub-server.log")).start();
        // The hook ends the child on JVM exit so port 443 is not left held.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // This waits at most 300 × 100 ms, about 30 s, and stops early if the child exits.
        for (int i = 0; i < 300 && process.isAlive(); i++) {
            if (listening()) {
                return;
            }
            Thread.sleep(100);
        }
        // process stays set, so later calls return at once.
        throw new IllegalStateException("stub server did not start, see target/stub-server.log");
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            // There is a 200 ms connect timeout. Any IOException, including a refused connection,
            // counts as not listening.
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
