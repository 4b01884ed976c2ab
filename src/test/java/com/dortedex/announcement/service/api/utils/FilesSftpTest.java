/*
 * Starts an Apache SSHD server that serves a temp folder over SFTP with password login. It points
 * user.home at that folder and calls Files.uploadFile with SFTP requests. In sequence, it checks
 * that an unknown host key makes the upload fail, that an upload stores the file under a generated
 * name, that oldFileName removes the named file, and that a missing old file is tolerated. It then
 * checks that no sessions stay open. The finally block restores user.home and stops the server.
 */
package com.dortedex.announcement.service.api.utils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dortedex.announcement.service.api.dto.FileRequest;
import com.dortedex.announcement.service.exception.ServiceException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockMultipartFile;

/**
 * The SFTP branch of Files.uploadFile against an SFTP server on port 22, as the code connects, with
 * the user's known_hosts under a home folder of the test's own.
 */
class FilesSftpTest {

	/**
	 * Serves as the SFTP root, as user.home and as the place for the host key file, so JUnit
	 * removes all of it after the test.
	 */
	@TempDir
	Path root;

	/**
	 * The credentials match the password authenticator below. filePathToStore is relative to the
	 * virtual root, so files land in root/docs. The assertions expect names such as
	 * spoc_<digits>_a.pdf from this format and user.
	 */
	FileRequest request(String oldFileName, String name, String content) {
		return FileRequest.builder().isSftp(true).host("localhost").ftpUser("files").ftpPassword("secret")
				.filePathToStore("docs/").fileNameFormat("%s_%d_%s").userName("spoc").oldFileName(oldFileName)
				.file(new MockMultipartFile("document", name, "application/pdf", content.getBytes(StandardCharsets.UTF_8)))
				.build();
	}

	@Test
	void uploadsAndReplacesBySftp() throws Exception {
		// Created up front because the empty-directory check after the refused upload needs the
		// folder to exist.
		java.nio.file.Files.createDirectories(root.resolve("docs"));
		SshServer server = SshServer.setUpDefaultServer();
		server.setPort(22);
		server.setHost("127.0.0.1");
		// The host key is generated into root/hostkey.ser, and its public half is what goes into
		// known_hosts later.
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.resolve("hostkey.ser")));
		server.setPasswordAuthenticator((user, password, session) -> user.equals("files") && password.equals("secret"));
		server.setSubsystemFactories(java.util.List.of(new SftpSubsystemFactory()));
		// Makes root the filesystem root that the client sees, so docs/ maps to root/docs.
		server.setFileSystemFactory(new VirtualFileSystemFactory(root));
		server.start();
		String home = System.getProperty("user.home");
		// Set before any upload and restored in finally, because it is a JVM-wide property. At
		// this point root has no .ssh folder yet.
		System.setProperty("user.home", root.toString());
		try {
			// A server whose host key is not in known_hosts is refused
			assertThatThrownBy(() -> Files.uploadFile(request(null, "a.pdf", "first"))).isInstanceOf(ServiceException.class);
			// Nothing was written, so the refusal happens before any transfer.
			assertThat(root.resolve("docs")).isEmptyDirectory();
			java.nio.file.Files.createDirectories(root.resolve(".ssh"));
			// Writes one line: the host address, then the server's public key as PublicKeyEntry
			// formats it.
			java.nio.file.Files.writeString(root.resolve(".ssh/known_hosts"),
					"127.0.0.1 " + PublicKeyEntry.toString(server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n");

			String first = Files.uploadFile(request(null, "a.pdf", "first"));
			assertThat(first).matches("spoc_\\d+_a\\.pdf");
			assertThat(root.resolve("docs/" + first)).hasContent("first");

			// Passing the first name as oldFileName replaces that file: it is gone, and the new
			// name holds the new content.
			String second = Files.uploadFile(request(first, "b.pdf", "second"));
			assertThat(root.resolve("docs/" + first)).doesNotExist();
			assertThat(root.resolve("docs/" + second)).hasContent("second");

			// An old file that is already gone does not stop the replacement
			String third = Files.uploadFile(request("gone.pdf", "c.pdf", "third"));
			assertThat(root.resolve("docs/" + third)).hasContent("third");

			// Each call closes its SSH session
			for (int i = 0; i < 50 && !server.getActiveSessions().isEmpty(); i++) {
				Thread.sleep(100);
			}
			// The loop above polls up to 50 times at 100 ms, about 5 seconds at most, for the
			// server to drop the sessions before this check.
			assertThat(server.getActiveSessions()).isEmpty();
		} finally {
			System.setProperty("user.home", home);
			// Passing true stops the server immediately rather than waiting for a graceful close.
			server.stop(true);
		}
	}
}
