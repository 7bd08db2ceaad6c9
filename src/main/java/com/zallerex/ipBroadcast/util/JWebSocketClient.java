/*
 * Subclasses Java-WebSocket's WebSocketClient only to log its four callbacks under one tag;
 * connecting and sending stay with the base class.
 */
package com.zallerex.ipBroadcast.util;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * The app's WebSocket client. Its handlers only log; callers override onMessage.
 */
public class JWebSocketClient extends WebSocketClient {
    private static final String TAG = "JWebSocketClient";

    /**
     * Only stores the URI; nothing connects until the base class's connect is called.
     */
    public JWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Utils.Log(TAG, "onOpen " + getURI());
    }

    @Override
    public void onMessage(String message) {
        Utils.Log(TAG, "onMessage " + message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // remote is true when the server closed the connection.
        Utils.Log(TAG, "onClose " + code + " " + reason);
    }

    @Override
    public void onError(Exception ex) {
        Utils.Log(TAG, "onError " + ex);
    }
}
