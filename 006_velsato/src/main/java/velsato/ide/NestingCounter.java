package velsato.ide;

/**
 * Represents a counter that never decreases below zero.
 */
public final class NestingCounter
{
    private int count = 0;

    /**
     * Increments the number.
     */
    public final void increment()
    {
        this.count += 1;
    }

    /**
     * Decrements the number, but ensures that it never decreases below zero.
     * If it is zero, it remains so.
     */
    public final void decrement()
    {
        // A decrement at zero is dropped, so a later increment still yields a nonzero count.
        if (count > 0)
            count -= 1;
    }

    /**
     * Returns whether this number is zero.
     */
    public final boolean isZero()
    {
        return count == 0;
    }

}
