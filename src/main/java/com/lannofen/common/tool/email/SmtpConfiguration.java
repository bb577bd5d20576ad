/*
 * Maps recipients and sender to SMTP parameter sets, one message sent per set.
 */
package com.lannofen.common.tool.email;

import java.util.List;

public interface SmtpConfiguration {
	/**
	 * Returning null makes the sender send nothing and return null.
	 */
	List<EmailParameter> getEmailParameter(String to, String fromEmail, String ccEmail, String bccEmail);
}
