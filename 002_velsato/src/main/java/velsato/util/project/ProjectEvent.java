package velsato.util.project;

import java.util.EventObject;

/**
 * Event whose source is the Project. type holds one of the TYPE_ constants.
 */
public class ProjectEvent extends EventObject {

	private static final long serialVersionUID = 1;
	
	/**
	 * The other types are distinct single bits, 0x1 to 0x200, so a bit mask can test several types
	 * at once. TYPE_SILENT is 0 and sets no bit.
	 */
	public static final int TYPE_SILENT = 0;

	/**
	 * Indicates that a project state change has occured meaning that the project should be rebuild.
	 */
	public static final int TYPE_CHANGED = 0x1;

	/**
	 * The build process has finished and the project is up-to-date. If the build was unsuccessful,
	 * the message field should be set to "" and the detailed message field should contain a report
	 * explaining the event.
	 */
	public static final int TYPE_UPDATED = 0x2;

	/**
	 * The project has been saved to disk.
	 */
	public static final int TYPE_STORED = 0x4;

	/**
	 * The project has been sucessfully created. All layers are there, but they do not contain
	 * files.
	 */
	public static final int TYPE_CREATED = 0x8;

	/**
	 * The project has been sucessfully loaded from disk. In contrast to the created state, the
	 * project contains configuration properties and files loaded from file.
	 */
	public static final int TYPE_LOADED = 0x10;

	/**
	 * An error occurred during the project build process. In that case, the message field
	 * should contain a message describing the error and the detailed messages field should 
	 * contain further information in a designated format.
	 */
	public static final int TYPE_ERROR = 0x20;

	/**
	 * Set a linker error condition.
	 */
	public static final int TYPE_LINKER_ERROR = 0x40;

	/**
	 * Project files have been compiled.
	 */
	public static final int TYPE_COMPILED = 0x80;

	/**
	 * New problems have been reported.
	 */
	public static final int TYPE_PROBLEMS_ADDED = 0x100;
	
	/**
	 * Files have been modified.
	 */
	public static final int TYPE_FILE_MODIFIED = 0x200;

	/**
	 * The agent layer that fired the message or <code>null</code> if the event is issued by the
	 * project itself.
	 */
	private AbstractProjectLayer agentLayer;

	/**
	 * The type of the event.
	 */
	private int type;

	/**
	 * User-readable message concerning the event.
	 */
	private String message;

	/**
	 * Detailed message or <code>null</code> if there is none. We store this as a string. Appropriate
	 * systems using the message might store more data in this.
	 */
	private String detailMessage;
	
	/**
	 * The action may be vetoed by setting this value to false.
	 */
	public boolean doit = true;

	/**
	 * @param project
	 * @param agentLayer
	 * @param type
	 */
	public ProjectEvent(Project project, AbstractProjectLayer agentLayer, int type) {
		// Message and detail message default to null.
		this(project, agentLayer, type, null);
	}

	/**
	 * constructor.
	 * 
	 * @param project
	 * @param agentLayer
	 * @param type
	 * @param message
	 */
	public ProjectEvent(Project project, AbstractProjectLayer agentLayer, int type, String message) {
		// The detail message defaults to null.
		this(project, agentLayer, type, message, null);
	}

	/**
	 * @param project
	 * @param agentLayer
	 * @param type
	 * @param message
	 * @param detailMessage
	 */
	public ProjectEvent(Project project, AbstractProjectLayer agentLayer, int type, String message,
			String detailMessage) {
		super(project);
		this.agentLayer = agentLayer;
		this.type = type;
		this.message = message;
		this.detailMessage = detailMessage;
	}

	/**
	 * @param project
	 * @param agentLayer
	 * @param e
	 */
	public ProjectEvent(Project project, AbstractProjectLayer agentLayer, ProjectException e) {
		// Always TYPE_ERROR. The message and detail text are taken from the exception when the
		// event is built, not later.
		super(project);
		this.agentLayer = agentLayer;
		this.type = ProjectEvent.TYPE_ERROR;
		this.message = e.getMessage();
		this.detailMessage = e.getDetailMessage();
	}

	/**
	 * @return Returns the agentLayer.
	 */
	public AbstractProjectLayer getAgentLayer() {
		return agentLayer;
	}

	/**
	 * @return Returns the type.
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return Returns the message that is user-readable.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return Returns the detailMessage specifying exactly what happened if an error occured. and
	 *         type == {@link #TYPE_ERROR}.
	 */
	public String getDetailMessage() {
		return detailMessage;
	}

	/**
	 * Returns a description of the project state.
	 */
	@Override
	public String toString() {
		// Null fields print as "null".
		return "ProjectEvent " + agentLayer + " " + type + " " + message + " " + detailMessage;
	}
}
