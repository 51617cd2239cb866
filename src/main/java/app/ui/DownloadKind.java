package app.ui;

/**
 * What the cache directory lacks, and the file of the cache server that
 * brings it.
 */
public enum DownloadKind {
    /**
     * CURRENT and MISSING fetch the same file, so the file name alone doesn't tell them apart.
     */
    CURRENT("cache.zip"),
    MISSING("cache.zip"),
    OUTDATED("update.zip"),
    PARTIAL("partial.zip"),
    INCOMPLETE("extra.zip");

    private final String suffix;

    DownloadKind(final String suffix) {
        this.suffix = suffix;
    }

    /**
     * @return the name of the file that this kind downloads
     */
    public String getSuffix() {
        return suffix;
    }
}
