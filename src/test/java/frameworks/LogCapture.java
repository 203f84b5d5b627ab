/*
 * A log4j appender for tests that takes over one logger while open: it sets the logger to INFO,
 * stops its events from reaching parent appenders, and records each rendered message with its NDC
 * in two parallel lists. close detaches it and restores additivity but leaves the level at INFO.
 */
package frameworks;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/** Collects the events of one logger, with the NDC each was logged under. */
public class LogCapture extends AppenderSkeleton implements AutoCloseable {
  /**
   * lines and ndcs grow together, so index i of each belongs to the same event.
   */
  public final List<String> lines = new ArrayList<>();
  public final List<String> ndcs = new ArrayList<>();
  private final Logger logger;

  public LogCapture(Class<?> loggerClass) {
    logger = Logger.getLogger(loggerClass.getName());
    logger.setLevel(Level.INFO);
    logger.setAdditivity(false);
    logger.addAppender(this);
  }

  @Override
  protected void append(LoggingEvent event) {
    lines.add(event.getRenderedMessage());
    ndcs.add(event.getNDC());
  }

  @Override
  public void close() {
    logger.removeAppender(this);
    logger.setAdditivity(true);
  }

  @Override
  public boolean requiresLayout() {
    return false;
  }
}
