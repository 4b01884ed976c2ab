/*
 * Validates announcement and permission requests, throwing ClientException with status 400 and an
 * Errors list when a check fails. The role-based GET, DELETE and POST checks send admins to an
 * existence check by id alone and SPOC users to a check scoped to their user name, both done
 * through AnnouncementService. Every other role is rejected. Missing required fields are collected
 * and reported together. Date-format errors are also collected. List, id, back-date and document
 * checks throw on the first failure.
 */
package com.dortedex.announcement.service.api.utils;

import com.dortedex.announcement.service.api.dto.AnnouncementRequestDto;
import com.dortedex.announcement.service.api.dto.PermissionRequestDto;
import com.dortedex.announcement.service.api.impl.AnnouncementService;
import com.dortedex.announcement.service.api.utils.Errors.Error;
import com.dortedex.announcement.service.exception.ClientException;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

public class Request {

	/**
	 * Must be assigned before any document is checked, since verifyDocumentType calls contains on
	 * it directly with the file's content type.
	 */
	public static List<String> allowedDocumentTypes;

	/**
	 * Pages are numbered from 1, so both zero and negative numbers fail.
	 */
	public static void verifyPageNumber(int pageNo) {
		Errors errors = new Errors();
		if (pageNo <= 0) {
			errors.addError(Error.builder()
					.title("Inavlid GET request")
					.detail("Page number must be greater than zero")
					.build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}

	/**
	 * The role must not be null, since equals is called on it. A null announcementId fails when it
	 * is unboxed to long for the helpers. SUPER_ADMIN and MOBILE_USER fall to the rejection
	 * branch.
	 */
	public static void verifyAnnouncementGet(AnnouncementService announcementService, String role, String userName, Long announcementId) {
		Errors errors = new Errors();
		if (role.equals(Role.ADMIN)) {
			verifyAnnouncementIdForAdmin(announcementService, "Invalid GET request", announcementId);
		} else if (role.equals(Role.SPOC)) {
			verifyAnnouncementId(announcementService, "Invalid GET request", userName, announcementId);
		} else {
			errors.addError(Error.builder()
					.title("Invalid GET request")
					.detail("Only Admin and Spoc can view the announcement")
					.build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}

	public static void verifyAnnouncementIdForAdmin(AnnouncementService announcementService, String title, long id) {
		Errors errors = new Errors();
		// The id is checked to be positive before the service is called, so a non-positive id
		// never reaches the lookup.
		if (id <= 0) {
			errors.addError(Error.builder()
					.title(title)
					.detail("Invalid Announcement Id")
					.build());		
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}

		if (!announcementService.isAnnouncementExist(id)) {
			errors.addError(Error.builder()
					.title(title)
					.detail("Announcement does not exist")
					.build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}   

	public static void verifyAnnouncementId(AnnouncementService announcementService, String title, String name, long id) {
		Errors errors = new Errors();
		if (id <= 0) {
			errors.addError(Error.builder()
					.title(title)
					.detail("Invalid Announcement Id")
					.build());		
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}

		// The lookup is scoped to the given user name, so a SPOC user passes only for an
		// announcement that exists for that name.
		if (!announcementService.isAnnouncementExistForSpoc(id, name)) {
			errors.addError(Error.builder()
					.title(title)
					.detail("Announcement does not exist")
					.build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}

	public static void verifyAnnouncementDelete(AnnouncementService announcementService, String role, String userName, Long announcementId) {
		Errors errors = new Errors();
		if (role.equals(Role.ADMIN)) {
			verifyAnnouncementIdForAdmin(announcementService, "Invalid DELETE request", announcementId);
		} else if (role.equals(Role.SPOC)) {
			verifyAnnouncementId(announcementService, "Invalid DELETE request", userName, announcementId);
		} else {
			errors.addError(Error.builder()
					.title("Invalid GET request")
					.detail("Only Admin and Spoc can delete the announcement")
					.build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}	

	/**
	 * The five required strings are all checked before anything is thrown. For example, a missing
	 * title and a missing visibility produce one exception with two details. Date parsing only
	 * starts once every field is present, so it never gets a null or empty date.
	 */
	public static void verifyAnnouncementDto(AnnouncementRequestDto request, String title) {
		Errors errors = new Errors();
		if (request == null) {
			errors.addError(Error.builder()
					.title(title)
					.detail("Request cannot be empty")
					.build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}

		if (StringUtils.isEmpty(request.getStartDate())) {
			errors.addError(Error.builder()
					.title(title)
					.detail("Announcement start date expected")
					.build());
		}
		if (StringUtils.isEmpty(request.getEndDate())) {
			errors.addError(Error.builder()
					.title(title)
					.detail("Announcement end date expected")
					.build());
		}
		if (StringUtils.isEmpty(request.getTitle())) {
			errors.addError(Error.builder()
					.title(title)
					.detail("Announcement title expected")
					.build());			
		}
		if (StringUtils.isEmpty(request.getDescription())) {
			errors.addError(Error.builder()
					.title(title)
					.detail("Announcement description expected")
					.build());
		}
		if (StringUtils.isEmpty(request.getVisibility())) {
			errors.addError(Error.builder()
					.title(title)
					.detail("Announcement visibility expected")
					.build());
		}
		if (errors.getErrors().size() > 0) {
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}

		verifyAnnouncementDate(request.getStartDate(), request.getEndDate(), title);

		MultipartFile document = request.getDocument();
		// The document is optional; a null or empty upload skips the content-type check.
		if (document != null && !document.isEmpty()) {
			verifyDocumentType(document);
		}

		// Each mapped list must be non-empty and hold only positive ids. The first list that fails
		// throws, so later lists are not reported.
		verifyIdList(request.getMappedRegions(), "mapped regions expected", title);
		verifyIdList(request.getMappedCircles(), "mapped circles expected", title);
		verifyIdList(request.getMappedClusters(), "mapped clusters expected", title);
		verifyIdList(request.getMappedBranches(), "mapped branches expected", title);
		verifyIdList(request.getMappedCategories(), "mapped categories expected", title);
		verifyIdList(request.getMappedChannels(), "mapped channels expected", title);
		verifyIdList(request.getMappedRoles(), "mapped roles expected", title);
	}

	/**
	 * Format errors for both dates are reported together. The back-date check runs only after both
	 * dates parse, because it splits on "-" and parses each part as an integer.
	 */
	public static void verifyAnnouncementDate(String startDate, String endDate, String title) {
		Errors errors = new Errors();
		if (!verifyDatePattern(startDate)) {
			errors.addError(Error.builder()
					.title(title)
					.detail("Invalid announcement start date format. Valid format is: yyyy-MM-dd")
					.build());			
		}
		if (!verifyDatePattern(endDate)) {
			errors.addError(Error.builder()
					.title(title)
					.detail("Invalid announcement end date format. Valid format is: yyyy-MM-dd")
					.build());			
		}
		if (errors.getErrors().size() > 0) {
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}

		if (!verifyAnnouncementForBackdate(endDate)) {
			errors.addError(Error.builder()
					.title(title)
					.detail("Announcement end date cannot be back dated")
					.build());			
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}

		// The helper returns true when the start is strictly after the end, so equal start and end
		// dates pass.
		if (verifyAnnouncementDate(DateUtils.convertStringToDate(startDate, true), DateUtils.convertStringToDate(endDate, false))) {
			errors.addError(Error.builder()
					.title(title)
					.detail("Announcement end date must same or after start date")
					.build());			
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}

	public static void verifyIdList(List<Long> id, String message, String title) {
		Errors errors = new Errors();
		// A null or empty list fails with the caller's message. A list with a null or non-positive
		// element, such as [3, 0], fails with "Invalid List of Id".
		if (id == null || id.size() < 1) {
			errors.addError(Error.builder()
					.title(title)
					.detail(message)
					.build());			
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}

		if (id.stream().anyMatch(i -> (i == null || i <= 0))) {
			errors.addError(Error.builder()
					.title(title)
					.detail("Invalid List of Id")
					.build());			
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}

	public static void verifyDocumentType(MultipartFile file) {
		Errors errors = new Errors();
		if (!allowedDocumentTypes.contains(file.getContentType())) {
			errors.addError(Error.builder()
					.title("Invalid POST request")
					.detail("Invalid Document Type")
					.build());			
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}		
	}

	public static void verifyAnnouncementPost(AnnouncementService announcementService, AnnouncementRequestDto request, String role, String userName, Long announcementId) {
		Errors errors = new Errors();		
		// The announcement id is checked before the body, so a missing or foreign announcement is
		// reported before any field errors.
		if (role.equals(Role.ADMIN)) {
			verifyAnnouncementIdForAdmin(announcementService, "Invalid POST request", announcementId);
			verifyAnnouncementDto(request, "Invalid POST request");
		} else if (role.equals(Role.SPOC)) {
			verifyAnnouncementId(announcementService, "Invalid POST request", userName, announcementId);
			verifyAnnouncementDto(request, "Invalid POST request");
		} else {
			errors.addError(Error.builder()
					.title("Invalid GET request")
					.detail("Only Admin and Spoc can update the announcement")
					.build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}	

	public static void verifyIdList(List<Long> id) {
		// This overload is the one verifyPermission uses, with a fixed message and title.
		verifyIdList(id, "Atleast one id should be there", "Invalid POST request");		
	}

	public static void verifySearch(int pageNo, String searchTerm) {
		Errors errors = new Errors();		
		// The page number is checked first, so a bad page is reported even when the search term is
		// also empty.
		verifyPageNumber(pageNo);
		if (StringUtils.isEmpty(searchTerm)) {
			errors.addError(Error.builder()
					.title("Invalid GET request")
					.detail("Search Term can not be null or empty")
					.build());
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}
	}

	public static void verifyPermission(PermissionRequestDto request, AnnouncementService announcementService) {
		Errors errors = new Errors();
		if (request == null) {
			errors.addError(Error.builder()
					.title("Invalid POST request")
					.detail("Request cannot be empty")
					.build());			
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}

		String createdBy = request.getCreatedBy();
		Long announcementId = request.getAnnouncementId();
		List<Long> ids = request.getIds();
		// A missing announcement id and an empty creator are reported together. The id list and
		// the ownership check come after, and the ownership check uses createdBy as the user name.
		if (announcementId == null) {
			errors.addError(Error.builder()
					.title("Invalid POST request")
					.detail("Announcement Id expected")
					.build());
		}
		if (StringUtils.isEmpty(createdBy)) {
			errors.addError(Error.builder()
					.title("Invalid POST request")
					.detail("Announcement created by expected")
					.build());
		}
		if (errors.getErrors().size() > 0) {
			throw new ClientException(HttpStatus.BAD_REQUEST, errors);
		}

		verifyIdList(ids);
		verifyAnnouncementId(announcementService, "Invalid POST request", createdBy, announcementId);
	}

	/**
	 * Compares the yyyy-MM-dd parts numerically, year then month then day, against the current
	 * calendar. Calendar.MONTH is zero-based, hence the +1. An end date equal to today passes.
	 * Parsing the parts as integers also handles single-digit month or day values that the pattern
	 * check accepts.
	 */
	private static boolean verifyAnnouncementForBackdate(String announcementEndDate) {
		String[] taskDate = announcementEndDate.split("-");
		Calendar calendar = Calendar.getInstance(); 

		if (Integer.parseInt(taskDate[0]) < calendar.get(Calendar.YEAR)) {
			return false;
		}
		if (Integer.parseInt(taskDate[0]) == calendar.get(Calendar.YEAR)) {
			if (Integer.parseInt(taskDate[1]) < calendar.get(Calendar.MONTH) + 1) {
				return false;
			}
			if (Integer.parseInt(taskDate[1]) == calendar.get(Calendar.MONTH) + 1) {
				if (Integer.parseInt(taskDate[2]) < Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean verifyAnnouncementDate(Timestamp startDate, Timestamp endDate) {
		if (startDate.after(endDate)) {
			return true;
		}
		return false;
	}

	private static boolean verifyDatePattern(String date) {
		try {
			// Midnight is appended so Timestamp.valueOf can parse a date-only string. Any parse
			// failure is an IllegalArgumentException and becomes false.
			java.sql.Timestamp.valueOf(date + " 00:00:00");
			return true;
		} catch(IllegalArgumentException e){
			return false;
		}
	}
}
