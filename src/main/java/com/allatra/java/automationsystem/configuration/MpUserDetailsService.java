package com.allatra.java.automationsystem.configuration;

import com.allatra.java.automationsystem.entity.database.MpUser;
import com.allatra.java.automationsystem.entity.database.repository.MpUserRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class MpUserDetailsService implements UserDetailsService {

    private final MpUserRepository userRepository;

    @Override
    public UserDetails loadUserByUsername(String userName) {
        // The user name is the entity's id, so lookup is by primary key. An unknown name throws
        // UsernameNotFoundException, which Spring Security reports as a failed sign-in.
        MpUser user = userRepository.findById(userName).orElseThrow(() ->
                new UsernameNotFoundException("User not found"));
        // Passwords are stored hashed with their {bcrypt} prefix; one stored as typed by an earlier version is
        // marked for the no-op encoder of the delegating encoder
        String password = user.getPassword().startsWith("{bcrypt}") ? user.getPassword() : "{noop}" + user.getPassword();
        // roles() adds the ROLE_ prefix to the enum name, so SUPER_USER becomes the authority
        // ROLE_SUPER_USER.
        return User.withUsername(user.getUserName())
                .password(password)
                .roles(user.getUserRole().name())
                .build();
    }
}
