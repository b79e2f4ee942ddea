// Stand-in for the game server, which is not part of this code: a small server of the protocol
// that utils.ConnectionManager speaks (see README). It binds to the loopback address only, prints
// each frame it receives, answers a request whose "en" has an entry in the replies with
// {"en": en} plus that entry, and sends each line typed on its standard input to every client.
// Run: java -cp target/classes gameserver.GameServer PORT stubs/replies.txt
package gameserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
    public static final String MARKER = "//=++++++++";
    private static final Pattern EN = Pattern.compile("\"en\"\\s*:\\s*\"([^\"]*)\"");

    // reply fields by request name, each the text of a JSON object
    public final Map<String, String> replies;
    // every frame received, in order
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();

    public GameServer(int port, Map<String, String> replies) throws IOException {
        this.replies = replies;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(this::accept).start();
    }

    // Reads lines "EN {json}"; lines starting with # are comments.
    public static Map<String, String> readReplies(Path file) throws IOException {
        Map<String, String> replies = new ConcurrentHashMap<String, String>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            int space = line.indexOf(' ');
            if (space > 0 && !line.startsWith("#"))
                replies.put(line.substring(0, space), line.substring(space + 1).trim());
        }
        return replies;
    }

    public int port() {
        return server.getLocalPort();
    }

    private void accept() {
        try {
            while (true) {
                Socket client = server.accept();
                clients.add(client);
                new Thread(() -> serve(client)).start();
            }
        } catch (IOException closed) {
        }
    }

    private void serve(Socket client) {
        try (Reader in = new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)) {
            StringBuilder buffer = new StringBuilder();
            char[] chunk = new char[4096];
            int count;
            while ((count = in.read(chunk)) > 0) {
                buffer.append(chunk, 0, count);
                int end;
                while ((end = buffer.indexOf(MARKER)) >= 0) {
                    String frame = buffer.substring(0, end);
                    buffer.delete(0, end + MARKER.length());
                    System.out.println("received: " + frame);
                    received.add(frame);
                    Matcher en = EN.matcher(frame);
                    String entry = en.find() ? replies.get(en.group(1)) : null;
                    if (entry != null) {
                        String fields = entry.substring(entry.indexOf('{') + 1, entry.lastIndexOf('}')).trim();
                        send(client, "{\"en\":\"" + en.group(1) + "\"" + (fields.isEmpty() ? "" : "," + fields) + "}");
                    }
                }
            }
        } catch (IOException closed) {
        } finally {
            clients.remove(client);
        }
    }

    private void send(Socket client, String text) throws IOException {
        synchronized (client) {
            client.getOutputStream().write((text + MARKER).getBytes(StandardCharsets.UTF_8));
            client.getOutputStream().flush();
        }
    }

    public void broadcast(String text) throws IOException {
        for (Socket client : clients)
            send(client, text);
    }

    public void close() throws IOException {
        server.close();
        for (Socket client : clients)
            client.close();
    }

    public static void main(String[] args) throws Exception {
        GameServer server = new GameServer(Integer.parseInt(args[0]), readReplies(Paths.get(args[1])));
        System.out.println("game server on 127.0.0.1:" + server.port());
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null)
            server.broadcast(line);
    }
}
