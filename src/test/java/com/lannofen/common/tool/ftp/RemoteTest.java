package com.lannofen.common.tool.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.lannofen.common.tool.mysql.Mysql;
import com.lannofen.common.tool.scp.ScpManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FTP against Apache FtpServer; scp and MySQL against the sshd and MariaDB that .ci/run starts on 127.0.0.1
 * (LANNOFEN_SSH_KEY, LANNOFEN_MYSQL_URL).
 */
public class RemoteTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void downloadAndUploadOverFtp() throws Exception {
		int port;
		// Port 0 makes the OS pick a free port; the socket is closed at once so the FTP listener
		// can bind that same number.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("ana");
		user.setPassword("secret");
		// The home directory is the temporary folder, so a file written there with java.io appears
		// at the FTP root, and uploads can be checked on disk.
		user.setHomeDirectory(folder.getRoot().getPath());
		// Without WritePermission the server refuses the storeStream and storeWriter uploads
		// below.
		user.setAuthorities(Arrays.<Authority> asList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			// The bytes 0, 0xFF, CR and LF show the download is binary: an ASCII-mode transfer
			// could rewrite the CR LF pair.
			Files.write(new File(folder.getRoot(), "remote.bin").toPath(), new byte[] { 0, (byte) 0xFF, 13, 10 });
			try (FtpClient client = new FtpClient("127.0.0.1", port, "ana", "secret")) {
				try (InputStream in = client.retrieveStream("remote.bin")) {
					// Comparing Arrays.toString output makes a failure message print both byte
					// lists.
					assertEquals(Arrays.toString(new byte[] { 0, (byte) 0xFF, 13, 10 }), Arrays.toString(in.readAllBytes()));
				}
				try (OutputStream out = client.storeStream("upload.bin")) {
					out.write(new byte[] { 1, 2, 3 });
				}
				// The é checks that UTF-8 is applied on both sides. The writer is closed before
				// the read-back so the upload has completed.
				try (Writer writer = client.storeWriter("upload.txt", "UTF-8")) {
					writer.write("caf\u00e9\nline");
				}
				try (BufferedReader reader = new BufferedReader(client.retrieveReader("upload.txt", "UTF-8"))) {
					assertEquals("caf\u00e9", reader.readLine());
					assertEquals("line", reader.readLine());
				}
			}
			// Exactly 3 bytes on disk, checked after the client is closed, shows the upload was
			// neither padded nor cut.
			assertEquals(3, new File(folder.getRoot(), "upload.bin").length());
			try {
				// The login happens in the constructor, so a wrong password must throw IOException
				// there.
				new FtpClient("127.0.0.1", port, "ana", "wrong");
				throw new AssertionError("a refused login must fail");
			} catch (java.io.IOException expected) {
			}
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void scpFolderAndCopies() throws Exception {
		String key = System.getenv("LANNOFEN_SSH_KEY");
		// Without the key the test is reported as skipped, not failed.
		assumeTrue("sshd started by .ci/run", key != null);
		ScpManager scp = new ScpManager("127.0.0.1", "root");
		scp.setLocalSshIdentityFile(key);
		// The space and the two missing levels check that makeRemotePath creates the whole path.
		File remote = new File(folder.getRoot(), "remote dir/sub");
		assertTrue(scp.makeRemotePath(remote.getPath()));
		assertTrue(remote.isDirectory());
		File local = folder.newFile("local.txt");
		Files.write(local.toPath(), "copied".getBytes(StandardCharsets.UTF_8));
		// The two-argument remoteCopy copies one file; the form with true used below copies a
		// directory tree.
		assertTrue(scp.remoteCopy(local.getPath(), new File(folder.getRoot(), "copy.txt").getPath()));
		assertEquals("copied", new String(Files.readAllBytes(new File(folder.getRoot(), "copy.txt").toPath()), StandardCharsets.UTF_8));
		File dir = folder.newFolder("tree");
		Files.write(new File(dir, "leaf.txt").toPath(), new byte[] { 1 });
		assertTrue(scp.remoteCopy(dir.getPath(), new File(folder.getRoot(), "treecopy").getPath(), true));
		assertTrue(new File(folder.getRoot(), "treecopy/leaf.txt").exists());
		// A missing source must make remoteCopy return false rather than throw.
		assertFalse(scp.remoteCopy(new File(folder.getRoot(), "missing").getPath(), new File(folder.getRoot(), "x").getPath()));
	}

	@Test
	public void queryAndUpdateMysql() throws Exception {
		String url = System.getenv("LANNOFEN_MYSQL_URL");
		assumeTrue("MariaDB started by .ci/run", url != null);
		Mysql mysql = new Mysql();
		mysql.connect(url, "lannofen", "lannofen");
		try {
			mysql.executeUpdate("DROP TABLE IF EXISTS hotel");
			mysql.executeUpdate("CREATE TABLE hotel (id INT PRIMARY KEY, name VARCHAR(20))");
			// A multi-row INSERT reports its row count, here 2.
			assertEquals(2, mysql.executeUpdate("INSERT INTO hotel VALUES (1, 'Ritz'), (2, 'Plaza')"));
			// Aliasing name as label checks that the row maps are keyed by column label; values
			// come back as strings, so id 1 reads "1".
			List<HashMap<String, String>> rows = mysql.getQueryArrayList("SELECT id, name AS label FROM hotel ORDER BY id");
			assertEquals(2, rows.size());
			assertEquals("Plaza", rows.get(1).get("label"));
			assertEquals("1", rows.get(0).get("id"));
		} finally {
			// Closing in finally releases the connection even when an assertion fails.
			mysql.close();
		}
	}
}
