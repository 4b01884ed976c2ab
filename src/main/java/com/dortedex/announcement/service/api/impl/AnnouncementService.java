/*
 * Declares the announcement operations: paged listing and title search per user, a single lookup
 * with permissions, existence checks, save, soft delete and update with an optional document, and
 * role lookup.
 */
package com.dortedex.announcement.service.api.impl;

import com.dortedex.announcement.service.api.utils.AnnouncementMetaData;
import com.dortedex.announcement.service.entity.Announcement;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface AnnouncementService {
    List<Announcement> getAnnouncements(String userName, int pageNo);

    AnnouncementMetaData getAnnouncement(Long id);

    /**
     * pageNo counts from 1, as the implementation subtracts 1 before paging.
     */
    List<Announcement> searchAnnouncements(String userName, int pageNo, String title);

    boolean isAnnouncementExist(Long id);

    boolean isAnnouncementExistForSpoc(Long id, String userName);

    Long saveAnnouncement(Announcement announcement, MultipartFile document, String userName);

    void deleteAnnouncement(Long id, String userName);

    Long updateAnnouncement(Announcement announcement, MultipartFile document, String userName);

    String getUserRole(String userName);


    List<Announcement> getAnnouncementForDeviceUser(String userName, int pageNo);
}
