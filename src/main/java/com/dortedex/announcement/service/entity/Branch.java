/*
 * Maps a branch and the categories linked to it through a join table; this link joins the region,
 * circle, cluster and branch chain to the category, channel and role chain.
 */
package com.dortedex.announcement.service.entity;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "neo_engagepro_branch")
@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class Branch {
    /**
     * No generator is declared, so ids come from the rows already in the table.
     */
    @Id
    private Long id;
    private String name;

    /**
     * Many-to-many, so one category may be linked from many branches.
     */
    @ManyToMany
    @JoinTable(name = "neo_engagepro_branch_category", joinColumns = @JoinColumn(name = "branch_id"), inverseJoinColumns = @JoinColumn(name = "category_id"))
    private List<Category> categories;
}
