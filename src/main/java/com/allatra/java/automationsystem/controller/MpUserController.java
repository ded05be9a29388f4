/*
 * Backs the user-management page: it lists users and handles adding a user, changing a password
 * and removing a user, each time delegating to MpUserService and re-rendering the same "users"
 * view with a fresh user list and, where it applies, an alert or error message.
 */
package com.allatra.java.automationsystem.controller;

import com.allatra.java.automationsystem.entity.database.MpUser;
import com.allatra.java.automationsystem.service.MpUserService;

import jakarta.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.server.ResponseStatusException;

@RequiredArgsConstructor
@Controller
public class MpUserController
{
    private static final String TIMEOUT = "timeout";
    private static final String SUCCESS = "success";
    private static final String EXCEPTION = "Exception: ";
    private static final String ERROR_CODE = "Error code ";

    /**
     * Injected through the constructor Lombok generates for final fields.
     */
    private final MpUserService userService;

    @GetMapping("/users")
    public String users(@ModelAttribute("formData") final MpUser formData, final BindingResult result, final Model model)
    {
        model.addAttribute("users", userService.getUserList());

        return "users";
    }

    /**
     * Adds the user only when validation passed; a ResponseStatusException from the service
     * becomes an error message carrying its reason instead of an error page.
     */
    @PostMapping("/users/add")
    public String usersAdd(@ModelAttribute("formData") @Valid final MpUser formData, final BindingResult result, final Model model)
    {
        try
        {
            if (!result.hasErrors())
            {
                userService.addUser(formData);
            }
        }
        catch (final ResponseStatusException e)
        {
            model.addAttribute("error", e.getReason());
        }

        model.addAttribute("users", userService.getUserList());

        // The success alert needs both no service error and no validation error, so a failed add
        // never shows it.
        if (!model.containsAttribute("error") && !result.hasErrors())
        {
            model.addAttribute("alert", "User added successfully");
        }

        // The fields are cleared after every add attempt, successful or not, so the re-rendered
        // form comes back empty, password included.
        formData.setUserRole(null);
        formData.setUserName(null);
        formData.setPassword(null);

        return "users";
    }

    /**
     * Not validated, and the success alert is added whenever changePasswordUser returns; any
     * exception it throws is not caught here.
     */
    @PostMapping("/users/changePassword")
    public String usersChangePassword(@ModelAttribute("formData") final MpUser formData, final BindingResult result, final Model model)
    {
        userService.changePasswordUser(formData);

        model.addAttribute("users", userService.getUserList());
        model.addAttribute("alert", "Password changed successfully");

        return "users";
    }

    /**
     * Same pattern as the password change: the alert is unconditional once removeUser returns.
     */
    @PostMapping("/users/remove")
    public String usersRemove(@ModelAttribute("formData") final MpUser formData, final BindingResult result, final Model model)
    {
        userService.removeUser(formData);

        model.addAttribute("users", userService.getUserList());
        model.addAttribute("alert", "User removed successfully");

        return "users";
    }
}
