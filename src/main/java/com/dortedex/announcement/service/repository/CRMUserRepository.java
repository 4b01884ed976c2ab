/*
 * Spring Data repository for CRMUser, keyed by user name, using only the inherited JpaRepository
 * operations.
 */
package com.dortedex.announcement.service.repository;

import com.dortedex.announcement.service.entity.CRMUser;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CRMUserRepository extends JpaRepository<CRMUser, String> {
}
