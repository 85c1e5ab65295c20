/*
 * Maps the two /tl pages to view names; neither handler uses the model or principal it receives.
 */
package com.galtebex.tlx10.server.web;

import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class TLController {

    /**
     * Without a method restriction this accepts any HTTP method.
     */
    @RequestMapping(path = "/tl/credential-selection")
    public String credentialSelection(Model model, @AuthenticationPrincipal Object user) {
        return "tl/CredentialSelection";
    }

    /**
     * LicenseFilter forwards here, and the view can read the message request attribute it set.
     */
    @GetMapping(path = "/tl/license-missing")
    public String licenseMissing(Model model, @AuthenticationPrincipal Object user) {
        return "tl/LicenseMissing";
    }

}
