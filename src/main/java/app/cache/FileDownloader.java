/*
 * Downloads one archive over a single URLConnection into targetPath, then unzips it beside the
 * file and deletes the archive. totalBytes is set from the server's content length and is also
 * read by ChunkDownloader for its percentages. If a file of exactly that length already exists,
 * the transfer is skipped and the file is only unpacked. During the transfer, AppContext.loading
 * is true, progress and speed go to the active CacheView, and that view's pause flag holds the
 * loop in a redraw spin.
 */
package app.cache;

import app.core.AppContext;
import app.core.Game;
import app.core.OsDetector;
import app.cache2.PropertyNames;
import app.resource.ZipUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class FileDownloader {

    /**
     * Static byte count shared by every instance; download adds to it and nothing here resets it.
     */
    public static int bytesDone = 0;
    private final int threadCount;
    private final String sourceUrl;
    private final String targetPath;
    public static long totalBytes = 0L;

    private final ExecutorService executor;
    private boolean completed = false;

    /**
     * When redrawPending is set, the status is drawn with the rebuild flag and the flag is
     * cleared; any drawing exception is logged with the progress value.
     */
    private void reportProgress(final int progress) {
        try {
            if (Game.getInstance().redrawPending) {
                CacheSettings.current().drawStatus(progress, true);
                Game.getInstance().redrawPending = false;
            } else CacheSettings.current().drawStatus(progress, false);
        } catch (Exception ex) {
            AppContext.getInstance().log(PropertyNames.unmask("") + progress + OsDetector.xorReverse(""), progress);
        }
    }

    public FileDownloader(String sourceUrl, String targetPath, int threadCount) {
        this.sourceUrl = sourceUrl;
        this.targetPath = targetPath;
        this.threadCount = threadCount;
        executor = null;
    }

    public void download() throws IOException, InterruptedException {
        int bytesRead = 0;
        int progress = 0;

        final File file = new File(targetPath);
        final URL url = new URL(sourceUrl);
        final URLConnection connection = url.openConnection();
        final long contentLength;
        totalBytes = contentLength = connection.getContentLengthLong();

        // An existing file whose size equals the server's length is treated as already downloaded:
        // it is unzipped and deleted without reading the response body. The completed flag limits
        // this path to one run per instance.
        if (file.exists() && file.length() == totalBytes && !completed) {
            completed = true;
            // The destination is the archive's parent directory followed by the value of a system
            // property.
            ZipUtils.unzip(targetPath, "" + file.getParent() + System.getProperty(PropertyNames.unmask("")));
            // A failed delete is only logged and does not stop the method.
            if (!file.delete()) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, OsDetector.xorReverse("") + file.getPath());
            }
            AppContext.getInstance().loading = false;
            return;
        }

        // loading stays true for the whole transfer and is reset to false on both normal exits; an
        // exception that escapes leaves it true.
        AppContext.getInstance().loading = true;

        CacheSettings.current().drawBackground();

        BufferedInputStream bis = null;
        FileOutputStream out = null;

        try {
            bis = new BufferedInputStream(connection.getInputStream());
            out = new FileOutputStream(targetPath);
            byte[] buffer = new byte[1024];

            long startTime = System.currentTimeMillis();

            while ((bytesRead = bis.read(buffer, 0, 1024)) != -1) {
                // Progress is taken before the current block is counted, so it trails by one
                // block; for example 512,000 of 1,024,000 bytes gives 50.
                progress = (int) (bytesDone * 100.0 / contentLength);
                // Keep repainting while the download is paused
                while (CacheSettings.current().isPaused()) {
                    // A speed of -1 tells the view the transfer is paused.
                    CacheSettings.current().setSpeed(-1);
                    reportProgress(progress);
                }

                out.write(buffer, 0, bytesRead);
                bytesDone += bytesRead;

                long timeDifference = System.currentTimeMillis() - startTime;
                // Speed is cumulative bytesDone over elapsed seconds, in KB/s.
                CacheSettings.current().setSpeed((int)(bytesDone / ((double)timeDifference / 1000) / 1024));

                reportProgress(progress);
            }
        } finally {
            if (bis != null) bis.close();
            if (out != null) out.close();
        }

        // The finished screen is drawn before unzipping, so it stays on display during extraction.
        CacheSettings.current().drawFinished();

        try {
            ZipUtils.unzip(targetPath, "" + file.getParent() + System.getProperty(PropertyNames.unmask("")));
            if (!file.delete()) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, OsDetector.xorReverse("") + file.getPath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        AppContext.getInstance().loading = false;
    }

}
