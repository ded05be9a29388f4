/*
 * Renders the login view for GET /login and puts nothing in the model.
 */
package com.allatra.java.automationsystem.controller;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class MpLoginController {

	@GetMapping("/login")
	public String index(Model model) {
		return "login";
	}
}
