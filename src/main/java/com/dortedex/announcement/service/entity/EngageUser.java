/*
 * Maps a user keyed by name, with its engage role through role_name and its categories, channels
 * and CRM roles through one join table each. The three lists load lazily, so they must be read
 * while a persistence context is still open or Hibernate throws LazyInitializationException.
 */
package com.dortedex.announcement.service.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A web user with its engage role and the categories, channels and CRM roles assigned to it, which
 * bound what a spoc may target.
 */
@Entity
@Table(name = "neo_engagepro_engage_user")
@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class EngageUser {
    /**
     * A String key: the user is found by the name itself, with no numeric id.
     */
    @Id
    @Column(name = "user_name")
    private String userName;

    /**
     * Many users share one engage role, whose key is held in role_name.
     */
    @ManyToOne
    @JoinColumn(name = "role_name")
    private EngageRole engageRole;

    /**
     * LAZY: the list is fetched on first access rather than with the user.
     */
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "neo_engagepro_engage_user_category", joinColumns = @JoinColumn(name = "user_name"), inverseJoinColumns = @JoinColumn(name = "category_id"))
    private List<Category> categories;

    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "neo_engagepro_engage_user_channel", joinColumns = @JoinColumn(name = "user_name"), inverseJoinColumns = @JoinColumn(name = "channel_id"))
    private List<Channel> channels;

    /**
     * CRM roles, the same entity announcements target, separate from the engage role above.
     */
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "neo_engagepro_engage_user_role", joinColumns = @JoinColumn(name = "user_name"), inverseJoinColumns = @JoinColumn(name = "role_id"))
    private List<CRMRole> roles;
}
