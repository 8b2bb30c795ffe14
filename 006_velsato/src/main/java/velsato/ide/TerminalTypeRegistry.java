package velsato.ide;

/**
 * Names of the terminal emulations the console offers beside plain text. The console decodes
 * no escape sequences, so there are none.
 */
public final class TerminalTypeRegistry
{
	public static final String[] NAMES = {};
}
