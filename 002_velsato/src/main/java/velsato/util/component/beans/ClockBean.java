/*
 * Holds a clock value, a lower and upper bound, and clock and enable port names, all unset at
 * first (-1 or null). hasBounds and hasPorts each test whether a pair is fully set, and
 * getItemState combines the two tests into one of the four state constants.
 */
package velsato.util.component.beans;

/** 
 * An instance of this class can be deployed to a component as a bean.
 * It contains properties common to all Clock components.  
 */
public class ClockBean {
	/**
	 * Return codes of getItemState; BOUNDS_AND_PORTS (3) is ONLY_BOUNDS (1) plus ONLY_PORTS (2).
	 */
	public final static int ONLY_VALUE = 0;
	public final static int ONLY_BOUNDS = 1;
	public final static int ONLY_PORTS = 2;
	public final static int BOUNDS_AND_PORTS = 3;
	
//| *****************************************************************************
//| -Member Variables-
//| *****************************************************************************
	private int clockValue = -1;
	/**
	 * -1 marks an unset bound; hasBounds treats any value of 0 or less as unset, so a bound of 0
	 * never counts.
	 */
	private int upperBound = -1;
	private int lowerBound = -1;
	/**
	 * null marks an unset port name.
	 */
	private String clockPortName = null;
	private String enablePortName = null;

//| *****************************************************************************
//| -Getters and Setters-
//| *****************************************************************************
	public String getClockPortName() {
		return clockPortName;
	}

	public void setClockPortName(String clockPortName) {
		this.clockPortName = clockPortName;
	}
	public int getClockValue() {
		return clockValue;
	}
	public void setClockValue(int clockValue) {
		this.clockValue = clockValue;
	}
	public String getEnablePortName() {
		return enablePortName;
	}
	public void setEnablePortName(String enablePortName) {
		this.enablePortName = enablePortName;
	}

	public int getLowerBound() {
		return lowerBound;
	}

	public void setLowerBound(int lowerBound) {
		this.lowerBound = lowerBound;
	}

	public int getUpperBound() {
		return upperBound;
	}

	public void setUpperBound(int upperBound) {
		this.upperBound = upperBound;
	}

	public boolean hasBounds() {
		// Both bounds must be positive, e.g. upper 10 with lower 0 gives false.
		if (upperBound > 0 && lowerBound > 0 ) {
			return true;
		} else {
			return false;
		}
	}

	public boolean hasPorts() {
		// Both names must be non-null; an empty string still counts as set.
		if (enablePortName != null && clockPortName != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * E.g. bounds 1 and 5 with only a clock port name set yields ONLY_BOUNDS, since hasPorts needs
	 * both names.
	 */
	public int getItemState() {
		if (!hasBounds() && !hasPorts()) {
			return ClockBean.ONLY_VALUE;
		} else if (hasBounds() && !hasPorts()) {
			return ClockBean.ONLY_BOUNDS;
		} else if (hasPorts() && !hasBounds()) {
			return ClockBean.ONLY_PORTS;
		} else {
			return ClockBean.BOUNDS_AND_PORTS;
		}
	}

}
