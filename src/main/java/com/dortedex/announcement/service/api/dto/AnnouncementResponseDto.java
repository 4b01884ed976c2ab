/*
 * Holds an announcement's text, schedule and the ids mapped at each targeting level, without
 * option lists, document path or audit fields.
 */
package com.dortedex.announcement.service.api.dto;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class AnnouncementResponseDto {
	private Long id;
	private String title;
	private String description;
	private String visibility;
	private String startDate;
	private String endDate;
	/**
	 * No JsonInclude here, so Jackson writes a null list as null instead of leaving it out.
	 */
	private List<Long> mappedRegions;
	private List<Long> mappedCircles;
	private List<Long> mappedClusters;
	private List<Long> mappedBranches;
	private List<Long> mappedCategories;
	private List<Long> mappedChannels;
	private List<Long> mappedRoles;
}
