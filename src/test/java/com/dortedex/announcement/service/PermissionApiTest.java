/*
 * Drives the announcement permission endpoints through MockMvc against the full Spring context
 * under the test profile, with /test-data.sql run before each test method. The options helper
 * posts a JSON id list with a username header to /announcement/{level}. The permission helper
 * posts a JSON body to /announcement/permission/{level}. The tests check that each level returns
 * the children of the posted parent ids, narrowed to the caller's role and assignments. They also
 * check that permission lookups go by the creator named in the body, and that bad input gives 400
 * with details in $.errors[*].detail.
 */
package com.dortedex.announcement.service;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.jdbc.Sql;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
@Sql("/test-data.sql")
class PermissionApiTest {

	/**
	 * Set up by AutoConfigureMockMvc, so requests pass through the dispatcher without starting a
	 * real server.
	 */
	@Autowired
	MockMvc mvc;

	/**
	 * The ids argument is sent as raw JSON text, so callers pass it already formatted, such as
	 * "[1, 2]". The username header names the caller, as in the region test.
	 */
	ResultActions options(String level, String user, String ids) throws Exception {
		return mvc.perform(post("/announcement/" + level).header("username", user).contentType(MediaType.APPLICATION_JSON).content(ids));
	}

	/**
	 * Sends no username header: the user whose permissions apply is the createdBy field inside the
	 * body.
	 */
	ResultActions permission(String level, String body) throws Exception {
		return mvc.perform(post("/announcement/permission/" + level).contentType(MediaType.APPLICATION_JSON).content(body));
	}

	@Test
	void regionsFollowTheUsersRoleAndCategories() throws Exception {
		// Admin gets both regions, in this order, while spoc gets only region 1.
		mvc.perform(get("/announcement/region").header("username", "admin")).andExpect(jsonPath("$[*].name", contains("North", "South")));
		mvc.perform(get("/announcement/region").header("username", "spoc")).andExpect(jsonPath("$[*].id", contains(1)));
		// spoc2 and mobile both get an empty array rather than an error.
		mvc.perform(get("/announcement/region").header("username", "spoc2")).andExpect(jsonPath("$", empty()));
		mvc.perform(get("/announcement/region").header("username", "mobile")).andExpect(jsonPath("$", empty()));
		// Only a user with no role is an error: 404 with the detail in the first errors entry.
		mvc.perform(get("/announcement/region").header("username", "norole"))
				.andExpect(status().isNotFound()).andExpect(jsonPath("$.errors[0].detail").value("No role found for user."));
	}

	@Test
	void cascadeGivesAdminEveryChildAndSpocOnlyItsAssignments() throws Exception {
		// Each child's parentId is the requested id it belongs to. Circle 11 sits under region 1
		// and circle 21 under region 2, and contains checks that order exactly.
		options("circle", "admin", "[1, 2]").andExpect(jsonPath("$[*].id", contains(11, 21))).andExpect(jsonPath("$[*].parentId", contains(1, 2)));
		options("branch", "admin", "[111]").andExpect(jsonPath("$[*].id", contains(1111, 1112)));
		// The category level takes branch ids as parents: category 1 comes back under branch 1111
		// and category 2 under branch 1112.
		options("category", "admin", "[1111, 1112]").andExpect(jsonPath("$[*].id", contains(1, 2))).andExpect(jsonPath("$[*].parentId", contains(1111, 1112)));
		options("channel", "admin", "[1]").andExpect(jsonPath("$[*].id", contains(1, 2)));
		// The role level takes channel ids: channel 2 yields roles 2 and 3 for admin.
		options("role", "admin", "[2]").andExpect(jsonPath("$[*].id", contains(2, 3)));

		// With the same region ids as admin, spoc gets only circle 11, and region 2's circle 21 is
		// left out.
		options("circle", "spoc", "[1, 2]").andExpect(jsonPath("$[*].id", contains(11))).andExpect(jsonPath("$[0].parentId").value(1));
		options("cluster", "spoc", "[11, 21]").andExpect(jsonPath("$[*].id", contains(111)));
		options("branch", "spoc", "[111]").andExpect(jsonPath("$[*].id", contains(1111)));
		// Extra ids such as 2111 raise no error; only category 1 comes back.
		options("category", "spoc", "[1111, 1112, 2111]").andExpect(jsonPath("$[*].id", contains(1)));
		options("channel", "spoc", "[1, 2]").andExpect(jsonPath("$[*].id", contains(1))).andExpect(jsonPath("$[0].parentId").value(1));
		options("role", "spoc", "[1, 2]").andExpect(jsonPath("$[*].id", contains(1))).andExpect(jsonPath("$[0].parentId").value(1));
		// spoc2, who has no regions, gets no circles either.
		options("circle", "spoc2", "[1]").andExpect(jsonPath("$", empty()));
	}

	@Test
	void permissionLookupsUseTheCreatorsPermissions() throws Exception {
		// With admin as creator, the lookup returns both circles, the same as admin's own options.
		permission("circle", "{\"ids\": [1, 2], \"announcementId\": 101, \"createdBy\": \"admin\"}")
				.andExpect(jsonPath("$[*].id", contains(11, 21)));
		// With spoc as creator, the result matches spoc's options: only category 1, under branch
		// 1111.
		permission("category", "{\"ids\": [1111, 1112], \"announcementId\": 102, \"createdBy\": \"spoc\"}")
				.andExpect(jsonPath("$[*].id", contains(1))).andExpect(jsonPath("$[0].parentId").value(1111));
	}

	@Test
	void badIdsAndPermissionRequestsAnswer400() throws Exception {
		options("circle", "admin", "[]").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.errors[0].detail").value("Atleast one id should be there"));
		// A single zero makes the whole list invalid, even when a valid id comes first.
		options("role", "admin", "[1, 0]").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.errors[0].detail").value("Invalid List of Id"));
		// Both missing fields are reported in one response, in this order.
		permission("role", "{\"ids\": [1]}").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.errors[*].detail", contains("Announcement Id expected", "Announcement created by expected")));
		// The body is well formed, yet it is refused, whereas the lookup test gets results for
		// announcement 101 with admin as creator.
		permission("role", "{\"ids\": [1], \"announcementId\": 101, \"createdBy\": \"spoc\"}").andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.errors[0].detail").value("Announcement does not exist"));
	}
}
