/*
 * JPA entity for a sign-in account, keyed by user name, with its role stored as the enum
 * constant's name; Bean Validation rejects a blank name, a blank password or a null role.
 */
package com.allatra.java.automationsystem.entity.database;

import com.allatra.java.automationsystem.enumeration.MpUserRole;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import lombok.Data;

@Data
@Entity
public class MpUser {
    @Id
    @NotBlank(message = "User name cannot be empty")
    private String userName;
    @NotBlank(message = "Password cannot be empty")
    private String password;
    @NotNull(message = "Role cannot be null")
    @Enumerated(EnumType.STRING)
    private MpUserRole userRole;

    public MpUser() {
    }
}
