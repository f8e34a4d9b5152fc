/*
 * Checks the link that sends scans to a PC over a TCP socket. Each test opens the link from the
 * app, connects a real loopback socket to the port the link reports, and reads JSON lines from it.
 * The port preference is set to 0 before each test. connect waits until the link has registered
 * the client, so anything sent after it returns reaches this socket. One test sends scans from the
 * scanner; the other serves the saved history from the history screen's switch.
 */
package com.gallalio.android.valtetix;

import static com.gallalio.android.valtetix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.gallalio.android.valtetix.scanner.ScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Sending scans to a PC over the link, and the history screen's link switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PcLinkTest {

    @Before
    public void anyFreePort() {
        // Port 0 lets the system choose a free port, so tests never clash over a fixed one; the
        // chosen port then appears in the link's address.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pc_link_port", "0").commit();
    }

    /** Connects over the loopback address to the port of the link's "address:port". */
    static Socket connect(PcLink link) throws Exception {
        // Takes the digits after the last colon of the address, so an address ending in :41234
        // gives port 41234.
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(link.address.substring(link.address.lastIndexOf(':') + 1)));
        // A five-second read timeout makes a missing line fail the test instead of hanging it.
        socket.setSoTimeout(5000);
        // Waiting until the client list holds this socket keeps a scan from being sent before the
        // link knows of the client.
        waitFor(() -> link.clients.size() == 1);
        return socket;
    }

    static BufferedReader reader(Socket socket) throws Exception {
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    }

    @Test
    public void scansAreSentAsJsonLinesWhileTheScannerStaysOpen() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ValteTixActivity main = Robolectric.buildActivity(ValteTixActivity.class).setup().get();
        // Item 108 starts the scanner with its PC sender, whose address is then shown in
        // connection_text.
        main.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(108));
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class, intent).setup();
        ScannerActivity scanner = controller.get();
        TextView connection = scanner.findViewById(R.id.connection_text);
        assertEquals(View.VISIBLE, connection.getVisibility());
        assertEquals("Sending to " + scanner.pcSender.address, connection.getText().toString());

        try (Socket pc = connect(scanner.pcSender)) {
            BufferedReader in = reader(pc);
            // The scan goes out as a single JSON line with content, format, type and a positive
            // timestamp; the type URI comes from the content.
            scanner.handleScanResult(new Result("https://example.org/", null, null, BarcodeFormat.QR_CODE),
                    TestSupport.barcode("x", "QR_CODE", 60, 60));
            JSONObject line = new JSONObject(in.readLine());
            assertEquals("https://example.org/", line.getString("content"));
            assertEquals("QR_CODE", line.getString("format"));
            assertEquals("URI", line.getString("type"));
            assertTrue(line.getLong("timestamp") > 0);
            // No result intent means the scanner stays open for further scans.
            assertNull(shadowOf(scanner).getResultIntent());

            controller.pause().stop().destroy();
            // Tearing the scanner down closes the link, so the PC side reads end of stream as
            // null.
            assertNull(in.readLine());
        }
    }

    @Test
    public void historySwitchServesTheHistoryAndStopsTheLink() throws Exception {
        HistoryListActivity screen = HistoryTest.historyScreen("[{\"extra_content\":\"one\",\"extra_result\":\"one\","
                + "\"extra_type\":\"TEXT\",\"extra_format\":\"QR_CODE\",\"extra_level\":\"L\"}]");
        Switch link = screen.findViewById(R.id.switch_brightness);
        // Checking the switch starts a link in history mode and shows its address on the switch
        // label.
        link.setChecked(true);
        PcLink server = screen.historyFragment.pcLink;
        assertTrue(server.sendHistory);
        assertEquals("PC link on " + server.address, link.getText().toString());
        try (Socket pc = connect(server)) {
            // In history mode, a connecting client receives the whole history as one JSON array on
            // one line.
            JSONArray history = new JSONArray(reader(pc).readLine());
            assertEquals("one", history.getJSONObject(0).getString("extra_content"));
        }
        // Unchecking drops the fragment's link, closes its server socket and restores the plain
        // label.
        link.setChecked(false);
        assertEquals("PC link", link.getText().toString());
        assertNull(screen.historyFragment.pcLink);
        assertTrue(server.server.isClosed());
    }
}
