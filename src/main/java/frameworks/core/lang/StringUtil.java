/*
 * Null-tolerant string helpers, built on Spring's StringUtils and plain length checks.
 */
package frameworks.core.lang;

import org.springframework.util.StringUtils;

/**
 * String helpers shared by the filters, the i18n listeners and the serializers.
 */
public abstract class StringUtil {

  /**
   * Splits the value at each separator. Pieces are trimmed and empty pieces are left out, so
   * "a, ,b," gives a and b.
   */
  public static String[] splitArray(String value, char separator) {
    // The separator char becomes a one-character delimiter set; a null value gives an empty array
    // from Spring's tokenizer.
    return StringUtils.tokenizeToStringArray(value, String.valueOf(separator));
  }

  /**
   * True for null or the empty string.
   */
  public static boolean isEmpty(String value) {
    // A string of spaces counts as not empty here, unlike the trimmed pieces of splitArray.
    return value == null || value.isEmpty();
  }

  /**
   * The value itself unless it is null or empty, else the fallback.
   */
  public static String toNotEmptyString(String value, String fallback) {
    // The fallback is returned as is, even when it is null or empty itself.
    return isEmpty(value) ? fallback : value;
  }
}
