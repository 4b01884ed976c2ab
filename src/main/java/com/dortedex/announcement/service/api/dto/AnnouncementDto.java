package com.dortedex.announcement.service.api.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * Shared by the list, detail and device views; each fills only its own fields, and empty ones are
 * left out of the JSON.
 */
@Builder
@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AnnouncementDto {
	private Long id;
	private String title;
	private String description;
	private String visibility;
	private String startDate;
	private String endDate;
	private String documentPath;
	private String createdBy;
	private String createdOn;
	/**
	 * Each level carries its options as CommonDto and the chosen ids as a mapped list; a view that
	 * sets neither leaves both null, so both are dropped from the JSON.
	 */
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
