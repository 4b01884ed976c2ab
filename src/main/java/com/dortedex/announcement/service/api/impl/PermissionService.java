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

/**
 * Looks up the region to circle to cluster to branch to category to channel to role hierarchy, in
 * full or limited to what a spoc user may see.
 */
public interface PermissionService {
    List<Region> getRegions(final String userName);

    List<Region> getRegionsById(List<Long> data);

    List<Circle> getCirclesById(List<Long> data);

    List<Cluster> getClustersById(List<Long> orDefault);

    List<Branch> getBranchesById(List<Long> orDefault);

    List<Category> getCategoriesById(List<Long> orDefault);

    List<Channel> getChannelsById(List<Long> orDefault);

    /**
     * Each *ForSpoc lookup takes the parent-level ids chosen at the previous step, for example
     * region ids for circles and channel ids for roles.
     */
    List<GenericProjection> getCirclesForSpoc(final String userName, final List<Long> rId);

    List<GenericProjection> getClustersForSpoc(final String userName, final List<Long> crId);

    List<GenericProjection> getBranchesForSpoc(final String userName, final List<Long> clId);

    List<GenericProjection> getCategoriesForSpoc(final String userName, final List<Long> brId);

    List<GenericProjection> getChannelsForSpoc(final String userName, final List<Long> catId);

    List<GenericProjection> getRolesForSpoc(final String userName, final List<Long> chId);

    /**
     * Wraps an announcement with its permission data for the detail view.
     */
    AnnouncementMetaData getPermissionsForAnnouncement(Announcement announcement);
}
