/*
 * Downloads one byte range of a URL into its own place in an output file, as a Runnable. run opens
 * an HTTP connection with a request property carrying rangeStart and rangeEnd, seeks a
 * RandomAccessFile to rangeStart, and copies 1024-byte blocks into it. Each block updates the
 * static downloadedBytes and speed, which every instance shares. Progress is measured against
 * FileDownloader.totalBytes and handed to the active CacheView through notifyProgress, which is
 * synchronized so only one thread draws at a time.
 */
package app.cache;

import app.core.AppContext;
import app.core.Game;
import app.core.MessageStrings;
import app.resource.ZipUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ChunkDownloader implements Runnable {

    private static final int BUFFER_SIZE = 1024;
    /**
     * Total bytes written by every chunk since the class loaded; nothing here resets it.
     */
    private static volatile long downloadedBytes = 0;
    /**
     * When redrawPending is set, the status is drawn with the rebuild flag true and the flag is
     * then cleared, so later calls draw normally. Any drawing failure is logged with the progress
     * value instead of reaching the download thread.
     */
    public static synchronized void notifyProgress(final int progress) {
        try {
            if (Game.getInstance().redrawPending) {
                CacheSettings.current().drawStatus(progress, true);
                Game.getInstance().redrawPending = false;
            } else CacheSettings.current().drawStatus(progress, false);
        } catch (Exception ex) {
            AppContext.getInstance().log(ZipUtils.unscrambleText("") + progress + MessageStrings.decode(""), progress);
        }
    }

    public static long getDownloadedBytes() {
        return downloadedBytes;
    }

    /**
     * Kilobytes per second, or -1 while the view is paused.
     */
    private static volatile int speed = 0;
    private final int chunkIndex, rangeStart, rangeEnd;
    private final String url;
    private final String outputPath;
    private HttpURLConnection connection;
    private RandomAccessFile output;
    private void openConnection() throws IOException {
        final URL url = new URL(this.url);
        connection = (HttpURLConnection) url.openConnection();

        // Integer.MAX_VALUE milliseconds means the connect attempt effectively never times out.
        connection.setConnectTimeout(Integer.MAX_VALUE);
        connection.addRequestProperty(ZipUtils.unscrambleText(""),
            MessageStrings.decode("") + rangeStart + ZipUtils.unscrambleText("") + rangeEnd);
        connection.connect();

        output = new RandomAccessFile(outputPath, MessageStrings.decode(""));
        // Writing starts at rangeStart so each chunk lands at its own offset in the file.
        output.seek(rangeStart);
    }

    public int getChunkIndex() {
        return chunkIndex;
    }
    public static void setSpeed(final int speed) {
        ChunkDownloader.speed = speed;
    }
    public static int getSpeed() {
        return speed;
    }
    @Override
    public void run() {
        try {
            openConnection();
        } catch (IOException e) {
            // If the connection fails, the error is printed and the chunk ends without writing
            // anything.
            e.printStackTrace();
            return;
        }
        int bytesRead;

        byte[] buffer = new byte[BUFFER_SIZE];

        int threadsRunning = Runtime.getRuntime().availableProcessors();

        int progress = 0;

        try {
            final InputStream input;
            long startTime = System.currentTimeMillis();

            input = connection.getInputStream();
            while ((bytesRead = input.read(buffer)) != -1) {
                // While the active view is paused, the loop spins here, setting speed to -1 and
                // redrawing the current progress, and resumes writing once the view is unpaused.
                while (CacheSettings.current().isPaused()) {
                    setSpeed(-1);
                    progress = (int) (downloadedBytes * 100L / FileDownloader.totalBytes) / threadsRunning;
                    notifyProgress(progress);
                }
                output.write(buffer, 0, bytesRead);
                downloadedBytes += bytesRead;

                long timeDifference = System.currentTimeMillis() - startTime;
                // Speed is cumulative bytes over elapsed seconds, in KB/s; for example 2,048,000
                // bytes after 4000 ms gives 2,048,000 / 4 / 1024 = 500. At 0 ms elapsed the double
                // division gives Infinity, and the int cast turns that into Integer.MAX_VALUE.
                int speed = (int)(downloadedBytes / ((double)timeDifference / 1000) / 1024);
                setSpeed(speed);

                // The percentage of totalBytes is divided by the processor count; for example 50
                // percent with 4 processors reports 12.
                progress = (int) (downloadedBytes * 100L / FileDownloader.totalBytes) / threadsRunning;
                notifyProgress(progress);
            }
            input.close();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ChunkDownloader(final int chunkIndex, final int rangeStart, final int rangeEnd, final String url, final String outputPath) {
        this.chunkIndex = chunkIndex;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.url = url;
        this.outputPath = outputPath;
    }
}
