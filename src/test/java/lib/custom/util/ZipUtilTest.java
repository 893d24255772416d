package lib.custom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Unzipping renames each entry through the listener (as Home lower-cases a package) and makes its folders. */
public class ZipUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void renamesEntriesThroughListener() throws Exception {
        File zip = folder.newFile("101.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("101/"));
            out.putNextEntry(new ZipEntry("101/TYDATA.DB"));
            out.write("db".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("101/Images/Voucher.PNG"));
            out.write("png".getBytes(StandardCharsets.UTF_8));
        }

        File lower = folder.newFolder("lower");
        ZipUtil.unzip(zip.getAbsolutePath(), lower.getAbsolutePath(), name -> name.toLowerCase());
        assertEquals("db", read(new File(lower, "101/tydata.db")));
        assertEquals("png", read(new File(lower, "101/images/voucher.png")));
        assertFalse(new File(lower, "101/TYDATA.DB").exists());

        File kept = folder.newFolder("kept");
        ZipUtil.unzip(zip.getAbsolutePath(), kept.getAbsolutePath(), null);
        assertTrue(new File(kept, "101/TYDATA.DB").exists());
        assertFalse(new File(kept, "101/tydata.db").exists());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
