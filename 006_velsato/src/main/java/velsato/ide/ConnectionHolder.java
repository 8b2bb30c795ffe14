package velsato.ide;

import java.io.File;
import java.io.IOException;

/**
 * This class is used to hold information about a connection to a
 * java controller device.
 */
public final class ConnectionHolder implements ActionHandler {
    /** The configuration of this Connection object. */
    public ProgramConfig connection;

    /** In- und Outputfile for the reader and writer objects. */  
    private File inputFile, outputFile;

    /** The Name of the serial port. */
    private String label;

    /** The program to translate and provide the services */ 
    private ClassesPool project;

    /** True, if a more verbose mode is chosen */
    private boolean verbose;

    /** The Timeout for the serial port. */
    private int timeout, retries;

    /**
     * Creates a ConnectionHolder and initializes
     * it with the given program and connection
     * @param project The verified classfiles
     * @param connection the (already existing) connection
     */
    public ConnectionHolder(ClassesPool project,ProgramConfig connection) {
		// A null connection is allowed; perform then creates one instead of relinking.
		this.project = project;
		this.connection = connection;
    }

    /**
     * Creates the connection if none exists yet, otherwise
     * links the classes of the project to the existing connection.
     * 
     *  @see ActionHandler#perform()
     */
    public final void perform() throws IOException, NotAClassFileException, LinkException {
    	// no connection exists yet, create the connection
    	if (null == this.connection) {
    		// The new ProgramConfig takes the current label, timeout, retries, verbose flag and
    		// both files.
    		connection = new ProgramConfig(project, this.label, this.timeout, this.retries, this.verbose, this.inputFile, this.outputFile);
    	} else {
    		// associate the new program model with the old connection object
    		connection.classPool=project; 
    		// The class pool is replaced before linkClasses, so linking works on the current
    		// project.
    		connection.linkClasses();
    	}
    }
}
