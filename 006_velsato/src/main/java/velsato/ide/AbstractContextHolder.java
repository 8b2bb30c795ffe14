package velsato.ide;

/**
 * A <code>AbstractContextHolder</code> is a source provider that holds a
 * context object.
 */
public abstract class AbstractContextHolder implements SourceProvider {

  /**
   * Field <code>context</code>
   */
  public AttributeList context = new AttributeList();

  /**
   * Constructs the context data holder.
   */
  public AbstractContextHolder() {}

  /**
   * Returns the hold context.
   * 
   * @return context object.
   */
  public final AttributeList getData() {
    // Returns the live list rather than a copy, so changes made by callers are seen by this
    // holder.
    return context;
  }
}
