package velsato.util.file;

/**
* <p>Description: IFileContainer extended the File</p>
*
* 
*/
public interface IFileContainer {
  /**
   * <p>Description: get Directory from the file</p>
   * @return get the Directory
   */
  public String getDirectory();

  /**
   * <p>Description: get the Name of the Container Directory</p>
   * @return get the ContainerName
   */
  public String getContainerName();

  /**
   * <p>Description: get the Relative Directory </p>
   * @param _file
   * @return get the Relative Directory
   */
  public String getRelativeDirectory(java.io.File _file);

  /**
   * <p>Description:  it checks weather or not the incoming File is part of this container</p>
   * @param _file that should be checked
   * @return true oder false
   */
  public boolean contains(java.io.File _file);

}
