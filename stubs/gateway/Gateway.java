// Stand-in for the Madsi gateway: takes servers with the token, prints what they send.
package gateway;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.List;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.*;
import org.java_websocket.server.WebSocketServer;

public final class Gateway extends WebSocketServer {
    private final String token;
    private final List<String> greeting;

    private Gateway(int port, String token, List<String> greeting) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.token = token;
        this.greeting = greeting;
        setReuseAddr(true);
    }

    public static void main(String[] args) throws IOException {
        Gateway gateway = new Gateway(Integer.parseInt(args[0]), args[1],
                args.length > 2 ? Files.readAllLines(Path.of(args[2])) : List.of());
        gateway.start();
        new BufferedReader(new InputStreamReader(System.in)).lines().forEach(gateway::broadcast);
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket connection, Draft draft,
                                                                       ClientHandshake request)
            throws InvalidDataException {
        if (!("Bearer " + token).equals(request.getFieldValue("Authorization"))) {
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "wrong token");
        }
        return super.onWebsocketHandshakeReceivedAsServer(connection, draft, request);
    }

    @Override
    public void onStart() {
        System.out.println("listening on " + getPort());
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
        System.out.println("open " + connection.getRemoteSocketAddress());
        greeting.forEach(connection::send);
    }

    /** Printed here, as onClose may call a clean close abnormal. */
    @Override
    public void onClosing(WebSocket connection, int code, String reason, boolean remote) {
        System.out.println("close " + code + " " + reason);
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
        System.out.println(message);
    }

    @Override
    public void onError(WebSocket connection, Exception error) {
        System.out.println("error " + error);
    }
}
