/*
 * Serves announcements in a Spring transaction and branches on the caller's role, which
 * getUserRole reads from the engage user table. SPOC users see only the announcements they
 * created, while ADMIN users see all of them. Each result is a page of projections copied into
 * light Announcement objects, with the total page count written to a response header. Device users
 * come from the CRM user table instead and get active, currently running announcements for their
 * roles. Save and update store an optional document through Files.uploadFile, and getFileOpenUrl
 * turns stored names into open URLs.
 */
package com.dortedex.announcement.service.api.impl;

import com.dortedex.announcement.service.api.dto.FileRequest;
import com.dortedex.announcement.service.api.utils.AnnouncementMetaData;
import com.dortedex.announcement.service.api.utils.Files;
import com.dortedex.announcement.service.api.utils.Header;
import com.dortedex.announcement.service.api.utils.Role;
import com.dortedex.announcement.service.api.utils.StopWatch;
import com.dortedex.announcement.service.entity.Announcement;
import com.dortedex.announcement.service.entity.CRMUser;
import com.dortedex.announcement.service.entity.EngageUser;
import com.dortedex.announcement.service.exception.ServiceException;
import com.dortedex.announcement.service.projection.GenericAnnouncement;
import com.dortedex.announcement.service.repository.AnnouncementRepository;
import com.dortedex.announcement.service.repository.CRMUserRepository;
import com.dortedex.announcement.service.repository.EngageUserRepository;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
@Transactional
public class AnnouncementServiceImpl implements AnnouncementService {
    private static final Logger log = LoggerFactory.getLogger(AnnouncementServiceImpl.class);
    @Autowired
    private AnnouncementRepository announcementRepository;
    @Autowired
    private EngageUserRepository engageUserRepository;
    @Autowired
    private CRMUserRepository crmUserRepository;
    @Autowired
    private PermissionService permissionService;
    /**
     * Used only to add the total-pages header in the listing and search methods.
     */
    @Autowired
    private HttpServletResponse response;
    /**
     * Chooses how getFileOpenUrl builds document URLs, and is also passed into each upload
     * request.
     */
    @Value("${issftp}")
    private boolean isSftp;

    /**
     * The FTP user, password and host are passed unchanged into each upload request.
     */
    @Value("${axis.ftp.upload.user}")
    private String user;
    @Value("${axis.ftp.upload.password}")
    private String password;
    @Value("${axis.ftp.upload.host}")
    private String host;


    /**
     * The storage folder for uploads. It also forms part of the open URL when SFTP is off.
     */
    @Value("${axis.ftp.upload.path}")
    private String filePathToStore;

    /**
     * The prefix of open URLs when SFTP is on.
     */
    @Value("${axis.ftp.upload.realpath}")
    private String openUrlPath;

    @Value("${file.name.format}")
    private String fileNameFormat;

    /**
     * The page size for every paged query. PageRequest.of rejects values below 1.
     */
    @Value("${response.data.max.pagination.size}")
    private int size;

    /**
     * The base of open URLs when SFTP is off. It is also sent with uploads.
     */
    @Value("${file_upload_url}")
    private String apiUrl;
    /**
     * Static and not final, so all instances share one value, which is copied into each upload
     * request.
     */
    static boolean isTestCase = false;

    /**
     * Resolves the role first, which throws NOT_FOUND for an unknown user or a user without a
     * role. pageNo counts from 1: page 2 with size 10 asks for rows 10 to 19, and pageNo 0 makes
     * PageRequest.of throw. Any role other than SPOC or ADMIN gets an empty list and no header.
     */
    @Override
    public List<Announcement> getAnnouncements(String userName, int pageNo) {
        StopWatch stopWatch = StopWatch.newStopWatch(String.format("getAnnouncementsWithUserNameAndPage(%s,%d)", userName, pageNo));
        stopWatch.start(String.format("getUserRoleForUserName(%s)", userName));
        final String userRole = getUserRole(userName);
        stopWatch.stop();

        if (userRole.equals(Role.SPOC)) {
            stopWatch.start(String.format("getAnnouncementsForSpocHavingUserNameAndWithPage(%s,%d)", userName, pageNo));
            // Results are limited to rows this user created, so createdBy is left off the mapped
            // objects.
            Page<GenericAnnouncement> genericAnnouncements = announcementRepository.findByCreatedBy(PageRequest.of(pageNo - 1, size), userName);
            stopWatch.stop();
            stopWatch.prettyPrint();

            // The body holds only this page's items, so the page count travels as a response
            // header.
            response.setIntHeader(Header.TOTAL_PAGES, genericAnnouncements.getTotalPages());
            // Only title, id, creation time and visibility are copied from the projection. Other
            // fields stay unset.
            return genericAnnouncements.getContent().stream().map(genericAnnouncement -> Announcement.builder()
                    .title(genericAnnouncement.getTitle()).id(genericAnnouncement.getId())
                    .createdOn(genericAnnouncement.getCreatedOn())
                    .visibility(genericAnnouncement.getVisibility()).build()).collect(Collectors.toList());
        } else if (userRole.equals(Role.ADMIN)) {
            stopWatch.start(String.format("getAnnouncementsForAdminWithPage(%d)", pageNo));
            // Admins page over all announcements and also receive each creator's name.
            Page<GenericAnnouncement> genericAnnouncements = announcementRepository.findBy(PageRequest.of(pageNo - 1, size));
            stopWatch.stop();
            stopWatch.prettyPrint();

            response.setIntHeader(Header.TOTAL_PAGES, genericAnnouncements.getTotalPages());
            return genericAnnouncements.getContent().stream().map(genericAnnouncement -> Announcement.builder()
                    .title(genericAnnouncement.getTitle()).id(genericAnnouncement.getId())
                    .createdOn(genericAnnouncement.getCreatedOn())
                    .visibility(genericAnnouncement.getVisibility()).createdBy(genericAnnouncement.getCreatedBy()).build()).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * Loads the full entity, throwing NOT_FOUND for an unknown id. It replaces a non-empty
     * document name with its open URL, then lets PermissionService build the returned metadata
     * from that entity.
     */
    @Override
    @Transactional(readOnly = true)
    public AnnouncementMetaData getAnnouncement(Long id) {
        StopWatch stopWatch = StopWatch.newStopWatch(String.format("getAnnouncementForId(%d)", id));
        stopWatch.start(String.format("getAnnouncementForId(%d)", id));
        final Announcement announcement = announcementRepository.findById(id).orElseThrow(() -> new ServiceException("Announcement does not exist.", HttpStatus.NOT_FOUND));
        // Null and empty paths are left as they are, so no URL is built without a file.
        if (!StringUtils.isEmpty(announcement.getDocumentPath()))
            announcement.setDocumentPath(getFileOpenUrl(announcement.getDocumentPath()));
        stopWatch.stop();
        stopWatch.prettyPrint();

        return permissionService.getPermissionsForAnnouncement(announcement);
    }

    /**
     * Joins the strings as they are, so configured values must carry their own separators. With
     * SFTP off, apiUrl "A/", filePathToStore "docs/" and name "x.pdf" give "A/docs/x.pdf". With
     * SFTP on, the result is openUrlPath followed by the name.
     */
    private String getFileOpenUrl(String fileName) {
        if (!isSftp)
            return apiUrl + filePathToStore + fileName;
        return openUrlPath + fileName;
    }

    /**
     * Uses the same role split, paging and header as getAnnouncements, but keeps only titles that
     * contain the given text. SPOC users search only their own announcements.
     */
    @Override
    public List<Announcement> searchAnnouncements(String userName, int pageNo, String title) {
        StopWatch stopWatch = StopWatch.newStopWatch(String.format("searchAnnouncementsWithUserNameAndPageAndTitle(%s,%d,%s)", userName, pageNo, title));
        stopWatch.start(String.format("getUserRoleForUserName(%s)", userName));
        final String userRole = getUserRole(userName);
        stopWatch.stop();
        if (userRole.equals(Role.SPOC)) {
            stopWatch.start(String.format("searchAnnouncementsForSpocHavingUserNameAndWithPageAndTitle(%s,%d,%s)", userName, pageNo, title));
            Page<GenericAnnouncement> genericAnnouncements = announcementRepository.findByCreatedByAndTitleContaining(PageRequest.of(pageNo - 1, size), userName, title);
            stopWatch.stop();
            stopWatch.prettyPrint();

            response.setIntHeader(Header.TOTAL_PAGES, genericAnnouncements.getTotalPages());
            return genericAnnouncements.getContent().stream().map(genericAnnouncement -> Announcement.builder()
                    .title(genericAnnouncement.getTitle()).id(genericAnnouncement.getId())
                    .createdOn(genericAnnouncement.getCreatedOn())
                    .visibility(genericAnnouncement.getVisibility()).build()).collect(Collectors.toList());
        } else if (userRole.equals(Role.ADMIN)) {
            stopWatch.start(String.format("searchAnnouncementsForAdminWithPageAndTitle(%d,%s)", pageNo, title));
            Page<GenericAnnouncement> genericAnnouncements = announcementRepository.findByTitleContaining(PageRequest.of(pageNo - 1, size), title);
            stopWatch.stop();
            stopWatch.prettyPrint();

            response.setIntHeader(Header.TOTAL_PAGES, genericAnnouncements.getTotalPages());
            return genericAnnouncements.getContent().stream().map(genericAnnouncement -> Announcement.builder()
                    .title(genericAnnouncement.getTitle()).id(genericAnnouncement.getId())
                    .createdOn(genericAnnouncement.getCreatedOn())
                    .visibility(genericAnnouncement.getVisibility()).createdBy(genericAnnouncement.getCreatedBy()).build()).collect(Collectors.toList());

        }
        return Collections.emptyList();
    }

    /**
     * Matches any announcement with this id, whoever created it.
     */
    @Override
    public boolean isAnnouncementExist(Long id) {
        return announcementRepository.existsById(id);
    }

    /**
     * True only when an announcement with this id was created by this user.
     */
    @Override
    public boolean isAnnouncementExistForSpoc(Long id, String userName) {
        return announcementRepository.existsByIdAndCreatedBy(id, userName);
    }

    /**
     * Stamps the caller as both creator and updater, then saves before any upload. A null document
     * skips the upload, and the returned id comes from the saved entity.
     */
    @Override
    public Long saveAnnouncement(Announcement announcement, MultipartFile document, String userName) {
        StopWatch stopWatch = StopWatch.newStopWatch(String.format("saveAnnouncement"));
        stopWatch.start(String.format("saveAnnouncement"));
        announcement.setCreatedBy(userName);
        announcement.setUpdatedBy(userName);
        final Announcement savedAnnouncement = announcementRepository.save(announcement);
        if (document != null) {
            // A new announcement has no earlier file, so oldFileName is null.
            FileRequest request = FileRequest.builder()
                    .oldFileName(null).userName(userName)
                    .file(document).filePathToStore(filePathToStore)
                    .fileNameFormat(fileNameFormat).isTestCase(isTestCase)
                    .isSftp(isSftp).ftpUser(user).ftpPassword(password)
                    .host(host).apiUrl(apiUrl).build();

            // The name returned by the upload becomes the document path on the passed-in object,
            // set after the save.
            announcement.setDocumentPath(Files.uploadFile(request));
        }
        stopWatch.stop();
        stopWatch.prettyPrint();

        return savedAnnouncement.getId();
    }

    /**
     * Passes the caller and the current instant to the repository's softDelete instead of calling
     * delete.
     */
    @Override
    public void deleteAnnouncement(Long id, String userName) {
        announcementRepository.softDelete(id, userName, Timestamp.from(Instant.now()));
    }


    /**
     * Reads the stored row first, throwing NOT_FOUND if the id is unknown, so its document path
     * can be copied into the incoming object. That object is then saved with the caller as
     * updater.
     */
    @Override
    public Long updateAnnouncement(Announcement announcement, MultipartFile document, String userName) {
        StopWatch stopWatch = StopWatch.newStopWatch(String.format("updateAnnouncementForId(%d)", announcement.getId()));

        stopWatch.start(String.format("saveAnnouncement"));
        final Announcement oldAnnouncement = announcementRepository.findById(announcement.getId()).orElseThrow(() ->
                new ServiceException("Announcement does not exist.", HttpStatus.NOT_FOUND));
        final String oldDocumentPath = oldAnnouncement.getDocumentPath();
        // The stored document stays unless a new one is uploaded below.
        announcement.setDocumentPath(oldDocumentPath);
        announcement.setUpdatedBy(userName);
        final Announcement updatedAnnouncement = announcementRepository.save(announcement);
        if (document != null) {
            // The previous path goes into the request as oldFileName, alongside the new file.
            FileRequest request = FileRequest.builder()
                    .oldFileName(oldDocumentPath).userName(userName)
                    .file(document).filePathToStore(filePathToStore)
                    .fileNameFormat(fileNameFormat).isTestCase(isTestCase)
                    .isSftp(isSftp).ftpUser(user).ftpPassword(password)
                    .host(host).apiUrl(apiUrl).build();

            // The uploaded name is set on the entity that save returned.
            updatedAnnouncement.setDocumentPath(Files.uploadFile(request));
        }
        stopWatch.stop();
        stopWatch.prettyPrint();
        return updatedAnnouncement.getId();
    }

    /**
     * Uses the user name as the key in the engage user repository. An unknown user and a user with
     * no role both throw ServiceException with NOT_FOUND.
     */
    @Override
    public String getUserRole(String userName) {
        StopWatch stopWatch = StopWatch.newStopWatch(String.format("getUserRoleForUserName(%s)", userName));
        stopWatch.start(String.format("getUserRoleForUserName(%s)", userName));

        final EngageUser engageUser = engageUserRepository.findById(userName).orElseThrow(() -> new ServiceException("User does not exist.", HttpStatus.NOT_FOUND));
        if (engageUser.getEngageRole() == null)
            throw new ServiceException("No role found for user.", HttpStatus.NOT_FOUND);
        stopWatch.stop();
        stopWatch.prettyPrint();
        return engageUser.getEngageRole().getRoleName();
    }

    /**
     * Pages announcements for a CRM device user with the most recently updated first. Unlike the
     * admin and SPOC listings, it sets no total-pages header.
     */
    @Override
    @Transactional(readOnly = true)
    public List<Announcement> getAnnouncementForDeviceUser(String userName, int pageNo) {
        final StopWatch stopWatch = StopWatch.newStopWatch(String.format("getAnnouncementForDeviceUser(%s,%d)", userName, pageNo));
        stopWatch.start(String.format("getRolesForDeviceUser(%s)", userName));
        final CRMUser crmUser = crmUserRepository.findById(userName).orElseThrow(() -> new ServiceException("User does not exist.", HttpStatus.NOT_FOUND));
        stopWatch.stop();
        stopWatch.prettyPrint();
        // A user with no roles gets NOT_FOUND from the throw after this block, not an empty page.
        if (!crmUser.getRoles().isEmpty()) {
            stopWatch.start(String.format("getAnnouncementForDeviceUser(%s)", userName));
            // Matches announcements whose visibility is "active", whose start date is before now
            // and end date is after now, and that share at least one role with the user. Distinct
            // stops an announcement linked to several of those roles from appearing twice. The two
            // timestamps come from separate clock reads.
            Page<GenericAnnouncement> genericAnnouncements = announcementRepository.findDistinctByVisibilityAndStartDateBeforeAndEndDateAfterAndRolesIn(
                    PageRequest.of(pageNo - 1, size, Sort.by(Sort.Direction.DESC, "updatedOn")),
                    "active", Timestamp.from(Instant.now()), Timestamp.from(Instant.now()), crmUser.getRoles());
            stopWatch.stop();
            stopWatch.prettyPrint();
            return genericAnnouncements.getContent().stream()
                    .map(genericAnnouncement -> Announcement.builder()
                            .title(genericAnnouncement.getTitle())
                            .id(genericAnnouncement.getId())
                            .createdOn(genericAnnouncement.getCreatedOn())
                            .visibility(genericAnnouncement.getVisibility())
                            .documentPath(StringUtils.isEmpty(genericAnnouncement.getDocumentPath()) ? null : getFileOpenUrl(genericAnnouncement.getDocumentPath()))
                            .description(genericAnnouncement.getDescription())
                            .build()).collect(Collectors.toList());

        }
        throw new ServiceException("No role found for user.", HttpStatus.NOT_FOUND);
    }


    /**
     * These setters let code outside Spring replace each injected collaborator and configured
     * value.
     */
    public void setAnnouncementRepository(final AnnouncementRepository announcementRepository) {
        this.announcementRepository = announcementRepository;
    }

    public void setEngageUserRepository(final EngageUserRepository engageUserRepository) {
        this.engageUserRepository = engageUserRepository;
    }

    public void setCrmUserRepository(final CRMUserRepository crmUserRepository) {
        this.crmUserRepository = crmUserRepository;
    }

    public void setPermissionService(final PermissionService permissionService) {
        this.permissionService = permissionService;
    }

    public void setResponse(final HttpServletResponse response) {
        this.response = response;
    }

    public void setSftp(final boolean isSftp) {
        this.isSftp = isSftp;
    }


    public void setUser(final String user) {
        this.user = user;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public void setFilePathToStore(final String filePathToStore) {
        this.filePathToStore = filePathToStore;
    }

    public void setOpenUrlPath(final String openUrlPath) {
        this.openUrlPath = openUrlPath;
    }

    public void setFileNameFormat(final String fileNameFormat) {
        this.fileNameFormat = fileNameFormat;
    }

    public void setSize(final int size) {
        this.size = size;
    }

    public void setApiUrl(final String apiUrl) {
        this.apiUrl = apiUrl;
    }


}
