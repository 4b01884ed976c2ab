/*
 * Maps each category's channels to flat DTOs whose parent id is the category's id, and maps
 * channel ids back to Channel entities that hold only an id.
 */
package com.dortedex.announcement.service.api.dto.mapper;

import com.dortedex.announcement.service.api.dto.CommonDto;
import com.dortedex.announcement.service.entity.Category;
import com.dortedex.announcement.service.entity.Channel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ChannelMapper {
    /**
     * A null category list gives an empty list. A category with a null channel list adds no
     * entries, because flatMap treats a null stream as empty.
     */
    public static List<CommonDto> toChannelDto(List<Category> categories) {

        return categories != null ? categories.stream()
                .flatMap(category -> category.getChannels() != null ? category.getChannels().stream()
                        .map(channel -> CommonDto.builder().id(channel.getId()).name(channel.getName()).parentId(category.getId()).build()) : null)
                .collect(Collectors.toList()) : new ArrayList<>();
    }

    /**
     * The id list must be non-null. Duplicates are removed in order, so [1, 1, 2] gives Channels 1
     * and 2.
     */
    public static List<Channel> toChannel(List<Long> mappedChannelId) {

        return mappedChannelId.stream().distinct().map(channelId -> Channel.builder().id(channelId).build()).collect(Collectors.toList());
    }
}
