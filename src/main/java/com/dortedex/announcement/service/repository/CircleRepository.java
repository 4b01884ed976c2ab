/*
 * Repository for Circle. Besides loading by id, it finds circles, and clusters within circles,
 * that have a branch tagged with one of the given categories.
 */
package com.dortedex.announcement.service.repository;

import com.dortedex.announcement.service.entity.Category;
import com.dortedex.announcement.service.entity.Circle;
import com.dortedex.announcement.service.projection.GenericProjection;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface CircleRepository extends JpaRepository<Circle, Long> {

    List<Circle> findAllByIdIn(List<Long> ids);

    /**
     * The derived query walks circle, then clusters, then branches, then categories. Distinct
     * returns a circle once even when several branches under it match.
     */
    List<Circle> findDistinctByClustersBranchesCategoriesIn(List<Category> categories);

    /**
     * Returns one row per circle and cluster pair in which some branch of the cluster has one of
     * the given categories. Distinct collapses several matching branches into that single row.
     */
    @Query(value = "select distinct circle.id as parentId, cluster.id as childId, cluster.name as childName from Circle circle join circle.clusters cluster join cluster.branches branch join branch.categories cat where (circle.id in (:circleIds)) and (cat in (:categories))", nativeQuery = false)
    List<GenericProjection> findClustersByCircleIdAndCategories(List<Long> circleIds, List<Category> categories);
}
