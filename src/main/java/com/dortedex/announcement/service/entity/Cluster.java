/*
 * Maps a cluster and the branches under it, the step between circle and branch.
 */
package com.dortedex.announcement.service.entity;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "neo_engagepro_cluster")
@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class Cluster {
    @Id
    private Long id;
    private String name;

    /**
     * The cluster_id column sits on the branch table, so each branch belongs to at most one
     * cluster and no join table is used.
     */
    @OneToMany
    @JoinColumn(name = "cluster_id")
    private List<Branch> branches;
}
