package velsato.ide;

import java.util.Vector;

/**
 * Represents the error log.
 * This is not a pure singleton, but contains only static properties and methods.
 */
public final class MessageLog
{
    /**
     * All state is static, so every caller shares one log and one pair of counters.
     */
    private static Vector messages = new Vector();
    private static int errorCount = 0;
    private static int warningCount = 0;
    private static boolean echoToStderr = true;

    public static void logError(final String sMsg)
    {
        final String sFullMsg = "### ERROR " + sMsg;

        messages.add(sFullMsg);

        errorCount++;

        if (echoToStderr)
        {
            System.err.println(sFullMsg);
        }

        // if necessary, clip the head of the table
        if (messages.size() > 1000)
        {
            messages.removeElementAt(0);
        }
    }

    public static void logWarning(final String sMsg)
    {
        final String sFullMsg = "### WARNING " + sMsg;

        messages.add(sFullMsg);

        warningCount++;

        if (echoToStderr)
        {
            System.err.println(sFullMsg);
        }

        // if necessary, clip the head of the table
        if (messages.size() > 1000)
        {
            messages.removeElementAt(0);

        }
    }

    /**
     * Returns the current number of errors
     */
    public static int getErrorCount()
    {
        return errorCount;
    }

    /**
     * clears the message log;
     */
    public static void clear()
    {
        // clear resets the counters together with the list, so the counts only cover messages
        // logged since then.
        messages.removeAllElements();
        errorCount = 0;
        warningCount = 0;
    }

    /**
     * Returns a clone of the message list filtered by a bit mask of message
     * types: bit 2 keeps errors, bit 1 keeps warnings, the value 4 keeps all
     * messages.
     */
    public static Vector getMessages(final int iTypes)
    {
        // Pruning works on a copy, so the stored log is left unchanged.
        final Vector vRet = (Vector) messages.clone();

        // prune out messages depending on iTypes:
        if (iTypes != 4)
        {
            String sMsg;

            // prune out all those not the correct selection
            int i = 0;
            while (i < vRet.size())
            {
                sMsg = (String) vRet.elementAt(i);

                // These prefixes must match the ones that logError and logWarning prepend.
                if ((iTypes & 2) == 0)
                {
                    if (sMsg.startsWith("### ERROR "))
                        sMsg = null;
                }
                if (sMsg != null && (iTypes & 1) == 0)
                {
                    if (sMsg.startsWith("### WARNING "))
                        sMsg = null;
                }

                if (sMsg == null)
                {
                    vRet.remove(i);
                    // i does not need incrementing, as the array is compressed by 1
                }
                else
                { // leave it for now.
                    i++;
                }
            }
        }

        return vRet;
    }
}
