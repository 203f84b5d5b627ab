/*
 * Sends mail through SimpleSenderImpl to a GreenMail SMTP server started per test, then inspects
 * what the server received. One test sends a plain message and an HTML message with an attachment;
 * the other checks that a bad recipient is logged without an exception.
 */
package frameworks.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import frameworks.LogCapture;
import frameworks.mail.app.SimpleSender;
import frameworks.mail.app.SimpleSenderImpl;

import java.util.Collections;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SimpleSenderImplTest {

  /**
   * A dynamic port avoids clashing with a fixed SMTP port; the chosen port is read back when the
   * session is built.
   */
  private final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
  private final SimpleSenderImpl sender = new SimpleSenderImpl();

  @Before
  public void start() {
    smtp.start();
    Properties props = new Properties();
    props.setProperty("mail.smtp.host", "localhost");
    props.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
    // The sender takes host and port only from this session, so it must be set before send is
    // called.
    sender.setMailSession(Session.getInstance(props));
  }

  @After
  public void stop() {
    smtp.stop();
  }

  @Test
  public void deliversPlainHtmlAndAttachmentThroughTheSessionsHost() throws Exception {
    sender.send("plain", Collections.singletonList("bob@mail.example"), "hello bob", false, SimpleSender.DEFAULT_SENDER);
    // The true flag makes the body part text/html, as the assertion at the end shows. addBinary
    // then appends the attachment as a further part.
    Multipart mp = sender.getBody("<b>Z\u00fcrich report</b>", true);
    sender.addBinary(mp, new byte[] { 1, 2, 3 }, "report.bin", "application/octet-stream");
    sender.send("report", Collections.singletonList("carol@mail.example"), mp, "boss@mail.example");

    MimeMessage[] received = smtp.getReceivedMessages();
    assertEquals(2, received.length);
    assertEquals("plain", received[0].getSubject());
    assertEquals(SimpleSender.DEFAULT_SENDER, received[0].getFrom()[0].toString());
    // Even the plain message arrives as a multipart, with its text in the first part.
    assertEquals("hello bob", GreenMailUtil.getBody(((Multipart) received[0].getContent()).getBodyPart(0)));
    Multipart report = (Multipart) received[1].getContent();
    assertEquals("carol@mail.example", received[1].getAllRecipients()[0].toString());
    assertTrue(report.getBodyPart(0).isMimeType("text/html"));
    assertEquals("<b>Z\u00fcrich report</b>", report.getBodyPart(0).getContent());
    // The attachment keeps the file name passed to addBinary.
    assertEquals("report.bin", report.getBodyPart(1).getFileName());
  }

  @Test
  public void badAddressIsLoggedNotThrown() throws Exception {
    try (LogCapture log = new LogCapture(SimpleSenderImpl.class)) {
      // An unparsable recipient must produce exactly one log line rather than an exception, and no
      // message must reach the server.
      sender.send("bad", Collections.singletonList("not an address"), "x", false, SimpleSender.DEFAULT_SENDER);
      assertEquals(1, log.lines.size());
    }
    assertEquals(0, smtp.getReceivedMessages().length);
  }
}
