/*
 * Drives the expansion-file downloader from start to finish. The download service is bound
 * in-process, and a missing file makes initialize start that service and report waiting. The
 * licence check then fails, and the alarm receiver starts the service again. Once a file of the
 * described size exists, the client reports completion. The files are written under the app's obb
 * directory on external storage, so the check reads real bytes.
 */
package com.zalvera.robinson.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.zalvera.robinson.NativeGame;
import com.zalvera.robinson.RobinsonHarness;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

public class DownloadTest extends RobinsonHarness {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes started services in order and returns the first aimed at the downloader service,
     * skipping others and any with no component; it returns null when the queue runs out.
     */
    private Intent nextStartedDownloadService() {
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && (started.getComponent() == null
                || !started.getComponent().getClassName().equals(RobinsonDownloaderService.class.getName()))) {
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }

    /** An expansion file as raw/apkexp describes the main one: 1024 bytes, its ZIP comment the hash. */
    private static File obb(String name, int size) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.zalvera.robinson");
        dir.mkdirs();
        byte[] comment = "YOUR_MAIN_OBB_HASH".getBytes("US-ASCII");
        byte[] data = new byte[size];
        // The end-of-central-directory record is 22 bytes and the comment follows it. For 1024
        // bytes and an 18-byte comment, the record starts at 984 and the comment fills bytes 1006
        // to 1023.
        int eocd = size - 22 - comment.length;
        data[eocd] = 0x50;
        data[eocd + 1] = 0x4b;
        data[eocd + 2] = 0x05;
        data[eocd + 3] = 0x06;
        // Offset 20 is the record's comment-length field; setting one byte is enough for a length
        // under 256.
        data[eocd + 20] = (byte) comment.length;
        System.arraycopy(comment, 0, data, eocd + 22, comment.length);
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    @Test
    public void missingFilesAreDownloadedUnderTheLicenceCheckAndPresentOnesComplete() throws Exception {
        ServiceController<RobinsonDownloaderService> service = Robolectric.buildService(RobinsonDownloaderService.class).create();
        // Registers the created service's binder for this intent, so a bind from the client
        // reaches this service object.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RobinsonDownloaderService.class),
                new ComponentName(app, RobinsonDownloaderService.class), service.get().onBind(null));
        start();

        assertFalse(DownloaderClientImpl.isFilesUpToDate());
        DownloaderClientImpl.initialize();
        ShadowLooper.idleMainLooper();
        Intent started = nextStartedDownloadService();
        assertTrue(started.hasExtra("EPI"));
        assertEquals(Arrays.asList("notifyDownloadProgress 0 0", "notifyDownloadState 1 Waiting for download to start"),
                NativeGame.calls("notifyDownload"));

        // Runs the service with the intent that initialize started; the second state report is the
        // licence failure.
        service.withIntent(started).startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("notifyDownloadState 15 Download failed because you may not have purchased this app",
                NativeGame.calls("notifyDownloadState").get(1));

        // The alarm broadcast must start the downloader service again.
        app.sendBroadcast(new Intent(app, DownloadAlarmReceiver.class));
        ShadowLooper.idleMainLooper();
        assertTrue(nextStartedDownloadService() != null);

        // Stopping the activity must release its binding to the service.
        controller.pause().stop();
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());

        // A file one byte short of the described size does not count as up to date.
        obb("main.1.com.zalvera.robinson.obb", 1023);
        assertFalse(DownloaderClientImpl.isFilesUpToDate());
        File main = obb("main.1.com.zalvera.robinson.obb", 1024);
        assertTrue(DownloaderClientImpl.isFilesUpToDate());
        assertArrayEquals(new String[] {main.getAbsolutePath()}, DownloaderClientImpl.getExpansionFileFullPath());
        DownloaderClientImpl.initialize();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("notifyDownloadComplete"), NativeGame.calls("notifyDownloadComplete"));
    }
}
