/*
 * Checks the two download entry points, StartKuroDownload and StartDownload, by serving a
 * 200,000-byte random file over local HTTP and reading the listener calls that GameActivity.CALLS
 * logs as strings. Each test starts with a cleared log and a newly started server. It runs the
 * main looper until the expected number of final callbacks has arrived, then compares the
 * downloaded file with the served bytes. Server switches for ignoring ranges, chunked replies and
 * slow chunks set up the individual cases.
 */
package com.eltetix.bgdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.epicgames.ue4.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import host.FileServer;
import host.Host;

/** Downloads the engine starts with its own listener, against the file server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    /**
     * The expected total in the onResponse, onProgress and onTotalLength calls.
     */
    private static final int SIZE = 200_000;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private byte[] data;
    private String url;
    private File out;

    @Before
    public void setUp() throws Exception {
        // The log is static, so without clearing it finals() would also count callbacks from
        // earlier tests.
        GameActivity.CALLS.clear();
        Host.launch(null);
        data = new byte[SIZE];
        // A fixed seed gives the same file content on every run.
        new Random(10).nextBytes(data);
        File served = dir.newFolder("served");
        Files.write(new File(served, "data.bin").toPath(), data);
        // The value start returns is used as the port in the URL.
        url = "http://127.0.0.1:" + FileServer.start(0, served.getPath()) + "/data.bin";
        // The download target lies outside the served folder, so writing it never changes what the
        // server sends.
        out = new File(dir.getRoot(), "data.bin");
    }

    @After
    public void tearDown() {
        FileServer.stop();
    }

    /** Runs the main looper until the listener heard n final callbacks; returns how many it heard. */
    private static long awaitEnd(int n) {
        // Polls in 10 ms steps for at most 500 rounds, about five seconds of looper time, and then
        // lets the caller's exact count assertion fail.
        for (int i = 0; i < 500 && finals() < n; i++) {
            Host.idle(10);
        }
        // The extra 50 ms lets a late second final callback arrive, so the exact count also
        // catches duplicates.
        Host.idle(50);
        return finals();
    }

    /** Runs a KuroDownloadTask, then a DownloadTask, each to its end. */
    private void startBoth(String from) {
        // The count is cumulative across both tasks, hence 1 and then 2, and the second task
        // starts only after the first has ended.
        GameActivity.StartKuroDownload(from, out.getPath());
        assertEquals(1, awaitEnd(1));
        GameActivity.StartDownload(from, out.getPath());
        assertEquals(2, awaitEnd(2));
    }

    private static long finals() {
        // Progress and response calls are not final and are not counted. A failure counts whether
        // it is reported as onFailed or onError.
        return GameActivity.CALLS.stream().filter(c -> c.matches(
                "native DownloadListener\\.on(Success|Failed|Error|Paused|Canceled)\\(.*")).count();
    }

    @Test
    public void kuroTaskDownloadsTheWholeFile() throws Exception {
        GameActivity.StartKuroDownload(url, out.getPath());

        assertEquals(1, awaitEnd(1));
        assertTrue(GameActivity.CALLS.contains("native DownloadListener.onSuccess()"));
        assertTrue(GameActivity.CALLS.contains("native DownloadListener.onResponse(" + SIZE + ")"));
        assertTrue(GameActivity.CALLS.stream().anyMatch(c -> c.matches("native DownloadListener.onProgress\\(\\d+, " + SIZE + "\\)")));
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void downloadTaskResumesWithRangeAndReportsTheFileLength() throws Exception {
        // A partial file of the first 50,000 bytes must lead to a range request for bytes
        // 50000-199999, the rest of the file.
        Files.write(out.toPath(), Arrays.copyOf(data, 50_000));

        GameActivity.StartDownload(url, out.getPath());

        assertEquals(1, awaitEnd(1));
        assertTrue(GameActivity.CALLS.contains("native DownloadListener.onTotalLength(" + SIZE + ")"));
        assertTrue(GameActivity.CALLS.contains("native DownloadListener.onSuccess()"));
        assertTrue(FileServer.requests().contains("/data.bin bytes=50000-199999"));
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void serverIgnoringRangeRestartsFromTheStart() throws Exception {
        // The server sends the whole file from byte 0, so the stale bytes of 1 must be replaced,
        // not extended.
        FileServer.setIgnoreRange(true);
        byte[] stale = new byte[50_000];
        Arrays.fill(stale, (byte) 1);
        Files.write(out.toPath(), stale);

        GameActivity.StartKuroDownload(url, out.getPath());

        assertEquals(1, awaitEnd(1));
        assertTrue(GameActivity.CALLS.contains("native DownloadListener.onSuccess()"));
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void cancelDeletesTheFileAndPauseKeepsIt() throws Exception {
        // Slow chunks keep the transfer running after the 200 ms wait, so cancel and pause both
        // arrive mid-download.
        FileServer.setChunkDelay(40);
        GameActivity.StartKuroDownload(url, out.getPath());
        Host.idle(200);
        GameActivity.CancelDownload();
        assertEquals(1, awaitEnd(1));
        assertTrue(GameActivity.CALLS.contains("native DownloadListener.onCanceled()"));
        // Cancel removes the partial file.
        assertFalse(out.exists());

        GameActivity.CALLS.clear();
        GameActivity.StartDownload(url, out.getPath());
        Host.idle(200);
        GameActivity.PauseDownload();
        assertEquals(1, awaitEnd(1));
        assertTrue(GameActivity.CALLS.contains("native DownloadListener.onPaused()"));
        // Pause keeps a partial file: some bytes, but not all 200,000.
        assertTrue(out.length() > 0 && out.length() < SIZE);
    }

    @Test
    public void unknownLengthFailsInsteadOfCountingAsDone() {
        // Chunked replies carry no Content-Length, and both tasks must report this as a failure
        // rather than as a finished download.
        FileServer.setChunked(true);
        String message = "\"Content-Length of the request file is zero!\"";

        startBoth(url);

        assertTrue(GameActivity.CALLS.contains("native DownloadListener.onFailed(0, 0, " + message + ")"));
        assertTrue(GameActivity.CALLS.contains("native DownloadListener.onError(0, 0, " + message + ")"));
    }

    @Test
    public void missingFileFailsWithTheHttpCode() {
        // The server does not serve this name, so it answers 404, and that code appears as the
        // second argument.
        String missing = url.replace("data.bin", "missing.bin");
        String message = "\"pre download check Content-Length response.isSuccessful() = false.\"";

        startBoth(missing);

        assertTrue(GameActivity.CALLS.contains("native DownloadListener.onFailed(1, 404, " + message + ")"));
        assertTrue(GameActivity.CALLS.contains("native DownloadListener.onError(1, 404, " + message + ")"));
    }
}
