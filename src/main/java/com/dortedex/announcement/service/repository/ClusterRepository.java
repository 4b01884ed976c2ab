/*
 * Repository for Cluster. It loads clusters by id and finds clusters, or the branches within them,
 * that carry one of the given categories.
 */
package com.dortedex.announcement.service.repository;

import com.dortedex.announcement.service.entity.Category;
import com.dortedex.announcement.service.entity.Cluster;
import com.dortedex.announcement.service.projection.GenericProjection;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ClusterRepository extends JpaRepository<Cluster, Long> {

    List<Cluster> findAllByIdIn(List<Long> ids);

    /**
     * Walks from each cluster through its branches to their categories, and distinct returns a
     * cluster once however many of its branches match.
     */
    List<Cluster> findDistinctByBranchesCategoriesIn(List<Category> categories);

    /**
     * Returns one row per cluster and branch pair where the branch has any of the given
     * categories, with the cluster id as parentId. Distinct removes repeats caused by several
     * matching categories.
     */
    @Query(value = "select distinct cluster.id as parentId, branch.id as childId, branch.name as childName from Cluster cluster join cluster.branches branch join branch.categories cat where (cluster.id in (:clusterIds)) and (cat in (:categories))", nativeQuery = false)
    List<GenericProjection> findBranchesByClusterIdAndCategories(List<Long> clusterIds, List<Category> categories);
}
