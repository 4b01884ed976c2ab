/*
 * Drives the announcement HTTP API through MockMvc under the test profile, with test-data.sql
 * loaded before each test, and checks answers by JSON path and stored rows through JdbcTemplate.
 * Callers name themselves in the username header: admin, spoc, device and device-noroles are
 * seeded users, and nobody is a name with no user. The tests cover listing, search, detail,
 * create, update, soft delete and the device feed, and how admin and spoc see different sets. The
 * form helper is static so DocumentTest can reuse it with a file part added.
 */
package com.dortedex.announcement.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.jdbc.Sql;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

/**
 * Starts the whole application context, so requests pass through the controllers and exception
 * handlers and write to the test database.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
@Sql("/test-data.sql")
class AnnouncementApiTest {

	@Autowired
	MockMvc mvc;
	@Autowired
	JdbcTemplate jdbc;

	/**
	 * Builds a form with every required field: the schedule runs from today to three days ahead,
	 * and each level gets one option (region 1, circle 11, cluster 111, branch 1111, category 1,
	 * channel 1, role 1).
	 */
	static MockMultipartHttpServletRequestBuilder form(String url, String user, String title) {
		MockMultipartHttpServletRequestBuilder form = multipart(url);
		form.header("username", user)
				.param("title", title).param("description", "Read me").param("visibility", "active")
				.param("startDate", LocalDate.now().toString()).param("endDate", LocalDate.now().plusDays(3).toString())
				.param("mappedRegions", "1").param("mappedCircles", "11").param("mappedClusters", "111")
				.param("mappedBranches", "1111").param("mappedCategories", "1").param("mappedChannels", "1")
				.param("mappedRoles", "1");
		return form;
	}

	/**
	 * Reads the raw row with SQL, past the entity's Where clause, so soft-deleted rows stay
	 * visible and columns come back under their SQL names.
	 */
	Map<String, Object> row(long id) {
		return jdbc.queryForMap("select * from neo_engagepro_announcement where id = ?", id);
	}

	@Test
	void listGivesAdminEveryLiveAnnouncementAndSpocItsOwn() throws Exception {
		// Six rows fit one page, so the totalPages header is 1; admin sees every creator's
		// announcements, and spoc sees only 102, the one it created.
		mvc.perform(get("/announcement?pageno=1").header("username", "admin"))
				.andExpect(status().isOk()).andExpect(header().string("totalPages", "1"))
				.andExpect(jsonPath("$[*].id", containsInAnyOrder(101, 102, 103, 104, 105, 107)))
				.andExpect(jsonPath("$[?(@.id == 102)].createdBy", contains("spoc")));
		mvc.perform(get("/announcement?pageno=1").header("username", "spoc"))
				.andExpect(jsonPath("$[*].id", contains(102)));
	}

	@Test
	void errorsAnswerWithTheirStatusAndBody() throws Exception {
		// pageno=0 is a client error with the title and detail checked; an unknown username gives
		// 404 with its own detail.
		mvc.perform(get("/announcement?pageno=0").header("username", "admin"))
				.andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.errors[0].title").value("Inavlid GET request"))
				.andExpect(jsonPath("$.errors[0].detail").value("Page number must be greater than zero"));
		mvc.perform(get("/announcement?pageno=1").header("username", "nobody"))
				.andExpect(status().isNotFound())
				.andExpect(jsonPath("$.errors[0].detail").value("User does not exist."));
	}

	@Test
	void searchMatchesTitlesWithinTheRoleSplit() throws Exception {
		// Search matches titles: Spoc finds only 102 for admin, and spoc searching notice still
		// gets only 102, so search keeps the same split by role as the list.
		mvc.perform(get("/announcement/search/Spoc?pageno=1").header("username", "admin"))
				.andExpect(header().string("totalPages", "1")).andExpect(jsonPath("$[*].id", contains(102)));
		mvc.perform(get("/announcement/search/notice?pageno=1").header("username", "spoc"))
				.andExpect(jsonPath("$[*].id", contains(102)));
	}

	@Test
	void viewGivesAdminAndSpocShapes() throws Exception {
		// 101 is seeded to start yesterday, so the expected date is computed from today in
		// yyyy-MM-dd. The stored name gains the file server prefix, and circles carry parentId
		// pointing at their region.
		mvc.perform(get("/announcement/101").header("username", "admin"))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.startDate").value(LocalDate.now().minusDays(1).toString()))
				.andExpect(jsonPath("$.documentPath").value("http://localhost:8090/announcement/admin_1_notice.pdf"))
				.andExpect(jsonPath("$.regions", hasSize(2)))
				.andExpect(jsonPath("$.circles[0].id").value(11)).andExpect(jsonPath("$.circles[0].parentId").value(1))
				.andExpect(jsonPath("$.categories[*].id", contains(1)))
				.andExpect(jsonPath("$.roles[*].id", contains(1, 2)))
				.andExpect(jsonPath("$.mappedRoles", containsInAnyOrder(1, 2)));
		// Spoc gets narrower option lists: one region, branch 1111 with parent cluster 111, and
		// role 1.
		mvc.perform(get("/announcement/102").header("username", "spoc"))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.regions[*].id", contains(1)))
				.andExpect(jsonPath("$.branches[*].id", contains(1111))).andExpect(jsonPath("$.branches[0].parentId").value(111))
				.andExpect(jsonPath("$.roles[*].id", contains(1)));
		// Another user's announcement answers 400 with the same detail as a missing one.
		mvc.perform(get("/announcement/101").header("username", "spoc"))
				.andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.errors[0].detail").value("Announcement does not exist"));
	}

	@Test
	void createStoresTheAnnouncementOfTheUser() throws Exception {
		// Create answers 201 and echoes the mapped ids; the id read from the body then locates the
		// stored row.
		String body = mvc.perform(form("/announcement", "spoc", "Fresh"))
				.andExpect(status().isCreated())
				.andExpect(jsonPath("$.mappedBranches", contains(1111)))
				.andReturn().getResponse().getContentAsString();
		long id = new ObjectMapper().readTree(body).get("id").asLong();
		Map<String, Object> row = row(id);
		// created_by comes from the username header, is_deleted starts as false, and both
		// timestamps are filled on insert.
		assertThat(row).containsEntry("created_by", "spoc").containsEntry("is_deleted", "false").containsEntry("title", "Fresh");
		assertThat(row.get("created_on")).isNotNull();
		assertThat(row.get("updated_on")).isNotNull();
		// queryForObject fails unless exactly one row matches, so this also checks that role 1 was
		// the only role linked.
		assertThat(jdbc.queryForObject("select role_id from neo_engagepro_announcement_role where announcement_id = ?", Long.class, id)).isEqualTo(1L);

		// A form with no fields reports one error per missing required field, all in one 400 body
		// and in this order.
		mvc.perform(multipart("/announcement").header("username", "spoc"))
				.andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.errors[*].detail", contains("Announcement start date expected", "Announcement end date expected",
						"Announcement title expected", "Announcement description expected", "Announcement visibility expected")));
	}

	@Test
	void updateKeepsCreatorAndDocument() throws Exception {
		// Captured before the update so the check below shows created_on was not rewritten.
		Object createdOn = row(102).get("created_on");
		mvc.perform(form("/announcement/102", "spoc", "Spoc notice v2")).andExpect(status().isOk());
		Map<String, Object> row = row(102);
		assertThat(row).containsEntry("created_by", "spoc").containsEntry("created_on", createdOn)
				.containsEntry("updated_by", "spoc").containsEntry("title", "Spoc notice v2").containsEntry("is_deleted", "false");
		// contains expects exactly one title, so the update changed row 102 instead of adding a
		// row.
		mvc.perform(get("/announcement?pageno=1").header("username", "spoc")).andExpect(jsonPath("$[*].title", contains("Spoc notice v2")));

		// An update with no file part leaves document_path and the creator as they were.
		mvc.perform(form("/announcement/101", "admin", "Admin notice v2")).andExpect(status().isOk());
		assertThat(row(101)).containsEntry("document_path", "admin_1_notice.pdf").containsEntry("created_by", "admin");
	}

	@Test
	void deleteIsSoft() throws Exception {
		// Delete answers 204 and only flips is_deleted, recording the deleting user in updated_by.
		mvc.perform(delete("/announcement/101").header("username", "admin")).andExpect(status().isNoContent());
		assertThat(row(101)).containsEntry("is_deleted", "true").containsEntry("updated_by", "admin");
		// The row still exists in SQL, but detail, search and the device feed all treat it as
		// gone.
		mvc.perform(get("/announcement/101").header("username", "admin")).andExpect(status().isBadRequest());
		mvc.perform(get("/announcement/search/Admin?pageno=1").header("username", "admin")).andExpect(jsonPath("$", hasSize(0)));
		mvc.perform(get("/announcement/device?pageno=1").header("username", "device")).andExpect(jsonPath("$[*].id", contains(102)));
	}

	@Test
	void deviceFeedGivesActiveAnnouncementsOfTheUsersRoles() throws Exception {
		// The feed lists 102 before 101 and, unlike the list view, carries description and the
		// full document URL.
		mvc.perform(get("/announcement/device?pageno=1").header("username", "device"))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$[*].id", contains(102, 101)))
				.andExpect(jsonPath("$[1].description").value("For tellers and managers"))
				.andExpect(jsonPath("$[1].documentPath").value("http://localhost:8090/announcement/admin_1_notice.pdf"));
		// A user with no CRM roles and an unknown user both get 404.
		mvc.perform(get("/announcement/device?pageno=1").header("username", "device-noroles")).andExpect(status().isNotFound());
		mvc.perform(get("/announcement/device?pageno=1").header("username", "nobody")).andExpect(status().isNotFound());
	}
}
