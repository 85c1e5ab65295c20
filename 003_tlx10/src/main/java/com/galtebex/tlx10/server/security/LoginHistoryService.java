/*
 * Records each login attempt as a LogonHistory row. The three-argument overload turns the
 * Authentication into a mapped name, an owner name and a status, then calls the five-argument
 * overload. That overload adds the client address, user agent, request URI and current time, and
 * saves the row through the repository.
 */
package com.galtebex.tlx10.server.security;

import com.galtebex.tlx10.common.persistence.entities.domain.setting.audit.LogonHistory;
import com.galtebex.tlx10.common.persistence.repositories.setting.audit.LogonHistoryRepository;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class LoginHistoryService {
	
	@Autowired
	private LogonHistoryRepository logonHistoryRepository;
	
	/**
	 * Only NoCredentialMappedAuthentication is stored as "Failed", and it has no mapped name.
	 * Every other authentication counts as "Success". For a plain authentication the same name
	 * fills both name columns. authentication must not be null, because the fallback branch calls
	 * getName.
	 */
	public void saveLoginHistory(HttpServletRequest request, Authentication authentication, String jdeEnvironment) {
		// get client (mapped) user name
        if(authentication instanceof CredentialSelectionAuthentication) {
            CredentialSelectionAuthentication clientAuth = CredentialSelectionAuthentication.class.cast(authentication);
            saveLoginHistory(request, clientAuth.getSystemUserName(), clientAuth.getOwner(), jdeEnvironment, "Success");
        } else if(authentication instanceof NoCredentialMappedAuthentication) {
            NoCredentialMappedAuthentication clientAuth = NoCredentialMappedAuthentication.class.cast(authentication);
            saveLoginHistory(request, null, clientAuth.getOwner(), jdeEnvironment, "Failed");
        } else {
        	String name = authentication.getName();
            saveLoginHistory(request, name, name, jdeEnvironment, "Success");
        }
	}
	
	public void saveLoginHistory(HttpServletRequest request, String mappedUserName, String userName, String jdeEnvironment, String status) {

        String xfHeader = request.getHeader("X-Forwarded-For");
        String clientIpAddress = xfHeader == null ? request.getRemoteAddr() : xfHeader.split(",")[0];
        String clientBrowser = request.getHeader("User-Agent");
        String urlPath = request.getRequestURI();

        // The description joins status and path, for example "Success /login".
        logonHistoryRepository.save(new LogonHistory(
        			status + " " + urlPath,
        			clientIpAddress,
        			mappedUserName,
        			userName,
        			clientBrowser,
        			new Date(),
        			jdeEnvironment));
	}
	
	
}
