package frameworks.core.lang;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * String helpers shared by the filters, the i18n listeners and the serializers.
 */
public abstract class StringUtil {

  /**
   * Splits the value at each separator. Pieces are trimmed and empty pieces are left out, so
   * "a, ,b," gives a and b.
   */
  public static String[] splitArray(String value, char separator) {
    List<String> pieces = new ArrayList<>();
    for (String piece : value.split(Pattern.quote(String.valueOf(separator)))) {
      String trimmed = piece.trim();
      if (!trimmed.isEmpty()) {
        pieces.add(trimmed);
      }
    }
    return pieces.toArray(new String[pieces.size()]);
  }

  /**
   * True for null or the empty string.
   */
  public static boolean isEmpty(String value) {
    return value == null || value.isEmpty();
  }

  /**
   * The value itself unless it is null or empty, else the fallback.
   */
  public static String toNotEmptyString(String value, String fallback) {
    return isEmpty(value) ? fallback : value;
  }
}
