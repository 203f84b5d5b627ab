/*
 * Specializes a table-based identifier generator: each entity's table name serves as its segment
 * value, the generator table defaults to look_sequence and the initial value to 1000. The select
 * and update statements carry SQL Server style table hints (updlock and holdlock on read, rowlock
 * and holdlock on write), so the segment row stays locked between reading the current value and
 * the conditional update that advances it.
 */
package frameworks.hibernate.id;

import java.util.Objects;
import java.util.Properties;

import org.hibernate.MappingException;
import org.hibernate.dialect.Dialect;
import org.hibernate.internal.util.StringHelper;
import org.hibernate.internal.util.config.ConfigurationHelper;
import org.hibernate.type.Type;

public class TableGenerator extends frameworks.hibernate.override.id.enhanced.TableGenerator {

    public static final String DEF_TABLE = "look_sequence";
    public static final int DEFAULT_INITIAL_VALUE = 1000; 

    @Override
    public void configure(Type type, Properties params, Dialect dialect) throws MappingException {
        // Set before super.configure so the parent reads it while configuring; any value the
        // mapping gave is overwritten.
        params.setProperty("prefer_entity_table_as_segment_value", String.valueOf(true));
        super.configure(type, params, dialect);
    }

    @Override
    protected String determineGeneratorTableName(Properties params, Dialect dialect) {
        String name = ConfigurationHelper.getString("table_name", params, DEF_TABLE);
        // Writes the default back into params when it is the value in effect, so the parent's own
        // lookup sees look_sequence instead of its own default.
        if (Objects.equals(name, DEF_TABLE)) {
            params.setProperty("table_name", name);
        }
        return super.determineGeneratorTableName(params, dialect);
    }

    @Override
    protected int determineInitialValue(Properties params) {
        // A missing initial_value gives 1000.
        return ConfigurationHelper.getInt("initial_value", params, DEFAULT_INITIAL_VALUE);
    }

    @Override
    protected String buildUpdateQuery() {
        String valueColumnName = getValueColumnName();
        // Example with value column v and segment column s: update T with (rowlock, holdlock)  set
        // v=?  where v=? and s=?; the old-value check makes the update match no row if another
        // writer already moved the value.
        return new StringBuilder()
                .append("update ")
                .append(getTableName())
                .append(" with (rowlock, holdlock) ") 
                .append(" set ")
                .append(valueColumnName)
                .append("=? ")
                .append(" where ")
                .append(valueColumnName)
                .append("=? and ")
                .append(getSegmentColumnName())
                .append("=?")
                .toString();
    }

    @Override
    protected String buildSelectQuery(Dialect dialect) {
        final String alias = "tbl";
        // Example: select tbl.v from T tbl with (updlock, holdlock) where tbl.s=?, reading the
        // current value for one segment.
        return new StringBuilder()
                .append("select ")
                .append(StringHelper.qualify(alias, getValueColumnName()))
                .append(" from ")
                .append(getTableName())
                .append(' ')
                .append(alias)
                .append(" with (updlock, holdlock)")  
                .append(" where ")
                .append(StringHelper.qualify(alias, getSegmentColumnName()))
                .append("=?")
                .toString();
    }    

}
