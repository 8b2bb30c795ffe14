/*
 * Log event severities; getValues returns a copy callers may modify.
 */
package velsato.editor;

public enum Severity
{
	WARNING,
	ALERT,
	ERROR,
	START,
	STOP;

	public static Severity[] getValues()
	{
		return (Severity[]) values().clone();
	}		
}
