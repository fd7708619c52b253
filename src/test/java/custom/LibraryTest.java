/*
 * Exercises the custom library on its own: Encrypt round trips of JSON text, URLDecoder on percent
 * escapes, ZipUtils archiving and unpacking with its failure cases, and the callbacks of
 * ProgressFileOutputStream. Files live under a TemporaryFolder removed after each test, and the
 * two helpers at the end write and read UTF-8 text. The zip failure cases rely on symbolic links
 * and on /dev/full, which fails every write.
 */
package custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import custom.encrypt.Encrypt;
import custom.io.ProgressFileOutputStream;
import custom.net.URLDecoder;
import custom.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void encryptDecodesWhatItEncoded() throws Exception {
        // Both keys are arbitrary test strings; decoding uses the same second key that encoding
        // used.
        Encrypt encrypt = new Encrypt("test-public-key", 32);
        String json = "{\"card\":\"SAMPLE1001\",\"title\":\"示例科目\",\"time\":1700000000000}";

        String encoded = encrypt.encodeJSON(json, "second-key");
        assertNotEquals(json, encoded);
        String decoded = encrypt.decodeJSON(encoded, "second-key");
        // non-ASCII characters come back as JSON \\u escapes
        assertEquals(Encrypt.bufferWithString(json), decoded);
        assertEquals("示例科目", new JSONObject(decoded).getString("title"));

        // pretty-printed JSON with an emoji in a value
        String pretty = "{\n\t\"title\": \"示例 \uD83D\uDE00\",\r\n\t\"time\": 1700000000000\n}";
        // Round trip of text with tabs, CRLF line ends and a surrogate-pair emoji; parsing must
        // restore the emoji and the 13-digit number as a long.
        JSONObject object = new JSONObject(encrypt.decodeJSON(encrypt.encodeJSON(pretty, "second-key"), "second-key"));
        assertEquals("示例 \uD83D\uDE00", object.getString("title"));
        assertEquals(1700000000000L, object.getLong("time"));
    }

    @Test
    public void urlDecoderDecodesPercentEscapes() {
        // Lower-case hex such as %2f decodes too, giving the slash.
        assertEquals("a b/c", URLDecoder.decode("a%20b%2fc"));
        // Multi-byte escapes are joined and read as UTF-8, three escapes to each Chinese
        // character.
        assertEquals("示例 科目.zip", URLDecoder.decode("%E7%A4%BA%E4%BE%8B%20%E7%A7%91%E7%9B%AE.zip"));
        // A trailing percent with no two hex digits after it stays a literal character instead of
        // raising an error.
        assertEquals("100%", URLDecoder.decode("100%"));
    }

    @Test
    public void zipThenUnzipGivesTheSameFilesAndRefusesEntriesOutside() throws IOException {
        File src = _tmp.newFolder("src");
        // The nested images/a.png checks that subfolders keep their relative paths through zip and
        // unzip.
        write(new File(src, "tydata.db"), "database");
        write(new File(src, "images/a.png"), "picture");
        File zip = new File(_tmp.getRoot(), "out.zip");
        ZipUtils.zip(src.getPath(), zip.getPath());

        File dest = new File(_tmp.getRoot(), "dest");
        // dest does not exist before this call; the reads below need unzip to create it.
        ZipUtils.unzip(zip.getPath(), dest.getPath());
        assertEquals("database", read(new File(dest, "tydata.db")));
        assertEquals("picture", read(new File(dest, "images/a.png")));

        // A hand-built archive whose single entry name starts with ../ and so would land in the
        // temporary root, beside dest2.
        File evil = new File(_tmp.getRoot(), "evil.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil));
        out.putNextEntry(new ZipEntry("../escaped.txt"));
        out.write("x".getBytes("UTF-8"));
        out.closeEntry();
        out.close();
        try {
            ZipUtils.unzip(evil.getPath(), new File(_tmp.getRoot(), "dest2").getPath());
            fail("an entry outside the target was unzipped");
        } catch (IOException expected) {
        }
        // Throwing is not enough: this also proves nothing was written before the entry was
        // refused.
        assertFalse(new File(_tmp.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void zipReportsWhatItCouldNotWrite() throws IOException {
        File src = _tmp.newFolder("src");
        write(new File(src, "tydata.db"), "database");
        File empty = _tmp.newFolder("empty");
        File broken = _tmp.newFolder("broken");
        // A dangling symbolic link: it appears in the folder listing, but opening it for reading
        // fails.
        Files.createSymbolicLink(new File(broken, "tydata.db").toPath(), new File(_tmp.getRoot(), "gone").toPath());
        String[][] cases = {
                {src.getPath(), new File(_tmp.getRoot(), "missing/out.zip").getPath()}, // folder of the archive missing
                {broken.getPath(), new File(_tmp.getRoot(), "broken.zip").getPath()}, // a source file unreadable
                {empty.getPath(), "/dev/full"}, // the archive's end cannot be written
        };
        for (String[] c : cases) {
            try {
                ZipUtils.zip(c[0], c[1]);
                // Reached only if zip returned normally; any IOException counts as reported.
                fail("zip reported success for " + c[0] + " -> " + c[1]);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void progressStreamReportsTheGrowingSize() throws IOException {
        File file = _tmp.newFile("part");
        // The true argument keeps the existing abc, as the final content shows; 9 is the total
        // passed on to each report.
        write(file, "abc");
        final List<long[]> reports = new ArrayList<long[]>();
        ProgressFileOutputStream out = new ProgressFileOutputStream(file, true, 9,
                new ProgressFileOutputStream.ProgressListener() {
                    @Override
                    public void completeProgress(long localSize, long total) {
                        reports.add(new long[]{localSize, total});
                    }
                });
        out.write("defg".getBytes("UTF-8"), 0, 4);
        out.write("hi".getBytes("UTF-8"));
        out.close();

        // One report per write and none on close: after 4 bytes the size is 3 + 4 = 7, after 2
        // more it is 9, each paired with the total 9.
        assertEquals(2, reports.size());
        assertArrayEquals(new long[]{7, 9}, reports.get(0));
        assertArrayEquals(new long[]{9, 9}, reports.get(1));
        assertEquals("abcdefghi", read(file));
    }

    private static void write(File file, String text) throws IOException {
        // Creates missing parent folders, which images/a.png needs.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
