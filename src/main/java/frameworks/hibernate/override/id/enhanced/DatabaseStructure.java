package frameworks.hibernate.override.id.enhanced;

import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionImplementor;

/**
 * Describes the underlying group of database objects and their behavior for the purpose of
 * generating identifier values.
 *
 */

public interface DatabaseStructure {
	/**
	 * Name of the underlying table or sequence.
	 */
	public String getName();

	/**
	 * How many times has this structure been accessed?  This is really only pertinent in
	 * testing environments for asserting behavior.
	 *
	 * @return The total number of accesses to the structure
	 */
	public int getTimesAccessed();

	public int getInitialValue();

	public int getIncrementSize();

	/**
	 * Build a callback to be used to perform actual interactions with this structure
	 *
	 * @param session The session from which this call originates.
	 *
	 * @return The callback.
	 */
	public AccessCallback buildCallback(SessionImplementor session);

	public void prepare(Optimizer optimizer);
 
	/**
	 * DDL statements for the given dialect. The create and drop arrays mirror each other.
	 */
	public String[] sqlCreateStrings(Dialect dialect);
	
    public String[] sqlDropStrings(Dialect dialect); 
    
    /**
     * True for a real database sequence, false for a table that emulates one.
     */
    public boolean isPhysicalSequence();


}
