package velsato.util.plugin.linker;

/**
 * interface to define, how the linker expects an archive file.
 * 
 *  
 */
public interface IArchiveFile
{
  
  /**
   * the name of the class is returned.
   */
  String getName();
  
  /**
   * returns, if this is a class.
   */
  boolean isClass();

  /**
   * returns, if this is an interface.
   */
  boolean isInterface();

  /**
   * returns, if this is an abstract class.
   */
  boolean isAbstract();
  
  /**
   * is this class automatically referenced by the Java-Linker?
   */
  boolean isAutoReferenced();
  
  /**
   * @return Returns the filePath.
   */
  String getFilePath();
  
  /**
   * returns the size of the byte code.
   * 
   * @return the size of the byte code
   */
  int getSize();
  
  /**
   * returns the size of constant pool.
   * 
   * @return the size of constant pool
   */
  int getConstantPoolSize();
  
  /**
   * @return true, if the class has a main method
   */  
  boolean hasMainMethod();
  
}
