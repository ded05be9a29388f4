/*
 * Manages application users kept in a repository keyed by user name, hashing every password with
 * Spring Security's delegating encoder before it is saved. addDefaultSuperUser creates an "admin"
 * super user with a password from configuration, but only when no users exist at all, and it goes
 * through addUser so that password is hashed too.
 */
package com.allatra.java.automationsystem.service;

import com.allatra.java.automationsystem.entity.database.MpUser;
import com.allatra.java.automationsystem.entity.database.repository.MpUserRepository;
import com.allatra.java.automationsystem.enumeration.MpUserRole;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
@Slf4j
@AllArgsConstructor
public class MpUserService {

    /**
     * The delegating encoder stores each hash with a prefix naming its algorithm, so stored
     * passwords must be checked through a matching delegating encoder.
     */
    private static final PasswordEncoder PASSWORD_ENCODER = PasswordEncoderFactories.createDelegatingPasswordEncoder();

    private MpUserRepository userRepository;
    private Environment environment;

    public List<MpUser> getUserList() {
        return userRepository.findAll();
    }

    public MpUser getUser(String userName) {
        // Returns null instead of throwing when no user has that name.
        return userRepository.findById(userName).orElse(null);
    }

    public void addDefaultSuperUser() {
        if (getUserList().isEmpty()) {
            MpUser user = new MpUser();
            user.setUserRole(MpUserRole.SUPER_USER);
            user.setUserName("admin");
            // getRequiredProperty throws IllegalStateException if the property is not set, so
            // startup seeding fails rather than creating the user without a password.
            user.setPassword(environment.getRequiredProperty("users.default-super-user.password"));
            addUser(user);
        }
    }

    public void addUser(MpUser user) {
        // User names must be unique; a duplicate is rejected as a bad request and nothing is
        // saved.
        if (userRepository.existsById(user.getUserName())) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "User already exists");
        } else {
            // Overwrites the plain password on the caller's object with its hash before saving.
            user.setPassword(PASSWORD_ENCODER.encode(user.getPassword()));
            userRepository.save(user);
            log.info("User added: {} {}", user.getUserName(), user.getUserRole());
        }
    }

    /**
     * Only the password is taken from the argument; the stored user's role and other fields are
     * kept.
     */
    public void changePasswordUser(MpUser user) {
        MpUser userToEdit = userRepository.findById(user.getUserName()).orElseThrow(()
                -> new ResponseStatusException(HttpStatus.BAD_REQUEST, "User not found"));
        userToEdit.setPassword(PASSWORD_ENCODER.encode(user.getPassword()));
        userRepository.save(userToEdit);
        log.info("Password changed: {} {}", userToEdit.getUserName(), userToEdit.getUserRole());
    }

    /**
     * Looks the user up by name only, so other fields of the argument are ignored.
     */
    public void removeUser(MpUser user) {
        MpUser userToRemove = userRepository.findById(user.getUserName()).orElseThrow(() ->
                new ResponseStatusException(HttpStatus.BAD_REQUEST, "User not found"));
        userRepository.delete(userToRemove);
        log.info("User removed: {} {}", userToRemove.getUserName(), userToRemove.getUserRole());
    }

}
