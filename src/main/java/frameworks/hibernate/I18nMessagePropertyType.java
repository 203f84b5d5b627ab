/*
 * Hibernate custom type that stores an I18nMessageProperty in a single string column as its text
 * code. Reads wrap the column value in a new I18nMessageProperty, writes store getTextCd(), and
 * copies go through the copy constructor, so Hibernate's snapshots are separate instances from the
 * entity's value. Exceptions raised by the property class while being built or read are rethrown
 * as HibernateException.
 */
package frameworks.hibernate;

import frameworks.core.i18n.data.I18nMessageProperty;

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

public class I18nMessagePropertyType implements UserType, ParameterizedType {
          
    /**
     * JDBC type code of Hibernate's string type, used both to declare the column and for setNull.
     */
    private static final int SQL_TYPE = StringType.INSTANCE.sqlType();

    @Override
    public void setParameterValues(Properties parameters) {
        
    }
    
    @Override
    public int[] sqlTypes() {
        return new int [] { SQL_TYPE };
    }

    @Override
    public Class<I18nMessageProperty> returnedClass() {
        return I18nMessageProperty.class;
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        // Delegates to I18nMessageProperty.equals; two nulls compare equal.
        return x == y || Objects.equals(x, y);
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        // Objects.hash wraps x in a one-element array, giving 31 + x.hashCode(), or 31 for null,
        // which stays consistent with equals.
        return Objects.hash(x);
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SessionImplementor session, Object owner) throws HibernateException, SQLException {
        // Only the first column name is read, matching the single entry from sqlTypes.
        String textCd = rs.getString(names[0]);
        // A SQL NULL maps to a null property rather than an empty one.
        if (textCd == null) {
            return null;
        }
        try {
            return new I18nMessageProperty(textCd);
        } catch (Exception e) {
            throw new HibernateException(e);
        }
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SessionImplementor session) throws HibernateException, SQLException {
        if (value==null) {
            // Null is written as a typed SQL NULL so the driver knows the column type.
            st.setNull(index, SQL_TYPE);
        } else {
            try {
                st.setString(index, ((I18nMessageProperty)value).getTextCd());
            } catch (Exception e) {
                throw new HibernateException(e);
            }
        }
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        // A real copy is needed because isMutable is true: Hibernate keeps this copy as the
        // snapshot it compares against to detect changes.
        if (value==null) {
            return value;
        }
        try {
            return new I18nMessageProperty((I18nMessageProperty) value);
        } catch (Exception e) { 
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
            // The cached form is just the text code string, which assemble turns back into a
            // property.
            return value == null ? null : ((I18nMessageProperty) value).getTextCd();
        } catch (Exception e) {
            throw new HibernateException(e);
        }
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        // A String came from disassemble; any other cached value goes to deepCopy, which casts it
        // to I18nMessageProperty.
        if (cached instanceof String) {
             try { 
                return new I18nMessageProperty((String) cached);
            } catch (Exception e) {
                throw new HibernateException(e);
            }  
        }
        return deepCopy(cached);
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        // Merging copies the detached value instead of reusing target.
        return deepCopy(original);
    }
    
}
