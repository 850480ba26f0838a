// Stand-in for the host's file utilities: only the access change that Wallet.save asks for.
package oracle.as.util;

import java.io.File;

public class FileUtil {

    /**
     * Leaves the file to its owner alone: nobody else may read, write or enter it. With recursive
     * set, the same goes for everything below a folder. With readOnly set, the owner may not write
     * either.
     */
    public static void setExclusiveAccess(File file, boolean readOnly, boolean recursive) {
        file.setReadable(false, false);
        file.setWritable(false, false);
        file.setExecutable(false, false);
        file.setReadable(true, true);
        file.setWritable(!readOnly, true);
        file.setExecutable(file.isDirectory(), true);
        File[] children = file.listFiles();
        if (recursive && children != null) {
            for (File child : children) {
                setExclusiveAccess(child, readOnly, true);
            }
        }
    }
}
