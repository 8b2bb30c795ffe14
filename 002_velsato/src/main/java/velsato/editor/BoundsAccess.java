package velsato.editor;

/**
 * Interface for shapes with bounds and a dimension.
 */
public interface BoundsAccess extends Connection2 {

  /**
   * Set bounds of the shape
   * 
   * @throws ProbeException
   */
  public void setBounds(int left, int top, int right, int bottom) throws ProbeException;

  /**
   * Get left coordinate
   */
  public int getLeft();

  /**
   * Get top coordinate
   */
  public int getTop();

  /**
   * Get right coordinate
   */
  public int getRight();

  /**
   * Get bottom coordinate
   */
  public int getBottom();

  /**
   * Set the dimension for the shapes.
   * 
   * @param dim
   *          The new dimension.
   * @throws ProbeException
   */
  public void setDimension(int dim) throws ProbeException;

  /**
   * Gets the dimension for this shape.
   * 
   * @return The current dimension.
   */
  public int getDimension();

  /**
   * Sets visibility of the shape
   */
  public void setVisible(boolean newValue);
}
