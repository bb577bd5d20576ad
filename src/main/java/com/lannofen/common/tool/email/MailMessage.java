package com.lannofen.common.tool.email;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;

/**
 * Lecture d'un message reçu : corps, et pièces jointes. Celles qui ont un nom sont écrites
 * dans un dossier temporaire (getAttachmentURL), les autres sont gardées en octets avec leur
 * type MIME (getAttachmentBytes, getMimeTypes, getFileNames, aux mêmes indices).
 */
public class MailMessage {

	private final Message message;
	private final Object content;
	private String bodyTextContent;
	private boolean html;
	private final List<String> attachmentURL = new ArrayList<String>();
	private final List<byte[]> attachmentBytes = new ArrayList<byte[]>();
	private final List<String> mimeTypes = new ArrayList<String>();
	private final List<String> fileNames = new ArrayList<String>();

	public MailMessage(Message message) throws MessagingException, IOException {
		this.message = message;
		this.content = message.getContent();
		read(message);
	}

	private void read(Part part) throws MessagingException, IOException {
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				read(multipart.getBodyPart(i));
			}
		} else if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || part.getFileName() != null) {
			byte[] bytes = readBytes(part.getInputStream());
			if (part.getFileName() != null) {
				File file = new File(Files.createTempDirectory("mail").toFile(), new File(part.getFileName()).getName());
				Files.write(file.toPath(), bytes);
				attachmentURL.add(file.getPath());
			} else {
				attachmentBytes.add(bytes);
				mimeTypes.add(part.getContentType().split(";")[0]);
				fileNames.add(null);
			}
		} else if (part.isMimeType("text/html")) {
			bodyTextContent = (String) part.getContent();
			html = true;
		} else if (part.isMimeType("text/plain") && !html) {
			bodyTextContent = (String) part.getContent();
		}
	}

	private static byte[] readBytes(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/** @return the local paths of the named attachments */
	public String[] getAttachmentURL() {
		return attachmentURL.toArray(new String[0]);
	}

	public byte[][] getAttachmentBytes() {
		return attachmentBytes.toArray(new byte[0][]);
	}

	public String[] getMimeTypes() {
		return mimeTypes.toArray(new String[0]);
	}

	public String[] getFileNames() {
		return fileNames.toArray(new String[0]);
	}

	public Object getContent() {
		return content;
	}

	/** @return the HTML body if there is one, else the plain text one */
	public String getBodyTextContent() {
		return bodyTextContent;
	}

	public boolean isHtml() {
		return html;
	}

	public Date getSendDate() throws MessagingException {
		return message.getSentDate();
	}
}
