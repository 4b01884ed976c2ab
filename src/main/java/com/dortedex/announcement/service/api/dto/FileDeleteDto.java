/*
 * Holds a file's path and type, with a builder, accessors and an all-arguments constructor
 * generated by Lombok.
 */
package com.dortedex.announcement.service.api.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@AllArgsConstructor
@Builder
@Setter
@Getter
public class FileDeleteDto {
	private String path;
	private String type;

}
