/*
 * Shows the serial ports the service reports on the index page and records the one the user picks
 * as the service's selected port. The choice arrives as a JSON string, which a shared ObjectMapper
 * parses into MpCommPortDto before handing it to the service. Success redirects to the settings
 * page. Any failure re-renders the index page with the port list and the error message.
 */
package com.allatra.java.automationsystem.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.allatra.java.automationsystem.dto.MpCommPortDto;
import com.allatra.java.automationsystem.service.MpSerialService;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class MpMainController {
	@Autowired
	private MpSerialService mpSerialService;
	
	/**
	 * Jackson's ObjectMapper is thread-safe once configured, so one static instance serves every
	 * request.
	 */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
	
	@GetMapping("/")
	public String index(@ModelAttribute("commPort") MpCommPortDto commPort, BindingResult result, Model model) {
		// The port list is fetched on each request, so ports attached since the last visit appear.
		model.addAttribute("commports", mpSerialService.getCommPorts());
		return "index";
	}
 

    @PostMapping("/")
    public String saveCommPort(@RequestParam("commPort")  @NotNull @NotBlank String commPort, Model model) {
    	
    	try {
    		// Malformed JSON makes readValue throw, and the catch block then shows the message on
    		// the index page.
    		MpCommPortDto dto  = OBJECT_MAPPER.readValue(commPort, MpCommPortDto.class);
			mpSerialService.setSelectedCommPort(dto);
			return "redirect:/settings";
		} catch (Exception e) {
			// The failure path renders a fresh model, so the port list has to be added again for
			// the page to show it.
			model.addAttribute("commports", mpSerialService.getCommPorts());
			model.addAttribute("error", e.getLocalizedMessage());
			return "index";
		}
    	
    }

}
