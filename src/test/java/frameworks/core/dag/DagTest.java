/*
 * Unit tests of the Dag tree helpers on an in-memory tree built by child, and of DagScope setting
 * the thread's DagContext. The tree is root 1 with children 2 and 4, then 3 under 2, and 5 and 6
 * under 4. The holder is cleared after each test so a context never carries to the next.
 */
package frameworks.core.dag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import frameworks.core.dag.data.Dag;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class DagTest {

  /**
   * Links both ways, the parent on the child and the child in the parent's set, since the
   * assertions walk the tree in both directions.
   */
  private static Dag child(Dag parent, long id) {
    Dag dag = new Dag(id);
    dag.setParent(parent);
    parent.getChildren().add(dag);
    return dag;
  }

  @After
  public void clear() {
    DagContextHolder.clearContext();
  }

  @Test
  public void treeRelations() {
    Dag root = new Dag(1L);
    Dag region = child(root, 2L);
    Dag site = child(region, 3L);
    Dag other = child(root, 4L);
    child(other, 5L);
    child(other, 6L);

    assertTrue(root.isAncestor(site));
    // isAncestor is strict, while isDecendent counts the node itself.
    assertFalse(site.isAncestor(site));
    assertFalse(region.isAncestor(other));
    assertTrue(site.isDecendent(root));
    assertTrue(site.isDecendent(site));
    assertFalse(other.isDecendent(region));
    // Distance counts steps up: from site 3 to root 1 is 2, the reverse gives -2, and unrelated
    // nodes give Integer.MAX_VALUE.
    assertEquals(2, site.getDistance(root));
    assertEquals(-2, root.getDistance(site));
    assertEquals(0, site.getDistance(site));
    assertEquals(Integer.MAX_VALUE, site.getDistance(other));
    // treeSize counts the root too, so six nodes.
    assertEquals(6, root.treeSize());
    assertTrue(site.isLeaf());

    // Marking cascades to children 5 and 6, which then drop out of getActiveChildren and isLeaf
    // but still count in treeSize.
    other.markAsDeleted();
    assertTrue(other.getChildren().iterator().next().isDeleted());
    assertEquals(Collections.singleton(region), root.getActiveChildren());
    assertTrue(other.isLeaf());
    assertEquals(6, root.treeSize());
  }

  @Test
  public void scopeSetsTheThreadsContextAndRestoresThePreviousOne() {
    DagContext outer = new DagContext(new Dag(1L));
    DagContextHolder.setContext(outer);
    DagScope scope = new DagScope();
    try (DagScope s = scope.set(new Dag(7L), DagFilter.DOWN)) {
      assertEquals(Collections.singleton(7L), DagContextHolder.getContext().getDagIds());
      assertEquals(Collections.singleton(DagFilter.DOWN), DagContextHolder.getContext().getFilterOverride());
    }
    // Closing the scope restores the outer context and does not clear the holder.
    assertSame(outer, DagContextHolder.getContext());
    try {
      // A closed scope refuses set with IllegalStateException and leaves the holder as it was.
      scope.set(new Dag(8L));
    } catch (IllegalStateException expected) {
      assertSame(outer, DagContextHolder.getContext());
      return;
    }
    throw new AssertionError("set after close was accepted");
  }
}
