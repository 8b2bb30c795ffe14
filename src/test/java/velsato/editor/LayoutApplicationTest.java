package velsato.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import velsato.ide.LayoutApplicationContent;
import velsato.ide.LayoutComponent;
import velsato.ide.NavigatorEntry;
import velsato.util.library.Library;
import velsato.util.project.LayoutProjectLayer;
import velsato.util.project.Project;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A layout application (.gui) read the way LayoutProjectLayer opens it: the components of its
 * layout library become LayoutComponents, and the application's pages and components nodes of
 * those.
 */
public class LayoutApplicationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String layoutComponent(String name, String layoutClass) {
		return "<component name=\"" + name + "\"><interface width=\"10\" height=\"10\">"
				+ "<property id=\"text\" name=\"text\" datatype=\"String\"/>"
				+ "<property id=\"x\" name=\"x\" datatype=\"int\"/>"
				+ "<property id=\"size\" name=\"size\" datatype=\"byte\"/>"
				+ "</interface><implementation><layer domain=\"layout\">" + layoutClass
				+ "</layer></implementation></component>";
	}

	@Test
	public void applicationIsReadIntoNodesOfTheLibrarysLayoutComponents() throws Exception {
		File library = folder.newFolder("guilib");
		write(new File(library, "frame.cmp"), layoutComponent("frame",
				"<layoutclass name=\"ui.Frame\" type=\"frame\" architecture=\"ui.FramePainter\"/>"));
		write(new File(library, "panel.cmp"), layoutComponent("panel",
				"<layoutclass name=\"ui.Panel\" type=\"group\" architecture=\"ui.PanelPainter\"/>"));
		write(new File(library, "button.cmp"), layoutComponent("button",
				"<layoutclass name=\"ui.Button\" type=\"component\" architecture=\"ui.ButtonPainter\"><methods>"
						+ "<method name=\"setText\"><parameter id=\"text\" name=\"text\"/></method>"
						+ "<method name=\"setX\"><parameter id=\"x\" name=\"x\" type=\"x.position\"/></method>"
						+ "<method name=\"setSize\"><parameter id=\"size\" name=\"size\"/></method>"
						+ "</methods><events><event name=\"pressed\">"
						+ "<types><type name=\"ActionEvent\" value=\"ui.ActionEvent\"/></types>"
						+ "<setmethod><method name=\"setActionListener\"><parameter id=\"text\" name=\"listener\"/></method></setmethod>"
						+ "<listener name=\"ui.ActionListener\"><method name=\"actionPerformed\"/></listener>"
						+ "</event></events></layoutclass>"));
		// the project's library, named by the application
		Library guiLibrary = new Library();
		guiLibrary.load(library.getPath());
		Project project = new Project();
		project.setLibrariesInternal(Arrays.asList(guiLibrary));
		File gui = new File(folder.getRoot(), "demo.gui");
		write(gui, "<velsato><entity><application name=\"demo\" library=\"" + guiLibrary.getName() + "\">"
				+ "<content type=\"page\" name=\"Main\" id=\"page1\">"
				+ "<component id=\"b1\" name=\"OK\" ref=\"ui.Button\">"
				+ "<property id=\"x\" value=\"12\"/><property id=\"size\" value=\"7\"/>"
				+ "<event name=\"pressed\" type=\"ActionEvent\">onPress</event>"
				+ "</component>"
				+ "<component id=\"b2\" name=\"Cancel\" ref=\"ui.Button\"><property id=\"text\" value=\"Stop\"/></component>"
				+ "</content></application></entity></velsato>");

		ApplicationLayout application = EntityLoader.loadEntity(project,
				new LayoutApplicationContent(new velsato.util.file.File(gui), new LayoutProjectLayer()));

		assertEquals("ui.Frame", application.getLabel());
		LayoutItem page = (LayoutItem) application.getChildNodes().get(0);
		assertEquals("ui.Panel", page.getLabel());
		List components = page.getChildNodes();
		assertEquals(2, components.size());

		PropertyHolder ok = (PropertyHolder) components.get(0);
		LayoutComponent button = ok.getNet();
		assertSame(button, application.findFrame("ui.Button"));
		assertEquals("Button", button.getName());
		assertEquals("ui", button.getGroup());
		ParameterDescriptor text = (ParameterDescriptor) button.properties.get(0);
		ParameterDescriptor x = (ParameterDescriptor) button.properties.get(1);
		ParameterDescriptor size = (ParameterDescriptor) button.properties.get(2);
		// the values of the application, and the position the x value gives
		assertNull(ok.getAttribute(text));
		assertEquals(12, ok.getAttribute(x));
		assertTrue(size.dataType instanceof velsato.ide.ByteDataType);
		assertEquals((byte) 7, ok.getAttribute(size));
		assertEquals(12, ok.bounds.x);
		assertEquals("Stop", ((PropertyHolder) components.get(1)).getAttribute(text));

		// the event is linked to the component's NavigatorEntry under its type, with its handler
		PortKey link = (PortKey) ok.getChildren().get(0);
		NavigatorEntry pressed = (NavigatorEntry) button.nodes.get(0);
		assertSame(pressed, link.port);
		assertEquals("ActionEvent", link.name);
		assertEquals("onPress", link.label);
		assertTrue(((PropertyHolder) components.get(1)).getChildren().isEmpty());
		assertSame(page, ok.getModel());
	}

	/** Reads an application whose one page holds one button with the given inner elements. */
	private PropertyHolder loadButton(String elements) throws Exception {
		return loadButton("<method name=\"setSize\"><parameter id=\"size\" name=\"size\"/></method>", elements);
	}

	/** The same, with the given methods of the button's layout class. */
	private PropertyHolder loadButton(String methods, String elements) throws Exception {
		File library = folder.newFolder("guilib");
		write(new File(library, "frame.cmp"), layoutComponent("frame",
				"<layoutclass name=\"ui.Frame\" type=\"frame\" architecture=\"ui.FramePainter\"/>"));
		write(new File(library, "panel.cmp"), layoutComponent("panel",
				"<layoutclass name=\"ui.Panel\" type=\"group\" architecture=\"ui.PanelPainter\"/>"));
		write(new File(library, "button.cmp"), layoutComponent("button",
				"<layoutclass name=\"ui.Button\" type=\"component\" architecture=\"ui.ButtonPainter\"><methods>"
						+ methods + "</methods></layoutclass>"));
		Library guiLibrary = new Library();
		guiLibrary.load(library.getPath());
		Project project = new Project();
		project.setLibrariesInternal(Arrays.asList(guiLibrary));
		File gui = new File(folder.getRoot(), "demo.gui");
		write(gui, "<velsato><entity><application name=\"demo\" library=\"" + guiLibrary.getName() + "\">"
				+ "<content type=\"page\" name=\"Main\" id=\"page1\">"
				+ "<component id=\"b1\" name=\"OK\" ref=\"ui.Button\">" + elements + "</component>"
				+ "</content></application></entity></velsato>");

		ApplicationLayout application = EntityLoader.loadEntity(project,
				new LayoutApplicationContent(new velsato.util.file.File(gui), new LayoutProjectLayer()));

		LayoutItem page = (LayoutItem) application.getChildNodes().get(0);
		return (PropertyHolder) page.getChildNodes().get(0);
	}

	@Test(timeout = 20000)
	public void aPositionSetBackToItsDefaultMovesTheBounds() throws Exception {
		PropertyHolder ok = loadButton("<method name=\"setX\"><parameter id=\"x\" name=\"x\" type=\"x.position\"/></method>",
				"<property id=\"x\" value=\"12\"/>");
		ParameterDescriptor x = (ParameterDescriptor) ok.getNet().properties.get(0);
		assertEquals(12, ok.bounds.x);
		ok.setAttributeObject(x, 0);
		assertEquals(0, ok.getValueOrDefault(x));
		assertEquals(0, ok.position.x);
		assertEquals(0, ok.bounds.x);
	}

	@Test(timeout = 20000)
	public void anUnknownElementInAComponentIsSkipped() throws Exception {
		PropertyHolder ok = loadButton("<note/><property id=\"size\" value=\"7\"/>");
		ParameterDescriptor size = (ParameterDescriptor) ok.getNet().properties.get(0);
		assertEquals((byte) 7, ok.getAttribute(size));
	}

	@Test(timeout = 20000)
	public void anEventWithoutATypeIsSkipped() throws Exception {
		PropertyHolder ok = loadButton("<event name=\"pressed\">onPress</event><property id=\"size\" value=\"7\"/>");
		ParameterDescriptor size = (ParameterDescriptor) ok.getNet().properties.get(0);
		assertEquals((byte) 7, ok.getAttribute(size));
		assertTrue(ok.getChildren().isEmpty());
	}

	@Test(timeout = 20000)
	public void anApplicationWithoutALibraryHasNoFrames() throws Exception {
		ApplicationLayout application = new ApplicationLayout(new Project());
		application.setLibrary(null);
		assertTrue(application.getFrames().isEmpty());
		assertNull(application.findFrame("ui.Button"));
	}

	@Test(timeout = 20000)
	public void aRenamedApplicationKeepsItsFile() throws Exception {
		File gui = folder.newFile("demo.gui");
		LayoutApplicationContent content = new LayoutApplicationContent(new velsato.util.file.File(gui),
				new LayoutProjectLayer());
		ApplicationLayout application = new ApplicationLayout(new Project());
		application.setLayer(content);
		application.setName("main");
		application.setName("other");
		assertEquals("other.gui", content.getFile().getName());
		assertTrue(content.getFile().exists());
	}
}
