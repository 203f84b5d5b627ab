/*
 * Saves a lookup attribute, two Dags and a DagAttribute in one transaction. It then checks the
 * generated ids and the look_sequence rows that hand them out.
 */
package frameworks.hibernate;

import static org.junit.Assert.assertEquals;

import frameworks.TestDb;
import frameworks.core.dag.data.Dag;
import frameworks.core.dag.data.DagAttribute;
import frameworks.core.dag.data.LookDagAttribute;
import frameworks.core.dag.data.LookDagAttributeType;

import java.util.Arrays;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;

public class TableGeneratorTest {

  @Test
  public void eachEntityTableCountsFrom1000InItsOwnSequenceRow() {
    SessionFactory sf = TestDb.build("ids");
    List<?> rows = TestDb.inTx(sf, () -> {
      Session s = sf.getCurrentSession();
      LookDagAttribute color = new LookDagAttribute();
      color.setCd("COLOR");
      color.setType(LookDagAttributeType.TEXT);
      s.save(color);
      Dag root = new Dag();
      s.save(root);
      Dag child = new Dag();
      child.setParent(root);
      s.save(child);
      DagAttribute attribute = new DagAttribute(child, color, "red");
      child.getAttributes().put("COLOR", attribute);
      s.flush();
      // Both Dags draw from the dag row, giving 1000 and 1001. The DagAttribute starts its own
      // count at 1000.
      assertEquals(Arrays.asList(1000L, 1001L, 1000L), Arrays.asList(root.getId(), child.getId(), attribute.getId()));
      // Read in the same transaction so the rows reflect the flush above.
      return s.createSQLQuery("select sequence_name, next_val from look_sequence order by sequence_name").list();
    });
    // next_val is one past the last id handed out: dag reaches 1002 after two ids and
    // dag_attribute reaches 1001 after one.
    assertEquals("[dag, 1002]", Arrays.toString((Object[]) rows.get(0)));
    assertEquals("[dag_attribute, 1001]", Arrays.toString((Object[]) rows.get(1)));
    // Only two rows exist, so saving the LookDagAttribute added no row to this table.
    assertEquals(2, rows.size());
    sf.close();
  }
}
