/*
 * Carries one create or update form: the schedule, title, description, visibility, an uploaded
 * document and, for each of the seven targeting levels, the ids of the chosen options.
 */
package com.dortedex.announcement.service.api.dto;

import java.util.List;

import lombok.Data;

import org.springframework.web.multipart.MultipartFile;

/**
 * Bound from the multipart form of create and update; dates are yyyy-MM-dd.
 */
@Data
public class AnnouncementRequestDto {
	private String startDate;
	private String endDate;
	private String title;
	private String description;
	private String visibility;
	/**
	 * Spring fills this from the multipart part named document; it stays null when the form sends
	 * no such part.
	 */
	private MultipartFile document;
	/**
	 * A repeated form parameter binds as a list, so mappedRegions=1&mappedRegions=2 gives two ids.
	 */
	private List<Long> mappedRegions;
	private List<Long> mappedCircles;
	private List<Long> mappedClusters;
	private List<Long> mappedBranches;
	private List<Long> mappedCategories;
	private List<Long> mappedChannels;
	private List<Long> mappedRoles;
}
