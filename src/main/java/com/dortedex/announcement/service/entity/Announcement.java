/*
 * Maps one announcement row with its schedule, document name, audit columns and soft-delete flag,
 * and links it to its targets at seven levels through one join table each. Region, circle, cluster
 * and branch form one chain, and category, channel and CRM role another; the links here are stored
 * separately for each level, not derived from those chains. Hibernate stamps created_on on insert
 * and updated_on when a changed row is flushed, so callers set only who created or updated it.
 */
package com.dortedex.announcement.service.entity;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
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

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;
import org.hibernate.annotations.Where;

/**
 * Soft-deleted rows (is_deleted other than 'false') are invisible to every query on this entity.
 * The creator and creation time are never rewritten by an update.
 */
@Entity
@Table(name = "neo_engagepro_announcement")
@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Where(clause = "is_deleted='false'")
public class Announcement {
    /**
     * The database assigns the id on insert from an identity column, so it is null until the
     * entity is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String title;
    private String description;
    private String visibility;
    /**
     * Full timestamps here, while requests and responses carry dates as yyyy-MM-dd text.
     */
    @Column(name = "start_date")
    private Timestamp startDate;
    @Column(name = "end_date")
    private Timestamp endDate;
    /**
     * Holds a file name such as admin_1_notice.pdf; the detail and device views answer it prefixed
     * with the file server base URL and announcement/.
     */
    @Column(name = "document_path")
    private String documentPath;
    /**
     * updatable = false keeps the column out of UPDATE statements, so changing this field on a
     * loaded entity has no effect on the row.
     */
    @Column(name = "created_by", updatable = false)
    private String createdBy;
    @CreationTimestamp
    @Column(name = "created_on", updatable = false)
    private Timestamp createdOn;
    /**
     * Rewritten by each change, including a soft delete, which records the deleting user here.
     */
    @Column(name = "updated_by")
    private String updatedBy;
    @UpdateTimestamp
    @Column(name = "updated_on")
    private Timestamp updatedOn;
    /**
     * Builder.Default keeps "false" for builder-made entities too; without it the builder would
     * leave null, and a row with a null is_deleted fails the Where clause and vanishes from every
     * query.
     */
    @Builder.Default
    @Column(name = "is_deleted")
    private String isDeleted = "false";

    /**
     * This entity owns each join table, so replacing a list and saving rewrites that table's rows
     * for this announcement.
     */
    @ManyToMany
    @JoinTable(name = "neo_engagepro_announcement_region", joinColumns = @JoinColumn(name = "announcement_id"), inverseJoinColumns = @JoinColumn(name = "region_id"))
    private List<Region> regions;
    @ManyToMany
    @JoinTable(name = "neo_engagepro_announcement_circle", joinColumns = @JoinColumn(name = "announcement_id"), inverseJoinColumns = @JoinColumn(name = "circle_id"))
    private List<Circle> circles;
    @ManyToMany
    @JoinTable(name = "neo_engagepro_announcement_cluster", joinColumns = @JoinColumn(name = "announcement_id"), inverseJoinColumns = @JoinColumn(name = "cluster_id"))
    private List<Cluster> clusters;
    @ManyToMany
    @JoinTable(name = "neo_engagepro_announcement_branch", joinColumns = @JoinColumn(name = "announcement_id"), inverseJoinColumns = @JoinColumn(name = "branch_id"))
    private List<Branch> branches;
    @ManyToMany
    @JoinTable(name = "neo_engagepro_announcement_category", joinColumns = @JoinColumn(name = "announcement_id"), inverseJoinColumns = @JoinColumn(name = "category_id"))
    private List<Category> categories;
    @ManyToMany
    @JoinTable(name = "neo_engagepro_announcement_channel", joinColumns = @JoinColumn(name = "announcement_id"), inverseJoinColumns = @JoinColumn(name = "channel_id"))
    private List<Channel> channels;
    /**
     * These are CRM roles, the same entity a user's role list holds, not the engage role.
     */
    @ManyToMany
    @JoinTable(name = "neo_engagepro_announcement_role", joinColumns = @JoinColumn(name = "announcement_id"), inverseJoinColumns = @JoinColumn(name = "role_id"))
    private List<CRMRole> roles;
}
