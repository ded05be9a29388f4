package com.allatra.java.automationsystem.entity.database;

import com.allatra.java.automationsystem.enumeration.MpUserRole;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;

import lombok.Data;

@Data
@Entity
public class MpUser {
    @Id
    private String userName;
    private String password;
    @Enumerated(EnumType.STRING)
    private MpUserRole userRole;

    public MpUser() {
    }
}
