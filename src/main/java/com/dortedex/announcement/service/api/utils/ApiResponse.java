/*
 * Declares the field sets of three announcement views as nested classes with getters only: the
 * list entry, the device entry, which inherits the list fields and adds description and document
 * path, and the detail view with option lists and mapped ids for each level.
 */
package com.dortedex.announcement.service.api.utils;

import com.dortedex.announcement.service.api.dto.CommonDto;

import java.util.List;

import lombok.Getter;

/**
 * Response models that document the shape each view of AnnouncementDto fills.
 */
public class ApiResponse {

	@Getter
	public static class getAllAnnouncements {
		private Long id;
		private String title;
		private String visibility;
		private String createdBy;
		private String createdOn;
	}

	/**
	 * A device entry is a list entry plus the body text and document, gained by extending the list
	 * class.
	 */
	@Getter
	public static class getAnnouncementsForDevice extends getAllAnnouncements {
		private String description;
		private String documentPath;
	}

	/**
	 * Each level pairs the options offered, whose parentId links an option to the one above it,
	 * with the ids this announcement is mapped to.
	 */
	@Getter
	public static class getAnnouncement {
		private Long id;
		private String title;
		private String description;
		private String visibility;
		private String startDate;
		private String endDate;
		private String documentPath;
		private List<CommonDto> regions;
		private List<Long> mappedRegions;
		private List<CommonDto> circles;
		private List<Long> mappedCircles;
		private List<CommonDto> clusters;
		private List<Long> mappedClusters;
		private List<CommonDto> branches;
		private List<Long> mappedBranches;
		private List<CommonDto> categories;
		private List<Long> mappedCategories;
		private List<CommonDto> channels;
		private List<Long> mappedChannels;
		private List<CommonDto> roles;
		private List<Long> mappedRoles;
	}
}
