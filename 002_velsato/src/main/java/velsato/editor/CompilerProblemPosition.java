/*
 * Parses a position marker such as "@[12, 5]" from an exception message into the inherited
 * m_lineNumber (12) and column (5). Without a marker, including when the message is null, the
 * constructor rethrows the exception.
 */
package velsato.editor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import velsato.util.plugin.compiler.ProblemLineNumber;

public final class CompilerProblemPosition extends ProblemLineNumber {

	public CompilerProblemPosition(Exception exception) throws Exception {
		String message = exception.getMessage();
		Matcher matcher = Pattern.compile("@\\[\\s*\\d+\\s*,\\s*\\d+\\s*\\]")
		    .matcher(message == null ? "" : message);
		if (matcher.find()) {
			String match = matcher.group();
			matcher = Pattern.compile("\\d+").matcher(match);
			matcher.find();
			m_lineNumber = Integer.parseInt(matcher.group());
			matcher.find();
			column = Integer.parseInt(matcher.group());
		}
		else {
			throw exception;
		}
	}

	public int column;

}
