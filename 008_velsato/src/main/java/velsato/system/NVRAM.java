package velsato.system;

import java.io.IOException;

import velsato.ise.arch.jcvm.APIMapper;
import velsato.ise.arch.jcvm.component.system.NVRAMModel;

public class NVRAM {
  /**
   * Declared capacity in bytes. storeBytes passes the array through without checking its length
   * against this.
   */
  public static final int MAX_NVRAM_SIZE = 128;

  private static NVRAMModel m_nvram;

  static {
    APIMapper mapper = APIMapper.getInstance();
    // The model is looked up once, at class load, by this class's fully qualified name. The cast
    // fails if another type is registered under that name.
    m_nvram = (NVRAMModel)mapper.getModelEntity("velsato.system.NVRAM");
  }

  /***************************************************************************
  * Gets the byte array from NVRAM.
  * @exception java.io.IOException thrown by the NVRAM model.
  ***************************************************************************/
  public static byte[] loadBytes() throws IOException {
    return m_nvram.loadBytes();
  }

  /***************************************************************************
  * Stores the byte array to the NVRAM.
  * @param bytes    data to be stored.
  * @exception java.io.IOException thrown by the NVRAM model.
  ***************************************************************************/
  public static void storeBytes(byte[] bytes) throws IOException {
    m_nvram.storeBytes(bytes);
  }
}
