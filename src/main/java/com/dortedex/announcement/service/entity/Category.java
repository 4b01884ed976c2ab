/*
 * Maps a category and, through its own join table, the channels under it, the step between branch
 * and channel in the targeting chain.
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
@Table(name = "neo_engagepro_category")
@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class Category {
    /**
     * Assigned by the data, not generated, since no generator is declared.
     */
    @Id
    private Long id;
    private String name;

    /**
     * Many-to-many, so a channel can sit under several categories.
     */
    @ManyToMany
    @JoinTable(name = "neo_engagepro_category_channel", joinColumns = @JoinColumn(name = "category_id"), inverseJoinColumns = @JoinColumn(name = "channel_id"))
    private List<Channel> channels;
}
