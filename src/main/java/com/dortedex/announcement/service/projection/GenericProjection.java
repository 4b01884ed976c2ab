/*
 * One parent-child row, and its getters match the parentId, childId and childName query aliases.
 */
package com.dortedex.announcement.service.projection;

public interface GenericProjection {

    Long getParentId();

    Long getChildId();

    String getChildName();
}
