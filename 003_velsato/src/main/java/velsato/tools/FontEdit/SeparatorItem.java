/*
 * Read-only value labelled "-" with zero and no image, whose setValue ignores every value.
 */
package velsato.tools.FontEdit;

import velsato.util.display.ImageStream;

public final class SeparatorItem extends ReadOnlyValue {
  public SeparatorItem() {
    super("-", 0, null, (ImageStream)null);
  }

  @Override
  public final void setValue(Object value) {
  }
}
