package frameworks.hibernate.override.id.enhanced;

/**
 * Base of frameworks.hibernate.id.TableGenerator; Hibernate's enhanced table generator already
 * keeps its optimizer state per tenant.
 */
public class TableGenerator extends org.hibernate.id.enhanced.TableGenerator {

}
