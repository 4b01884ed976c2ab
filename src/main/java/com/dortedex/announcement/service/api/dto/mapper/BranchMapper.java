/*
 * Maps each cluster's branches to flat DTOs tagged with the cluster's id, and maps branch ids back
 * to Branch entities that carry only an id.
 */
package com.dortedex.announcement.service.api.dto.mapper;

import com.dortedex.announcement.service.api.dto.CommonDto;
import com.dortedex.announcement.service.entity.Branch;
import com.dortedex.announcement.service.entity.Cluster;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class BranchMapper {
    /**
     * A null cluster list gives an empty list. A cluster with a null branch list adds nothing,
     * because flatMap treats a null stream as empty.
     */
    public static List<CommonDto> toBranchDto(List<Cluster> clusters) {

        return clusters != null ? clusters.stream()
                .flatMap(cluster -> cluster.getBranches() != null ? cluster.getBranches().stream()
                        .map(branch -> CommonDto.builder().id(branch.getId()).name(branch.getName()).parentId(cluster.getId()).build()) : null)
                .collect(Collectors.toList()) : new ArrayList<>();
    }

    /**
     * Duplicates are dropped in first-seen order, so ids [3, 3, 5] give Branches 3 and 5.
     */
    public static List<Branch> toBranch(List<Long> mappedBranchId) {
        return mappedBranchId.stream().distinct().map(branchId -> Branch.builder().id(branchId).build()).collect(Collectors.toList());
    }
}
