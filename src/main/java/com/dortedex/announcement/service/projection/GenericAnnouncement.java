/*
 * Spring Data projection of Announcement. Repository methods returning it fetch only these
 * properties, matched by getter name.
 */
package com.dortedex.announcement.service.projection;

import java.sql.Timestamp;

public interface GenericAnnouncement {

    Long getId();

    String getTitle();

    String getVisibility();

    String getCreatedBy();

    Timestamp getCreatedOn();

    String getDocumentPath();

    String getDescription();

    Timestamp getUpdatedOn();
}
