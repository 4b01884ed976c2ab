/*
 * Converts announcements between the entity, request DTOs and response DTOs, all through static
 * methods with no shared state. Read paths copy scalar fields, format timestamps through
 * DateUtils, and turn each of the seven levels (region, circle, cluster, branch, category,
 * channel, role) into a list of chosen ids; the editor views also attach a list of option DTOs for
 * each level. Write paths go the other way, turning the request's id lists into entity lists with
 * each level's mapper and parsing date strings. The two announcement-list overloads fold a null
 * input into an empty list.
 */
package com.dortedex.announcement.service.api.dto.mapper;

import com.dortedex.announcement.service.api.dto.AnnouncementDto;
import com.dortedex.announcement.service.api.dto.AnnouncementRequestDto;
import com.dortedex.announcement.service.api.dto.AnnouncementResponseDto;
import com.dortedex.announcement.service.api.dto.CommonDto;
import com.dortedex.announcement.service.api.utils.AnnouncementMetaData;
import com.dortedex.announcement.service.api.utils.DateUtils;
import com.dortedex.announcement.service.entity.Announcement;
import com.dortedex.announcement.service.entity.Branch;
import com.dortedex.announcement.service.entity.CRMRole;
import com.dortedex.announcement.service.entity.Category;
import com.dortedex.announcement.service.entity.Channel;
import com.dortedex.announcement.service.entity.Circle;
import com.dortedex.announcement.service.entity.Cluster;
import com.dortedex.announcement.service.entity.Region;
import com.dortedex.announcement.service.projection.GenericProjection;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds only static methods and no fields, so it needs no instance.
 */
public class AnnouncementMapper {

	/**
	 * Summary form for list views: only id, title, creator, visibility and creation time, the last
	 * formatted by DateUtils; it has no dates, description or level fields.
	 */
	public static AnnouncementDto toAnnouncementDto(Announcement announcement) {
		return AnnouncementDto.builder()
				.id(announcement.getId())
				.title(announcement.getTitle())
				.createdBy(announcement.getCreatedBy())
				.visibility(announcement.getVisibility())
				.createdOn(DateUtils.convertTimestampToString(announcement.getCreatedOn()))
				.build();
	}
	
	/**
	 * Full view of one announcement. Every option list except regions is built from the
	 * announcement's own selection one level up, passed to that level's mapper: circles from the
	 * chosen regions, clusters from the chosen circles, and so on down to roles from the chosen
	 * channels. Only the region options come from the metadata. Each mapped list holds the ids
	 * chosen at its own level.
	 */
	public static AnnouncementDto toAnnouncementDto(AnnouncementMetaData announcementMetaData) {
		// The metadata must carry an announcement; every field below reads it without a null
		// check.
		Announcement announcement = announcementMetaData.getAnnouncement();
		
		// Example: regions holding one region with id 3 and circles null give mappedRegions [3],
		// circles built from that region, mappedCircles null and clusters null, because clusters
		// are built only when circles exist.
		return AnnouncementDto.builder()
				.id(announcement.getId())
				.title(announcement.getTitle())
				.visibility(announcement.getVisibility())
				.startDate(DateUtils.convertTimestampToString(announcement.getStartDate()))
				.endDate(DateUtils.convertTimestampToString(announcement.getEndDate()))
				.documentPath(announcement.getDocumentPath())
				.description(announcement.getDescription())
				
				.regions(announcementMetaData.getRegions() != null ? announcementMetaData.getRegions().stream().map(RegionMapper::toRegionDto).collect(Collectors.toList()) : null)
				.mappedRegions(announcement.getRegions() != null ? announcement.getRegions().stream().map(Region::getId).collect(Collectors.toList()) : null)

				.circles(announcement.getRegions() != null ? CircleMapper.toCircleDto(announcement.getRegions()) : null)
				.mappedCircles(announcement.getCircles() != null ? announcement.getCircles().stream().map(Circle::getId).collect(Collectors.toList()) : null)
				
				.clusters(announcement.getCircles() != null ? ClusterMapper.toClusterDto(announcement.getCircles()) : null)
				.mappedClusters(announcement.getClusters() != null ? announcement.getClusters().stream().map(Cluster::getId).collect(Collectors.toList()) : null)
				
				.branches(announcement.getClusters() != null ? BranchMapper.toBranchDto(announcement.getClusters()) : null)
				.mappedBranches(announcement.getBranches() != null ? announcement.getBranches().stream().map(Branch::getId).collect(Collectors.toList()) : null)
				
				.categories(announcement.getBranches() != null ? CategoryMapper.toCategoryDto(announcement.getBranches()) : null)
				.mappedCategories(announcement.getCategories() != null ? announcement.getCategories().stream().map(Category::getId).collect(Collectors.toList()) : null)
				
				.channels(announcement.getCategories() != null ? ChannelMapper.toChannelDto(announcement.getCategories()) : null)
				.mappedChannels(announcement.getChannels() != null ? announcement.getChannels().stream().map(Channel::getId).collect(Collectors.toList()) : null)
				
				.roles(announcement.getChannels() != null ? RoleMapper.toRoleDto(announcement.getChannels()) : null)
				.mappedRoles(announcement.getRoles() != null ? announcement.getRoles().stream().map(CRMRole::getId).collect(Collectors.toList()) : null)
				
				.build();
	}
	
	
	/**
	 * Same shape as the full view, but every option list except regions comes from the metadata's
	 * projection rows through toCommonDtoForSpoc instead of from the announcement's parent level,
	 * so each option keeps its parent id.
	 */
	public static AnnouncementDto toAnnouncementDtoForSpoc(AnnouncementMetaData announcementMetaData) {
		Announcement announcement = announcementMetaData.getAnnouncement();
		
		// A null metadata list gives a null option list even when the announcement has ids chosen
		// at that level; the mapped ids are read from the announcement on their own.
		return AnnouncementDto.builder()
				.id(announcement.getId())
				.title(announcement.getTitle())
				.visibility(announcement.getVisibility())
				.startDate(DateUtils.convertTimestampToString(announcement.getStartDate()))
				.endDate(DateUtils.convertTimestampToString(announcement.getEndDate()))
				.documentPath(announcement.getDocumentPath())
				.description(announcement.getDescription())
				
				.regions(announcementMetaData.getRegions() != null ? announcementMetaData.getRegions().stream().map(RegionMapper::toRegionDto).collect(Collectors.toList()) : null)
				.mappedRegions(announcement.getRegions() != null ? announcement.getRegions().stream().map(Region::getId).collect(Collectors.toList()) : null)

				.circles(announcementMetaData.getCircles() != null ? toCommonDtoForSpoc(announcementMetaData.getCircles()) : null)
				.mappedCircles(announcement.getCircles() != null ? announcement.getCircles().stream().map(Circle::getId).collect(Collectors.toList()) : null)
				
				.clusters(announcementMetaData.getClusters() != null ? toCommonDtoForSpoc(announcementMetaData.getClusters()) : null)
				.mappedClusters(announcement.getClusters() != null ? announcement.getClusters().stream().map(Cluster::getId).collect(Collectors.toList()) : null)
				
				.branches(announcementMetaData.getBranches() != null ? toCommonDtoForSpoc(announcementMetaData.getBranches()) : null)
				.mappedBranches(announcement.getBranches() != null ? announcement.getBranches().stream().map(Branch::getId).collect(Collectors.toList()) : null)
				
				.categories(announcementMetaData.getCategories() != null ? toCommonDtoForSpoc(announcementMetaData.getCategories()) : null)
				.mappedCategories(announcement.getCategories() != null ? announcement.getCategories().stream().map(Category::getId).collect(Collectors.toList()) : null)
				
				.channels(announcementMetaData.getChannels() != null ? toCommonDtoForSpoc(announcementMetaData.getChannels()) : null)
				.mappedChannels(announcement.getChannels() != null ? announcement.getChannels().stream().map(Channel::getId).collect(Collectors.toList()) : null)
				
				.roles(announcementMetaData.getRoles() != null ? toCommonDtoForSpoc(announcementMetaData.getRoles()) : null)
				.mappedRoles(announcement.getRoles() != null ? announcement.getRoles().stream().map(CRMRole::getId).collect(Collectors.toList()) : null)
				
				.build();
	}
	
	/**
	 * Null input gives a new empty list; otherwise each entity goes through the single-entity
	 * summary form, keeping order.
	 */
	public static List<AnnouncementDto> toAnnouncementDto(List<Announcement> announcements) {
		return announcements != null ? 
				announcements.stream()
				.map(announcement -> toAnnouncementDto(announcement))
				.collect(Collectors.toList())
				: new ArrayList<>();
	}
	
	/**
	 * Carries the chosen ids of all seven levels but no option lists, creator or creation time; a
	 * null level on the entity stays null rather than becoming an empty list.
	 */
	public static AnnouncementResponseDto toAnnouncementResponseDto(Announcement announcement) {
		return AnnouncementResponseDto.builder()
				.id(announcement.getId())
				.title(announcement.getTitle())
				.description(announcement.getDescription())
				.visibility(announcement.getVisibility())
				.startDate(DateUtils.convertTimestampToString(announcement.getStartDate()))
				.endDate(DateUtils.convertTimestampToString(announcement.getEndDate()))
				
				.mappedRegions(announcement.getRegions() != null ? announcement.getRegions().stream().map(Region::getId).collect(Collectors.toList()) : null)
				.mappedCircles(announcement.getCircles() != null ? announcement.getCircles().stream().map(Circle::getId).collect(Collectors.toList()) : null)
				.mappedClusters(announcement.getClusters() != null ? announcement.getClusters().stream().map(Cluster::getId).collect(Collectors.toList()) : null)
				.mappedBranches(announcement.getBranches() != null ? announcement.getBranches().stream().map(Branch::getId).collect(Collectors.toList()) : null)
				.mappedCategories(announcement.getCategories() != null ? announcement.getCategories().stream().map(Category::getId).collect(Collectors.toList()) : null)
				.mappedChannels(announcement.getChannels() != null ? announcement.getChannels().stream().map(Channel::getId).collect(Collectors.toList()) : null)
				.mappedRoles(announcement.getRoles() != null ? announcement.getRoles().stream().map(CRMRole::getId).collect(Collectors.toList()) : null)
				.build();
	}
	
	/**
	 * Builds a new entity with no id, leaving creator, creation time and document path unset. The
	 * date parser gets true for the start date and false for the end date. Each non-null id list
	 * becomes a list of entities through that level's mapper; a null list stays null.
	 */
	public static Announcement toAnnouncement(AnnouncementRequestDto request) {
		return Announcement.builder()
				.startDate(DateUtils.convertStringToDate(request.getStartDate(), true))
				.endDate(DateUtils.convertStringToDate(request.getEndDate(), false))
				.title(request.getTitle())
				.description(request.getDescription())
				.visibility(request.getVisibility())
				.regions(request.getMappedRegions() != null ? RegionMapper.toRegion(request.getMappedRegions()) : null)
				.circles(request.getMappedCircles() != null ? CircleMapper.toCircle(request.getMappedCircles()) : null)
				.clusters(request.getMappedClusters() != null ? ClusterMapper.toCluster(request.getMappedClusters()) : null)
				.branches(request.getMappedBranches() != null ? BranchMapper.toBranch(request.getMappedBranches()) : null)
				.categories(request.getMappedCategories() != null ? CategoryMapper.toCategory(request.getMappedCategories()) : null)
				.channels(request.getMappedChannels() != null ? ChannelMapper.toChannel(request.getMappedChannels()) : null)
				.roles(request.getMappedRoles() != null ? RoleMapper.toCRMRole(request.getMappedRoles()) : null)
				.build();
	}

	/**
	 * Identical to the one-argument form except that the entity's id is set to announcementId, so
	 * it stands for that existing announcement.
	 */
	public static Announcement toAnnouncement(AnnouncementRequestDto request, Long announcementId) {
		return Announcement.builder()
				.id(announcementId)
				.startDate(DateUtils.convertStringToDate(request.getStartDate(), true))
				.endDate(DateUtils.convertStringToDate(request.getEndDate(), false))
				.title(request.getTitle())
				.description(request.getDescription())
				.visibility(request.getVisibility())
				.regions(request.getMappedRegions() != null ? RegionMapper.toRegion(request.getMappedRegions()) : null)
				.circles(request.getMappedCircles() != null ? CircleMapper.toCircle(request.getMappedCircles()) : null)
				.clusters(request.getMappedClusters() != null ? ClusterMapper.toCluster(request.getMappedClusters()) : null)
				.branches(request.getMappedBranches() != null ? BranchMapper.toBranch(request.getMappedBranches()) : null)
				.categories(request.getMappedCategories() != null ? CategoryMapper.toCategory(request.getMappedCategories()) : null)
				.channels(request.getMappedChannels() != null ? ChannelMapper.toChannel(request.getMappedChannels()) : null)
				.roles(request.getMappedRoles() != null ? RoleMapper.toCRMRole(request.getMappedRoles()) : null)
				.build();
	}
	
	/**
	 * Turns each projection row into a CommonDto of child id, child name and parent id; a row with
	 * childId 7, childName North and parentId 2 becomes {id 7, name North, parentId 2}. The list
	 * must not be null, which the callers in this class check before calling.
	 */
	public static List<CommonDto> toCommonDtoForSpoc(List<GenericProjection> genericProjection) {
		return genericProjection.stream()
				.map(projection -> CommonDto.builder().id(projection.getChildId()).name(projection.getChildName()).parentId(projection.getParentId()).build())
				.collect(Collectors.toList());  
	}

	/**
	 * Null input gives a new empty list, so the device endpoint always returns a list.
	 */
	public static List<AnnouncementDto> toAnnouncementDtoForDevice(List<Announcement> announcements) {
		return announcements != null ? 
				announcements.stream()
				.map(announcement -> toAnnouncementDtoForDevice(announcement))
				.collect(Collectors.toList())
				: new ArrayList<>();
	}
	
	/**
	 * Device form: the summary fields plus description and document path, but no start or end
	 * date.
	 */
	public static AnnouncementDto toAnnouncementDtoForDevice(Announcement announcement) {
		return AnnouncementDto.builder()
				.id(announcement.getId())
				.title(announcement.getTitle())
				.description(announcement.getDescription())
				.createdBy(announcement.getCreatedBy())
				.visibility(announcement.getVisibility())
				.createdOn(DateUtils.convertTimestampToString(announcement.getCreatedOn()))
				.documentPath(announcement.getDocumentPath())
				.build();
	}
	
}
