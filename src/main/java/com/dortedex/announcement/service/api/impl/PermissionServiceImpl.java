/*
 * Resolves what a user may pick when targeting announcements across a region, circle, cluster and
 * branch hierarchy, plus categories, channels and roles. Each lookup first loads the user by name
 * and fails with a not-found ServiceException if the user, or the role where it is checked, is
 * absent. Admins see all regions, while SPOC users get options narrowed by their own categories,
 * channels and roles. The SPOC lookups chain level by level: the ids chosen at one level are the
 * parent ids for the next, and getPermissionsForAnnouncement runs that whole chain from the ids
 * already stored on an announcement.
 */
package com.dortedex.announcement.service.api.impl;

import com.dortedex.announcement.service.api.utils.AnnouncementMetaData;
import com.dortedex.announcement.service.api.utils.Role;
import com.dortedex.announcement.service.api.utils.StopWatch;
import com.dortedex.announcement.service.entity.Announcement;
import com.dortedex.announcement.service.entity.Branch;
import com.dortedex.announcement.service.entity.CRMRole;
import com.dortedex.announcement.service.entity.Category;
import com.dortedex.announcement.service.entity.Channel;
import com.dortedex.announcement.service.entity.Circle;
import com.dortedex.announcement.service.entity.Cluster;
import com.dortedex.announcement.service.entity.EngageUser;
import com.dortedex.announcement.service.entity.Region;
import com.dortedex.announcement.service.exception.ServiceException;
import com.dortedex.announcement.service.projection.GenericProjection;
import com.dortedex.announcement.service.repository.BranchRepository;
import com.dortedex.announcement.service.repository.CategoryRepository;
import com.dortedex.announcement.service.repository.ChannelRepository;
import com.dortedex.announcement.service.repository.CircleRepository;
import com.dortedex.announcement.service.repository.ClusterRepository;
import com.dortedex.announcement.service.repository.EngageUserRepository;
import com.dortedex.announcement.service.repository.RegionRepository;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class PermissionServiceImpl implements PermissionService {
    @Autowired
    private RegionRepository regionRepository;
    @Autowired
    private CircleRepository circleRepository;
    @Autowired
    private ClusterRepository clusterRepository;
    @Autowired
    private BranchRepository branchRepository;
    @Autowired
    private CategoryRepository categoryRepository;
    @Autowired
    private ChannelRepository channelRepository;
    @Autowired
    private EngageUserRepository engageUserRepository;

    @Override
    public List<Region> getRegions(String userName) {
        EngageUser engageUser = getEngageUser(userName);
        if (engageUser.getEngageRole() != null) {
            if (engageUser.getEngageRole().getRoleName().equals(Role.ADMIN)){
                return regionRepository.findAll();
            } else if (engageUser.getEngageRole().getRoleName().equals(Role.SPOC)) {
                // A SPOC without categories gets an empty list and no query runs.
                if (!engageUser.getCategories().isEmpty()) {
                    return regionRepository.findDistinctByCirclesClustersBranchesCategoriesIn(engageUser.getCategories());
                } else {
                    return Collections.emptyList();
                }
            }
        } else {
            // A user with no role is reported as not found, the same status used for a missing
            // user.
            throw new ServiceException("No role found for user.", HttpStatus.NOT_FOUND);
        }
        return Collections.emptyList();
    }

    @Override
    public List<Region> getRegionsById(List<Long> regionIds) {
        return regionRepository.findAllByIdIn(regionIds);
    }

    @Override
    public List<Circle> getCirclesById(List<Long> circleIds) {
        return circleRepository.findAllByIdIn(circleIds);
    }

    @Override
    public List<Cluster> getClustersById(List<Long> clusterIds) {
        return clusterRepository.findAllByIdIn(clusterIds);
    }

    @Override
    public List<Branch> getBranchesById(List<Long> branchIds) {
        return branchRepository.findAllByIdIn(branchIds);
    }

    @Override
    public List<Category> getCategoriesById(List<Long> categoryIds) {
        return categoryRepository.findAllByIdIn(categoryIds);
    }

    @Override
    public List<Channel> getChannelsById(List<Long> channelIds) {
        return channelRepository.findAllByIdIn(channelIds);
    }

    @Override
    public List<GenericProjection> getCategoriesForSpoc(String userName, List<Long> branchIds) {
        List<Category> categories = getEngageUser(userName).getCategories();
        if (!categories.isEmpty()) {
            return branchRepository.findByBranchIdAndCategories(branchIds, categories);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public List<GenericProjection> getChannelsForSpoc(String userName, List<Long> categoryIds) {
        List<Channel> channels = getEngageUser(userName).getChannels();
        if (!channels.isEmpty()) {
            return categoryRepository.findByCategoryIdsAndChannels(categoryIds, channels);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public List<GenericProjection> getRolesForSpoc(String userName, List<Long> channelIds) {
        List<CRMRole> roles = getEngageUser(userName).getRoles();
        if (!roles.isEmpty()) {
            return channelRepository.findByChannelIdsAndRoles(channelIds, roles);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public List<GenericProjection> getCirclesForSpoc(String userName, List<Long> regionIds) {
        List<Category> categories = getEngageUser(userName).getCategories();
        if (!categories.isEmpty()) {
            return regionRepository.findCirclesByRegionIdAndCategories(regionIds, categories);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public List<GenericProjection> getClustersForSpoc(String userName, List<Long> circleIds) {
        List<Category> categories = getEngageUser(userName).getCategories();
        if (!categories.isEmpty()) {
            return circleRepository.findClustersByCircleIdAndCategories(circleIds, categories);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public List<GenericProjection> getBranchesForSpoc(String userName, List<Long> clusterIds) {
        List<Category> categories = getEngageUser(userName).getCategories();
        if (!categories.isEmpty()) {
            return clusterRepository.findBranchesByClusterIdAndCategories(clusterIds, categories);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public AnnouncementMetaData getPermissionsForAnnouncement(Announcement announcement) {
        String role;
        // Times the creator lookup; the same watch is started again below to time the SPOC
        // queries.
        StopWatch stopWatch = StopWatch.newStopWatch(String.format("getUserRoleForUserName(%s)", announcement.getCreatedBy()));
        stopWatch.start(String.format("getUserRoleForUserName(%s)", announcement.getCreatedBy()));
        EngageUser engageUser = getEngageUser(announcement.getCreatedBy());
        // The role is checked before branching, so a creator without a role fails with not found
        // instead of falling through to the empty result.
        if (engageUser.getEngageRole() != null) {
            role = engageUser.getEngageRole().getRoleName();
        } else {
            throw new ServiceException("No role found for user.", HttpStatus.NOT_FOUND);
        }
        stopWatch.stop();
        stopWatch.prettyPrint();
        if (role.equals(Role.ADMIN)) {
            return AnnouncementMetaData.builder()
                    .role(role)
                    .regions(regionRepository.findAll())
                    .announcement(announcement)
                    .build();
        } else if (role.equals(Role.SPOC)) {
            stopWatch.start(String.format("getPermissionForAnnouncementBasedOnCreatedBy(%s)", announcement.getCreatedBy()));
            // Regions are not narrowed by the announcement; they are every region the creator's
            // categories reach, so the whole top level stays selectable.
            List<Region> regions = regionRepository.findDistinctByCirclesClustersBranchesCategoriesIn(engageUser.getCategories());
            // Each level's stored ids become the parent ids for the next query, and an absent or
            // empty selection becomes the single id -1 instead of an empty list. Example: stored
            // regions 3 and 7 give parentIds [3, 7], so circles come from those two regions and
            // the creator's categories; with no circles stored, clusters are queried with [-1].
            List<Long> parentIds = (announcement.getRegions() == null || announcement.getRegions().isEmpty()) ? Arrays.asList(-1L) : announcement.getRegions().stream().map(region -> region.getId()).collect(Collectors.toList());
            List<GenericProjection> circles = regionRepository.findCirclesByRegionIdAndCategories(parentIds, engageUser.getCategories());
            // From circles on, distinct() drops repeated ids before the query, so [4, 4, 9]
            // becomes [4, 9].
            parentIds = (announcement.getCircles() == null || announcement.getCircles().isEmpty()) ? Arrays.asList(-1L) : announcement.getCircles().stream().map(circle -> circle.getId()).distinct().collect(Collectors.toList());
            List<GenericProjection> clusters = circleRepository.findClustersByCircleIdAndCategories(parentIds, engageUser.getCategories());
            parentIds = (announcement.getClusters() == null || announcement.getClusters().isEmpty()) ? Arrays.asList(-1L) : announcement.getClusters().stream().map(cluster -> cluster.getId()).distinct().collect(Collectors.toList());
            List<GenericProjection> branches = clusterRepository.findBranchesByClusterIdAndCategories(parentIds, engageUser.getCategories());
            parentIds = (announcement.getBranches() == null || announcement.getBranches().isEmpty()) ? Arrays.asList(-1L) : announcement.getBranches().stream().map(branch -> branch.getId()).distinct().collect(Collectors.toList());
            List<GenericProjection> categories = branchRepository.findByBranchIdAndCategories(parentIds, engageUser.getCategories());
            parentIds = (announcement.getCategories() == null || announcement.getCategories().isEmpty()) ? Arrays.asList(-1L) : announcement.getCategories().stream().map(category -> category.getId()).distinct().collect(Collectors.toList());
            // Channels are filtered by the creator's channels, and the roles below by the
            // creator's roles, not by categories.
            List<GenericProjection> channels = categoryRepository.findByCategoryIdsAndChannels(parentIds, engageUser.getChannels());
            parentIds = (announcement.getChannels() == null || announcement.getChannels().isEmpty()) ? Arrays.asList(-1L) : announcement.getChannels().stream().map(channel -> channel.getId()).distinct().collect(Collectors.toList());
            List<GenericProjection> roles = channelRepository.findByChannelIdsAndRoles(parentIds, engageUser.getRoles());
            stopWatch.stop();
            stopWatch.prettyPrint();
            return AnnouncementMetaData.builder()
                    .role(role)
                    .announcement(announcement)
                    .regions(regions)
                    .circles(circles)
                    .clusters(clusters)
                    .branches(branches)
                    .categories(categories)
                    .channels(channels)
                    .roles(roles)
                    .build();
        } else {
            // Roles other than ADMIN and SPOC get an AnnouncementMetaData with no role,
            // announcement or lists set.
            return AnnouncementMetaData.builder().build();
        }
    }

    /**
     * Looks the user up with the user name as the id and throws a not-found ServiceException when
     * none exists; every public method that takes a user name goes through here.
     */
    private EngageUser getEngageUser(String userName) {
        return engageUserRepository.findById(userName)
                .orElseThrow(() -> new ServiceException("User does not exist.", HttpStatus.NOT_FOUND));
    }

}
