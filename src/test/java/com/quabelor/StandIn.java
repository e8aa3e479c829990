/*
 * Starts a Java source file as a child process, with a free port as its first argument, and blocks
 * until that port accepts connections; url then addresses it and close stops it.
 */
package com.quabelor;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a stand-in of stubs/ ({@code java stubs/NAME/FILE.java PORT ARGS...}) on a free port of this
 * machine until it is closed.
 */
public final class StandIn implements AutoCloseable {

    public final int port;
    private final Process process;

    public StandIn(String source, String... args) throws IOException, InterruptedException {
        try (ServerSocket socket = new ServerSocket(0)) {
            // Only picks a free port; closing the socket lets the child bind it.
            port = socket.getLocalPort();
        }
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                source, String.valueOf(port)));
        command.addAll(List.of(args));
        // Standard output is dropped, standard error shows in the test output.
        process = new ProcessBuilder(command).redirectOutput(Redirect.DISCARD).redirectError(Redirect.INHERIT).start();
        // Polls every 100 ms for up to 60 s; the first successful connection ends the constructor.
        for (long deadline = System.currentTimeMillis() + 60_000; ; Thread.sleep(100)) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                // A dead child or a passed deadline stops the process and fails with the last
                // connection error as cause.
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    close();
                    throw new IllegalStateException(source + " did not start", notYet);
                }
            }
        }
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
