/*
 * Start and end time, in milliseconds, of one transfer animated by DelayWidget.
 */
package velsato.ise.components.common.widgets;

public class DelayData {

	public long startTime;
	public long endTime;
	
	public DelayData(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}
	
	
}
