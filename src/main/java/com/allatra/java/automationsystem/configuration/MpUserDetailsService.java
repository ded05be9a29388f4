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
        MpUser user = userRepository.findById(userName).orElseThrow(() ->
                new UsernameNotFoundException("User not found"));
        // Passwords are stored as typed: mark them for the no-op encoder of the delegating encoder
        return User.withUsername(user.getUserName())
                .password("{noop}" + user.getPassword())
                .roles(user.getUserRole().name())
                .build();
    }
}
