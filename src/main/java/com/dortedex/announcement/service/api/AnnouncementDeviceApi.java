/*
 * Serves one GET endpoint that returns a page of announcements for the user named in the auth
 * header. The page number is checked first, then the service fetches that user's announcements for
 * the page, and the entities are mapped to device DTOs. A stop watch times the check and the
 * service call as two separate tasks and prints them.
 */
package com.dortedex.announcement.service.api;

import com.dortedex.announcement.service.api.dto.AnnouncementDto;
import com.dortedex.announcement.service.api.dto.mapper.AnnouncementMapper;
import com.dortedex.announcement.service.api.impl.AnnouncementService;
import com.dortedex.announcement.service.api.utils.ApiResponse;
import com.dortedex.announcement.service.api.utils.Header;
import com.dortedex.announcement.service.api.utils.Request;
import com.dortedex.announcement.service.api.utils.StopWatch;
import com.dortedex.announcement.service.entity.Announcement;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/announcement/device")
public class AnnouncementDeviceApi {

	@Autowired
	private AnnouncementService announcementService;

	@GetMapping
	@ApiOperation(value = "Get paginated announcements for device", response = ApiResponse.getAnnouncementsForDevice.class, responseContainer = "list", code = 200)
	public ResponseEntity<List<AnnouncementDto>> getAllAnnouncement(@RequestHeader(Header.AUTH_USER_NAME) String userName,
			@RequestParam("pageno") int pageNo) {
		// The page number goes into the stop watch label, so timings for different pages can be
		// told apart in the output.
		final var stopWatch = StopWatch.newStopWatch(String.format("Getting All Module For Device(%d)", pageNo));

		stopWatch.start(String.format("verify getModules(%d)", pageNo));
		Request.verifyPageNumber(pageNo);
		stopWatch.stop();

		stopWatch.start("service call getAnnouncementForDeviceUser");
		List<Announcement> announcements = announcementService.getAnnouncementForDeviceUser(userName, pageNo);
		stopWatch.stop();
		// Printed after both tasks have stopped; the DTO mapping below falls outside the timed
		// tasks.
		stopWatch.prettyPrint();

		// A null list from the service becomes an empty list in the mapper, so the response body
		// is always a list.
		return new ResponseEntity<>(AnnouncementMapper.toAnnouncementDtoForDevice(announcements), HttpStatus.OK);
	}

}
