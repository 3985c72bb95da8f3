package com.kr.libcommon.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File writing.
 */
public class FileUtils {

    /**
     * Writes the bytes to dir/name (creating dir, replacing an old file) and returns the file's
     * absolute path.
     */
    public static String saveFile(String dir, String name, byte[] data) throws IOException {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getAbsolutePath();
    }
}
