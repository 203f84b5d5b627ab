/*
 * Hibernate custom type that stores an object of a configured class as JSON text in one string
 * column using Jackson. The class is loaded in setParameterValues from the mapping's "type"
 * parameter, and reads, copies and cache assembly all deserialize into it, so that parameter must
 * be set before use. Deep copies round-trip through JSON, so only state Jackson serializes
 * survives a copy.
 */
package frameworks.hibernate;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.type.StringType;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;

@SuppressWarnings("ALL")
public class JSONStringType implements UserType, ParameterizedType {

    private static final int SQL_TYPE = StringType.INSTANCE.sqlType();

    /**
     * Unknown JSON properties are ignored, so stored text with fields the class lacks still loads.
     */
    private ObjectMapper om = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    /**
     * Null until setParameterValues runs.
     */
    private Class<?> type;

    @Override
    public void setParameterValues(Properties parameters) {
        try {
            // The context class loader lets classes visible to the application be resolved; an
            // unknown class name is rethrown as HibernateException.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            this.type = Class.forName(parameters.getProperty("type"), true, cl);
        } catch(ClassNotFoundException e) {
            throw new HibernateException(e);
        }
    }

    @Override
    public int[] sqlTypes() {
        return new int [] { SQL_TYPE };
    }

    @Override
    public Class<?> returnedClass() {
        return type;
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        // Relies on the mapped class's equals; without an override, a snapshot copy never equals
        // the current value, so every flush would see the entity as changed.
        return x == y || Objects.equals(x, y);
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        return Objects.hash(x);
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SessionImplementor session, Object owner) throws HibernateException, SQLException {
        String json = rs.getString(names[0]);
        if (json == null) {
            return null;
        }
        try {
            // Jackson parse or mapping errors surface as HibernateException.
            return om.readValue(json, type);
        } catch (IOException e) {
            throw new HibernateException(e);
        }
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SessionImplementor session) throws HibernateException, SQLException {
        if (value==null) {
            st.setNull(index, SQL_TYPE);
        } else {
            try {
                st.setString(index, om.writeValueAsString(value));
            } catch (IOException e) {
                throw new HibernateException(e);
            }
        }
    }


    @Override
    public Object deepCopy(Object value) throws HibernateException {
        if (value==null) {
            return value;
        }
        try {
            // Example: an object is written to text such as {"a":1} and read back as a fresh
            // instance of type that shares no references with the original.
            return om.readValue(om.writeValueAsString(value), type);
        } catch (IOException e) { 
            throw new HibernateException(e);
        }
    }

    @Override
    public boolean isMutable() {
        return true;
    }

    @Override
    public Serializable disassemble(Object value) throws HibernateException {
        try {
            // Null is passed to Jackson, which writes the text null; assemble reads that back as
            // null.
            return om.writeValueAsString(value);
        } catch (IOException e) {
            throw new HibernateException(e);
        }
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        // Values cached by disassemble are JSON strings and are parsed back into type; anything
        // else goes through a JSON round trip in deepCopy.
        if (cached instanceof String) {
             try {
                return om.readValue((String) cached, type);
            } catch (IOException e) {
                throw new HibernateException(e);
            }  
        }
        return deepCopy(cached);
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        return deepCopy(original);
    }
    
}
