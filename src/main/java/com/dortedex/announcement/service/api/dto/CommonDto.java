package com.dortedex.announcement.service.api.dto;

import lombok.Builder;
import lombok.Getter;

/**
 * One selectable option of a hierarchy level; parentId is the option it hangs under.
 */
@Builder
@Getter
public class CommonDto {
	private Long id;
	private String name;
	/**
	 * This holds the id of the option one level up, for example circle 11 under region 1.
	 */
	private Long parentId;
}
