package velsato.util.domain.netlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import velsato.util.component.Component;
import velsato.util.drawing.shapes.Rect;
import velsato.util.drawing.shapes.Text;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.Project;

public class NetlistToComponentConverterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Component build() throws Exception {
		Display.getDefault();
		File folder = tmp.newFolder("relay");
		File net = new File(folder, "relay.net");
		Files.write(net.toPath(), ("<velsato><chart domain='netlist' name='relay'><instancelist>"
				+ "<input id='IN1' name='a'/><output id='OUT1' name='b'/>"
				+ "</instancelist><netlist><net id='N1'>"
				+ "<segment><node idref='IN1' connector='connector_0'/><node idref='OUT1' connector='connector_0'/></segment>"
				+ "</net></netlist></chart></velsato>").getBytes("UTF-8"));
		Project project = new Project();
		project.setFile(new File(folder, "relay.jcp"));
		project.setName("relay");
		AbstractProjectLayer layer = project.createProjectLayer("netlist", true);
		layer.setFiles(Arrays.asList(new velsato.util.file.File(net)));
		return new NetlistToComponentConverter(Arrays.asList(layer.getEditableContents()))
				.buildComponent(project, null, "relay");
	}

	@Test
	public void symbolWidthIsCountedInGridUnits() throws Exception {
		// two one-letter names plus margins fit in a few grid units of 10 px
		assertTrue(build().getInterface().getWidth() < 10);
	}

	@Test
	public void inputTextStartsAtTheFrameEdge() throws Exception {
		Component comp = build();
		Rect frame = (Rect) comp.getDrawing().getShapeList().get(0);
		Text input = (Text) comp.getDrawing().getShapeList().get(1);
		assertEquals("a", input.text);
		assertEquals(frame.x + 2, input.x, 0.01f);
		assertEquals(frame.y + 5, input.y, 0.01f);
	}
}
