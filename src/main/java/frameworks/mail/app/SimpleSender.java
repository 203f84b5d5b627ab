/*
 * Contract for building MIME message bodies and sending mail: build a multipart with getBody,
 * optionally extend it with addBinary, then pass it to send, or let the text form of send build
 * the body itself.
 */
package frameworks.mail.app;

import java.io.IOException;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.Multipart;

public interface SimpleSender {
	/**
	 * Not used by the shown senders, which take the from address as a parameter.
	 */
	public static final String DEFAULT_SENDER = "noreply@mailer.example";

	public Multipart getBody(String body, Boolean isHtml) throws MessagingException;

	public Multipart addBinary(Multipart mp, byte[] binary, String fileName, String mimeType) throws MessagingException,
			IOException;

	public void send(String subject, List<String> recipientList, String messageBody, Boolean isHTML, String senderEmail);

	public void send(String subject, List<String> recipientList, Multipart mp, String senderEmail);
}
