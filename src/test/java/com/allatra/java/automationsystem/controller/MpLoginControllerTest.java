package com.allatra.java.automationsystem.controller;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.logout;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.authenticated;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.unauthenticated;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.allatra.java.automationsystem.MpDriveTest;

import org.junit.jupiter.api.Test;

class MpLoginControllerTest extends MpDriveTest {

    @Test
    void pagesNeedSignInAndTheDefaultSuperUserSignsInAndOut() throws Exception {
        mvc.perform(get("/settings")).andExpect(redirectedUrl("/login"));
        mvc.perform(formLogin().user("admin").password("secret")).andExpect(authenticated().withRoles("SUPER_USER"));
        mvc.perform(formLogin().user("admin").password("wrong")).andExpect(unauthenticated());
        mvc.perform(logout()).andExpect(redirectedUrl("/login?logout"));
        mvc.perform(get("/login?logout")).andExpect(status().isOk()).andExpect(shows("You have signed out."));
    }
}
