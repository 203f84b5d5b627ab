/*
 * Tests web-layer pieces with mock servlet objects. The exception resolver turns a failed request
 * into a bare 500 while keeping CORS headers and masking secrets in its log. The access-denied
 * handler sends 403 without a body, and the multipart resolver caps each uploaded file's size.
 */
package frameworks.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import frameworks.LogCapture;
import frameworks.spring.security.AccessDeniedStatusHandlerImpl;
import frameworks.spring.web.CorsFilter;
import frameworks.spring.web.FWCommonsMultipartResolver;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.multipart.MaxUploadSizeExceededException;

public class SpringWebPartsTest {

  @Test
  public void handlerExceptionBecomesBare500KeepingCorsHeadersAndMaskingSecrets() throws Exception {
    // Allows any origin for POST on every path, so the filter adds Access-Control-Allow-Origin: *.
    CorsConfiguration cors = new CorsConfiguration();
    cors.addAllowedOrigin("*");
    cors.addAllowedMethod("POST");
    UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
    source.registerCorsConfiguration("/**", cors);

    MockHttpServletRequest request = new MockHttpServletRequest("POST", "/api/login");
    request.addHeader("Origin", "http://client.example");
    // The credential values here must never appear in the log.
    request.addHeader("Authorization", "Basic c2VjcmV0");
    request.addParameter("user", "alice");
    request.addParameter("password", "pw-secret");
    MockHttpServletResponse response = new MockHttpServletResponse();
    try (LogCapture log = new LogCapture(WsHandlerExceptionResolver.class)) {
      // The chain writes a header and body text before the exception is resolved, imitating a
      // handler that fails after starting its output.
      new CorsFilter(source).doFilter(request, response, (req, res) -> {
        HttpServletResponse httpRes = (HttpServletResponse) res;
        httpRes.setHeader("X-Partial", "1");
        httpRes.getWriter().write("partial");
        new WsHandlerExceptionResolver().resolveException((HttpServletRequest) req, httpRes, null, new IllegalStateException("boom"));
      });
      // The first logged line lists request parameters and headers. Each password and
      // Authorization value is replaced by "*".
      String logged = log.lines.get(0);
      assertTrue(logged, logged.contains("- user: alice") && logged.contains("- password: *"));
      assertTrue(logged, logged.contains("- Authorization: *"));
      // Neither the password value nor the Base64 header value may appear anywhere in the line.
      assertFalse(logged, logged.contains("secret") || logged.contains("c2VjcmV0"));
    }
    // The response is reset to a bare 500: the partial header and body are gone, while the CORS
    // header set before the chain survives.
    assertEquals(500, response.getStatus());
    assertEquals("*", response.getHeader("Access-Control-Allow-Origin"));
    assertNull(response.getHeader("X-Partial"));
    assertEquals("", response.getContentAsString());
  }

  @Test
  public void deniedRequestGets403WithoutBody() throws Exception {
    MockHttpServletResponse response = new MockHttpServletResponse();
    new AccessDeniedStatusHandlerImpl().handle(new MockHttpServletRequest(), response, new AccessDeniedException("no"));
    assertEquals(403, response.getStatus());
    // Checks the bytes rather than only the status, so any body written by the handler would fail
    // the test.
    assertEquals(0, response.getContentAsByteArray().length);
  }

  private static MockHttpServletRequest upload(String content) {
    MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
    request.setContentType("multipart/form-data; boundary=XX");
    // Builds a single-file multipart body with boundary XX and CRLF line breaks.
    request.setContent(("--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
        + "Content-Type: text/plain\r\n\r\n" + content + "\r\n--XX--\r\n").getBytes(StandardCharsets.US_ASCII));
    return request;
  }

  @Test
  public void maxFileSizeCapsEachUploadedFile() {
    FWCommonsMultipartResolver resolver = new FWCommonsMultipartResolver();
    // The cap is 10 bytes per file.
    resolver.setMaxFileSize(10);
    assertEquals(5, resolver.resolveMultipart(upload("12345")).getFile("file").getSize());
    try {
      // Eleven bytes is one over the cap, so the upload must be refused.
      resolver.resolveMultipart(upload("12345678901"));
      fail("a file over the cap was accepted");
    } catch (MaxUploadSizeExceededException expected) {
      // The exception reports the configured cap, not the file's size.
      assertEquals(10, expected.getMaxUploadSize());
    }
  }
}
