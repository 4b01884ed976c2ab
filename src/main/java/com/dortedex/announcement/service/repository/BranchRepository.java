/*
 * Repository for Branch. It loads branches by id list and reports which of the given categories
 * each given branch is linked to.
 */
package com.dortedex.announcement.service.repository;

import com.dortedex.announcement.service.entity.Branch;
import com.dortedex.announcement.service.entity.Category;
import com.dortedex.announcement.service.projection.GenericProjection;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface BranchRepository extends JpaRepository<Branch, Long> {

    List<Branch> findAllByIdIn(List<Long> ids);

    /**
     * Each row has a branch id as parentId and a linked category's id and name as child. Distinct
     * removes repeated branch-category pairs.
     */
    @Query(value = "select distinct b.id as parentId, c.id as childId, c.name as childName from Branch b join b.categories c where (b.id in (:branchIds)) and (c in (:categories))", nativeQuery = false)
    List<GenericProjection> findByBranchIdAndCategories(List<Long> branchIds, List<Category> categories);
}
