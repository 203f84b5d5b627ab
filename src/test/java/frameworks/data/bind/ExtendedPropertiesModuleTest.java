/*
 * Checks that ExtendedPropertiesModule appends a writer's extra fields after the bean's own
 * properties. It does so for the writer's base class and for the subclasses passed to its
 * constructor, and only for those.
 */
package frameworks.data.bind;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.junit.Test;

public class ExtendedPropertiesModuleTest {

  public static class Shape {
    public String getKind() {
      return "shape";
    }
  }

  public static class Circle extends Shape {
  }

  public static class Square extends Shape {
  }

  @Test
  public void writerAddsItsPropertiesToItsClassAndListedSubclasses() throws Exception {
    // Circle is listed after the base class and Square is not, so Square must get no area field.
    ExtendedPropertiesWriter<Shape> area = new ExtendedPropertiesWriter<Shape>(Shape.class, Circle.class) {
      @Override
      public void writeExtended(Shape obj, JsonGenerator jgen) throws IOException {
        // Uses the runtime class name, so the output shows which class the writer was applied to.
        jgen.writeStringField("area", obj.getClass().getSimpleName() + "-area");
      }
    };
    ObjectMapper om = new ObjectMapper().registerModule(new ExtendedPropertiesModule().addWriter(area));

    assertEquals("{\"kind\":\"shape\",\"area\":\"Shape-area\"}", om.writeValueAsString(new Shape()));
    assertEquals("{\"kind\":\"shape\",\"area\":\"Circle-area\"}", om.writeValueAsString(new Circle()));
    // Square extends Shape but is not listed, so only its own kind property is written.
    assertEquals("{\"kind\":\"shape\"}", om.writeValueAsString(new Square()));
  }
}
