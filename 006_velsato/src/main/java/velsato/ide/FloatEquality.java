package velsato.ide;

/**
 * Class to handle acceptable equality/inequality of
 * unevenly handled floating point numbers
 * of the same value.
 * (This can occur during arithmetic equality checking)
 */
public final class FloatEquality
{
    private static int compare(
        final float x,
        final float y,
        final float tolerance
    )
    {
        final float fDiff = Math.abs(x - y);

        // The tolerance is absolute and inclusive: a difference exactly equal to it still counts
        // as equal.
        if(fDiff <= tolerance)
        {
            return 0;
        }

        return x > y ? 1 : -1;

    }

    public static boolean approxEquals(final float f1, final float f2)
    {
        // With the fixed tolerance, 1.0f and 1.00005f are equal, while 1.0f and 1.001f are not.
        return approxEqualsWithin(f1, f2, 0.0001f);
    }

    private static boolean approxEqualsWithin(
        final float f1,
        final float f2,
        final float fTolerance
    )
    {
        return (compare(f1, f2, fTolerance) == 0);
    }

}
