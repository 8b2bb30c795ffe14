/*
 * Specializes NetAddressInputField for IPv4 with four dot-separated groups of at most three
 * decimal digits, and converts the entered bytes into an IPAddressType.
 */
package velsato.framework.widgets.inputfields;

import velsato.editor.InvalidAddressException;
import velsato.editor.IPAddressType;

import org.eclipse.swt.widgets.Composite;



public class IP4AddressInputField extends NetAddressInputField {

  /**
   * The pattern accepts one to three digits per group, so a group such as 999 still matches it.
   */
  private static final String IP_ADDRESS_FORMAT = "([0-9]{1,3})";

  public IP4AddressInputField( Composite parent, int style ) {

    super( parent, style );
  }

  public int getAddressLength() {

    return 4;
  }

  public String getNumberFormatRegExp() {

    return IP_ADDRESS_FORMAT;
  }

  public int getNumberRadix() {

    return 10;
  }

  public int getMaxTextLength() {

    return 3;
  }

  public String getSeparator() {

    return ".";
  }
  
  /**
   * Only InvalidAddressException from IPAddressType becomes null. Anything thrown by getAddress
   * still propagates.
   */
  public IPAddressType getIP4Address() throws Exception{
    byte[] address = getAddress();
    try {
      return new IPAddressType(address);
    } catch (InvalidAddressException e) {
      return null;
    }
  }

}
