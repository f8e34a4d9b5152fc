/*
 * Runs a small TCP server that pushes text lines to every connected client. start opens the socket
 * and a daemon thread that accepts clients. The single-thread executor sender does every write and
 * close, so each client gets lines in the order send was called. A new client joins clients only
 * inside a sender task, after the optional history line, so that history is always its first line.
 * stop closes the server, which ends the accept loop, and queues the closing of all clients behind
 * any sends still pending.
 */
package com.gallalio.android.valtetix;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The scan-to-PC link: a TCP server on this device, on the port of the "pc_link_port" setting,
 * that sends each scan as one JSON line to every connected client.
 */
public final class PcLink {
    public final Context context;
    /** Set before starting: a client gets the stored history as its first line. */
    public boolean sendHistory;
    /** "address:port" shown to the user while the link runs. */
    public String address;
    public ServerSocket server;
    public final List<Socket> clients = new CopyOnWriteArrayList<>();
    public ExecutorService sender;

    public PcLink(Context context) {
        this.context = context;
    }

    /** Starts the link; false when the port cannot be opened. */
    public boolean start() {
        try {
            // A port setting that is not a number throws NumberFormatException, which is caught
            // below as a RuntimeException, so start returns false. Port "0" lets the system
            // choose, and address then shows the chosen port taken from getLocalPort.
            int port = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pc_link_port", "8090"));
            server = new ServerSocket(port);
            address = localAddress() + ":" + server.getLocalPort();
            sender = Executors.newSingleThreadExecutor();
            Thread acceptor = new Thread(this::accept, "pc-link");
            acceptor.setDaemon(true);
            acceptor.start();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.w("PcLink", "cannot start", e);
            return false;
        }
    }

    public void accept() {
        // Once stop closes the socket, server.accept throws, and the catch below ends this thread.
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                sender.execute(() -> {
                    // sendHistory is read when the task runs, not when the client connected.
                    if (sendHistory)
                        write(client, context.getSharedPreferences("ValteTix_history", Context.MODE_PRIVATE).getString("extra_history_data", "[]"));
                    clients.add(client);
                });
            } catch (IOException | RuntimeException e) {
                return;
            }
        }
    }

    /** Sends one line to every connected client. */
    public void send(String line) {
        // Before start, or after a failed start, sender is null and the line is dropped.
        if (sender != null)
            sender.execute(() -> {
                // CopyOnWriteArrayList iterates over a snapshot, so write can remove a failed
                // client while this loop runs.
                for (Socket client : clients)
                    write(client, line);
            });
    }

    /** Stops the link and closes every connection. */
    public void stop() {
        try {
            if (server != null)
                server.close();
        } catch (IOException e) {
        }
        if (sender != null) {
            sender.execute(() -> {
                for (Socket client : clients)
                    close(client);
                clients.clear();
            });
            // shutdown still runs the tasks already queued, including the close task above, before
            // the thread ends.
            sender.shutdown();
        }
    }

    public void write(Socket client, String line) {
        try {
            OutputStream out = client.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            // A failed write drops the client for good; the line is not retried.
            clients.remove(client);
            close(client);
        }
    }

    public static void close(Socket client) {
        try {
            client.close();
        } catch (IOException e) {
        }
    }

    /** This device's first IPv4 address that is not the loopback one. */
    public static String localAddress() throws IOException {
        // Interfaces and addresses are visited in the order the system reports them, and the first
        // IPv4 address that is not loopback wins.
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress address : Collections.list(ni.getInetAddresses()))
                if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                    return address.getHostAddress();
        // When there is no such address, for example with no network, the loopback address is
        // shown.
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
