/*
 * Maps each region's circles to flat DTOs whose parent id is the region's id, and maps circle ids
 * back to Circle entities that carry only an id.
 */
package com.dortedex.announcement.service.api.dto.mapper;

import com.dortedex.announcement.service.api.dto.CommonDto;
import com.dortedex.announcement.service.entity.Circle;
import com.dortedex.announcement.service.entity.Region;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CircleMapper {
    /**
     * A null region list gives an empty list. A region with a null circle list adds nothing, since
     * flatMap treats a null stream as empty.
     */
    public static List<CommonDto> toCircleDto(List<Region> regions) {

        return regions != null ? regions.stream()
                .flatMap(region -> region.getCircles() != null ? region.getCircles().stream()
                        .map(circle -> CommonDto.builder().id(circle.getId()).name(circle.getName()).parentId(region.getId()).build()) : null)
                .collect(Collectors.toList()) : new ArrayList<>();
    }

    /**
     * Duplicates go in first-seen order, so ids [6, 6, 8] give Circles 6 and 8.
     */
    public static List<Circle> toCircle(List<Long> mappedCircleId) {
        return mappedCircleId.stream().distinct().map(circleId -> Circle.builder().id(circleId).build()).collect(Collectors.toList());
    }
}
