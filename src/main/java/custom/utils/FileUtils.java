package custom.utils;

public class FileUtils {
    /**
     * The extension of a file name without the dot ("tydata.db" gives "db"), or "" if it has none.
     */
    public static String getFileExtensionName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Uses the last dot only, e.g. "a.tar.gz" gives "gz"; a trailing dot gives "".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
