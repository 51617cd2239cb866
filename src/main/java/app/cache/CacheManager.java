/*
 * Decides whether the local cache directory must be downloaded and, if so, fetches it and records
 * the version numbers it now holds. prepareCache asks checkCacheVersion for a DownloadKind, swaps
 * MISSING for CURRENT, prints and downloads that kind, and returns whether a download took place.
 * downloadCache writes the four version numbers from CacheSettings one per line, which is the
 * layout checkCacheVersion reads back on the next start.
 */
package app.cache;

import app.config.FloatingTextLayer;
import app.config.Selection;
import app.core.Game;
import app.ui.DownloadKind;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public final class CacheManager {
    
    /**
     * Prepares the cache directory
     *
     * @return true if the cache was downloaded
     * @throws IOException
     */
    public static boolean prepareCache(final String cacheDir) throws IOException, InterruptedException {
        final DownloadKind downloadKind;
        /* Check cache version */
        if ((downloadKind = checkCacheVersion(cacheDir)) != null) {
            System.out.println((downloadKind == DownloadKind.MISSING ? DownloadKind.CURRENT : downloadKind) + Selection.decryptString("")
                    + CacheSettings.baseUrl + (downloadKind == DownloadKind.MISSING ? DownloadKind.CURRENT : downloadKind).getSuffix());
            // MISSING is never downloaded as such; the message, the URL suffix and the download
            // all use CURRENT in its place.
            downloadCache((downloadKind == DownloadKind.MISSING ? DownloadKind.CURRENT : downloadKind), cacheDir);
            return true;
        }
        return false;
    }
    
    /**
     * Downloads the cache from the server
     *
     * @param downloadKind Which part of the cache must be downloaded
     * @param cacheDir The directory in which the archive should be placed
     * @throws IOException
     */
    public static void downloadCache(final DownloadKind downloadKind, final String cacheDir) throws IOException, InterruptedException {
        // The processor count is passed to FileDownloader as its thread count.
        final int availableProcessors = Runtime.getRuntime().availableProcessors();
        new FileDownloader(CacheSettings.baseUrl + downloadKind.getSuffix(), cacheDir + downloadKind.getSuffix(), availableProcessors).download();
        
        // The version file is written only after download() returns, so a download that throws
        // leaves the previous version file as it was.
        File versionFile = new File(cacheDir + CacheSettings.versionFileName);
        BufferedWriter versionWriter = new BufferedWriter(new FileWriter(versionFile));
        // The order is versionOne, versionTwo, versionThree, versionFour, with no newline after
        // the last; checkCacheVersion compares them in the same order.
        versionWriter.write(CacheSettings.versionOne +"");
        versionWriter.newLine();
        versionWriter.write(CacheSettings.versionTwo +"");
        versionWriter.newLine();
        versionWriter.write(CacheSettings.versionThree +"");
        versionWriter.newLine();
        versionWriter.write(CacheSettings.versionFour +"");
        versionWriter.close();
    }
    
    /**
     * Checks the cache version
     *
     * @param cacheDir The directory which contains the cache
     * @return the kind of download needed, or null if the cache is up to date or the game runs offline
     */
    private static DownloadKind checkCacheVersion(final String cacheDir) {
        // In offline mode every check is skipped, so no download is ever requested.
        if (Game.offline) {
            return null;
        }
        File cacheDirectory = new File(cacheDir);
        // A missing directory is created here so the download has somewhere to go, and the caller
        // then fetches the full cache.
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
            return DownloadKind.MISSING;
        }
        
        File versionFile = new File(cacheDir + CacheSettings.versionFileName);
        try {
            if (!versionFile.exists()) {
                return DownloadKind.MISSING;
            }
            
            BufferedReader versionReader = new BufferedReader(new FileReader(versionFile));
            
            String firstVersion = versionReader.readLine();
            
            // The lines are checked in order and the first mismatch decides the kind: line one
            // gives MISSING, line two OUTDATED, line three PARTIAL, line four INCOMPLETE. For
            // example, a file holding 14, 22, 17, 5 matches versionOne (14) and versionTwo (22),
            // then fails on 17 against versionThree (18) and yields PARTIAL. readLine returns null
            // at end of file, and null never equals a string, so a short file also counts as a
            // mismatch.
            if (!(CacheSettings.versionOne + "").equals(firstVersion)) {
                versionReader.close();
                return DownloadKind.MISSING;
            }
            
            String secondVersion = versionReader.readLine();
            
            if (!(CacheSettings.versionTwo + "").equals(secondVersion)) {
                versionReader.close();
                return DownloadKind.OUTDATED;
            }
            
            String thirdVersionStr = versionReader.readLine();
            if (!(CacheSettings.versionThree + "").equals(thirdVersionStr)) {
                versionReader.close();
                return DownloadKind.PARTIAL;
            }
            
            String fourthVersionStr = versionReader.readLine();
            // Even when all four versions match, the cache counts as INCOMPLETE if the file whose
            // name FloatingTextLayer.xorDecode returns is absent from the directory.
            if (!(CacheSettings.versionFour + "").equals(fourthVersionStr) || !new File(cacheDir + FloatingTextLayer.xorDecode("")).exists()) {
                versionReader.close();
                return DownloadKind.INCOMPLETE;
            }
            
            versionReader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            
        }
        return null;
    }
    
}
