/*
 * connect starts one reader thread that opens the socket, writes the requests queued in
 * config.pendingData, then splits the stream into frames for receive. send writes to an open
 * socket through a single-thread executor, so frames leave in call order, or else queues the frame
 * and calls connect. The socket and connecting fields change under the instance lock, and
 * readFrames clears both on any failure so the next send reconnects. handler is static: the screen
 * that set it last gets the replies.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.braverel.ludopro2018game.R;

import app.model.Room;

import org.json.JSONObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game-server client. A frame is UTF-8 JSON text followed by AppConfig.marker; requests are
 * {"en": name, "data": {...}}, replies {"en": name, ...}. Replies are applied to the session or
 * handed to the handler of the screen in front as a Message whose obj is the frame text.
 */
public class ConnectionManager {

    /**
     * Reply names forwarded to the current screen, with the what code each gets; a name neither
     * here nor among those receive handles itself is dropped.
     */
    private static final Map<String, Integer> CODES = new HashMap<String, Integer>();

    static {
        CODES.put("RF", 1094);
        CODES.put("BUL", 1592);
        CODES.put("GTP", 1073);
        CODES.put("GCTH", 1090);
        CODES.put("MP", 1004);
        CODES.put("AA", 1025);
        CODES.put("MGS", 5019);
        CODES.put("NGT", 1013);
    }

    private static Handler handler;

    public Activity currentActivity;
    public Context currentContext;

    private final AppConfig config;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private Socket socket;
    /**
     * True from connect until readFrames ends, so a second send made before the socket exists does
     * not open another connection.
     */
    private boolean connecting;

    public ConnectionManager(AppConfig config) {
        this.config = config;
    }

    public static void setHandler(Handler screenHandler) {
        handler = screenHandler;
    }

    // Opens the connection off the main thread, unless one is open or opening.
    public synchronized void connect() {
        if (connecting)
            return;
        connecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                readFrames();
            }
        }).start();
    }

    // Sends a request, or keeps it in pendingData and connects when there is no connection.
    public synchronized void send(String request) {
        final String frame = request + config.marker;
        if (socket != null) {
            write(socket, frame);
        } else {
            config.pendingData += frame;
            connect();
        }
    }

    private void write(final Socket target, final String text) {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    target.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
                    target.getOutputStream().flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void readFrames() {
        Socket opened = null;
        try {
            tell(70, new JSONObject().put("message", PreferenceManager.getContext().getString(R.string.please_wait)).toString());
            String[] address = config.hostName.split(":");
            opened = new Socket(address[0], Integer.parseInt(address[1]));
            tell(71, "");
            // Setting socket and draining pendingData under the same lock as send means a frame is
            // either in the drained text or written after the socket is visible, never queued
            // after the drain.
            synchronized (this) {
                socket = opened;
                write(opened, config.pendingData);
                config.pendingData = "";
            }
            Reader in = new InputStreamReader(opened.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder buffer = new StringBuilder();
            char[] chunk = new char[4096];
            int count;
            while ((count = in.read(chunk)) > 0) {
                buffer.append(chunk, 0, count);
                int end;
                // Takes every complete frame in the buffer and leaves a trailing partial one for
                // the next read: frame A, marker, frame B, marker and half of C yields A and B and
                // keeps the half of C.
                while ((end = buffer.indexOf(config.marker)) >= 0) {
                    String frame = buffer.substring(0, end);
                    buffer.delete(0, end + config.marker.length());
                    receive(frame);
                }
            }
        } catch (Exception e) {
            Logger.log("connection closed: " + e);
        } finally {
            synchronized (this) {
                socket = null;
                connecting = false;
            }
            try {
                if (opened != null)
                    opened.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the reader thread after config.decrypt; "SP", "GS" and "GTI" update the session and
     * reach no handler, while names in CODES reach the current screen with the whole decrypted
     * text as obj.
     */
    void receive(String frame) {
        String text = config.decrypt(frame);
        Logger.log("received: " + text);
        try {
            JSONObject reply = new JSONObject(text);
            String en = reply.getString("en");
            if (en.equals("SP"))
                config.session.applyLoginResponse(text);
            else if (en.equals("GS"))
                config.session.applySettings(reply);
            else if (en.equals("GTI"))
                config.session.setRoom(new Room(reply.getJSONObject("data")));
            else if (CODES.containsKey(en))
                tell(CODES.get(en), text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tell(int what, String obj) {
        // Read once into a local, so a screen clearing the field between the check and the send
        // cannot make this dereference null.
        Handler screenHandler = handler;
        if (screenHandler != null)
            screenHandler.sendMessage(screenHandler.obtainMessage(what, obj));
    }
}
