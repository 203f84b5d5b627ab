/*
 * Tests three servlet filters. CacheControlFilter adds the configured headers, and
 * WebRequestFilter logs ENTER and EXIT lines once per request outside vetoed paths while keeping
 * its NDC balanced. TenantContextFilter binds the tenant mapped from the host name for the chain
 * and clears the thread's tenant and dag contexts afterwards.
 */
package frameworks.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import frameworks.LogCapture;
import frameworks.core.dag.DagContext;
import frameworks.core.dag.DagContextHolder;
import frameworks.core.dag.data.Dag;
import frameworks.hibernate.CurrentTenantIdentifierResolverTenantContextImpl;
import frameworks.security.authentication.TenantContextHolder;
import frameworks.web.security.TenantContextFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.NDC;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class WebFiltersTest {

  @Test
  public void cacheControlFilterAddsEveryConfiguredHeader() throws Exception {
    CacheControlFilter filter = new CacheControlFilter();
    // Each map entry becomes one response header.
    filter.setCacheControlMap(Collections.singletonMap("Cache-Control", "no-store"));
    MockHttpServletResponse response = new MockHttpServletResponse();
    filter.doFilter(new MockHttpServletRequest(), response, new MockFilterChain());
    assertEquals("no-store", response.getHeader("Cache-Control"));
  }

  /**
   * Runs a GET under context path /app and returns the lines logged by WebRequestFilter during the
   * call.
   */
  private List<String> logRequest(WebRequestFilter filter, String servletPath) throws Exception {
    MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app" + servletPath);
    request.setContextPath("/app");
    request.setServletPath(servletPath);
    try (LogCapture log = new LogCapture(WebRequestFilter.class)) {
      // The chain forwards the same request through the filter again: it is logged only once.
      filter.doFilter(request, new MockHttpServletResponse(),
          (req, res) -> filter.doFilter(req, res, new MockFilterChain()));
      // The filter must pop every NDC entry it pushed, even after the nested pass.
      assertEquals(0, NDC.getDepth());
      for (String ndc : log.ndcs) {
        // Every logged line carries an NDC that starts with the context path and a space.
        assertTrue(ndc, ndc.startsWith("/app "));
      }
      return log.lines;
    }
  }

  @Test
  public void webRequestFilterLogsEnterAndExitOutsideVetoedPaths() throws Exception {
    MockFilterConfig config = new MockFilterConfig("requests");
    // The start list holds a blank entry between commas. /orders is still logged, so that blank
    // entry does not veto every path.
    config.addInitParameter("vetoTimeLogStartPaths", "/health, ,/static");
    config.addInitParameter("vetoTimeLogEndPaths", ".png");
    WebRequestFilter filter = new WebRequestFilter();
    filter.init(config);

    List<String> lines = logRequest(filter, "/orders");
    assertEquals(2, lines.size());
    // No session exists on the mock request, so the ENTER line shows "session null" before the URI
    // and method.
    assertTrue(lines.get(0), lines.get(0).startsWith("ENTER requests session null uri /app/orders action GET"));
    assertTrue(lines.get(1), lines.get(1).startsWith("EXIT requests after "));

    // /static/app.js matches the start list and /img/logo.png the end list, so neither is logged
    // at all.
    assertEquals(0, logRequest(filter, "/static/app.js").size());
    assertEquals(0, logRequest(filter, "/img/logo.png").size());
  }

  @Test
  public void tenantContextFilterHoldsTheHostsTenantForTheChain() throws Exception {
    TenantContextFilter filter = new TenantContextFilter();
    filter.setTenantResolverMap(Collections.singletonMap("acme.example", "ACME"));
    CurrentTenantIdentifierResolverTenantContextImpl resolver = new CurrentTenantIdentifierResolverTenantContextImpl();
    resolver.setDefaultIdentifier("DEFAULT");
    MockHttpServletRequest request = new MockHttpServletRequest();
    // The host is in upper case but still maps to ACME, so host matching ignores case.
    request.setServerName("ACME.example");
    List<String> seen = new ArrayList<>();
    filter.doFilter(request, new MockHttpServletResponse(), (req, res) -> {
      // The chain also sets a DagContext, which the filter must clear along with the tenant.
      DagContextHolder.setContext(new DagContext(new Dag(1L)));
      seen.add(resolver.resolveCurrentTenantIdentifier());
    });

    assertEquals(Collections.singletonList("ACME"), seen);
    assertNull(TenantContextHolder.getContext());
    assertNull(DagContextHolder.getContext());
    // With no tenant context left on the thread, the resolver falls back to its default
    // identifier.
    assertEquals("DEFAULT", resolver.resolveCurrentTenantIdentifier());
  }
}
