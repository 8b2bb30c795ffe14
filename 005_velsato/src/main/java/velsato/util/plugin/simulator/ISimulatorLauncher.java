/*
 * Declares a launcher that is configured with a parent container, workspace file, debug mode and
 * output stream, then starts a process from a workspace directory and stops it.
 */
package velsato.util.plugin.simulator;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public interface ISimulatorLauncher
{
	public void setParentContainer(Object parent);
	
	public void setWorkspaceFile(File workspaceFile);
	
	public Process getProcess();
	
	public void dispose();
	
	public String getInfo();
	
	public void setDebugMode(boolean m);
	
	/**
	 * The launch may fail with an IOException.
	 */
	public void start(File workspaceDir) throws IOException;
	
	public void stop();
	
	public void setOut(PrintStream out);
}
