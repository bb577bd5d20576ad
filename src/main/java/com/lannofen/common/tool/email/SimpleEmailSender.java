package com.lannofen.common.tool.email;

import com.lannofen.common.tool.StringUtil;
import com.lannofen.common.tool.exception.ExceptionManager;
import com.lannofen.common.tool.system.DaemonThreadFactory;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Classe utilitaire qui permet l'envoi d'Email
 */
public class SimpleEmailSender {
	private static final Logger logger = Logger.getLogger(SimpleEmailSender.class);
	
	/**
	 * Cached pool: one thread per concurrent send with no upper bound. Idle threads are reused and
	 * dropped after 60 seconds.
	 */
	private static final ExecutorService pool = Executors.newCachedThreadPool(new DaemonThreadFactory("emailSender"));
	
	
	
	/**
	 * Delegates with no sender name, copies, reply-to, headers or acknowledgment.
	 */
	public static String send(String smtpServer,String to,String from,String subject, String body ) throws Exception {		
		return send(smtpServer, to, from, null, null, null, subject, body,null) ;	
	}
	
	public static String send(String smtpServer,String to,String from,String copyTo,String replyTo, String subject, String body ) throws Exception {		
		return send(smtpServer, to, from, copyTo,null,replyTo, subject, body,null) ;	
	}
	
	public static String send(String smtpServer,String to,String from,String copyTo,String subject, String body ) throws Exception {		
		return send(smtpServer, to, from, copyTo,null,null, subject, body,null) ;	
	}
	
	public static String send(String smtpServer,String to,String from,String copyTo,String replyTo, String subject, 
			String body,List<Map<String, String>> headersToAdd ) throws Exception {		
		return send(smtpServer, to, from, copyTo,null,replyTo, subject, body,headersToAdd) ;	
	}

	/**
	 * Here copyTo becomes CC and carbonCopyTo becomes BCC, as in every overload taking both.
	 */
	public static String send(String smtp,String to,String fromEmail,String copyTo,String carbonCopyTo, String replyTo, String subject, String body
			)throws Exception{
		return send(smtp, to, fromEmail, null,copyTo,carbonCopyTo, replyTo, subject, body,null);	
	}
	
	public static String sendWithName(String smtp,String to,String fromEmail,String fromName,String copyTo,String carbonCopyTo, String replyTo, String subject,
			String body)throws Exception{
		return send(smtp, to, fromEmail, fromName, copyTo, carbonCopyTo, replyTo, subject, body, null);	
	}
	
	public static String sendWithName(String smtpServer,String to,String fromEmail,String fromName,String copyTo, String replyTo, String subject, 
			String body,List<Map<String, String>> headersToAdd ) throws Exception {		
		return send(smtpServer, to, fromEmail, fromName,copyTo,null, replyTo, subject, body,headersToAdd) ;	
	}
	
	public static String sendWithName(String smtpServer,String to,String fromEmail,String fromName,String copyTo, String replyTo, String subject, 
			String body) throws Exception {		
		return send(smtpServer, to, fromEmail, fromName,copyTo,null, replyTo, subject, body,null) ;	
	}
	
	public static String sendWithName(String smtp,String to,String fromEmail,String fromName,String copyTo,String carbonCopyTo, String replyTo, String subject,
			String body,List<Map<String, String>> headersToAdd)throws Exception{
		return send(smtp, to, fromEmail, fromName, copyTo, carbonCopyTo, replyTo, subject, body, headersToAdd);	
	}
	/**
	 * Asks for both a delivery status notification and a read receipt, each sent to ackReceiver.
	 */
	public static String sendWithNameAndAcknowledgmentRequest(String smtpServer,String to,String fromEmail,String fromName,String copyTo, String replyTo, String subject, 
			String body,String ackReceiver) throws Exception {
		return send(smtpServer, to, fromEmail, fromName,copyTo,null, replyTo, subject, body,null,ackReceiver) ;
	}
	
	public static String send(String smtpServer,String to,String fromEmail,String copyTo,String carbonCopyTo, String replyTo, String subject, 
			String body,List<Map<String, String>> headersToAdd ) throws Exception {		
			return send(smtpServer, to, fromEmail, null, copyTo, carbonCopyTo, 
					 replyTo,  subject,  body, headersToAdd);
	}

	public static String send(String smtpServer,String to,String fromEmail,String fromName,String copyTo, String carbonCopyTo, String replyTo, String subject, 
			String body,List<Map<String, String>> headersToAdd ) throws Exception {		
			return send(smtpServer, to, fromEmail, fromName, copyTo, carbonCopyTo, 
					 replyTo,  subject,  body, headersToAdd,null);
	}
	/**
	 * permet l'envoi d'Email directement depuis une application java
	 * @param smtpServer	nom du serveur smtp autorisant l'envoi
	 * @param to			A
	 * @param fromEmail		adresse expediteur
	 * @param copyTo		liste de personnes a mettre dans la copie
	 * @param replyTo		adresse de reponse si differente de expediteur
	 * @param subject		sujet du mail
	 * @param body			corps du mail
	 * @param ackReceiver	adresse recevant l'accuse de reception
	 * @throws Exception	si une exeception survient lors de l'envoi de l'email
	 */
	public static String send(String smtpServer,String to,String fromEmail,String fromName,String copyTo,String carbonCopyTo, String replyTo, String subject, 
			String body,List<Map<String, String>> headersToAdd,String ackReceiver ) throws Exception {
		// Declared outside the try so the ID can be read after it. The catch always rethrows, so
		// msg is set whenever the return runs.
		MimeMessage msg;
		try{
			if(logger.isDebugEnabled()){
				logger.debug("send:");
				logger.debug("smtpServer: "+smtpServer);
				logger.debug("to:"+to);
				logger.debug("fromEmail:"+fromEmail);
				logger.debug("fromName:"+fromName);
				logger.debug("copyTo:"+copyTo);
				logger.debug("carbonCopyTo:"+carbonCopyTo);
				logger.debug("replyTo:"+replyTo);
				logger.debug("subject:"+subject);
				logger.debug("body:"+body);
				logger.debug("ackReceiver:"+ackReceiver);
			}
			// fromEmail must not be null, since split runs before any null check. Only the first
			// non-blank comma-separated entry is kept, untrimmed: "a@x, b@y" gives "a@x", and " ,
			// b@y" gives "  b@y".
			String[] tab=fromEmail.split(",");
			for (String value : tab) {
				if(value!=null&&value.trim().length()>0){
					fromEmail=value;
					break;
				}
			}
			Properties props = new Properties();
			props.put("mail.transport.protocol", "smtp");
			props.put("mail.smtp.host",smtpServer);   	 
			if(ackReceiver!=null&&ackReceiver.length()>0){
				// Delivery status notifications are requested only when ackReceiver is non-empty.
				// FULL asks for the whole message to be returned in the report.
				props.put("mail.smtp.dsn.notify", "SUCCESS,FAILURE ORCPT=rfc822;"+ackReceiver);
				props.put("mail.smtp.dsn.ret", "FULL");
			}
			Session session = Session.getInstance(props, null);
			session.setDebug(false);
			msg = new MimeMessage(session);
			if(fromEmail!=null&&fromName!=null){
				msg.setFrom(new InternetAddress(fromEmail,fromName));
			}else if(fromEmail!=null){
				msg.setFrom(new InternetAddress(fromEmail));	
			}

			// Parsed non-strictly; to may hold several comma-separated addresses.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to,false));

			if(copyTo!=null){
				msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(copyTo,false));
			}
			if(carbonCopyTo!=null){
				msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(carbonCopyTo,false));
			}
			if(replyTo!=null){
				msg.setReplyTo(InternetAddress.parse(replyTo,false));    
			}
			
			msg.setSubject(subject);
			msg.setText(body);
			msg.setHeader("X-Mailer","SAMPLE-Emailer");
			// ajout des headers si besoin
			if(headersToAdd!=null&&!headersToAdd.isEmpty()){
				for (Map<String, String> header : headersToAdd) {
					Set<String> keySet = header.keySet();
					for (String key : keySet) {
						// addHeader appends rather than replaces, so a caller key such as X-Mailer
						// yields a second header next to the one set above. Keys are applied in
						// each map's iteration order.
						msg.addHeader(key, header.get(key));
					}
				}
			}
			if(ackReceiver!=null&&ackReceiver.length()>0){
				// Added after the caller's headers, so it is appended even when the caller already
				// supplied one.
				msg.addHeader("Disposition-Notification-To",ackReceiver);
			}			
			msg.setSentDate(new Date());			
			if(logger.isDebugEnabled()){
				logger.debug("Send the message");
			}
			// The static send saves changes, which assigns the Message-ID returned below. It
			// connects without credentials to the host in props.
			Transport.send(msg);
			if(logger.isDebugEnabled()){
				logger.debug("Message sent OK.");
			}
		}catch (Exception e) {
			logger.error("Exception à l'envoi d'email:\n"+ExceptionManager.getExceptionString(e));
			// The original exception is rethrown after logging. AsyncSender relies on this log,
			// since it drops the exception.
			throw e;
		}
		return msg.getMessageID();
	}
	
	/**
	 * permet l'envoi d'Email directement depuis une application java
	 * @param smtp				smtpconfig
	 * @param to				A
	 * @param fromEmail			adresse expediteur
	 * @param copyTo			liste de personnes a mettre dans la copie
	 * @param subject			sujet du mail
	 * @param body				corps du mail
	 * @throws Exception		si une exeception survient lors de l'envoi de l'email
	 */
	public static String send(SmtpConfiguration smtp,String to,String fromEmail,String copyTo,String subject, String body) throws Exception {
		return send(smtp, to, fromEmail, copyTo,null,subject, body,null);
	}
	
	/**
	 * permet l'envoi d'Email directement depuis une application java
	 * @param smtp				smtpconfig
	 * @param to				A
	 * @param fromEmail			adresse expediteur
	 * @param copyTo			liste de personnes a mettre dans la copie
	 * @param replyToAddress	adresse de reponse si differente de expediteur
	 * @param subject			sujet du mail
	 * @param emailBody			corps du mail
	 * @param headersToAdd		header a mettre dans le mail
	 * @throws Exception		si une exeception survient lors de l'envoi de l'email
	 */
	public static String send(SmtpConfiguration smtp,String to,String fromEmail,String copyTo,String replyToAddress,String subject, String emailBody,List<Map<String, String>> headersToAdd) throws Exception {
		return send(smtp, to, fromEmail, copyTo,null,replyToAddress, subject, emailBody,headersToAdd);
	}
	
	public static String send(SmtpConfiguration smtp,String to,String fromEmail,String copyTo,String carbonCopyTo, String replyTo, String subject, 
			String body,List<Map<String, String>> headersToAdd ) throws Exception {
		return send(smtp, to, fromEmail, null, copyTo, carbonCopyTo, 
						 replyTo,  subject,  body, headersToAdd);
	}
	
	public static String send(SmtpConfiguration smtp,String to,String fromEmail,String fromName,String copyTo, String carbonCopyTo, String replyTo, String subject, 
			String body,List<Map<String, String>> headersToAdd ) throws Exception {
		return send(smtp, to, fromEmail, fromName, copyTo, carbonCopyTo, 
						 replyTo,  subject,  body, headersToAdd,null);
	}
	
	public static String sendWithName(SmtpConfiguration smtp,String to,String fromEmail,String fromName,String copyTo, String carbonCopyTo, String replyTo, String subject, 
			String body,List<Map<String, String>> headersToAdd ) throws Exception {
		return send(smtp, to, fromEmail, fromName, copyTo, carbonCopyTo, 
						 replyTo,  subject,  body, headersToAdd,null);
	}
	
	/**
	 * permet l'envoi d'Email directement depuis une application java
	 * @param smtpConfiguration	configuration smtp fournissant les parametres d'envoi
	 * @param to				A
	 * @param fromEmail			adresse expediteur
	 * @param fromName			nom de l'expediteur
	 * @param carbonCopyTo		liste de personnes a mettre dans la copie
	 * @param blindCarbonCopyTo	liste de personnes a mettre dans la copie(invisible)
	 * @param replyTo			adresse de reponse si differente de expediteur
	 * @param subject			sujet du mail
	 * @param body				corps du mail
	 * @param ackReceiver		adresse recevant l'accuse de reception
	 * @throws Exception		si une exeception survient lors de l'envoi de l'email
	 */
	public static String send(SmtpConfiguration smtpConfiguration,String to,String fromEmail,String fromName,String carbonCopyTo, String blindCarbonCopyTo, String replyTo, String subject, 
			String body,List<Map<String, String>> headersToAdd,String ackReceiver ) throws Exception {
		String messageId=null;
		// Same rule as in the String-server send: fromEmail must not be null, and the first
		// non-blank entry is kept untrimmed.
		String[] tab=fromEmail.split(",");
		for (String value : tab) {
			if(value!=null&&value.trim().length()>0){
				fromEmail=value;
				break;
			}
		}
		// The configuration decides how recipients are split. Each returned parameter brings its
		// own host, credentials and recipient lists, and one message is built and sent per
		// parameter. Reply-to, subject, body, headers and ackReceiver from the arguments go into
		// every message.
		List<EmailParameter> emailParameters = smtpConfiguration.getEmailParameter(to, fromEmail, carbonCopyTo, blindCarbonCopyTo);
		if(emailParameters!=null){
			for (EmailParameter parameter : emailParameters) {
				Properties props = null;
				MimeMessage msg;
				try{
					if(logger.isDebugEnabled()){
						logger.debug("send:");
						logger.debug("smtpServer: "+parameter.getHost());
						logger.debug("username: "+parameter.getUsername());
						logger.debug("password: ******");
						logger.debug("port:"+parameter.getPort());
						logger.debug("to:"+to);
						logger.debug("fromEmail:"+fromEmail);
						logger.debug("fromName:"+fromName);
						logger.debug("carbonCopyTo:"+carbonCopyTo);
						logger.debug("blindCarbonCopyTo:"+blindCarbonCopyTo);
						logger.debug("replyTo:"+replyTo);
						logger.debug("subject:"+subject);
						logger.debug("body:"+body);
						logger.debug("ackReceiver:"+ackReceiver);
					}
					props = new Properties();
					props.put("mail.transport.protocol", "smtp");
					props.put("mail.smtp.host",parameter.getHost());
					if(!StringUtil.isEmpty(parameter.getPort())){
						props.put("mail.smtp.port",parameter.getPort()); 
					}
					if(parameter.getTimeout()!=null){
						props.put("mail.smtp.timeout", parameter.getTimeout());
					}else{
						// Socket read timeout of 10000 ms (10 s) when the parameter gives none.
						// The String-server overloads set no timeout at all.
						props.put("mail.smtp.timeout", new Integer(10000));
					}
					if(ackReceiver!=null&&ackReceiver.length()>0){
						props.put("mail.smtp.dsn.notify", "SUCCESS,FAILURE ORCPT=rfc822;"+ackReceiver);
						props.put("mail.smtp.dsn.ret", "FULL");
					}
					Session session = Session.getInstance(props, null); 
					session.setDebug(false);
					msg = new MimeMessage(session);
					if(fromEmail!=null&&fromName!=null){
						msg.setFrom(new InternetAddress(fromEmail,fromName));
					}else if(fromEmail!=null){
						msg.setFrom(new InternetAddress(fromEmail));	
					}
		
					msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(parameter.getTo(),false));
		
					if(parameter.getCarbonCopy()!=null){
						msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(parameter.getCarbonCopy(),false));
					}
					if(parameter.getBlindCarbonCopy()!=null){
						msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(parameter.getBlindCarbonCopy(),false));
					}
					if(replyTo!=null){
						msg.setReplyTo(InternetAddress.parse(replyTo,false));    
					}
					
					msg.setSubject(subject);
					msg.setText(body);
					msg.setHeader("X-Mailer","SAMPLE-Emailer");
					// ajout des headers si besoin
					if(headersToAdd!=null&&!headersToAdd.isEmpty()){
						for (Map<String, String> header : headersToAdd) {
							Set<String> keySet = header.keySet();
							for (String key : keySet) {
								msg.addHeader(key, header.get(key));
							}
						}
					}
					if(ackReceiver!=null&&ackReceiver.length()>0){
						msg.addHeader("Disposition-Notification-To",ackReceiver);
					}			
					msg.setSentDate(new Date());			
					if(logger.isDebugEnabled()){
						logger.debug("Send the message");
					}
					Transport transport = session.getTransport("smtp");
					// Connects with the credentials of this parameter. The static Transport.send
					// used by the String-server overloads never authenticates.
					transport.connect(parameter.getHost(), parameter.getUsername(), parameter.getPassword());
					try {
						// The instance sendMessage below does not call saveChanges itself, unlike
						// the static Transport.send. Without this call the headers are not updated
						// and no Message-ID is assigned, so the ID read after the try would be
						// missing.
						msg.saveChanges();
						transport.sendMessage(msg, msg.getAllRecipients());
					} finally {
						// Closing in finally releases the connection even when sending fails,
						// before the exception is wrapped below.
						transport.close();
					}
					if(logger.isDebugEnabled()){
						logger.debug("Message sent OK.");
					}
				}catch (Exception e) {
					logger.error("Exception à l'envoi d'email:\n"+ExceptionManager.getExceptionString(e));
					// The first failure stops the loop, and messages for earlier parameters have
					// already gone out. The original exception is kept as the cause. props is
					// still null if the failure came before it was built.
					throw new RuntimeException("Exception simpleEmailSender with smtpConfiguration :\n Parameter Smpt :\n"+parameter+"\n  Property session : \n"+props,e);
				}
				// Overwritten on each pass, so only the ID of the last message sent is returned.
				// It stays null when the configuration returns null or an empty list.
				messageId=msg.getMessageID();
			}
		}
		return messageId;
	}

	
	/**
	 * permet l'envoi d'Email directement depuis une application java en HTML
	 * @param smtpServer	nom du serveur smtp autorisant l'envoi
	 * @param from			adresse expediteur
	 * @param to 			A
	 * @param subject		sujet du mail
	 * @param body			corps du mail
	 * @throws Exception	si une exeception survient lors de l'envoi de l'email
	 */
	public static void sendHtml(String smtpServer,String from,String to,String subject, String body) throws Exception {
		// Defaults to UTF-8 with no CC or BCC.
		sendHtml(smtpServer,from,to, null,null,"UTF-8",subject,body );
	}
	
	/**
	 * permet l'envoi d'Email directement depuis une application java en HTML
	 * @param smtpServer	nom du serveur smtp autorisant l'envoi
	 * @param from			adresse expediteur
	 * @param to 			A
	 * @param cc			liste de personnes a mettre dans la copie
	 * @param bcc			liste de personnes a mettre dans la copie(invisible)
	 * @param subject		sujet du mail
	 * @param body			corps du mail
	 * @throws Exception	si une exeception survient lors de l'envoi de l'email
	 */
	public static void sendHtml(String smtpServer,String from,String to,String cc,String bcc,String encoding,String subject, String body) throws Exception {
		if(logger.isDebugEnabled()){
			logger.debug("send:");
			logger.debug("smtpServer: "+smtpServer);
			logger.debug("to:"+to);
			logger.debug("fromEmail:"+from);
			logger.debug("copyTo:"+cc);
			logger.debug("carbonCopyTo:"+bcc);
			logger.debug("subject:"+subject);
			logger.debug("body:"+body);
		}
		// from must not be null; the first non-blank comma-separated entry is kept untrimmed, as
		// in send.
		String[] tab=from.split(",");
		for (String value : tab) {
			if(value!=null&&value.trim().length()>0){
				from=value;
				break;
			}
		}
		Properties props = new Properties();
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.smtp.host",smtpServer);
		
		Session session = Session.getInstance(props, null);
		session.setDebug(false);
		MimeMessage msg = new MimeMessage(session);
		
		if(from!=null){
			msg.setFrom(new InternetAddress(from));	
		}

		msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to,false));

		if(cc!=null){
			msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc,false));
		}
		if(bcc!=null){
			msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc,false));
		}
		// The same encoding is used for the subject and for the charset of the text/html body.
		msg.setSubject(subject,encoding);
		msg.setText(body,encoding,"html");
		msg.setHeader("X-Mailer","SAMPLE-Emailer");
	
		msg.setSentDate(new Date());			
		if(logger.isDebugEnabled()){
			logger.debug("Send the message");
		}
		// Unlike send, errors here are neither caught nor logged; they go straight to the caller.
		Transport.send(msg);
		logger.debug("Message sent OK.");
	}
	
	
	/**
	 * Fire-and-forget: returns at once, gives no message ID, and failures are only logged by send.
	 */
	public static void asyncSend(String smtpServer,String to,String from,String subject, String body ) {
		pool.execute(new AsyncSender(smtpServer,to,from,null,null,null,subject,body,null,null));
	}
	
	/**
	 * Argument order is to, cc, from, unlike the send overloads where from comes before the copy
	 * address.
	 */
	public static void asyncSend(String smtpServer,String to,String cc,String from,String subject, String body ) {
		pool.execute(new AsyncSender(smtpServer,to,from,cc,null,null,subject,body,null,null));
	}
	
	
	private static class AsyncSender implements Runnable{
		private String smtpServer;
		private String to;
		private String from;
		private String copyTo; 
		private String carbonCopyTo;
		private String replyTo;
		private String subject; 
		private String body;
		private List<Map<String, String>> headersToAdd;
		private String ackReceiver;
		
		public AsyncSender(String smtpServer,String to,String from,String copyTo,String carbonCopyTo, String replyTo, String subject, 
				String body,List<Map<String, String>> headersToAdd ,String ackReceiver) {
			super();
			this.smtpServer = smtpServer;
			this.to = to;
			this.from = from;
			this.copyTo = copyTo;
			this.carbonCopyTo=carbonCopyTo;
			this.replyTo = replyTo;
			this.subject = subject;
			this.body = body;
			this.headersToAdd = headersToAdd;
			this.ackReceiver=ackReceiver;
		}

		public void run() {
			try {
				// No sender name is given, so the From header carries the address alone.
				SimpleEmailSender.send(smtpServer, to, from, null, copyTo,carbonCopyTo,replyTo, subject, body,headersToAdd, ackReceiver) ;
			} catch (Exception e) {
				// l'erreur est deja journalisee par send
			}
			
		}
	}

	
	/**
	 * Manual check of the HTML path with a non-ASCII subject and body in UTF-8.
	 */
	public static void main(String[]arg)throws Exception{
		sendHtml("smtp.mailer.example", "test@mailer.example", "admin@mailer.example",null,null,"UTF-8", "LÎÊ", "<html><body><p>ÊÂøÊèé~</p></html");
	}
	
}
