package velsato.ide;

public enum MemorySize
{
  /**
   * The middle number is the byte count, e.g. 4194304 = 4 × 1048576.
   */
  ONE_MB(new FlashSize("1x1048576x1")), TWO_MB(new FlashSize("1x2097152x1")), FOUR_MB(new FlashSize("1x4194304x1"));

  public FlashSize size;

  private MemorySize(FlashSize size)
  {
    this.size = size;
  }
}
