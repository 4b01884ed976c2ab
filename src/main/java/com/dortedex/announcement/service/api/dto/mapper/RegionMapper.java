/*
 * Maps regions to id and name DTOs without a parent id, and maps region ids back to Region
 * entities that carry only an id.
 */
package com.dortedex.announcement.service.api.dto.mapper;

import com.dortedex.announcement.service.api.dto.CommonDto;
import com.dortedex.announcement.service.entity.Region;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RegionMapper {
    public static CommonDto toRegionDto(Region region) {
        return CommonDto.builder().id(region.getId()).name(region.getName()).build();
    }
    /**
     * Duplicates are dropped while first-seen order is kept, so [2, 2, 7] gives Regions 2 and 7.
     */
    public static List<Region> toRegion(List<Long> mappedRegionId) {

        return mappedRegionId.stream().distinct().map(regionId -> Region.builder().id(regionId).build()).collect(Collectors.toList());
    }
    /**
     * A null list gives an empty list. Each element goes through the single-region overload.
     */
    public static List<CommonDto> toRegionDto(List<Region> region) {
        return region != null? region.stream().map(RegionMapper::toRegionDto).collect(Collectors.toList()): new ArrayList<>();
    }
}
