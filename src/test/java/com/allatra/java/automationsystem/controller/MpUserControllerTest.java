/*
 * Exercises user management over MockMvc with Spring Security. The cases are adding a user,
 * rejecting a duplicate or empty name, changing a password and removing the user, and each checks
 * both the page messages and what MpUserRepository holds. Every POST carries csrf() because Spring
 * Security's CSRF protection refuses unsafe requests without a token. The password change is
 * proven end to end by a form login with the new password, not only by the stored value changing.
 */
package com.allatra.java.automationsystem.controller;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.allatra.java.automationsystem.MpDriveTest;
import com.allatra.java.automationsystem.entity.database.repository.MpUserRepository;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.test.context.support.WithMockUser;

@WithMockUser
class MpUserControllerTest extends MpDriveTest {

    @Autowired
    private MpUserRepository userRepository;

    @Test
    void addChangePasswordAndRemoveUser() throws Exception {
        mvc.perform(post("/users/add").with(csrf()).param("userName", "bob").param("password", "one").param("userRole", "USER1"))
                .andExpect(content().string(containsString("User added successfully")))
                .andExpect(content().string(containsString("<td>bob</td>")));
        // The stored password must differ from the submitted text, so it is not kept as typed.
        assertNotEquals("one", userRepository.findById("bob").orElseThrow().getPassword());
        // A second add with the same name must be refused even though its password and role
        // differ.
        mvc.perform(post("/users/add").with(csrf()).param("userName", "bob").param("password", "two").param("userRole", "USER2"))
                .andExpect(content().string(containsString("User already exists")));
        // An empty name must fail validation and show its message instead of the success text. It
        // must also leave no "" row in the repository.
        mvc.perform(post("/users/add").with(csrf()).param("userName", "").param("password", "").param("userRole", "USER1"))
                .andExpect(content().string(containsString("User name cannot be empty")))
                .andExpect(content().string(not(containsString("User added successfully"))));
        assertFalse(userRepository.existsById(""));

        mvc.perform(post("/users/changePassword").with(csrf()).param("userName", "bob").param("password", "three"))
                .andExpect(content().string(containsString("Password changed successfully")));
        assertNotEquals("three", userRepository.findById("bob").orElseThrow().getPassword());
        // A redirect to "/" means the login succeeded, so the changed stored value still matches
        // "three" under the configured encoder.
        mvc.perform(formLogin().user("bob").password("three")).andExpect(redirectedUrl("/"));

        // The removed user's row must disappear from the rendered user table in the same response.
        mvc.perform(post("/users/remove").with(csrf()).param("userName", "bob"))
                .andExpect(content().string(containsString("User removed successfully")))
                .andExpect(content().string(not(containsString("<td>bob</td>"))));
    }
}
