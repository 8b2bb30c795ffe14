/*
 * Base for signals whose voltage can be read as a current level or at a given timestamp; the
 * constructors only pass the timestamp up.
 */
package velsato.ise.framework.signal;

public abstract class AbstractContinuousSignal extends AbstractSignal {
    /**
     * constructor for data consumption
     */
    public AbstractContinuousSignal() {
        super();
    }

    public AbstractContinuousSignal(long timestamp) {
      super(timestamp);
  }

  public abstract float getVoltage();

  public abstract float getVoltage(long timestamp);
}
