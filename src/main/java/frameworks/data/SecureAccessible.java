package frameworks.data;

/**
 * Marker interface used to determine whether to enforce
 * security checks for the implementing type.
 */
public interface SecureAccessible {

}
