/*
 * Tests of HibernateDataAccess and of a plain property access against one H2 database shared by
 * the class, with the Note mapping added. Two dags are saved once; each test signs in a user whose
 * principal carries a dag, writes notes and checks what findAll and read return under soft delete,
 * dag filters, scopes and a security manager. After each test the security context is cleared and
 * all notes are deleted by SQL, so ids can be reused.
 */
package frameworks.access;

import static frameworks.TestDb.inTx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import frameworks.TestDb;
import frameworks.core.app.LookSystemPropertyAccessHibernateImpl;
import frameworks.core.dag.DagContext;
import frameworks.core.dag.DagFilter;
import frameworks.core.dag.DagScope;
import frameworks.core.dag.data.Dag;
import frameworks.core.data.LookSystemProperty;
import frameworks.core.i18n.data.I18nMessageProperty;
import frameworks.data.AbstractData;
import frameworks.data.SecureAccessible;
import frameworks.security.authentication.SpringAuthAccessImpl;
import frameworks.security.core.ONTrackUserDetails;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

public class HibernateDataAccessTest {

  private static SessionFactory sf;
  /**
   * Ids of the two dags saved at class set-up; notes are placed in one or the other.
   */
  private static Long dag1;
  private static Long dag2;
  /**
   * JUnit builds a new test instance per method, so each test gets its own access; its session
   * factory is only set in signIn.
   */
  private final HibernateDataAccess<Note, Long> notes = new HibernateDataAccess<>(Note.class);

  @BeforeClass
  public static void buildDatabase() {
    sf = TestDb.build("access", "frameworks/access/Note.hbm.xml");
    // Each save commits in its own transaction, so the generated id is stored before any test
    // reads it.
    dag1 = inTx(sf, () -> (Long) sf.getCurrentSession().save(new Dag()));
    dag2 = inTx(sf, () -> (Long) sf.getCurrentSession().save(new Dag()));
  }

  /**
   * Also binds the factory to notes, so every test that reads or writes notes must call this
   * first.
   */
  private void signIn(Long dagId) {
    notes.setSessionFactory(sf);
    // User id 7 and name alice are what the first test asserts; the last argument is the dag given
    // to notes written without one, as note 10 shows later.
    ONTrackUserDetails user = new ONTrackUserDetails(7L, "alice", "", "A", "USER", Collections.emptySet(), false, dagId);
    SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null));
  }

  private Set<Long> visibleNotes() {
    Set<Long> ids = new TreeSet<>();
    // findAll goes through the active dag and deprecation filters, so comparing this set tells
    // which filters took effect.
    for (Note n : notes.findAll()) {
      ids.add(n.getId());
    }
    return ids;
  }

  private static Set<Long> ids(Long... ids) {
    // A TreeSet, so comparisons ignore order and duplicates.
    return new TreeSet<>(Arrays.asList(ids));
  }

  @After
  public void cleanUp() {
    // Clearing keeps the signed-in user from reaching the next test on the same thread.
    SecurityContextHolder.clearContext();
    // Native SQL bypasses the soft delete and the filters, so deprecated and out-of-dag notes are
    // removed too.
    inTx(sf, () -> sf.getCurrentSession().createSQLQuery("delete from note").executeUpdate());
  }

  @Test
  public void userComesFromTheSecurityContext() {
    // Set before any sign in, so both getters see an empty security context and return null.
    notes.setAuthAccess(new SpringAuthAccessImpl());
    assertNull(notes.getUser());
    assertNull(notes.getUserId());
    signIn(dag1);
    assertEquals("alice", notes.getUser().getUsername());
    assertEquals(Long.valueOf(7), notes.getUserId());
    // A plain string principal carries no user id, so getUserId returns null again.
    SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("client", null));
    assertNull(notes.getUserId());
  }

  @Test
  public void dataAccessLifecycle() {
    LookSystemPropertyAccessHibernateImpl props = new LookSystemPropertyAccessHibernateImpl();
    props.setSessionFactory(sf);
    inTx(sf, () -> {
      LookSystemProperty a = new LookSystemProperty();
      a.setCd("a");
      a.setValue("1");
      LookSystemProperty b = new LookSystemProperty();
      b.setCd("b");
      b.setValue("2");
      // write returns the stored entity; the list form is used for b.
      assertEquals("1", props.write(a).getValue());
      return props.write(Collections.singletonList(b));
    });
    inTx(sf, () -> {
      // get(0) is the row for a, while a single read of the missing code zz gives null instead of
      // throwing.
      assertEquals(Arrays.asList("1", null), Arrays.asList(props.read(Arrays.asList("a", "zz")).get(0).getValue(), props.read("zz")));
      assertEquals(2, props.findAll().size());
      // No write call follows: the row read for update stays in the session, so the change is
      // flushed at commit, as the next transaction checks.
      props.readForUpdate("b").setValue("20");
      return null;
    });
    inTx(sf, () -> {
      LookSystemProperty b = props.read("b");
      assertEquals("20", b.getValue());
      // detach, attach and refresh act on the current session: after attach, refresh reloads the
      // row and drops the unsaved change.
      props.detach(b);
      assertFalse(sf.getCurrentSession().contains(b));
      props.attach(b);
      assertTrue(sf.getCurrentSession().contains(b));
      b.setValue("changed");
      props.refresh(b);
      assertEquals("20", b.getValue());
      // LookSystemProperty is not Deprecable, so this delete removes the row and the next
      // transaction finds only a.
      props.delete(b);
      return null;
    });
    inTx(sf, () -> {
      assertNull(props.read("b"));
      assertEquals(1, props.findAll().size());
      return null;
    });
  }

  @Test
  public void deleteOfDeprecableStampsAndHidesTheRow() {
    signIn(dag1);
    inTx(sf, () -> notes.write(Arrays.asList(new Note(1L, null), new Note(2L, null))));
    inTx(sf, () -> {
      // Note is Deprecable, so delete stamps deprecatedDateTime and keeps the row.
      notes.delete(notes.read(1L));
      return null;
    });
    inTx(sf, () -> {
      // findAll hides the stamped note, while read by id still returns it with its stamp.
      assertEquals(ids(2L), visibleNotes());
      assertNotNull(notes.read(1L).getDeprecatedDateTime());
      return null;
    });
  }

  @Test
  public void dagFiltersFollowPrincipalScopeAndFilterResource() {
    signIn(dag1);
    inTx(sf, () -> {
      // A note written with no dag gets the principal's dag.
      assertEquals(dag1, notes.write(new Note(10L, null)).getDag().getId());
      // Note 11 goes to dag2 explicitly, outside the user's dag.
      return notes.write(new Note(11L, new Dag(dag2)));
    });
    inTx(sf, () -> {
      assertEquals(ids(10L), visibleNotes());
      // DagFilterResource is an inner class of the access, hence notes.new; its contexts apply
      // only until the try block closes it.
      try (HibernateDataAccess<Note, Long>.DagFilterResource scope = notes.new DagFilterResource()) {
        scope.set(new DagContext(new Dag(dag2)));
        assertEquals(ids(11L), visibleNotes());
        // Adding the UP filter widens the result to both notes.
        scope.set(new DagContext(new Dag(dag2), EnumSet.of(DagFilter.UP)));
        assertEquals(ids(10L, 11L), visibleNotes());
      }
      // After close, filtering falls back to the principal's dag.
      assertEquals(ids(10L), visibleNotes());
      return null;
    });
    // DagScope sets the thread's DagContext outside any transaction, and the next transaction
    // picks it up.
    try (DagScope scope = new DagScope().set(new Dag(dag2))) {
      assertEquals(ids(11L), inTx(sf, this::visibleNotes));
    }
  }

  @Test
  public void aScopeWithOnlyFiltersFiltersOverThePrincipalsDag() {
    signIn(dag1);
    inTx(sf, () -> notes.write(Arrays.asList(new Note(20L, null), new Note(21L, new Dag(dag2)))));
    // A scope with filters but no dag keeps the principal's dag1, so with DOWN only note 20 shows
    // and note 21 in dag2 stays hidden.
    try (DagScope scope = new DagScope().set(EnumSet.of(DagFilter.DOWN))) {
      assertEquals(ids(20L), inTx(sf, this::visibleNotes));
    }
  }

  @Test
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public void refusedWriteSecurityStopsTheWriteAndTheDelete() {
    signIn(dag1);
    // Refuses every write of note 20 and nothing else; get casts each entity to SecureAccessible,
    // which Note implements.
    DataSecurityManager<AbstractData<?>, SecureAccessible> refuseNote20 = new DataSecurityManager<AbstractData<?>, SecureAccessible>() {
      @Override
      public SecureAccessible get(AbstractData<?> data) {
        return (SecureAccessible) data;
      }

      @Override
      public SecureAccessible validateWriteSecurity(SecureAccessible data) {
        // getId returns a Long, so == unboxes it and compares the number with 20.
        if (((Note) data).getId() == 20L) {
          throw new AccessDeniedException("refused");
        }
        return data;
      }

      @Override
      public SecureAccessible validateReadSecurity(SecureAccessible data) {
        return data;
      }
    };
    DataSecurityManagerImpl composite = new DataSecurityManagerImpl();
    composite.setSecurityManagers(Collections.singletonList(refuseNote20));
    // Both notes are written before the manager is set, so the refusal applies only from here on.
    inTx(sf, () -> notes.write(Arrays.asList(new Note(20L, null), new Note(21L, null))));
    notes.setDataSecurityManager(composite);
    inTx(sf, () -> {
      try {
        // The refused move leaves note 20 in dag1, as the last assertion shows.
        notes.write(new Note(20L, new Dag(dag2)));
        fail("the refused write went through");
      } catch (AccessDeniedException expected) {
        // refused
      }
      try {
        // The delete goes through the same check and is refused for note 20.
        notes.delete(notes.read(20L));
        fail("the refused delete went through");
      } catch (AccessDeniedException expected) {
        // refused
      }
      // Note 21 passes the check and is soft deleted.
      notes.delete(notes.read(21L));
      return null;
    });
    // Only note 20 stays visible: neither refused call changed it, and note 21 is now deprecated.
    assertEquals(ids(20L), inTx(sf, this::visibleNotes));
  }

  @Test
  public void customTypesReadBackEqualAndWriteChanges() {
    signIn(dag1);
    // Mixed value types, an Integer and a List, so reading back equal shows the map survives the
    // mapping intact.
    HashMap<String, Object> details = new HashMap<>();
    details.put("pages", 3);
    details.put("tags", Arrays.asList("x", "y"));
    Note note = new Note(30L, null);
    note.setDetails(details);
    inTx(sf, () -> notes.write(note));
    inTx(sf, () -> {
      Note read = notes.read(30L);
      assertEquals(details, read.getDetails());
      // The map is changed in place with no setter and no write call, yet the next transaction
      // reads 4.
      read.getDetails().put("pages", 4);
      Dag dag = (Dag) sf.getCurrentSession().get(Dag.class, dag2);
      // A new name property is stored at commit, and the next transaction changes its text code in
      // place.
      dag.setName(new I18nMessageProperty("dag.two"));
      return null;
    });
    inTx(sf, () -> {
      assertEquals(4, notes.read(30L).getDetails().get("pages"));
      Dag dag = (Dag) sf.getCurrentSession().get(Dag.class, dag2);
      assertEquals("dag.two", dag.getName().getTextCd());
      dag.getName().setTextCd("dag.zwei");
      return null;
    });
    // The in-place change of the text code also reached the database.
    assertEquals("dag.zwei", inTx(sf, () -> ((Dag) sf.getCurrentSession().get(Dag.class, dag2)).getName().getTextCd()));
  }
}
