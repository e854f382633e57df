/*
 * Listens on a loopback port and handles each connection on its own daemon thread. It reads frames
 * made of a 4-byte big-endian length and that many bytes of UTF-8 JSON, records each request, and
 * writes the script's answer back in the same framing. A null answer sends nothing, so the device
 * is left to time out. close shuts the listening socket and waits for the accept loop to end.
 */
package com.huawei.speedup.register;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * A registration server on the cloud port that answers each request as its script says (null: no answer).
 */
public class ScriptedCloud implements AutoCloseable
{
    /**
     * Every parsed request, in arrival order across all connections. It is copy-on-write, so count
     * can read it while session threads add to it.
     */
    public final List<JsonObject> requests = new CopyOnWriteArrayList<JsonObject>();

    private final ServerSocket server;

    private final Thread acceptor;

    public ScriptedCloud(int port, final Function<JsonObject, JsonObject> script) throws IOException
    {
        // Backlog 50, bound to loopback only. The constructor throws IOException if the port is
        // still taken.
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptor = new Thread(() -> {
            while (!server.isClosed())
            {
                try
                {
                    final Socket device = server.accept();
                    Thread session = new Thread(() -> serve(device, script));
                    session.setDaemon(true);
                    session.start();
                }
                catch (IOException e)
                {
                    // accept throws once close shuts the socket, and returning here ends the
                    // acceptor thread.
                    return;
                }
            }
        });
        // Daemon threads do not keep the JVM alive if close is never called.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket device, Function<JsonObject, JsonObject> script)
    {
        try (Socket socket = device)
        {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true)
            {
                // readInt reads the big-endian length. At end of stream it throws EOFException,
                // which ends the session.
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                requests.add(request);
                JsonObject answer = script.apply(request);
                if (null != answer)
                {
                    // The reply copies RPCMethod and ServiceName from the request, replacing any
                    // values the script set.
                    answer.addProperty("RPCMethod", request.get("RPCMethod").getAsString());
                    answer.addProperty("ServiceName", request.get("ServiceName").getAsString());
                    byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
                    out.writeInt(bytes.length);
                    out.write(bytes);
                    out.flush();
                }
            }
        }
        catch (IOException e)
        {
            // the device closed the connection
        }
    }

    public long count(String method)
    {
        // For example, this returns 2 for "Boot" after a failed Boot and its retry.
        return requests.stream().filter(r -> method.equals(r.get("RPCMethod").getAsString())).count();
    }

    @Override
    public void close() throws Exception
    {
        server.close();
        // join waits for the acceptor to return after close makes accept throw; session threads
        // that are still open are not closed here.
        acceptor.join();
    }
}
