/*
 * Forwards an existing javax.mail Message to one new recipient by building a fresh MimeMessage and
 * sending it with Transport. The new message keeps the original From addresses and subject,
 * prefixing "Fwd: " unless the forward is hidden, and puts the optional new text before the
 * original body. For multipart originals, MailMessage supplies the body, attachment paths or
 * bytes, filenames and MIME types. The setAttachmentPart overloads file each attachment into the
 * "related" part (inline images) or the "mixed" part, setHtmlText then builds the "alternative"
 * part, and setContent chooses the final structure, so these calls must run in that order.
 * Single-part originals are sent as plain text of the content's string form.
 */
package com.lannofen.common.tool.email;

import com.lannofen.common.tool.exception.ExceptionManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParseException;
import javax.mail.util.ByteArrayDataSource;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.log4j.Logger;

public class EmailForwarder { 
	/**
	 * Appended to every text part's content type, so plain and HTML bodies are all labelled
	 * ISO-8859-1.
	 */
	private static final String CHARSET="charset=ISO-8859-1";
	
	private static Logger logger = Logger.getLogger(EmailForwarder.class);
	
	
	/**
	 * Returns true once Transport.send completes and false if any exception was caught and logged;
	 * newMessage is used only when it is not blank.
	 */
	public static boolean forward(Message message, Session session, String newEmailRecipient, boolean hiddenForward, String newMessage) {
		logger.debug("forward(message: "+message+", session: "+session+", newEmailRecipient: "+newEmailRecipient+", hiddenForward: "+hiddenForward+", newMessage: "+newMessage+")");
		boolean success;
		try {
			// Get message information
			String from = InternetAddress.toString( message.getFrom() );
			if( from != null ) {
				System.out.println( "From: " + from );
			}
			logger.debug("From: " + from );
			
			String replyTo = InternetAddress.toString( message.getReplyTo() );
			if( replyTo != null ) {
				logger.debug( "Reply-to: " + replyTo );
			}
			
			String to = newEmailRecipient;
			if( to != null ) {
				logger.debug("To: " + to );
			}
			
			String subject = message.getSubject();
			// A null subject stays null, and a hidden forward keeps the original subject
			// unchanged.
			if( subject != null && !hiddenForward) {
				subject = "Fwd: " + subject;
			}
			logger.debug("subject = "+subject);
			
			Date sent = message.getSentDate();
			if( sent != null ) {
				logger.debug("Sent: " + sent );
			}
			
			Object messageContent = message.getContent();
			logger.debug("message.getContent() = "+messageContent);
			
			// Make the forwarded message
			Message forward = new MimeMessage(session);
			
			forward.setSubject(subject);
			// the original senders, none or several
			forward.addFrom(message.getFrom());
			forward.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
			logger.debug("forward = "+forward);
			
			if(messageContent instanceof Multipart){
				
				logger.debug("forward cree = "+forward);
				MailMessage mailMessage = new MailMessage(message);
				logger.debug("mailMessage = "+mailMessage);
				MimeMultipart related = new MimeMultipart("related");
				logger.debug("related = "+related);
				MimeMultipart attachment = new MimeMultipart("mixed");
				logger.debug("attachment = "+attachment);
				MimeMultipart alternative = new MimeMultipart("alternative");
				logger.debug("alternative = "+alternative);
	
				String[] attachments = mailMessage.getAttachmentURL();
				logger.debug("attachments = "+attachments);
				byte[][] attachmentsInBytes = mailMessage.getAttachmentBytes();
				logger.debug("attachmentsInBytes = "+attachmentsInBytes);
				String[] mimeTypes = mailMessage.getMimeTypes();
				logger.debug("mimeTypes = "+mimeTypes);
				
				
				// The body comes from MailMessage's text extraction when its content is itself
				// multipart, otherwise its content is cast to a String.
				String body = null;
				if(mailMessage.getContent() instanceof Multipart) {
					body = mailMessage.getBodyTextContent();
				}else {
					body= (String)mailMessage.getContent();
				}
				logger.debug("body = "+body);
				String[] filenames = mailMessage.getFileNames();
				logger.debug("filenames = "+filenames);
				boolean html = mailMessage.isHtml();
				logger.debug("html "+html);
				
				// Text of the forwarded message, starting with the new message if any
				String newMsg = "";
				// A blank or whitespace-only newMessage is dropped, so the text starts directly
				// with the original body.
				if(newMessage!=null && newMessage.trim().length()>0){
					newMsg=newMessage;
				}
				// With no body, the text is just the new message or empty; a hidden forward
				// separates the parts with a blank line instead of the "Original message:" header.
				if(body != null){
					if(!hiddenForward) {
						 newMsg = newMsg + "Original message:\n\n" + body; 
						}
					else {
						newMsg = newMsg + "\n\n" + body; 
					}
				}

				
				// Attachments given as file paths are added first, then those given as bytes,
				// which need a non-empty filenames array.
				if(null != attachments){
					setAttachmentPart(attachments, related,attachment, newMsg,html);
				}
				if(null != attachmentsInBytes && filenames!= null && filenames.length>0){
					setAttachmentPart(attachmentsInBytes,mimeTypes,filenames,related,attachment,newMsg,html);
				}
				// Runs after the attachments are placed because setHtmlText nests the related part
				// only when inline images were put into it.
				if(html && null != body){
					setHtmlText(related,alternative,newMsg);
				}
				setContent(forward,alternative,attachment,newMsg,html);
				
				// The sent date is copied from the original, so the forward does not carry the
				// time it was actually sent.
				forward.setSentDate(mailMessage.getSendDate());
			}else{
				// Text of the forwarded message, starting with the new message if any
				String newMsg = "";
				if(newMessage!=null && newMessage.trim().length()>0){
					newMsg=newMessage;
				}
				if(messageContent != null) {
					if(!hiddenForward) {
						 newMsg = newMsg + "Original message:\n\n" + messageContent; 
						}
					else {
						newMsg = newMsg + "\n\n" + messageContent; 
					}
				}
				
				forward.setText(newMsg);
				forward.setSentDate(message.getSentDate());
			}
			logger.info("AVANT SEND ");
			// Send the message
			Transport.send(forward);
			logger.info("APRES SEND ");
			success = true;
		
		}catch(ParseException ie){
			success = false;
			logger.info("ParseException: "+ExceptionManager.getExceptionString(ie));
			
		}catch(Exception e) {
			success = false;
			logger.info("Exception: "+ExceptionManager.getExceptionString(e));
		}
		logger.debug("success = "+success);
		return success;
	}
	
	/**
	 * Picks the top-level structure. With attachments, the body goes at index 0 of the mixed part
	 * so it precedes the files: the alternative part when HTML was built, else a plain text part.
	 * Without attachments, the alternative part or plain text becomes the whole content. Example:
	 * an HTML body with one file gives mixed[alternative[text, html], file].
	 */
	private static void setContent(Message message, MimeMultipart alternative,MimeMultipart attachment, String body, boolean html) throws MessagingException{
		
		if(0 != attachment.getCount()){
			if(html && 0 != alternative.getCount()){  
				MimeBodyPart tmp = new MimeBodyPart();
				tmp.setContent(alternative);
				// Add the element to the multipart
				attachment.addBodyPart(tmp,0); 
			}else{
				BodyPart plainText = new MimeBodyPart();
				plainText.setContent(body, "text/plain; "+CHARSET);
				attachment.addBodyPart(plainText, 0);
				}
			message.setContent(attachment);
		}else{
			if(0 != alternative.getCount()){
				message.setContent(alternative);
			}else{
				message.setText(body);
			}
		}
	}
	
	
	/**
	 * Parses the HTML into a Swing document and returns its text trimmed, so "<p>Hi</p>" becomes
	 * "Hi"; if parsing fails the input is returned unchanged.
	 */
	private final static String htmlToText(String s) {
		HTMLEditorKit kit = new HTMLEditorKit();
		Document doc = kit.createDefaultDocument();
		try {
			kit.read(new StringReader(s), doc, 0);
			return doc.getText(0, doc.getLength()).trim();
			}
		catch (IOException ioe) {
			return s;
			}
		catch (BadLocationException ble) {
			return s;
			}
	}

	
	/**
	 * Adds the derived plain text first and the HTML second, since mail clients usually show the
	 * last alternative they can render.
	 */
	private static void setHtmlText(MimeMultipart related, MimeMultipart alternative, String body) throws MessagingException{
		BodyPart plainText = new MimeBodyPart();
		plainText.setContent(htmlToText(body), "text/plain; "+CHARSET);
		alternative.addBodyPart(plainText);
		BodyPart htmlText = new MimeBodyPart();
		htmlText.setContent(body, "text/html; "+CHARSET);

		// When inline images were filed into related, the HTML part goes at index 0 of related and
		// the whole related part becomes the second alternative, so cid references resolve within
		// it.
		if(0 != related.getCount()){
	        // Put the HTML part first in the related multi-part
			related.addBodyPart(htmlText,0);
	        // Create a body part to combine the related part into the alternative
			MimeBodyPart tmp = new MimeBodyPart();
	        tmp.setContent(related);
	        // Add the nested multipart into the alternative
	        alternative.addBodyPart(tmp);
		}else{
			alternative.addBodyPart(htmlText);
		}
	  
	}
	/**
	 * Wraps each path in a FileDataSource and takes the part's filename from the source's name.
	 */
	private static void setAttachmentPart(String[] attachmentPaths, MimeMultipart related, MimeMultipart attachment,  String body, boolean htmlText) throws MessagingException{
		logger.info("Le message en html?:"+htmlText+" on rajoute un piece jointe");
		List<String> fileNamesAlreadyUsed = new ArrayList<String>();
		for (int i = 0; i < attachmentPaths.length; i++) {
		    MimeBodyPart messageFilePart = new MimeBodyPart();
		    // Attach the specified file. We need a DataSource to do this.
		    DataSource source = new FileDataSource(attachmentPaths[i]);
		    String fileName = source.getName();
		    messageFilePart.setDataHandler(new DataHandler(source));
		    // A null name gets a generated one, file0.txt, then file1.txt and so on, skipping
		    // names already generated in this call.
		    if(fileName==null){
		    	boolean notValidFileName = true;
				int k = 0;
				while(notValidFileName){
					fileName = "file" + k + ".txt";
					k++;
					if(!fileNamesAlreadyUsed.contains(fileName)){
						notValidFileName=false;
					}
				}
				fileNamesAlreadyUsed.add(fileName);
		    }
		    messageFilePart.setFileName(fileName);
		    //if an <img in the content references this file by cid
		    if(htmlText && null != body && body.matches("(?s).*<img[^>]*src=[\"|']?cid:([\"|']?"+Pattern.quote(fileName)+"[\"|']?)[^>]*>.*")) {
		    	logger.info("dans le corps");
			    messageFilePart.setDisposition("inline");
			    // The angle brackets form the Content-ID that the img tag's cid:fileName reference
			    // points to.
			    messageFilePart.setHeader("Content-ID", '<'+fileName+'>');
			    related.addBodyPart(messageFilePart);
		    }else{
		    	messageFilePart.setDisposition("attachment");
		    	attachment.addBodyPart(messageFilePart);
		    }
		}
	}
	
	/**
	 * Same sorting as the path version, but each part is built from a byte array with its given
	 * MIME type and filename.
	 */
	private static void setAttachmentPart(byte[][] attachmentsInBytes , String[] mimeTypes, String[] filenames,MimeMultipart related, MimeMultipart attachment,  String body, boolean htmlText) throws MessagingException{
		List<String> fileNamesAlreadyUsed = new ArrayList<String>();
		// Stops at the shortest of the three arrays, so lengths 3, 2 and 3 give two parts and the
		// extra entries are ignored.
		for (int i = 0; i < attachmentsInBytes.length && i < mimeTypes.length && i < filenames.length; i++) {
		    MimeBodyPart messageFilePart = new MimeBodyPart();
		    // Attach the specified file. We need a DataSource to do this.
		    DataSource source = new ByteArrayDataSource(attachmentsInBytes[i],mimeTypes[i]);
		    String fileName = filenames[i];
		    messageFilePart.setDataHandler(new DataHandler(source));
		    if(fileName==null){
		    	boolean notValidFileName = true;
				int k = 0;
				while(notValidFileName){
					fileName = "file" + k + ".txt";
					k++;
					if(!fileNamesAlreadyUsed.contains(fileName)){
						notValidFileName=false;
					}
				}
				fileNamesAlreadyUsed.add(fileName);
		    }
		    messageFilePart.setFileName(fileName);
		    //if an <img in the content references this file by cid
		    if(htmlText && null != body && body.matches("(?s).*<img[^>]*src=[\"|']?cid:([\"|']?"+Pattern.quote(fileName)+"[\"|']?)[^>]*>.*")) {
			    messageFilePart.setDisposition("inline");
			    messageFilePart.setHeader("Content-ID", '<'+fileName+'>');
			    related.addBodyPart(messageFilePart);
		    }else{
		    	messageFilePart.setDisposition("attachment");
		    	attachment.addBodyPart(messageFilePart);
		    }
		}
	}
}
