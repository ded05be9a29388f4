/*
 * Spring Data JPA repository giving the standard persistence operations for MpUser entities, keyed
 * by a String id.
 */
package com.allatra.java.automationsystem.entity.database.repository;

import com.allatra.java.automationsystem.entity.database.MpUser;

import org.springframework.data.jpa.repository.JpaRepository;

public interface MpUserRepository extends JpaRepository<MpUser, String> {
}
