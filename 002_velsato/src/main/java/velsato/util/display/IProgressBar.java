package velsato.util.display;

//***************************************
/**
 * <code>IProgressBar</code> is the <b>platform independent</b> way of how
 * <b>UIDevices</b> show a progress bar on the screen. <p>
 * This interface has to be implemented by UIDevices to visualize the
 * progress of a process.
 *  
 */
public interface IProgressBar {
    //***********************************************************************
    /**
     * Set the minimum value of the progress bar.
	 * 
	 * @param minimum
	 *            minimum
	 */
    void setMinimum(int minimum);
    //***********************************************************************
    /**
     * Returns the minimum value of the progress bar.
	 * 
	 * @return minimum
	 */
    int getMinimum();
    //***********************************************************************
    /**
     * Set the maximum value of the progress bar.
	 * 
	 * @param maximum
	 *            maximum
	 */
    void setMaximum(int maximum);
    //***********************************************************************
    /**
     * Returns the maximum value of the progress bar.
	 * 
	 * @return maximum
	 */
    int getMaximum();
    //***********************************************************************
    /**
     * Set the current value of the progress bar.
	 * 
	 * @param progress
	 *            progress
	 */
    void setProgress(int progress);
    //***********************************************************************
    /**
     * Returns the current value of the progress bar.
	 * 
	 * @return progress
	 */
    int getProgress();
    //***********************************************************************
    /**
     * Show the progress bar.
	 * 
	 * @return status code
	 */
    int open();
    //***********************************************************************
    /**
     * Close the progress bar.
	 * 
	 * @return result of closing the progress bar
	 */
    boolean close();
    //***********************************************************************
    /**
     * Sets the Text on the progress bar.
	 * 
	 */
    void setText(String text);
    //***********************************************************************
    /**
     * Sets the Alternative Text on the progress bar.
	 * 
	 */
    void setAlternativeText(String text);
    //***********************************************************************
    /**
     * Sets the Image on the progress bar.
	 * 
	 */
    void setImage(ImageStream image);
    //***********************************************************************
}
//***************************************
