/*
 * Spring Data repository for EngageUser, keyed by a String id, with only the inherited
 * JpaRepository operations.
 */
package com.dortedex.announcement.service.repository;

import com.dortedex.announcement.service.entity.EngageUser;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface EngageUserRepository extends JpaRepository<EngageUser, String> {
}
