/*
 * Base for discrete signals that adds duration() to the two voltage queries; the constructors only
 * pass the timestamp to AbstractSignal.
 */
package velsato.ise.framework.signal;

public abstract class AbstractDiscreteSignal extends AbstractSignal {
    public AbstractDiscreteSignal() {
        super();
    }

    public AbstractDiscreteSignal(long timestamp) {
        super(timestamp);
    }

    public abstract long duration();

    public abstract float getVoltage();

    public abstract float getVoltage(long timestamp);
}
