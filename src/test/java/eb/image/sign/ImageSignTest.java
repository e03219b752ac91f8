package eb.image.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

/**
 * Signs and marks drawn on a picture: ImageSign writes its version, picture area and shapes (free
 * drawing Tuya, tick, cross...) to one string and reads them back; split cuts out the marks of one
 * strip of the picture, moved to the strip's top.
 */
public class ImageSignTest {

	private static ImageSign drawn() {
		ImageSign sign = new ImageSign();
		sign.setVersion(1, 2);
		sign.setInfo(0, 0, 800, 1200);
		Tuya line = new Tuya();
		line.setStyle(new LineStyle(ImageSign.toColor(255, 0, 16), 5));
		line.setPoint(10, 150);
		line.addPoint(10, 150);
		line.addPoint(20, 160);
		sign.addShape(line);
		Shape tick = new Shape(Shape.GOU);
		tick.setPoint(300, 40);
		sign.addShape(tick);
		return sign;
	}

	@Test
	public void marksAreWrittenAndReadBack() {
		String s = drawn().toSignString();
		assertEquals("v{1,2};i{0,0,800,1200};s{t{0},l{FF0010,5},f{10,150},p{(10,150),(20,160)}|t{1},f{300,40}}", s);

		ImageSign back = new ImageSign();
		back.initFromString(s);
		assertEquals(s, back.toSignString());
		List<Shape> shapes = back.getShapes().getvShape();
		assertEquals(Tuya.class, shapes.get(0).getClass());
		assertEquals(2, ((Tuya) shapes.get(0)).getPoints().size());
		assertEquals(Shape.GOU, shapes.get(1).getTy());

		// nothing drawn: no sign
		ImageSign empty = new ImageSign();
		empty.setVersion(1, 2);
		assertNull(empty.toSignString());
	}

	@Test
	public void splitKeepsTheMarksOfOneStripMovedToItsTop() {
		ImageSign sign = drawn();
		assertEquals("v{1,2};s{t{1},f{300,40}}", sign.split(0, 99).toSignString());
		assertEquals("v{1,2};s{t{0},l{FF0010,5},f{10,50},p{(10,50),(20,60)}}", sign.split(100, 199).toSignString());
		assertNull(sign.split(200, 299).toSignString());
	}

	@Test
	public void splitLeavesTheSignItCutsFrom() {
		ImageSign sign = drawn();
		String before = sign.toSignString();
		sign.split(100, 199);
		assertEquals(before, sign.toSignString());
	}
}
