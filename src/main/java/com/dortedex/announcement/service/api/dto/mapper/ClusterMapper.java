/*
 * Maps each circle's clusters to flat DTOs whose parent id is the circle's id, and maps cluster
 * ids back to Cluster entities that hold only an id.
 */
package com.dortedex.announcement.service.api.dto.mapper;

import com.dortedex.announcement.service.api.dto.CommonDto;
import com.dortedex.announcement.service.entity.Circle;
import com.dortedex.announcement.service.entity.Cluster;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ClusterMapper {
    /**
     * A null circle list gives an empty list. A circle with a null cluster list contributes
     * nothing, because flatMap treats a null stream as empty.
     */
    public static List<CommonDto> toClusterDto(List<Circle> circles) {

        return circles != null ? circles.stream()
                .flatMap(circle -> circle.getClusters() != null ? circle.getClusters().stream()
                        .map(cluster -> CommonDto.builder().id(cluster.getId()).name(cluster.getName()).parentId(circle.getId()).build()) : null)
                .collect(Collectors.toList()) : new ArrayList<>();
    }

    /**
     * Repeated ids are dropped in order, so [2, 5, 2] gives Clusters 2 and 5.
     */
    public static List<Cluster> toCluster(List<Long> mappedClusterId) {

        return mappedClusterId.stream().distinct().map(clusterId -> Cluster.builder().id(clusterId).build()).collect(Collectors.toList());
    }
}
