/*
 * Serves /email, where a user signed in through a cross-reference credential mapping can reset the
 * password of the mapped system user. email checks that cross reference is on and that the mapping
 * holds an owner e-mail, then shows a confirmation page. On a confirmed POST it calls
 * resetPasswordAndNotify, which resets the password and sends two mails through sendMail, using a
 * sender built by getJavaMailSender from the SMTP properties. Failures are shown on the
 * jde/Message view filled by redirectError.
 */
package com.galtebex.tlx10.server.web;

import com.galtebex.tlx10.server.config.properties.JdeAdminProperties;
import com.galtebex.tlx10.server.config.properties.SmtpProperties;
import com.galtebex.tlx10.server.jde.JdePasswordResetUtility;
import com.galtebex.tlx10.server.security.CredentialSelectionAuthentication;
import com.galtebex.tlx10.server.security.NoCredentialMappedAuthentication;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class JdePasswordResetController {

	Logger logger = LoggerFactory.getLogger(JdePasswordResetController.class);

	@Autowired
	private SmtpProperties smtpProperties;

	@Autowired
	private JdeAdminProperties adminProperties;

	/**
	 * Defaults to false when tl.EnableXREF is unset, in which case every call ends on the
	 * not-enabled message.
	 */
	@Value("${tl.EnableXREF:false}")
	private boolean crossReferenceEnabled;

	@RequestMapping(path = "/email", method = {RequestMethod.GET, RequestMethod.POST})
	public String email(final Model model, final Authentication user, @RequestParam(name = "Confirm", required = false) final Boolean confirm,
			final HttpMethod method) {
		// A NoCredentialMappedAuthentication gets the more specific message; any other user that
		// is not a CredentialSelectionAuthentication falls through to the not-enabled one.
		if (crossReferenceEnabled && user instanceof NoCredentialMappedAuthentication) {
			return redirectError(model, "Cross reference does not have a mapping");
		}
		if (!crossReferenceEnabled || !(user instanceof CredentialSelectionAuthentication)) {
			return redirectError(model, "Cross reference is not enabled");
		}

		CredentialSelectionAuthentication credentialResult = (CredentialSelectionAuthentication) user;
		if (credentialResult.getOwnerEmail() == null || credentialResult.getOwnerEmail().equals("")) {
			return redirectError(model, "Please contact your administrator. "
					+ "Cannot reset password without a provided email address in the mapping.");
		}

		model.addAttribute("userName", credentialResult.getSystemUserName());
		model.addAttribute("email", credentialResult.getOwnerEmail());

		// the reset runs only from the confirmation page's form, a POST with its anti-forgery token
		if (confirm == null || (confirm && !HttpMethod.POST.equals(method))) {
			return "jde/ConfirmPasswordReset";
		} else {
			// confirm is true here only on a POST; Confirm=false shows the cancelled page for GET
			// and POST alike.
			if (confirm) {
				return resetPasswordAndNotify(credentialResult);
			} else {
				return "jde/PasswordResetCancelled";
			}
		}
	}

	/**
	 * Resets first, then sends a notice and a second mail holding the new password, both to the
	 * mapping's owner address. If the first send throws, the password is already changed and the
	 * second mail is not sent.
	 */
	private String resetPasswordAndNotify(final CredentialSelectionAuthentication credentialResult) {
		String password = JdePasswordResetUtility.doResetPassword(credentialResult.getSystemUserName(), true, true, adminProperties);

		String textMessage = "A new password for your EnterpriseOne user id "
				+ credentialResult.getSystemUserName() + " has been requested. A separate email has been send with your new password.";
		sendMail(credentialResult.getOwnerEmail(), smtpProperties.getSubject(), textMessage);

		textMessage = "Your new password for your EnterpriseOne user id is: " + password;
		sendMail(credentialResult.getOwnerEmail(), smtpProperties.getSubject(), textMessage);

		return "jde/PasswordResetSuccessful";
	}

	private String redirectError(final Model model, final String message) {
		model.addAttribute("title", "Error");
		model.addAttribute("message", message);
		return "jde/Message";
	}

	/**
	 * Any RuntimeException from building or sending is logged and rethrown wrapped, so the request
	 * fails instead of showing the success page.
	 */
	private void sendMail(final String recipient, String subject, String textMessage) {
		try {
			JavaMailSender emailSender = getJavaMailSender();
			SimpleMailMessage message = new SimpleMailMessage();
			message.setFrom(smtpProperties.getSender());
			message.setTo(recipient);
			message.setSubject(subject);
			message.setText(textMessage);
			emailSender.send(message);
		} catch (final RuntimeException t) {
			logger.error("Error sending email to: " + recipient, t);
			throw new RuntimeException("Error sending email to: " + recipient, t);
		}
	}

	/**
	 * Builds a new sender for each mail, and the sender address doubles as the SMTP user name. The
	 * transport protocol is set only when configured; otherwise the JavaMail default applies.
	 */
	private JavaMailSender getJavaMailSender() {

		JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
		mailSender.setHost(smtpProperties.getServer());
		mailSender.setPort(smtpProperties.getPort());
		mailSender.setUsername(smtpProperties.getSender());
		mailSender.setPassword(smtpProperties.getPassword());

		String transport = smtpProperties.getTransport();
		if (transport != null) {
			Properties props = mailSender.getJavaMailProperties();
			props.put("mail.transport.protocol", transport);
		}

		return mailSender;
	}
}
