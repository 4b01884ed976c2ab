/*
 * Repository for Region. It loads regions by id and finds regions, or their circles, that lead
 * down to a branch carrying one of the given categories.
 */
package com.dortedex.announcement.service.repository;

import com.dortedex.announcement.service.entity.Category;
import com.dortedex.announcement.service.entity.Region;
import com.dortedex.announcement.service.projection.GenericProjection;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface RegionRepository extends JpaRepository<Region, Long> {

    List<Region> findAllByIdIn(List<Long> ids);

    /**
     * Follows region, then circles, clusters, branches and categories. Distinct yields each region
     * once even if many branches beneath it match.
     */
    List<Region> findDistinctByCirclesClustersBranchesCategoriesIn(List<Category> categories);

    /**
     * Returns one row per region and circle pair where some branch under that circle has a given
     * category, with the region id as parentId. Distinct collapses the many cluster and branch
     * paths into one row.
     */
    @Query(value = "select distinct region.id as parentId, circle.id as childId, circle.name as childName from Region region join region.circles circle join circle.clusters cluster join cluster.branches branch join branch.categories cat where region.id in (:regionIds) and cat in (:categories)", nativeQuery = false)
    List<GenericProjection> findCirclesByRegionIdAndCategories(List<Long> regionIds, List<Category> categories);
}
