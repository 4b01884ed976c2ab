/*
 * JPA entity for rows of the neo_engagepro_user table, keyed by user name. Its roles are linked
 * through the neo_engagepro_user_role join table. Hibernate adds is_deleted='false' to every query
 * on it, so soft-deleted users are never loaded.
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
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Where;

@Entity
@Table(name = "neo_engagepro_user")
@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Where(clause = "is_deleted='false'")
public class CRMUser {
    /**
     * The user name is the primary key, so two users cannot share a name, and it is also the join
     * key in neo_engagepro_user_role.
     */
    @Id
    @Column(name = "user_name", columnDefinition = "nvarchar(255)")
    private String userName;
    
    /**
     * Roles are fetched lazily, so this list must be read while the persistence session that
     * loaded the user is still open.
     */
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "neo_engagepro_user_role",
            joinColumns = @JoinColumn(name = "user_name", referencedColumnName = "user_name"),
            inverseJoinColumns = @JoinColumn(name = "role_id", referencedColumnName = "id")
    )
    private List<CRMRole> roles;
}
