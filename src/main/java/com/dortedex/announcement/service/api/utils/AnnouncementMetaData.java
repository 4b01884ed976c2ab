/*
 * Carries a role, an announcement and the option lists for each targeting level, as returned by
 * the permission lookup. Lombok generates accessors, equals, hashCode, toString, both constructors
 * and a builder.
 */
package com.dortedex.announcement.service.api.utils;

import com.dortedex.announcement.service.entity.Announcement;
import com.dortedex.announcement.service.entity.Region;
import com.dortedex.announcement.service.projection.GenericProjection;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class AnnouncementMetaData {
    String role;
    Announcement announcement;
    List<Region> regions;
    List<GenericProjection> circles;
    List<GenericProjection> clusters;
    List<GenericProjection> branches;
    List<GenericProjection> categories;
    List<GenericProjection> channels;
    List<GenericProjection> roles;
}
