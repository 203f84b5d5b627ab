/*
 * Builds JavaMail multipart bodies and sends them through an injected mail Session. getBody
 * creates a one-part multipart, and addBinary appends attachments to that same instance. The text
 * form of send builds the body through getBody and hands it to the multipart form, which
 * addresses, dates and transmits the message. Messaging failures are logged and swallowed, so
 * callers never learn whether a send succeeded.
 */
package frameworks.mail.app;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Address;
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
import javax.mail.util.ByteArrayDataSource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class SimpleSenderImpl implements SimpleSender {
	/**
	 * The logger is named after the runtime class, so a subclass logs under its own name.
	 */
	private Logger log = Logger.getLogger(getClass());
	@Autowired
	private Session mailSession;

	public Session getSession() {
		return mailSession;
	}

	/**
	 * The body is always the first part, so attachments added later by addBinary follow it; a null
	 * isHtml fails on unboxing before any part is built.
	 */
	public Multipart getBody(String body, Boolean isHtml) throws MessagingException {
		// prepare body text
		BodyPart messageBodyPart = new MimeBodyPart();
		if (isHtml) {
			// Only the HTML branch names a charset explicitly; the plain-text branch leaves the
			// charset to setText.
			messageBodyPart.setContent(body, "text/html; charset=UTF-8");
		} else {
			messageBodyPart.setText(body);
		}

		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(messageBodyPart);
		return multipart;
	}

	/***
	 * Adds the binary data as an attachment with the given file name and mime type to the multipart.
	 */
	public Multipart addBinary(Multipart multipart, byte[] bytes, String filename, String mimeType) throws MessagingException, IOException {
		// The bytes are wrapped in a data source whose content type is the given mimeType, and
		// that type becomes the attachment's content type.
		ByteArrayDataSource bads = new ByteArrayDataSource(bytes, mimeType);
		MimeBodyPart attachPart = new MimeBodyPart();
		attachPart.setDataHandler(new DataHandler(bads));
		attachPart.setFileName(filename);
		// The multipart passed in is changed in place, and the same instance is returned, so calls
		// can be chained.
		multipart.addBodyPart(attachPart);
		return multipart;
	}

	/*
	 * Async send email whose body is plain text or html to the given recipients
	 */
	@Async
	public void send(String subject, List<String> recipientList, String messageBody, Boolean isHTML, String senderEmail) {
		try {
			// A failure while building the body is logged here; a failure while sending is already
			// logged inside the multipart send and never reaches this catch.
			send(subject, recipientList, getBody(messageBody, isHTML), senderEmail);
		} catch (MessagingException e) {
			log.info(e.getMessage());
		}
	}

	@Async
	public void send(String subject, List<String> recipientList, Multipart mp, String senderEmail) {
		try {
			MimeMessage m = new MimeMessage(mailSession);
			Address from = new InternetAddress(senderEmail);
			m.setFrom(from);
			// Every address goes into TO; an address that fails to parse throws, and then nothing
			// is sent to any recipient.
			for (String r : recipientList) {
				m.addRecipient(Message.RecipientType.TO, new InternetAddress(r));
			}
			m.setSentDate(new Date());
			m.setSubject(subject);
			m.setContent(mp);
			// The static Transport.send uses the session attached to the message, so mailSession
			// must be set before this runs.
			Transport.send(m);
		} catch (MessagingException e) {
			log.info(e.getMessage());
			// The stack trace is logged only at debug level; info gets the message alone.
			log.debug(e.getMessage(), e);
		}
	}

	public Session getMailSession() {
		return mailSession;
	}

	public void setMailSession(Session mailSession) {
		this.mailSession = mailSession;
	}
}
