/*
 * Repository for Channel. It loads channels by id list and lists which of the given roles are
 * attached to each requested channel.
 */
package com.dortedex.announcement.service.repository;

import com.dortedex.announcement.service.entity.CRMRole;
import com.dortedex.announcement.service.entity.Channel;
import com.dortedex.announcement.service.projection.GenericProjection;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ChannelRepository extends JpaRepository<Channel, Long> {

    List<Channel> findAllByIdIn(List<Long> ids);

    /**
     * Each row has a channel id as parentId and a matching role's id and name as child. Distinct
     * keeps each channel-role pair once.
     */
    @Query(value = "select distinct c.id as parentId, r.id as childId, r.name as childName from Channel c join c.roles r where (c.id in (:channelIds)) and (r in (:roles))", nativeQuery = false)
    List<GenericProjection> findByChannelIdsAndRoles(List<Long> channelIds, List<CRMRole> roles);
}
