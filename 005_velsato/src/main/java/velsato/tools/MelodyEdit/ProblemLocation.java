package velsato.tools.MelodyEdit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import velsato.util.plugin.compiler.ProblemLineNumber;

/**
 * ProblemLocation
 * Line and column of a problem, read from a message containing "@[line, column]".
 */
public final class ProblemLocation extends ProblemLineNumber {


    /**
	 * Constructor
     * @param e exception with message
     * @throws Exception the given exception if there is no source location
	 */
	public ProblemLocation(Exception e) throws Exception {
		String message = e.getMessage();
		// Matches "@[" line "," column "]" with optional spaces, such as "@[ 12, 5]". The first
		// two numbers inside give line 12 and column 5.
		Pattern pt = Pattern.compile("@\\[\\s*\\d+\\s*,\\s*\\d+\\s*\\]");
        Matcher m = pt.matcher(message == null ? "" : message);
        // A message without this marker rethrows the given exception unchanged.
        if (m.find()) {
            String group = m.group();
            pt = Pattern.compile("\\d+");
            m = pt.matcher(group);
            m.find();
            m_lineNumber = Integer.parseInt(m.group()); // [x, ..] => x
            m.find();
            column = Integer.parseInt(m.group()); // [.., y] => y
        } else throw e;
	}

	public int column;

}
