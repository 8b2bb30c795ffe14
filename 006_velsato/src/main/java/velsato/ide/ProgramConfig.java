/*
 * Holds the state shared while a program is linked: tables of classes and numeric constants, the
 * class order, the entry method and a counter for new tags. The full constructor reads a builtin
 * and an external key=value constant file. It then creates entries for the pool's class files and
 * orders the constants by key. The one-argument constructor only records a source name and leaves
 * every table empty and classPool null, which linkClasses reads. linkClasses and
 * buildOrderedClasses both finish by resolving the main method.
 */
package velsato.ide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ProgramConfig
{
  public long startTime;
  public boolean checked;
  public boolean useHighBit;
  public int defaultAlignment;
  public int mode;
  public int integerTag;
  public int classTag;
  public MethodInfo mainMethod;
  public MethodInfo entryMethod;
  public MethodInfo fallbackMethod;
  public ProcessEntry objectClass;
  public String mainClassName;
  public ArrayList orderedClasses;
  public ClassesPool classPool;
  public String platformName;
  public String sourceName;

  private int nextId;

  public HashMap classByMember;
  public HashMap classesByName;
  public HashMap externalConstants;
  public HashMap constantsByName;
  public HashSet preloadNames;
  public HashSet pendingNames;
  public HashSet classSet;
  public HashSet excludedNames;

  /**
   * Defaults are set first and then overwritten by the arguments. loadConstants must run before
   * buildOrderedClasses, because the ordering is taken from the keys loaded into constantsByName.
   */
  public ProgramConfig(ClassesPool pool, String platform, int arch, int options, boolean checked, File builtinJcxml, File externalJcxml)
    throws LinkException, IOException
  {
    this.platformName = "VelsaTo/Unknown";
    this.defaultAlignment = 4;
    this.mode = 1;
    this.orderedClasses = new ArrayList();
    this.nextId = 1;
    this.classByMember = new HashMap();
    this.classesByName = new HashMap();
    this.classSet = new HashSet();
    this.preloadNames = new HashSet();
    this.pendingNames = new HashSet();
    this.excludedNames = new HashSet();
    this.constantsByName = new HashMap();
    this.externalConstants = new HashMap();
    this.objectClass = null;
    this.integerTag = 0;
    this.classTag = 0;
    this.startTime = System.currentTimeMillis();
    this.sourceName = "builtin";
    this.useHighBit = true;
    this.checked = true;

    this.platformName = platform;
    this.defaultAlignment = arch;
    this.mode = options;
    this.classPool = pool;
    this.checked = checked;
    loadConstants(builtinJcxml);
    loadExternalConstants(externalJcxml);
    buildOrderedClasses();
  }

  public ProgramConfig(String source)
  {
    this.platformName = "VelsaTo/Unknown";
    this.defaultAlignment = 4;
    this.mode = 1;
    this.orderedClasses = new ArrayList();
    this.checked = true;
    this.nextId = 1;
    this.classByMember = new HashMap();
    this.classesByName = new HashMap();
    this.classSet = new HashSet();
    this.preloadNames = new HashSet();
    this.pendingNames = new HashSet();
    this.excludedNames = new HashSet();
    this.constantsByName = new HashMap();
    this.externalConstants = new HashMap();
    this.objectClass = null;
    this.integerTag = 0;
    this.classTag = 0;
    this.startTime = System.currentTimeMillis();
    this.useHighBit = false;

    this.sourceName = source;
  }

  public final void linkClasses()
    throws LinkException
  {
    Iterator iter = this.classSet.iterator();
    while (iter.hasNext()) {
      ProcessEntry entry = (ProcessEntry)iter.next();
      this.classesByName.put(entry.name, entry);
    }

    // java/lang/Object must be in classSet; otherwise entry is null and this line throws a
    // NullPointerException.
    ProcessEntry entry = (ProcessEntry)this.classesByName.get("java/lang/Object");
    this.constantsByName.put(entry.name, entry.constantIndex);

    iter = this.classPool.getClassFiles(true).iterator();
    while (iter.hasNext())
    {
      JavaClassFile current = (JavaClassFile)iter.next();

      // Class files already mapped in classByMember are skipped. A public file whose name matches
      // an entry is attached to it; any other gets its own ProcessEntry.
      if (!this.classByMember.containsKey(current)) {
        entry = (ProcessEntry)this.classesByName.get(current.getClassName());
        if ((current.isPublic()) && (null != entry)) {
          entry.attach(current, this);
        }
        else {
          new ProcessEntry(current, this);
        }
      }
    }
    resolveMain();
  }

  private void buildOrderedClasses()
    throws LinkException
  {
    Iterator iter = this.classPool.getClassFiles(true).iterator();
    while (iter.hasNext())
    {
      JavaClassFile classFile = (JavaClassFile)iter.next();

      if (null == this.classByMember.get(classFile))
        new ProcessEntry(classFile, this);
    }
    // Keys sort by String.compareTo, so "CLASS" comes before "INTEGER" and uppercase names before
    // lowercase ones; orderedClasses receives the mapped values in that order.
    List keyList = new ArrayList(this.constantsByName.keySet());

    Collections.sort(keyList, new Comparator()
    {
      private int compareKeys(String key1, String key2)
      {
        return key1.compareTo(key2);
      }

      public final int compare(Object key1, Object key2) {
        return compareKeys((String)key1, (String)key2);
      }

    });
    iter = keyList.iterator();
    while (iter.hasNext()) {
      this.orderedClasses.add(this.constantsByName.get((String)iter.next()));
    }
    resolveMain();
  }

  private static void readProperties(File properties, HashMap register)
    throws LinkException, IOException
  {
    String line;
    try
    {
      // lineNumber counts every line read, comments and blanks included, so error messages give
      // the 1-based position in the file.
      int lineNumber = 0;
      BufferedReader in = new BufferedReader(
        new InputStreamReader(
        new FileInputStream(properties)));

      try {
        while ((null != (line = in.readLine()))) {
          line = line.trim();
          ++lineNumber;
          if ((line.startsWith("#")) || 
            (line.equals(""))) continue;
          int equalSignPos = line.indexOf("=");
          if (equalSignPos < 0) {
            throw new LinkException("ERROR: malformed line " + lineNumber + " in file " + properties);
          }
          String key = line.substring(0, equalSignPos).trim();
          // Integer.decode accepts decimal, 0x or # hexadecimal and leading-0 octal, so "0x10"
          // stores 16 and "010" stores 8. A value it cannot parse throws an unchecked
          // NumberFormatException, and a repeated key keeps its last value.
          Integer value = Integer.decode(line.substring(equalSignPos + 1).trim());
          register.put(key, value);
        }
      } finally {
        in.close();
      }
    } catch (IOException e) {
      // Read failures, including a file that cannot be opened, are reported on standard output and
      // rethrown; the finally block closes the reader once it is open.
      System.out.println("ERROR: ExternalPropertiesTable not readable! file=" + properties);
      throw e;
    }
  }

  private void loadConstants(File builtinJcxml)
    throws LinkException, IOException
  {
    readProperties(builtinJcxml, this.constantsByName);

    // Both the INTEGER and the CLASS keys are required; if either is missing, the unboxing throws
    // a NullPointerException.
    this.integerTag = ((Integer)this.constantsByName.get("INTEGER")).intValue();
    this.classTag = ((Integer)this.constantsByName.get("CLASS")).intValue();
  }

  private void loadExternalConstants(File externalJcxml)
    throws LinkException, IOException
  {
    readProperties(externalJcxml, this.externalConstants);
  }

  private void resolveMain()
  {
    // The entry mapped to classPool.errorClass is searched for main with the main(String[])
    // descriptor, and mainClassName is copied from classPool.errorMessage. Without such an entry
    // both are cleared.
    ProcessEntry mainClass = (ProcessEntry)this.classByMember.get(this.classPool.errorClass);

    if (null != mainClass)
    {
      int mainMethodIndex = mainClass.methods.indexOfByKey("main", "([Ljava/lang/String;)V");
      this.entryMethod = ((MethodInfo)mainClass.methods.get(mainMethodIndex));
      this.mainClassName = this.classPool.errorMessage;
    }
    else
    {
      this.entryMethod = null;
      this.mainClassName = null;
    }
  }

  // configurations built from the builtin tables flag their tags with 0x8000
  public final int nextTag()
  {
    // Post-increment makes the first tag 1, or 0x8001 (32769) with the high bit set, and one
    // counter serves both forms.
    return (this.useHighBit) ? 0x8000 | this.nextId++ : this.nextId++;
  }
}
