package com.lannofen.common.tool.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Mail through GreenMail on 127.0.0.1:25, the port the String-host variants always use. */
public class EmailTest {

	private GreenMail greenMail;

	@Before
	public void start() {
		// The bind address matches the host string the tests hand to the senders, so their mail
		// reaches this server.
		greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
	}

	@After
	public void stop() {
		// Stopping releases port 25, so the next test's server can bind it again.
		greenMail.stop();
	}

	/**
	 * An empty array comes back when nothing was delivered, so callers indexing [0] fail with an
	 * exception rather than a false pass.
	 */
	private MimeMessage[] received(String address) {
		// Messages are picked by matching their recipients against the given string, so a full
		// address narrows the result to that one recipient.
		return greenMail.getReceivedMessagesForDomain(address);
	}

	@Test
	public void sendPlainTextWithCopiesHeadersAndName() throws Exception {
		// The arguments are host, to, from, display name, cc, bcc, reply-to, subject, body and a
		// list of extra header maps; here the list holds one map that adds X-Custom.
		SimpleEmailSender.sendWithName("127.0.0.1", "to@test.org", "from@test.org", "Sender Name", "cc@test.org", "bcc@test.org",
				"reply@test.org", "Subject", "Body text", Arrays.<Map<String, String>> asList(Collections.singletonMap("X-Custom", "42")));
		MimeMessage message = received("to@test.org")[0];
		assertEquals("Subject", message.getSubject());
		assertEquals("Body text", GreenMailUtil.getBody(message).trim());
		assertEquals("Sender Name", ((InternetAddress) message.getFrom()[0]).getPersonal());
		assertEquals("cc@test.org", message.getRecipients(Message.RecipientType.CC)[0].toString());
		// The Bcc header is absent from the delivered copy, yet the count below shows the bcc
		// address still got its own delivery.
		assertNull(message.getRecipients(Message.RecipientType.BCC));
		assertEquals("one copy for each of to, cc and bcc", 3, greenMail.getReceivedMessages().length);
		assertEquals("reply@test.org", message.getReplyTo()[0].toString());
		assertEquals("42", message.getHeader("X-Custom")[0]);
	}

	@Test
	public void acknowledgmentRequestKeepsTheCopyVisible() throws Exception {
		// The sixth argument is null, and the call must still succeed with a cc address and the
		// acknowledgment address set.
		SimpleEmailSender.sendWithNameAndAcknowledgmentRequest("127.0.0.1", "to@test.org", "from@test.org", "Sender", "cc@test.org",
				null, "Ack", "Body", "ack@test.org");
		MimeMessage message = received("to@test.org")[0];
		assertEquals("ack@test.org", message.getHeader("Disposition-Notification-To")[0]);
		assertEquals("cc@test.org", message.getRecipients(Message.RecipientType.CC)[0].toString());
	}

	@Test
	public void asyncAndHtmlMail() throws Exception {
		SimpleEmailSender.asyncSend("127.0.0.1", "async@test.org", "from@test.org", "Async", "Later");
		// asyncSend may return before delivery, so the test waits up to 5000 ms for one message;
		// reading at once could find an empty array.
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		assertEquals("Async", received("async@test.org")[0].getSubject());
		// sendHtml takes the sender before the recipient, the reverse of the other variants, which
		// is why the mail is looked up under the second address.
		SimpleEmailSender.sendHtml("127.0.0.1", "from@test.org", "html@test.org", "Html", "<b>bold</b>");
		MimeMessage html = received("html@test.org")[0];
		// Checked with startsWith because a charset parameter may follow the media type.
		assertTrue(html.getContentType(), html.getContentType().startsWith("text/html"));
		assertEquals("<b>bold</b>", GreenMailUtil.getBody(html).trim());
	}

	@Test
	public void sendThroughAnSmtpConfiguration() throws Exception {
		// Registering these credentials lets the SMTP login made from the parameters succeed.
		greenMail.setUser("user@test.org", "user", "secret");
		// The fifth argument is 5000 here and null in the second parameter, so both forms must be
		// accepted.
		final EmailParameter parameter = new EmailParameter("127.0.0.1", "25", "user", "secret", 5000, "one@test.org", null, null);
		final EmailParameter second = new EmailParameter("127.0.0.1", "25", "user", "secret", null, "two@test.org", "cc@test.org", null);
		SmtpConfiguration configuration = new SmtpConfiguration() {
			public List<EmailParameter> getEmailParameter(String to, String fromEmail, String ccEmail, String bccEmail) {
				return Arrays.asList(parameter, second);
			}
		};
		SimpleEmailSender.send(configuration, "ignored@test.org", "from@test.org", null, "Configured", "Body");
		MimeMessage[] all = greenMail.getReceivedMessages();
		assertEquals("one message for the first parameter, one for each recipient of the second", 3, all.length);
		assertEquals("one@test.org", all[0].getAllRecipients()[0].toString());
		assertEquals("cc@test.org", all[1].getRecipients(Message.RecipientType.CC)[0].toString());
		// The password must not show up in the parameter's text form.
		assertFalse(parameter.toString().contains("secret"));
	}

	/**
	 * Builds an attachment part whose content is the given bytes labelled with the given MIME
	 * type.
	 */
	private static MimeBodyPart file(byte[] bytes, String type, String fileName) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.setDataHandler(new DataHandler(new ByteArrayDataSource(bytes, type)));
		part.setFileName(fileName);
		return part;
	}

	/** A received message from sender@test.org, made of these parts. */
	private static MimeMessage original(String subject, MimeBodyPart... parts) throws Exception {
		MimeMessage original = new MimeMessage(Session.getInstance(new Properties()));
		original.setFrom(new InternetAddress("sender@test.org"));
		original.setSubject(subject);
		MimeMultipart multipart = new MimeMultipart();
		for (MimeBodyPart part : parts) {
			multipart.addBodyPart(part);
		}
		original.setContent(multipart);
		// saveChanges brings the MIME headers in line with the multipart content before the
		// message is copied and sent.
		original.saveChanges();
		return original;
	}

	/**
	 * The message is copied first, so forwarding cannot change the test's own message; the session
	 * names only the host, so JavaMail uses the default SMTP port 25, where GreenMail listens.
	 */
	private static boolean forward(MimeMessage original, String to, boolean hidden, String newMessage) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", "127.0.0.1");
		return EmailForwarder.forward(new MimeMessage(original), Session.getInstance(props), to, hidden, newMessage);
	}

	@Test
	public void forwardAReceivedMessageWithItsAttachments() throws Exception {
		MimeBodyPart text = new MimeBodyPart();
		text.setText("See attached");
		// Both attachments share one file name, so the assertions tell them apart by content and
		// position.
		MimeMessage original = original("Report", text, file(new byte[] { 1, 2, 3 }, "application/octet-stream", "data.bin"),
				file(new byte[] { 4, 5 }, "application/octet-stream", "data.bin"));
		assertTrue(forward(original, "fwd@test.org", false, "FYI\n"));
		MimeMessage forwarded = received("fwd@test.org")[0];
		assertEquals("Fwd: Report", forwarded.getSubject());
		Multipart parts = (Multipart) forwarded.getContent();
		assertEquals(3, parts.getCount());
		// The new text comes first, then "Original message:", a blank line and the original text;
		// carriage returns are removed because transfer turns line ends into CRLF.
		assertEquals("FYI\nOriginal message:\n\nSee attached", ((String) parts.getBodyPart(0).getContent()).replace("\r", "").trim());
		assertEquals("data.bin", parts.getBodyPart(1).getFileName());
		assertArrayEquals(new byte[] { 1, 2, 3 }, parts.getBodyPart(1).getInputStream().readAllBytes());
		assertArrayEquals(new byte[] { 4, 5 }, parts.getBodyPart(2).getInputStream().readAllBytes());

		// A second From is added and saved before the hidden forward, which must keep the subject
		// without "Fwd: " and keep both senders.
		original.addFrom(new InternetAddress[] { new InternetAddress("second@test.org") });
		original.saveChanges();
		assertTrue(forward(original, "hidden@test.org", true, null));
		assertEquals("Report", received("hidden@test.org")[0].getSubject());
		assertEquals("both senders are kept", 2, received("hidden@test.org")[0].getFrom().length);
	}

	@Test
	public void forwardAnHtmlMessageWithItsInlinePicture() throws Exception {
		MimeBodyPart html = new MimeBodyPart();
		html.setContent("<p>Hi</p>\n<img src=\"cid:logo.png\">", "text/html");
		// The HTML refers to the picture as cid:logo.png, and the picture part carries the file
		// name logo.png.
		assertTrue(forward(original("Logo", html, file(new byte[] { 7 }, "image/png", "logo.png")), "fwd@test.org", false, null));
		Multipart alternative = (Multipart) received("fwd@test.org")[0].getContent();
		// The forward arrives as multipart/alternative whose second part is a multipart/related
		// holding the HTML and the picture.
		Multipart related = (Multipart) alternative.getBodyPart(1).getContent();
		// The picture gets a Content-ID built from its file name in angle brackets, which is what
		// the cid: reference resolves against.
		assertEquals("<logo.png>", related.getBodyPart(1).getHeader("Content-ID")[0]);
	}
}
