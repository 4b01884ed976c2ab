/*
 * Repository for Category. It loads categories by id list and finds which of the given channels
 * each requested category is linked to.
 */
package com.dortedex.announcement.service.repository;

import com.dortedex.announcement.service.entity.Category;
import com.dortedex.announcement.service.entity.Channel;
import com.dortedex.announcement.service.projection.GenericProjection;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface CategoryRepository extends JpaRepository<Category, Long> {

    List<Category> findAllByIdIn(List<Long> ids);

    /**
     * Returns one row per category-channel pair, with the category id as parentId and the
     * channel's id and name as child. Duplicate pairs are dropped by distinct.
     */
    @Query(value = "select distinct c.id as parentId, ch.id as childId, ch.name as childName from Category c join c.channels ch where (c.id in (:categoryIds)) and (ch in (:channels))", nativeQuery = false)
    List<GenericProjection> findByCategoryIdsAndChannels(List<Long> categoryIds, List<Channel> channels);

}
