package velsato.ide;

import java.util.ArrayList;

/**
 * Meta data assigned to a certain class. Supported elements:<ul>
 * <li><code>sourceName</code>: Name of source file</li>
 * <li><code>entries</code>: Collection with line references</li>
 * </ul>
 */
public final class ClassMetadata {
  /**
   * Holds NameIndexPair items in insertion order. Duplicates are kept.
   */
  public ArrayList entries = new ArrayList();
  /**
   * Stays "unknown" until a source name is set. The timestamp defaults to 0.
   */
  public String sourceName = "unknown"; //$NON-NLS-1$
  public String description = ""; //$NON-NLS-1$
  public long timestamp = 0;

  /**
   * Add a line reference entry to this MetaData entry
   * 
   * @param name name of operation
   * @param lineNumber line it references
   */
  public final void addEntry(String name, int lineNumber) {
    entries.add(new NameIndexPair(name, lineNumber));
  }
}
