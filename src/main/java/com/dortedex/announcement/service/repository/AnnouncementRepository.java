/*
 * Spring Data repository for Announcement. Its paged finders return GenericAnnouncement
 * projections filtered by author, title text or audience, and softDelete flags a row instead of
 * removing it.
 */
package com.dortedex.announcement.service.repository;

import com.dortedex.announcement.service.entity.Announcement;
import com.dortedex.announcement.service.entity.CRMRole;
import com.dortedex.announcement.service.projection.GenericAnnouncement;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface AnnouncementRepository extends JpaRepository<Announcement, Long> {

    Page<GenericAnnouncement> findByCreatedBy(Pageable pageable, String createdBy);

    Page<GenericAnnouncement> findBy(Pageable pageable);

    /**
     * Containing turns the title into a '%title%' LIKE match, so any announcement by that author
     * whose title holds the text is returned.
     */
    Page<GenericAnnouncement> findByCreatedByAndTitleContaining(Pageable pageable, String createdBy, String title);

    Page<GenericAnnouncement> findByTitleContaining(Pageable pageable, String title);

    boolean existsByIdAndCreatedBy(Long id, String createdBy);

    @Modifying
    @Query(value = "UPDATE Announcement a SET a.isDeleted = 'true', a.updatedBy = :user, a.updatedOn = :timestamp WHERE a.id = :id", nativeQuery = false)
    void softDelete(Long id, String user, Timestamp timestamp);

    /**
     * Returns announcements with this visibility whose startDate is earlier than the first
     * timestamp and endDate later than the second, linked to any of the roles. Distinct stops one
     * announcement appearing once per matching role.
     */
    Page<GenericAnnouncement> findDistinctByVisibilityAndStartDateBeforeAndEndDateAfterAndRolesIn(Pageable pageable, String visibility, Timestamp startDate, Timestamp endDate, List<CRMRole> roles);

}
