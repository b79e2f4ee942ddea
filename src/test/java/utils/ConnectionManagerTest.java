/*
 * Checks how the connection layer routes server frames. Requests go out through Analytics.send and
 * the test server answers them. Each reply either updates the session and preferences, or reaches
 * the handler set on ConnectionManager as a message code with the frame text as obj. It also
 * covers two other cases: a request made while disconnected is kept in pendingData and sent after
 * connecting, and AES-encrypted frames are decrypted before routing.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.braverel.ludopro2018game.GameTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ConnectionManagerTest extends GameTestBase {

    private final List<Integer> codes = new ArrayList<Integer>();
    private final List<String> texts = new ArrayList<String>();

    private void listen() {
        // Records msg.what and the text of msg.obj for every message, so both the code order and
        // the payloads can be compared.
        ConnectionManager.setHandler(new Handler(Looper.getMainLooper(), msg -> {
            codes.add(msg.what);
            texts.add(msg.obj.toString());
            return true;
        }));
    }

    @Test
    public void repliesGoToTheSessionOrAsCodesToTheScreenInFront() throws Exception {
        listen();
        for (String en : new String[]{"SP", "GS", "GTI", "RF", "BUL", "GTP", "GCTH", "MP", "AA", "MGS"})
            Analytics.send(new JSONObject(), en);
        // Ten requests go out but only nine codes are awaited, because one reply is expected to
        // produce no message. The broadcast NGT then supplies the tenth code.
        waitFor(() -> codes.size() == 9);
        server.broadcast("{\"en\":\"NGT\"}");
        waitFor(() -> codes.size() == 10);

        assertEquals(List.of(70, 71, 1094, 1592, 1073, 1090, 1004, 1025, 5019, 1013), codes);
        assertEquals("{\"message\":\"Please wait...\"}", texts.get(0));
        // The seventh code belongs to the MP reply, which is passed on as the frame's full JSON.
        assertEquals("MP", new JSONObject(texts.get(6)).getString("en"));
        AppConfig config = AppConfig.getInstance();
        assertEquals("u1", PreferenceManager.getUid());
        assertEquals(10, config.restartSeconds);
        // Replies are also expected to set the stored uid, the restart seconds and a room in which
        // u2 sits at seat index 2.
        assertEquals(2, config.session.getRoom().findSeatIndex("u2"));
    }

    @Test
    public void requestMadeOfflineIsKeptAndSentOnConnect() throws Exception {
        AppConfig config = AppConfig.getInstance();
        // With the server closed the request cannot be delivered. After a short wait it should sit
        // in pendingData as the framed JSON followed by config.marker.
        server.close();
        Analytics.send(new JSONObject().put("un", "Zed"), "EN");
        Thread.sleep(300);
        assertEquals("{\"en\":\"EN\",\"data\":{\"un\":\"Zed\"}}" + config.marker, config.pendingData);

        server = startServer(0);
        // On reconnect the pending frame is expected to be sent and pendingData emptied.
        config.connection.connect();
        waitFor(() -> server.received.size() == 1);
        assertEquals("Zed", requests("EN").get(0).getString("un"));
        assertEquals("", config.pendingData);
    }

    @Test
    public void encryptedFrameIsDecryptedBeforeRouting() throws Exception {
        AppConfig config = AppConfig.getInstance();
        // A 16-character key gives 16 UTF-8 bytes, so AES-128. The frame is encrypted with CBC and
        // PKCS5 padding using config's IV, then sent as unwrapped Base64. The client must decrypt
        // it to route it as MP.
        config.cipherKey = "0123456789abcdef";
        listen();
        Analytics.send(new JSONObject(), "UA");
        // Waiting for a reply first ensures the client is connected before the broadcast.
        waitFor(() -> codes.contains(71));

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(config.cipherKey.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(config.cipherIv));
        String plain = "{\"en\":\"MP\",\"data\":{\"_id\":\"u9\"}}";
        server.broadcast(Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP));
        waitFor(() -> codes.contains(1004));

        assertEquals(plain, texts.get(codes.indexOf(1004)));
    }
}
