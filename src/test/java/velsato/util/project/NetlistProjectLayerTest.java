package velsato.util.project;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import velsato.ide.CompilerFactoryImpl;
import velsato.util.file.File;
import velsato.util.plugin.compiler.IProblem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetlistProjectLayerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A net list that can't be read is an error of the build, not passed over */
	@Test
	public void anUnreadableNetlistIsAnError() throws Exception {
		File net = new File(folder.getRoot().getPath(), "relay.net");
		Files.write(net.toPath(), "<velsato><chart domain='netlist' name='relay'>".getBytes("UTF-8"));
		java.io.File jcp = folder.newFile("relay.jcp");
		Files.write(jcp.toPath(), ("<velsato version='1.0'><project name='relay'><profile name='EVB' revision='1.0' build='1'/>"
				+ "<files><layer domain='netlist'><file name='relay.net'/></layer></files></project></velsato>").getBytes("UTF-8"));
		Project project = new Project();
		project.loadFromXmlFile(jcp.getPath());
		project.setCompilerFactory(CompilerFactoryImpl.getInstance());
		project.getProjectLayer("netlist").getBuildCommand().run();
		assertTrue(project.getProjectLayer("netlist").hasProblems(net, IProblem.TYPE_ERROR, null));
	}
}
