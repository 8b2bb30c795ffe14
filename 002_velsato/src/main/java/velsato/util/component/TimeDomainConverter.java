/*
 * Converts time-domain codes between int and string form: 1 maps to "continous", 2 to "discrete",
 * and any other code to "undefined", which reads back as 0.
 */
package velsato.util.component;

public class TimeDomainConverter
{
    
    
    /* time domain serialization */
    final static private String UNDEFINED = "undefined";
    final static private String DISCRETE = "discrete";
    final static private String CONTINOUS = "continous";
    
    
    public static String serializeTimeDomain( int time_domain )
    {
        switch ( time_domain )
        {
        case 1:
            return CONTINOUS;
        case 2:
            return DISCRETE;
        }
        return UNDEFINED;
    }
    
    public static int deserializeTimeDomain(String time_domain_string)
    {
        // Matching is exact and case-sensitive; a null argument throws NullPointerException, and
        // unknown text such as "Discrete" yields 0.
        if (time_domain_string.equals(DISCRETE))
            {
                return 2;
            }
        else if (time_domain_string.equals(CONTINOUS))
            {
                return 1;
            }
        return 0;
    }

}
