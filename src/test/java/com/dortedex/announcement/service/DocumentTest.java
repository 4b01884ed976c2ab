/*
 * Checks how announcements store, replace and refuse documents against a stub file server, started
 * on a free local port before the context loads and registered as file_upload_url. Bodies are read
 * as ISO-8859-1, which maps every byte to one char, so multipart bodies can be searched as text.
 * The server, the request list and both status fields are static and shared by every test in the
 * class, so each test clears the list first and sets a changed status back in finally.
 */
package com.dortedex.announcement.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.jdbc.Sql;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Documents through the file server's HTTP API, received here by a server that records each
 * request as its method and body, and answers uploads with uploadStatus and deletes with deleteStatus.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
@Sql("/test-data.sql")
class DocumentTest {

	/**
	 * CopyOnWriteArrayList because the server's handler thread adds to the list while the test
	 * thread reads it.
	 */
	static final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * volatile so a change made on the test thread is seen by the handler thread.
	 */
	static volatile int uploadStatus = 200;
	static volatile int deleteStatus = 200;
	static HttpServer fileServer;

	@Autowired
	MockMvc mvc;
	@Autowired
	JdbcTemplate jdbc;

	@DynamicPropertySource
	static void fileServer(DynamicPropertyRegistry registry) throws IOException {
		// Port 0 lets the system pick a free port; DynamicPropertySource runs before the context
		// is built, so the property can point at it.
		fileServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fileServer.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
			// Any method other than DELETE counts as an upload; -1 sends an empty response body.
			exchange.sendResponseHeaders(exchange.getRequestMethod().equals("DELETE") ? deleteStatus : uploadStatus, -1);
			exchange.close();
		});
		fileServer.start();
		// The detail view's documentPath is this base followed by announcement/ and the stored
		// name, as the first test checks.
		registry.add("file_upload_url", () -> "http://127.0.0.1:" + fileServer.getAddress().getPort() + "/");
	}

	@AfterAll
	static void stop() {
		// Static, since the server is shared by every test instance and must outlive each one.
		fileServer.stop(0);
	}

	static MockMultipartFile pdf(String name, String content) {
		// The part name document matches the request DTO's document property, so it binds there.
		return new MockMultipartFile("document", name, "application/pdf", content.getBytes(StandardCharsets.UTF_8));
	}

	String storedDocument(long id) {
		return jdbc.queryForObject("select document_path from neo_engagepro_announcement where id = ?", String.class, id);
	}

	@Test
	void createStoresTheDocumentAndUpdateReplacesIt() throws Exception {
		requests.clear();
		String body = mvc.perform(AnnouncementApiTest.form("/announcement", "spoc", "With document").file(pdf("notice.pdf", "%PDF first")))
				.andExpect(status().isCreated()).andReturn().getResponse().getContentAsString();
		// Pulls the id from the body with a regex, keeping the digits after "id":.
		long id = Long.parseLong(body.replaceAll(".*\"id\":(\\d+).*", "$1"));
		String first = storedDocument(id);
		// The stored name joins the user, a number and the original file name with underscores, as
		// in spoc_<digits>_notice.pdf.
		assertThat(first).matches("spoc_\\d+_notice\\.pdf");
		// One POST whose multipart body holds the original file name, the bytes, the target path
		// announcement/<name> and a type field.
		assertThat(requests).singleElement().asString().startsWith("POST ")
				.contains("filename=\"notice.pdf\"", "%PDF first", "announcement/" + first, "name=\"type\"");
		mvc.perform(get("/announcement/" + id).header("username", "spoc"))
				.andExpect(jsonPath("$.documentPath").value("http://127.0.0.1:" + fileServer.getAddress().getPort() + "/announcement/" + first));

		requests.clear();
		// Replacing uploads the new file first and then deletes the old one, with a JSON body
		// naming its path and the type file.
		mvc.perform(AnnouncementApiTest.form("/announcement/" + id, "spoc", "With document").file(pdf("second.pdf", "%PDF second")))
				.andExpect(status().isOk());
		String second = storedDocument(id);
		assertThat(second).matches("spoc_\\d+_second\\.pdf");
		assertThat(requests).hasSize(2);
		assertThat(requests.get(0)).contains("%PDF second", "announcement/" + second);
		assertThat(requests.get(1)).isEqualTo("DELETE {\"path\":\"announcement/" + first + "\",\"type\":\"file\"}");

		// A replacement that fails to upload deletes nothing and keeps the stored document
		requests.clear();
		// A 500 from the stub fails uploads; finally restores 200 even if an assertion fails, so
		// later tests are not affected.
		uploadStatus = 500;
		try {
			mvc.perform(AnnouncementApiTest.form("/announcement/" + id, "spoc", "With document").file(pdf("third.pdf", "%PDF third")))
					.andExpect(status().isInternalServerError());
		} finally {
			uploadStatus = 200;
		}
		assertThat(requests).singleElement().asString().startsWith("POST ");
		assertThat(storedDocument(id)).isEqualTo(second);

		// An old file that is already gone does not stop the replacement
		deleteStatus = 404;
		try {
			mvc.perform(AnnouncementApiTest.form("/announcement/" + id, "spoc", "With document").file(pdf("fourth.pdf", "%PDF fourth")))
					.andExpect(status().isOk());
		} finally {
			deleteStatus = 200;
		}
		assertThat(storedDocument(id)).matches("spoc_\\d+_fourth\\.pdf");
	}

	@Test
	void badDocumentsAreRefused() throws Exception {
		// An HTML part is refused with 400 and the detail Invalid Document Type.
		mvc.perform(AnnouncementApiTest.form("/announcement", "spoc", "Page").file(new MockMultipartFile("document", "page.html", "text/html", "<p>".getBytes())))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.errors[0].detail").value("Invalid Document Type"));
		uploadStatus = 500;
		try {
			mvc.perform(AnnouncementApiTest.form("/announcement", "spoc", "Lost").file(pdf("lost.pdf", "%PDF")))
					.andExpect(status().isInternalServerError()).andExpect(jsonPath("$.errors[0].detail").value("File upload failed."));
		} finally {
			uploadStatus = 200;
		}
		// No row titled Lost exists, so a failed upload leaves no announcement saved.
		assertThat(jdbc.queryForObject("select count(*) from neo_engagepro_announcement where title = 'Lost'", Integer.class)).isZero();
	}
}
