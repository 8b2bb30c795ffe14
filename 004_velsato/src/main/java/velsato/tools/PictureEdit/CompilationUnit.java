package velsato.tools.PictureEdit;

import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Class representing a Java compilation unit. Contains a list of class declarations. */
public final class CompilationUnit implements Serializable, NamedItem2 {

  /** Primitive type names, resolved as they are. */
  private static final Set KEYWORDS = new HashSet();

  /** Fill the KEYWORDS set with the primitive type names. */
  static {
    // does not include keywords like public, ...
    KEYWORDS.add("boolean");
    KEYWORDS.add("byte");
    KEYWORDS.add("char");
    KEYWORDS.add("double");
    KEYWORDS.add("float");
    KEYWORDS.add("int");
    KEYWORDS.add("long");
    KEYWORDS.add("short");
    KEYWORDS.add("void");
  }

  /** Package name. May be null for default package. */
  public String packageName;

  /** List of imports. */
  private List imports = new LinkedList();

  /** Cached string array of imports. */
  private String[] importArray;

  /** List of document types (class, enum, interface, etc). */
  private List types = new LinkedList();

  /** Array of document types (class, enum, interface, etc). */
  private JavaClassDeclaration[] typeArray;

  /** name resolver */
  public ClassResolver resolver;

  /** cache for resolved names */
  private Map resolvedCache = new HashMap();

  /** original content url */
  public URL sourceUrl;

  /** add an import and clear the cached import array */
  public final void addImport(String importName) {
    imports.add(importName);
    // Invalidate the cached array so getImports() rebuilds it with the new entry.
    importArray = null;
  }

  /** get the imports as array, cached */
  private String[] getImports() {
    if (importArray == null) {
      importArray = new String[imports.size()];
      imports.toArray(importArray);
    }
    return importArray;
  }

  //===== code generation =====//

  /** add a type to this compilation unit */
  public final void setView(JavaClassDeclaration declaration) {
    // Set the back-reference so the declaration can reach this unit.
    declaration.compilationUnit = this;
    types.add(declaration);
    typeArray = null;
  }

  /** the type definitions */
  public final JavaClassDeclaration[] getTypes() {
    if (typeArray == null) {
      typeArray = new JavaClassDeclaration[types.size()];
      types.toArray(typeArray);
    }
    return typeArray;
  }

  /** get the source code as text */
  public final String toString() {
    IndentedWriter writer = new IndentedWriter();

    // package
    if (packageName != null) {
      writer.append("package ");
      writer.append(packageName);
      writer.appendChar(';');
      writer.newLine();
      writer.newLine();
    }

    // imports
    String[] importNames = getImports();
    for(int i = 0; (importNames != null) && (i < importNames.length); i++) {
      writer.append("import ");
      writer.append(importNames[i]);
      writer.appendChar(';');
      writer.newLine();
    }
    // A blank line follows the import block only when there is at least one import.
    if ((importNames != null) && (importNames.length > 0)) writer.newLine();

    // type declarations
    JavaClassDeclaration[] typeDecls = getTypes();
    for(int i = 0; i < typeDecls.length; i++) {
      // Blank line between type declarations, never before the first.
      if (i > 0) writer.newLine();
      typeDecls[i].write(writer);
    }

    // output whole text
    return writer.toString();
  }

  //===== name resolver =====//

  /** Find the fully qualified name for a given type name, results are cached. */
  public final String resolveName(String name) {
    // Only non-null results are cached, so an unresolved name is tried again on every call.
    if (resolvedCache.containsKey(name)) return (String) resolvedCache.get(name);
    String resolved;
    if ((resolved = resolveUncached(name)) != null) resolvedCache.put(name, resolved);
    return resolved;
  }

  /** Find the fully qualified name for a given type name using the primitive
   * types, the imports, the package and java.lang. */
  private String resolveUncached(String name) {
    // Primitive names and void resolve to themselves before imports or the resolver are consulted.
    if (KEYWORDS.contains(name)) return name;

    String[] importNames = getImports();
    // check single type imports
    for(int i = 0; i < importNames.length; i++) {
      if (importNames[i].equals(name)) return name;
      // The leading dot keeps "java.util.MyList" from matching "List"; import "java.util.List"
      // resolves "List" to "java.util.List".
      if (importNames[i].endsWith("." + name)) return importNames[i];
    }

    // check simple name in known classes
    if (resolver == null) return null;
    if (resolver.isKnownClass(name)) return name;

    // check simple name if class has package
    String packageQualified = getName() + name;
    if (resolver.isKnownClass(packageQualified)) return packageQualified;

    // check for name$....
    String outerName = null;
    String outerSuffix = null;
    String innerSuffix = null;
    int i = 0, dollar;
    // Requires dollar > 0, so a leading '$' is not taken as an outer class. "Map$Entry" gives
    // outer "Map", outer suffix ".Map" and inner suffix "$Entry".
    if ((dollar = name.indexOf('$')) > 0) {
      outerName = name.substring(0, dollar);
      outerSuffix = "." + outerName;
      innerSuffix = name.substring(dollar);
    }

    // nested in import
    for(i = 0; i < importNames.length; i++) {

      // check nested class as single import, outer class dollar with known start
      if ((outerName != null) && (importNames[i].equals(outerName) || importNames[i].endsWith(outerSuffix))) {
        String candidate = importNames[i] + innerSuffix;
        if (resolver.isKnownClass(candidate)) return candidate;
      }
    }

    // check package imports and again nested classes
    for(i = 0; i < importNames.length; i++) {

      // check from package import *
      if (importNames[i].endsWith(".*")) {
        // Dropping only the '*' keeps the dot: "java.util.*" and "List" give "java.util.List".
        String candidate = importNames[i].substring(0, importNames[i].length() - 1) + name;
        if (resolver.isKnownClass(candidate)) return candidate;
        continue;
      }

      // check nested class as single import, outer class dollar with known start
      if ((outerName != null) && (importNames[i].equals(outerName) || importNames[i].endsWith(outerSuffix))) {
        String candidate = importNames[i] + innerSuffix;
        if (resolver.isKnownClass(candidate)) return candidate;
      }
    }

    // java default package
    String candidate = "java.lang." + name;
    if (resolver.isKnownClass(candidate)) return candidate;

    // substitute dollar for the last dot and resolve again
    if ((dollar = name.lastIndexOf('.')) == -1) return null;
    String enclosing = name.substring(0, dollar);
    String simpleName = name.substring(dollar + 1);
    return resolveName(enclosing + "$" + simpleName);
  }

  /** get the package name with dot suffix */
  public final String getName() {
    if (packageName == null) return "";
    return packageName + ".";
  }

  //===== parent methods for children =====//

  /** The compilation unit itself. */
  public final CompilationUnit getPalette() {
    return this;
  }

}
