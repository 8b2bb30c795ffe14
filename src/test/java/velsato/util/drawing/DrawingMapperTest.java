package velsato.util.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.List;

import velsato.util.drawing.shapes.Group;
import velsato.util.drawing.shapes.Rect;
import velsato.util.drawing.shapes.Text;
import velsato.util.xml.UnmarshallingContextFactory;

import org.junit.Test;

public class DrawingMapperTest {

	private static final String DRAWING =
		"<drawing><g font-size='12'><text x='1' y='2' width='30' fill='#00102A'>Hi</text></g>"
		+ "<rect x='0' y='0' width='4' height='5' stroke='red' fill='none'/></drawing>";

	@Test
	public void shapesAreReadWithTheirTextSizesAndColors() throws Exception {
		Drawing drawing = new DrawingMapper().unmarshal(null,
				UnmarshallingContextFactory.create("jibx", new ByteArrayInputStream(DRAWING.getBytes("UTF-8"))));
		List shapes = drawing.getShapeList();
		assertEquals(2, shapes.size());

		Text text = (Text) ((Group) shapes.get(0)).shapeList.get(0);
		assertEquals("Hi", text.text);
		assertEquals(30f, text.width, 0f);
		// No height of its own: the font size of the enclosing group.
		assertEquals(12f, text.height, 0f);
		assertEquals(42, text.fill.b);
		assertEquals("Text", text.name);

		Rect rect = (Rect) shapes.get(1);
		assertEquals(255, rect.stroke.r);
		assertNull(rect.fill);
	}

	@Test(timeout = 10000)
	public void unknownElementInAGroupIsSkipped() throws Exception {
		String xml = "<drawing><g><desc><title>note</title></desc><rect x='1' y='2' width='3' height='4'/></g></drawing>";
		Drawing drawing = new DrawingMapper().unmarshal(null,
				UnmarshallingContextFactory.create("jibx", new ByteArrayInputStream(xml.getBytes("UTF-8"))));
		Group group = (Group) drawing.getShapeList().get(0);
		assertEquals(1, group.shapeList.size());
		assertEquals(3f, ((Rect) group.shapeList.get(0)).width, 0f);
	}
}
