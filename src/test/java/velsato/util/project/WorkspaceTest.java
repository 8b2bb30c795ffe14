package velsato.util.project;

import java.io.IOException;

import org.junit.Test;

public class WorkspaceTest {

	/** A save whose writing fails is reported to the caller, not passed over as a saved file */
	@Test(expected = IOException.class)
	public void aFailedSaveThrows() throws Exception {
		Workspace workspace = new Workspace();
		workspace.setName("demo");
		workspace.saveToXmlFile("/dev/full");
	}
}
