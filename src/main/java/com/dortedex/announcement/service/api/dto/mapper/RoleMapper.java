/*
 * Maps each channel's roles to flat DTOs whose parent id is the channel's id, and maps role ids
 * back to CRMRole entities that hold only an id.
 */
package com.dortedex.announcement.service.api.dto.mapper;

import com.dortedex.announcement.service.api.dto.CommonDto;
import com.dortedex.announcement.service.entity.CRMRole;
import com.dortedex.announcement.service.entity.Channel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RoleMapper {
    /**
     * A null channel list gives an empty list. A channel with a null role list adds nothing, since
     * flatMap treats a null stream as empty.
     */
    public static List<CommonDto> toRoleDto(List<Channel> channels) {

        return channels != null ? channels.stream()
                .flatMap(channel -> channel.getRoles() != null ? channel.getRoles().stream()
                        .map(role -> CommonDto.builder().id(role.getId()).name(role.getName()).parentId(channel.getId()).build()) : null)
                .collect(Collectors.toList()) : new ArrayList<>();
    }

    /**
     * Duplicates are removed in first-seen order, so [7, 7, 3] gives roles 7 and 3.
     */
    public static List<CRMRole> toCRMRole(List<Long> mappedRoleId) {


        return mappedRoleId.stream().distinct().map(roleId -> CRMRole.builder().id(roleId).build()).collect(Collectors.toList());
    }
}
