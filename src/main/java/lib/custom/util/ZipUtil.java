/*
 * Extracts a zip file into a folder by streaming each non-directory entry through one shared 8 KB
 * buffer into a new file, after an optional listener renames the entry. Parent folders are created
 * as needed, and an existing file with the same name is overwritten.
 */
package lib.custom.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压缩
 */
public class ZipUtil {
    /**
     * 把压缩包中的文件解压到目录中，目录项跳过，文件的上级目录按需创建
     *
     * @param zipPath  压缩包路径
     * @param folder   解压目录
     * @param listener 给每个项目改名，为 null 时保持原名
     */
    public static void unzip(String zipPath, String folder, OnZipListener listener) throws IOException {
        // The ZipInputStream wraps this stream, so closing zip in the outer finally also closes
        // the file.
        InputStream in = new FileInputStream(zipPath);
        ZipInputStream zip = new ZipInputStream(in);
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory())
                    continue;
                String name = listener == null ? entry.getName() : listener.newName(entry.getName());
                File file = new File(folder, name);
                File parent = file.getParentFile();
                // Checking exists first means an already present folder never counts as a failure;
                // a folder that cannot be made stops extraction with an IOException, and files
                // written before it stay in place.
                if (parent != null && !parent.exists() && !parent.mkdirs())
                    throw new IOException("无法创建目录:" + parent);
                OutputStream out = new FileOutputStream(file);
                try {
                    int count;
                    // zip.read returns only the current entry's data and ends at that entry's end,
                    // so this loop copies exactly one entry before getNextEntry moves on.
                    while ((count = zip.read(buffer)) > 0)
                        out.write(buffer, 0, count);
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    public interface OnZipListener {
        /**
         * @param name 压缩包中的名字
         * @return 解压后的名字（相对解压目录）
         */
        String newName(String name);
    }
}
