/*
 * Checks FTPManager against an embedded Apache FtpServer started for each test with one user whose
 * home holds 1001/tydata.db. A test connects, lists the folder to get the FTPFile, and passes it
 * to downloadFile, which reports progress and completion through IProgress callbacks and returns
 * whether it succeeded. One test resumes from a local file that already holds the first 3000
 * bytes; the other writes to /dev/full to force a failure.
 */
package custom.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FTPManager against Apache FtpServer on a free loopback port; plain JUnit, as it logs only on errors. */
public class FTPManagerTest {
    private static final byte[] FILE = new byte[10000];

    static {
        // i % 253 does not repeat every 1000 bytes, so resuming at the wrong offset changes the
        // content: byte 3000 is 3000 − 11 × 253 = 217, not 0.
        for (int i = 0; i < FILE.length; i++) FILE[i] = (byte) (i % 253);
    }

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private FtpServer _server;
    private int _port;

    @Before
    public void startServer() throws Exception {
        File home = _tmp.newFolder("home");
        new File(home, "1001").mkdirs();
        Files.write(new File(home, "1001/tydata.db").toPath(), FILE);

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port, so no fixed port is needed.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        // The user manager is created without a properties file, and the test user is saved into
        // it before the server starts.
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        _server = factory.createServer();
        _server.start();
        // Read back after start(), once the listener has bound; FTPManager connects to this port.
        _port = factory.getListener("default").getPort();
    }

    @After
    public void stopServer() {
        // Runs after every test, so each test talks to its own server and temporary home.
        _server.stop();
    }

    @Test
    public void listsAndResumesADownloadWithProgress() throws IOException {
        FTPManager manager = new FTPManager("127.0.0.1", _port, "tester", "secret");
        assertTrue(manager.connect());

        // Listing the folder gives exactly one entry, with its name and the full 10000-byte size.
        FTPFile[] files = manager.getListFiles("/1001");
        assertEquals(1, files.length);
        assertEquals("tydata.db", files[0].getName());
        assertEquals(FILE.length, files[0].getSize());

        File local = new File(_tmp.getRoot(), "local/tydata.db");
        local.getParentFile().mkdirs();
        // Exactly the first 3000 bytes, which downloadFile must continue rather than overwrite.
        Files.write(local.toPath(), Arrays.copyOf(FILE, 3000));
        final List<long[]> progress = new ArrayList<long[]>();
        final List<Exception> done = new ArrayList<Exception>();
        // All callbacks must have run by the time downloadFile returns, since the asserts follow
        // at once.
        boolean ok = manager.downloadFile("/1001", files[0], local, new FTPManager.IProgress() {
            @Override
            public void downloadProgress(long percent, long doneSize, FTPFile remoteFile) {
                progress.add(new long[]{percent, doneSize});
            }

            @Override
            public void downloadComplete(FTPFile remoteFile, File file, Exception err) {
                done.add(err);
            }
        });
        manager.disconnect();

        assertTrue(ok);
        assertEquals(1, done.size());
        assertNull(done.get(0));
        assertArrayEquals(FILE, Files.readAllBytes(local.toPath()));
        // resumed at 3000 bytes
        assertTrue(progress.get(0)[1] > 3000 && progress.get(0)[0] > 30);
        assertArrayEquals(new long[]{100, FILE.length}, progress.get(progress.size() - 1));
    }

    @Test
    public void aFailedDownloadIsReportedOnce() {
        FTPManager manager = new FTPManager("127.0.0.1", _port, "tester", "secret");
        assertTrue(manager.connect());
        FTPFile[] files = manager.getListFiles("/1001");
        final List<Exception> done = new ArrayList<Exception>();
        // every write to /dev/full fails with "No space left on device"
        boolean ok = manager.downloadFile("/1001", files[0], new File("/dev/full"), new FTPManager.IProgress() {
            @Override
            public void downloadProgress(long percent, long doneSize, FTPFile remoteFile) {
            }

            @Override
            public void downloadComplete(FTPFile remoteFile, File file, Exception err) {
                done.add(err);
            }
        });
        manager.disconnect();

        assertFalse(ok);
        // downloadComplete must fire exactly once, carrying the IOException, while the return
        // value is false.
        assertEquals(1, done.size());
        assertTrue(done.get(0) instanceof IOException);
    }
}
