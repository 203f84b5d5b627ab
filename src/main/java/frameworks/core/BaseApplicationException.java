/*
 * Unchecked, so it can leave any method without a throws clause; the key is fixed at construction
 * and the superclass keeps the default text as the message.
 */
package frameworks.core;

/**
 * An application error carrying a message key for translation; getMessage gives the default text.
 */
public class BaseApplicationException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private final String messageKey;

  public BaseApplicationException(String messageKey, String defaultMessage) {
    super(defaultMessage);
    this.messageKey = messageKey;
  }

  public String getMessageKey() {
    return messageKey;
  }
}
