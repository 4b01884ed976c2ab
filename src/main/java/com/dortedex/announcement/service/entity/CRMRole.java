/*
 * Maps a CRM role by id and name; it ends the category and channel chain and is what announcements
 * and users both list as roles.
 */
package com.dortedex.announcement.service.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "neo_engagepro_role")
@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class CRMRole {
    @Id
    private Long id;
    private String name;
}
