/*
 * Configures Spring Security so that static assets are public and every other request needs a
 * login through the custom /login page. Each user keeps at most one session, and credentials are
 * checked against accounts loaded by MpUserDetailsService. Once the bean is built, it also asks
 * MpUserService to create the default super user.
 */
package com.allatra.java.automationsystem.configuration;

import com.allatra.java.automationsystem.service.MpUserService;

import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.web.SecurityFilterChain;

@Configuration
@EnableWebSecurity
public class WebSecurityConfiguration {

	@Autowired
	MpUserService userService;
	
	@Bean
	public SecurityFilterChain filterChain(HttpSecurity http) {
		// The static asset matchers come before anyRequest because rules are matched in order, and
		// anyRequest must be the last rule.
		http.authorizeHttpRequests(authorize -> authorize
		.requestMatchers("/css/**", "/webjars/**", "/fonts/**", "/img/**", "/favicon.ico").permitAll()
		.anyRequest().authenticated());
		
		http.formLogin(formLogin -> formLogin.loginPage("/login").permitAll());
		http.logout(logout -> logout.permitAll());
		
		// Solo permite un único inicio de sesión del usuario, si intenta autenticarse en otro
		// dispositivo le expulsará de los anteriores.
		http.sessionManagement(sessionManagement -> sessionManagement.maximumSessions(1));
		
		return http.build();
	}
	
	@Bean
	public DaoAuthenticationProvider authenticationProvider(MpUserDetailsService userDetailsService) {
		// Checks submitted credentials against the users that the given details service loads.
		return new DaoAuthenticationProvider(userDetailsService);
	}
	
	/**
	 * Runs once, after userService has been injected into this configuration bean.
	 */
	@PostConstruct
	public void init() {
		userService.addDefaultSuperUser();
	}
}
