/*
 * Lombok data class pairing a list of ids with one announcement id and the creator's name.
 */
package com.dortedex.announcement.service.api.dto;

import java.util.List;

import lombok.Data;

@Data
public class PermissionRequestDto {
	private List<Long> ids;
	private Long announcementId;
	private String createdBy;
}
