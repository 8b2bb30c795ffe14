package velsato.tools.PictureEdit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import velsato.util.plugin.compiler.ProblemLineNumber;

/**
 * The ProblemPosition class reads the line and column of a compilation problem from an error message
 * containing "@[line, column]". If the message has no such position, the exception is rethrown.
 */
public final class ProblemPosition extends ProblemLineNumber
{
	public int column;

	public ProblemPosition(Exception e) throws Exception
	{
		String message = e.getMessage();
		// Allows spaces inside the brackets, so "@[ 12 , 7 ]" gives line 12 and column 7; only the
		// first such marker counts.
		Matcher matcher = Pattern.compile("@\\[\\s*\\d+\\s*,\\s*\\d+\\s*\\]").matcher(message);
		if (matcher.find())
		{
			String result = matcher.group();
			matcher = Pattern.compile("\\d+").matcher(result);
			matcher.find();
			m_lineNumber = Integer.parseInt(matcher.group());
			matcher.find();
			column = Integer.parseInt(matcher.group());
		}
		else
		{
			throw e;
		}
	}
}
