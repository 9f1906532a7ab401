/*
 * Builds a zip in memory, serves it from a local JDK HttpServer on a free port, and fetches it
 * through a Volley queue with a ZipFileRequest that should unpack it into a folder in the app's
 * private storage. The test polls the main looper until the final response arrives. It then checks
 * that a plain entry was written, that a file whose folder has no entry of its own was written
 * too, and that an entry climbing out with "../" left nothing beside the folder.
 */
package uk.co.tellelio.kindlefire.util;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import uk.co.tellelio.kindlefire.identity.nitro.model.EmptyResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZipFileRequestTest {

    @Test
    public void downloadedZipIsUnpackedIntoTheFolderAndNothingOutsideIt() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // A directory entry carries no data; the next putNextEntry closes it.
            out.putNextEntry(new ZipEntry("creative/"));
            out.putNextEntry(new ZipEntry("creative/index.html"));
            out.write("<p>ad</p>".getBytes(StandardCharsets.UTF_8));
            // A file in a subfolder that has no entry of its own.
            out.putNextEntry(new ZipEntry("creative/images/logo.txt"));
            out.write("logo".getBytes(StandardCharsets.UTF_8));
            // Unpacked as given, this would land next to c1 in the ads_test folder, which is where
            // the last assertion looks.
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 lets the system pick a free port, read back later through getAddress; a backlog
        // of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad.zip", exchange -> {
            // The exact length is known because the try block has closed the ZipOutputStream,
            // which writes the zip's central directory on close.
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(zip.toByteArray());
            }
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        File destination = new File(context.getDir("ads_test", Context.MODE_PRIVATE), "c1");
        destination.mkdirs();
        AtomicBoolean delivered = new AtomicBoolean();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.zip";
            // The error listener throws from inside idle() on the test thread, so any delivered
            // error fails the test at once.
            Volley.newRequestQueue(context).add(new ZipFileRequest(url, new Response.Listener<EmptyResponse>() {
                @Override
                public void onFinalResponse(EmptyResponse response, boolean fromCache) {
                    // Checks that the final result is delivered on the main thread, since
                    // RequestQueue posts every delivery through a main-looper Handler.
                    assertEquals(Looper.getMainLooper(), Looper.myLooper());
                    delivered.set(true);
                }

                @Override
                public void onIntermediateResponse(EmptyResponse response) {
                }
            }, error -> { throw new AssertionError(error); }, destination));
            // Robolectric's main looper runs posted work only when idled, so each round sleeps to
            // let the worker thread download and unpack, then idles; 400 rounds of 25 ms cap the
            // wait at about 10 s.
            for (int i = 0; i < 400 && !delivered.get(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stopped in finally so the server thread ends even when the wait or the queue throws;
            // a delay of 0 stops it at once.
            server.stop(0);
        }

        // False here means nothing was delivered within the roughly 10 s cap.
        assertTrue(delivered.get());
        assertEquals("<p>ad</p>", new String(Files.readAllBytes(new File(destination, "creative/index.html").toPath()),
                StandardCharsets.UTF_8));
        assertTrue(new File(destination, "creative/images/logo.txt").isFile());
        assertFalse(new File(destination.getParentFile(), "outside.txt").exists());
    }
}
