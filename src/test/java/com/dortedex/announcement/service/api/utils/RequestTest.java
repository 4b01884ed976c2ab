/*
 * Unit tests for the static checks in Request and DateUtils, run without a Spring context and with
 * AnnouncementService as a Mockito mock. Each rejection goes through assertRejected, which expects
 * a ClientException with status 400 whose error list contains the given detail, so other errors
 * may sit beside it. The request helper builds a DTO that verifyAnnouncementDto accepts when both
 * dates are today. Each test then changes one field.
 */
package com.dortedex.announcement.service.api.utils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.dortedex.announcement.service.api.dto.AnnouncementRequestDto;
import com.dortedex.announcement.service.api.impl.AnnouncementService;
import com.dortedex.announcement.service.exception.ClientException;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.assertj.core.api.ThrowableAssert.ThrowingCallable;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

class RequestTest {

	static void assertRejected(ThrowingCallable call, String detail) {
		assertThatThrownBy(call).isInstanceOfSatisfying(ClientException.class, ex -> {
			assertThat(ex.getHttpCode()).isEqualTo(HttpStatus.BAD_REQUEST);
			assertThat(ex.getErrors().getErrors()).extracting(Errors.Error::getDetail).contains(detail);
		});
	}

	static AnnouncementRequestDto request(String start, String end) {
		AnnouncementRequestDto request = new AnnouncementRequestDto();
		request.setTitle("t");
		request.setDescription("d");
		request.setVisibility("active");
		request.setStartDate(start);
		request.setEndDate(end);
		// One list holding id 1 is shared by all seven mapped fields.
		List<Long> ids = Arrays.asList(1L);
		request.setMappedRegions(ids);
		request.setMappedCircles(ids);
		request.setMappedClusters(ids);
		request.setMappedBranches(ids);
		request.setMappedCategories(ids);
		request.setMappedChannels(ids);
		request.setMappedRoles(ids);
		return request;
	}

	@Test
	void datesMustBeWellFormedCurrentAndInOrder() {
		// Dates come from LocalDate.now(), so the accepted case stays current whenever the test
		// runs.
		String today = LocalDate.now().toString();
		Request.verifyAnnouncementDto(request(today, today), "t");
		// The slashes in 2030/01/01 fail the yyyy-MM-dd format check on the start date.
		assertRejected(() -> Request.verifyAnnouncementDto(request("2030/01/01", today), "t"),
				"Invalid announcement start date format. Valid format is: yyyy-MM-dd");
		// An end date of yesterday is back dated even though the start date is today.
		assertRejected(() -> Request.verifyAnnouncementDto(request(today, LocalDate.now().minusDays(1).toString()), "t"),
				"Announcement end date cannot be back dated");
		// Both dates are in the future, but the end date is one day before the start, so only the
		// ordering check fails.
		assertRejected(() -> Request.verifyAnnouncementDto(request(LocalDate.now().plusDays(2).toString(), LocalDate.now().plusDays(1).toString()), "t"),
				"Announcement end date must same or after start date");
	}

	@Test
	void idListsMustHoldPositiveIds() {
		AnnouncementRequestDto request = request(LocalDate.now().toString(), LocalDate.now().toString());
		// Nulling one mapped list is enough to get its own "expected" error.
		request.setMappedRoles(null);
		assertRejected(() -> Request.verifyAnnouncementDto(request, "t"), "mapped roles expected");
		assertRejected(() -> Request.verifyIdList(Collections.emptyList()), "Atleast one id should be there");
		assertRejected(() -> Request.verifyIdList(Arrays.asList(3L, 0L)), "Invalid List of Id");
	}

	@Test
	void rolesDecideWhichAnnouncementsMayBeTouched() {
		AnnouncementService service = mock(AnnouncementService.class);
		// The plain existence check says yes for every id.
		when(service.isAnnouncementExist(anyLong())).thenReturn(true);
		Request.verifyAnnouncementGet(service, Role.ADMIN, "admin", 5L);
		// For admin the spoc-specific existence check is never consulted.
		verify(service, never()).isAnnouncementExistForSpoc(5L, "admin");

		// isAnnouncementExistForSpoc is not stubbed, so the mock returns false. The spoc delete is
		// refused even though the plain check says the announcement exists.
		assertRejected(() -> Request.verifyAnnouncementDelete(service, Role.SPOC, "spoc", 5L), "Announcement does not exist");
		// Mobile users are refused because of their role, before any existence question decides
		// the result.
		assertRejected(() -> Request.verifyAnnouncementGet(service, Role.MOBILE_USER, "mobile", 5L),
				"Only Admin and Spoc can view the announcement");
		// Id 0 counts as an invalid announcement id.
		assertRejected(() -> Request.verifyAnnouncementIdForAdmin(service, "t", 0L), "Invalid Announcement Id");
	}

	@Test
	void startDateOpensTheDayAndEndDateClosesIt() {
		// Passing true gives the start of the day at 00:00:00, and false gives the last second,
		// 23:59:59. An announcement therefore covers whole days.
		assertThat(DateUtils.convertStringToDate("2030-05-06", true)).isEqualTo(Timestamp.valueOf("2030-05-06 00:00:00"));
		assertThat(DateUtils.convertStringToDate("2030-05-06", false)).isEqualTo(Timestamp.valueOf("2030-05-06 23:59:59"));
		// Converting back drops the time part, and a null timestamp gives null instead of an
		// exception.
		assertThat(DateUtils.convertTimestampToString(Timestamp.valueOf("2030-05-06 23:59:59"))).isEqualTo("2030-05-06");
		assertThat(DateUtils.convertTimestampToString(null)).isNull();
	}
}
