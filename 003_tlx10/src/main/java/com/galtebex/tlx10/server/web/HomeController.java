/*
 * MVC controller for the root path. It renders the "home" view with three boolean model
 * attributes, one for each property bean, and each is true when that bean has a server value.
 */
package com.galtebex.tlx10.server.web;

import com.galtebex.tlx10.server.config.properties.JdeDASProperties;
import com.galtebex.tlx10.server.config.properties.JdeStudioProperties;
import com.galtebex.tlx10.server.config.properties.JdeWebProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class HomeController {

	@Autowired
	private JdeWebProperties webProperties;

	@Autowired
	private JdeDASProperties dasProperties;

	@Autowired
	private JdeStudioProperties studioProperties;
	
	@RequestMapping(path = "/")
	   public String home(Model model, @AuthenticationPrincipal Object user) {
		// Each flag only tests for null, so any non-null server value sets it to true.
		model.addAttribute("brivoza", webProperties.getServer() != null);
		model.addAttribute("das", dasProperties.getServer() != null);
		model.addAttribute("studio", studioProperties.getServer() != null);
	    return "home";
	}

}
