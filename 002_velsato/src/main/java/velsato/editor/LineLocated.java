package velsato.editor;
import velsato.util.display.Point;
import velsato.util.project.IEditableContentChild;
/** A member of a parsed Java source that knows the lines it covers. */
public interface LineLocated extends IEditableContentChild {
	/** Line of the member's declaration, as qdox reports it. */
	int getIndex();
	/** First line (x) and the first line of the next sibling (y) of the member. */
	Point getLocation();
	/** The parsed source the member belongs to. */
	JavaFileContent getSource();
}
