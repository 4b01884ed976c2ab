/*
 * Declares the lookups behind the region, circle, cluster, branch, category, channel and role
 * hierarchy. It fetches each level by id, fetches a SPOC user's child rows for a set of parent
 * ids, and builds an announcement's metadata with permissions.
 */
package com.dortedex.announcement.service.api.impl;

import com.dortedex.announcement.service.api.utils.AnnouncementMetaData;
import com.dortedex.announcement.service.entity.Announcement;
import com.dortedex.announcement.service.entity.Branch;
import com.dortedex.announcement.service.entity.Category;
import com.dortedex.announcement.service.entity.Channel;
import com.dortedex.announcement.service.entity.Circle;
import com.dortedex.announcement.service.entity.Cluster;
import com.dortedex.announcement.service.entity.Region;
import com.dortedex.announcement.service.projection.GenericProjection;

import java.util.List;

public interface PermissionService {
    List<Region> getRegions(final String userName);

    List<Region> getRegionsById(List<Long> regionIds);

    List<Circle> getCirclesById(List<Long> circleIds);

    List<Cluster> getClustersById(List<Long> clusterIds);

    List<Branch> getBranchesById(List<Long> branchIds);

    List<Category> getCategoriesById(List<Long> categoryIds);

    List<Channel> getChannelsById(List<Long> channelIds);

    /**
     * Each ForSpoc method takes the parent level's ids and returns the next level as projections,
     * so circles come from region ids, clusters from circle ids, and so on down to roles from
     * channel ids.
     */
    List<GenericProjection> getCirclesForSpoc(final String userName, final List<Long> regionIds);

    List<GenericProjection> getClustersForSpoc(final String userName, final List<Long> circleIds);

    List<GenericProjection> getBranchesForSpoc(final String userName, final List<Long> clusterIds);

    List<GenericProjection> getCategoriesForSpoc(final String userName, final List<Long> branchIds);

    List<GenericProjection> getChannelsForSpoc(final String userName, final List<Long> categoryIds);

    List<GenericProjection> getRolesForSpoc(final String userName, final List<Long> channelIds);

    /**
     * AnnouncementServiceImpl.getAnnouncement calls this after it has rewritten any document name
     * to an open URL.
     */
    AnnouncementMetaData getPermissionsForAnnouncement(Announcement announcement);
}
