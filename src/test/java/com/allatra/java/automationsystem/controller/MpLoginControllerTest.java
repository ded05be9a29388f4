/*
 * Tests sign-in end to end. An anonymous page request is sent to the login form, the default super
 * user signs in with the password given by the property, and a wrong password fails. An account
 * saved with a plain stored password still signs in, and logout leads to the signed-out page.
 */
package com.allatra.java.automationsystem.controller;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.logout;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.authenticated;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.unauthenticated;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.allatra.java.automationsystem.MpDriveTest;
import com.allatra.java.automationsystem.entity.database.MpUser;
import com.allatra.java.automationsystem.entity.database.repository.MpUserRepository;
import com.allatra.java.automationsystem.enumeration.MpUserRole;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;

/**
 * Its own in-memory database name and properties give this class a separate application context,
 * so the account it saves stays out of the other tests' database.
 */
@TestPropertySource(properties = {"spring.datasource.url=jdbc:h2:mem:login",
        "users.default-super-user.password=set at start"})
class MpLoginControllerTest extends MpDriveTest {

    @Autowired
    private MpUserRepository userRepository;

    @Test
    void pagesNeedSignInAndTheDefaultSuperUserAndAPasswordStoredAsTypedSignIn() throws Exception {
        mvc.perform(get("/settings")).andExpect(redirectedUrl("/login"));
        // withRoles checks the role name alone, matching what roles() received from the stored
        // enum in MpUserDetailsService.
        mvc.perform(formLogin().user("admin").password("set at start")).andExpect(authenticated().withRoles("SUPER_USER"));
        mvc.perform(formLogin().user("admin").password("wrong")).andExpect(unauthenticated());
        MpUser typed = new MpUser();
        typed.setUserName("typed");
        // Saved without the {bcrypt} prefix, so MpUserDetailsService adds {noop} and the password
        // matches exactly as typed.
        typed.setPassword("as typed");
        typed.setUserRole(MpUserRole.USER1);
        userRepository.save(typed);
        mvc.perform(formLogin().user("typed").password("as typed")).andExpect(authenticated());
        // Signing out redirects to the login page with the logout flag, which renders the sign-out
        // notice.
        mvc.perform(logout()).andExpect(redirectedUrl("/login?logout"));
        mvc.perform(get("/login?logout")).andExpect(status().isOk()).andExpect(shows("You have signed out."));
    }
}
