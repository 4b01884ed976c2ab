/*
 * JPA entity for the neo_engagepro_engage_role table, identified only by role name. Hibernate
 * filters its queries with is_deleted='false', so soft-deleted roles never load.
 */
package com.dortedex.announcement.service.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Where;

@Entity
@Table(name = "neo_engagepro_engage_role")
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Where(clause = "is_deleted='false'")
public class EngageRole {

    /**
     * The role name is the primary key, so names must be unique.
     */
    @Id
    @Column(name = "role_name", columnDefinition = "nvarchar(255)")
    private String roleName;

}
