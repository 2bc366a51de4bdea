/*
 * Runs the sync client through a whole session against a local sync server, on the port taken from
 * the socketio_url config entry. The session covers authentication, the alive loop, forwarding of
 * known packet types to the dashboard's notifications, and leaving on deny. The client is placed
 * in the activity's mSocketIO field before setupSocketIO is called. Packets the server received
 * are read from its log by type. Forwarded ones are read from the notifications collected through
 * FrameworkTest.tap.
 */
package com.elrivio.rainbirdgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.rainbirdgeo.activity.MainDashboardActivity;
import com.elrivio.rainbirdgeo.ext.ElrivioRasSocketIO;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubs.server.SyncServer;

/** The sync client as a caller sets it up on the dashboard, against the sync server stand-in. */
public class SocketIOTest extends AppTestBase {

    @Test
    public void clientAuthenticatesKeepsAliveForwardsPacketsAndLeavesOnDeny() {
        SyncServer sync = SyncServer.start(Uri.parse(AppMain.getInstance().config.getString("socketio_url")).getPort());
        // Reset runs before the client connects, so the received lists below hold only this test's
        // packets.
        sync.reset();
        String androidId = FrameworkTest.androidId();
        MainDashboardActivity a = launch();
        List<AppNotifyData> seen = FrameworkTest.tap(a, null);
        ElrivioRasSocketIO io = new ElrivioRasSocketIO(a, SyncServer.EVENT, "device-7", "license-3");
        // Set by reflection before setup, so the dashboard holds this client.
        ReflectionHelpers.setField(a, "mSocketIO", io);
        io.setupSocketIO();

        // ras-hello is answered with the device, licence and android ids and the app id
        assertTrue(runUntil(() -> !sync.receivedOfType("ras-user-auth").isEmpty(), 10000));
        Map<String, Object> auth = sync.receivedOfType("ras-user-auth").get(0);
        assertEquals("device-7", auth.get("user_name"));
        assertEquals("license-3", auth.get("user_email"));
        assertEquals(androidId, auth.get("member_srl"));
        assertEquals("rainbirdgeo", auth.get("ras_app_id"));

        // r-ras-user-auth starts the alive loop: one ras-alive every 30 s, each answer schedules the next
        assertTrue(runUntil(() -> {
            // Each pass moves the main looper's clock on by 2 s, so the 30 s interval passes in
            // fifteen passes without real waiting. At least two alives prove that the answer to
            // the first one scheduled a second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return sync.receivedOfType("ras-alive").size() >= 2;
        }, 10000));

        List<String> known = Arrays.asList("object-changed", "r-ras-connected", "ras-data-init", "broadcast-info",
                "command", "story-changed");
        // The unknown type goes out first on the same connection, so once the known types have
        // arrived it has been handled too, and the assertFalse can follow at once.
        sync.send("not-known", null);
        for (String type : known) sync.send(type, Collections.singletonMap("site_id", "s-" + type));
        assertTrue(runUntil(() -> forwarded(seen).containsAll(known), 10000));
        assertFalse(forwarded(seen).contains("not-known"));
        // Each forwarded notification keeps the packet's site_id, so command arrives with
        // s-command.
        for (AppNotifyData an : seen)
            if (known.contains(an.getType())) assertEquals("s-" + an.getType(), an.getString("site_id"));

        sync.send("ras-deny", null);
        // A deny makes the client disconnect, which leaves the server with no clients, and the
        // deny is itself forwarded.
        assertTrue(runUntil(() -> sync.clientCount() == 0 && forwarded(seen).contains("ras-deny"), 10000));
    }

    /**
     * Only notifications whose what is 9902 count as forwarded sync packets, and their type is the
     * packet type.
     */
    private static List<String> forwarded(List<AppNotifyData> seen) {
        return seen.stream().filter(an -> an.getLong("what") == 9902).map(AppNotifyData::getType)
                .collect(Collectors.toList());
    }
}
