/*
 * Tests user loading, password and impersonation login, and client login against one shared
 * database filled once in @BeforeClass. Rows are inserted with raw SQL through sql(), and
 * passwords are encoded with the same PBEPasswordEncoder the provider later checks them with.
 * authenticate() builds a fresh ImpersonationAuthenticationProvider per call over the shared user
 * service and the current userCache. Tests that put a client token into SecurityContextHolder rely
 * on clearContext() to remove it afterwards.
 */
package frameworks.security;

import static frameworks.TestDb.inTx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import frameworks.TestDb;
import frameworks.security.authentication.ClientAuthenticationFilter;
import frameworks.security.authentication.ImpersonationAuthenticationProvider;
import frameworks.security.authentication.OntrackAuthenticationToken;
import frameworks.security.core.ONTrackUserDetails;
import frameworks.security.core.app.ONTrackUserDetailsServiceHibernateImpl;
import frameworks.security.crypto.PBEPasswordEncoder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.SQLQuery;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.cache.concurrent.ConcurrentMapCache;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserCache;
import org.springframework.security.core.userdetails.cache.NullUserCache;
import org.springframework.security.core.userdetails.cache.SpringCacheBasedUserCache;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.oauth2.provider.client.BaseClientDetails;
import org.springframework.security.oauth2.provider.client.ClientDetailsUserDetailsService;
import org.springframework.security.oauth2.provider.client.InMemoryClientDetailsService;

public class SecurityTest {

  /**
   * Static because the database and its users are created once for the whole class.
   */
  private static SessionFactory sf;
  private static PBEPasswordEncoder encoder;
  private static final ONTrackUserDetailsServiceHibernateImpl users = new ONTrackUserDetailsServiceHibernateImpl();

  /**
   * Binds the parameters by position and runs each statement in its own transaction.
   */
  private static void sql(String sql, Object... params) {
    inTx(sf, () -> {
      SQLQuery query = sf.getCurrentSession().createSQLQuery(sql);
      for (int i = 0; i < params.length; i++) {
        query.setParameter(i, params[i]);
      }
      return query.executeUpdate();
    });
  }

  private static void user(long id, String name, long dagId, String... rights) {
    // Each user's password is their name plus "-pw", so "alice" logs in with "alice-pw". The last
    // column is the user's own dag id.
    sql("insert into users values (?, ?, ?, 'A', 'USER', 1, ?)", id, name, encoder.encode(name + "-pw"), dagId);
    for (String right : rights) {
      sql("insert into user_rights values (?, ?)", id, right);
    }
  }

  @BeforeClass
  public static void insertUsers() throws Exception {
    sf = TestDb.build("security");
    users.setSessionFactory(sf);
    encoder = new PBEPasswordEncoder();
    // The salt has exactly eight characters, which PBEPasswordEncoderTest shows is required.
    encoder.setCryptoType("PBEWithMD5AndDES");
    encoder.setCryptoPassword("s3cret");
    encoder.setCryptoSalt("12345678");
    encoder.setCryptoIterationCount(20);
    encoder.afterPropertiesSet();
    // alice holds IMPERSONATION and DAG_MANAGE. bob holds only VIEW, and carol and dave hold no
    // rights.
    user(1, "alice", 10, "IMPERSONATION", "DAG_MANAGE");
    user(2, "bob", 20, "VIEW");
    user(3, "carol", 30);
    user(4, "dave", 40);
    // alice gets dags 10 and 11 in addition to her own dag 10.
    sql("insert into user_dags values (1, 10), (1, 11)");
    // alice and carol may both impersonate bob, but only alice holds the IMPERSONATION right.
    sql("insert into user_impersonations values (1, 2), (3, 2)");
  }

  @After
  public void clearContext() {
    SecurityContextHolder.clearContext();
  }

  @Test
  public void loadsUsersWithTheirRightsAndDags() {
    inTx(sf, () -> {
      ONTrackUserDetails alice = (ONTrackUserDetails) users.loadUserByUsername("alice");
      assertEquals(Long.valueOf(1), alice.getUserId());
      assertEquals(Long.valueOf(10), alice.getDagId());
      // isLocationAffiliated is asserted alongside isEnabled for alice, who has dag 10.
      assertTrue(alice.isEnabled() && alice.isLocationAffiliated());
      Set<String> rights = new HashSet<>();
      for (GrantedAuthority a : alice.getAuthorities()) {
        rights.add(a.getAuthority());
      }
      assertEquals(new HashSet<>(Arrays.asList("IMPERSONATION", "DAG_MANAGE")), rights);
      // 11 is in alice's user_dags rows, while 20 belongs to bob only.
      assertTrue(users.readUserHasDag("alice", 11L));
      assertFalse(users.readUserHasDag("alice", 20L));
      try {
        users.loadUserByUsername("nobody");
        fail("an unknown user was loaded");
      } catch (UsernameNotFoundException expected) {
        // Returns from the lambda because inTx needs a value; reaching the trailing return instead
        // means fail() was skipped.
        return null;
      }
      return null;
    });
  }

  /**
   * JUnit creates a new instance per test, so every test starts with no user caching unless it
   * replaces this field.
   */
  private UserCache userCache = new NullUserCache();

  private Authentication authenticate(String username, String password) {
    ImpersonationAuthenticationProvider provider = new ImpersonationAuthenticationProvider();
    provider.setUserCache(userCache);
    provider.setUserDetailsService(users);
    provider.setPasswordEncoder(encoder);
    provider.setSessionFactory(sf);
    return inTx(sf, () -> provider.authenticate(new UsernamePasswordAuthenticationToken(username, password)));
  }

  @Test
  public void authenticatesAndImpersonatesOnlyWithTheRightAndItsRow() {
    assertEquals("alice", authenticate("alice", "alice-pw").getName());
    OntrackAuthenticationToken client = new OntrackAuthenticationToken("web", null, Collections.emptySet());
    client.setDagId(77L);
    SecurityContextHolder.getContext().setAuthentication(client);
    // "alice[bob]" logs in as alice with her password and yields bob. His dag comes from the
    // client token in the context, 77, not from his own row, 20.
    ONTrackUserDetails bob = (ONTrackUserDetails) authenticate("alice[bob]", "alice-pw").getPrincipal();
    assertEquals("bob", bob.getUsername());
    assertEquals(Long.valueOf(77), bob.getDagId());
    // In order: a wrong password, an unknown user, carol who has an impersonation row but not the
    // right, and alice who has the right but no row for dave. Each must fail with
    // BadCredentialsException.
    for (String[] refused : new String[][] { { "alice", "wrong" }, { "nobody", "x" }, { "carol[bob]", "carol-pw" },
        { "alice[dave]", "alice-pw" } }) {
      try {
        authenticate(refused[0], refused[1]);
        fail(refused[0] + " was authenticated");
      } catch (BadCredentialsException expected) {
        // refused
      }
    }
  }

  @Test
  public void eachLoginKeepsItsOwnDagWhenTheUserComesFromTheCache() throws Exception {
    // A real cache, so later logins for bob may take his details from the cache.
    userCache = new SpringCacheBasedUserCache(new ConcurrentMapCache("users"));
    OntrackAuthenticationToken client = new OntrackAuthenticationToken("web", null, Collections.emptySet());
    client.setDagId(77L);
    SecurityContextHolder.getContext().setAuthentication(client);
    ONTrackUserDetails first = (ONTrackUserDetails) authenticate("bob", "bob-pw").getPrincipal();
    client.setDagId(78L);
    ONTrackUserDetails second = (ONTrackUserDetails) authenticate("bob", "bob-pw").getPrincipal();
    SecurityContextHolder.clearContext();
    ONTrackUserDetails third = (ONTrackUserDetails) authenticate("bob", "bob-pw").getPrincipal();
    // Each login takes the dag of the client token current at that moment, and without a token it
    // takes bob's own 20. A cached user therefore never carries an earlier login's dag.
    assertEquals(Arrays.asList(77L, 78L, 20L), Arrays.asList(first.getDagId(), second.getDagId(), third.getDagId()));
  }

  @Test
  public void clientAuthenticationCarriesTheRequestedDagIntoTheContext() throws Exception {
    // The client is allowed the client_credentials grant only, and its secret is checked by the
    // DaoAuthenticationProvider.
    BaseClientDetails web = new BaseClientDetails("web", null, null, "client_credentials", null);
    web.setClientSecret("web-secret");
    InMemoryClientDetailsService clients = new InMemoryClientDetailsService();
    clients.setClientDetailsStore(Collections.singletonMap("web", web));
    DaoAuthenticationProvider clientProvider = new DaoAuthenticationProvider();
    clientProvider.setUserDetailsService(new ClientDetailsUserDetailsService(clients));
    ClientAuthenticationFilter filter = new ClientAuthenticationFilter();
    filter.setAuthenticationManager(new ProviderManager(Collections.singletonList(clientProvider)));
    // Validates the filter's configuration before use.
    filter.afterPropertiesSet();

    MockHttpServletRequest request = new MockHttpServletRequest("POST", "/oauth/token");
    request.setServletPath("/oauth/token");
    request.addParameter("client_id", "web");
    request.addParameter("client_secret", "web-secret");
    // The requested dag travels as a plain request parameter next to the client credentials.
    request.addParameter("dag", "5");
    MockFilterChain chain = new MockFilterChain();
    filter.doFilter(request, new MockHttpServletResponse(), chain);

    Authentication auth = SecurityContextHolder.getContext().getAuthentication();
    assertEquals("web", auth.getName());
    // The filter stores an OntrackAuthenticationToken carrying the requested dag, here 5.
    assertEquals(Long.valueOf(5), ((OntrackAuthenticationToken) auth).getDagId());
    // The chain continues with the same request object.
    assertEquals(request, chain.getRequest());
  }
}
