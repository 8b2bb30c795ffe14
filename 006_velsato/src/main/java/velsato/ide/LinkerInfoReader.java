package velsato.ide;

import java.io.IOException;
import java.io.InputStream;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

/**
 * This class reads linker configuration files and makes the information
 * in them available for the linker.
 */
public final class LinkerInfoReader {

  /**
   * The single instance of this class.
   */
  private final static LinkerInfoReader INSTANCE = new LinkerInfoReader();

  /** The namespace used in the configuration files. */
  private String namespace = null;
  /** The name of the root element in the configuration files. */
  private String rootElement = "velsato";

  // Private methods.

  /**
   * Parses the &lt;infos&gt; element.
   *
   * @param ctx  the unmarshalling context.
   * @return  the parsed record.
   * @throws XMLException  on parsing error.
   */
  private CompileState parseInfos(IUnmarshallingContext ctx)
  throws XMLException {
    // Attributes must be read while the context is still on the infos start tag; parsePastStartTag
    // moves past it, after which they can no longer be read.
    CompileState state = new CompileState();
    state.keep = ctx.attributeBoolean(namespace, "dontRemove");
    state.keepNames = ctx.attributeBoolean(namespace, "keepName");
    ctx.parsePastStartTag(namespace, "infos");
    // Any number of classes and resources blocks may appear, in any order. Any other child element
    // stops parsing with an exception.
    while (!ctx.isEnd()) {
      if (ctx.isAt(namespace, "classes")) {
        ctx.parsePastStartTag(namespace, "classes");
        while (!ctx.isEnd()) {
          if (ctx.isAt(namespace, "class")) {
            // Only the name attribute of each class entry is kept. Names are added in document
            // order, and duplicates are kept.
            state.parentClasses.add(ctx.attributeText(namespace, "name"));
            ctx.parsePastEndTag(namespace, "class");
          } else {
            ctx.throwStartTagException("unexpected");
          }
        }
        ctx.parsePastEndTag(namespace, "classes");
      } else if (ctx.isAt(namespace, "resources")) {
        ctx.parsePastStartTag(namespace, "resources");
        while (!ctx.isEnd()) {
          if (ctx.isAt(namespace, "resource")) {
            state.resources.add(ctx.attributeText(namespace, "name"));
            ctx.parsePastEndTag(namespace, "resource");
          } else {
            ctx.throwStartTagException("unexpected");
          }
        }
        ctx.parsePastEndTag(namespace, "resources");
      } else {
        ctx.throwStartTagException("unexpected");
      }
    }
    ctx.parsePastEndTag(namespace, "infos");
    return state;
  }

  /**
   * Parses the linker configuration file.
   *
   * @param ctx  the unmarshalling context.
   * @return  the parsed record.
   * @throws XMLException  on parsing error.
   */
  private Object parseLinker(IUnmarshallingContext ctx)
  throws XMLException {

    String className, fieldName, fieldDesc, methodName, methodDesc;
    ClassDescriptor classDescr;
    NameDescriptor fieldDescr;
    NameDescriptor methodDescr;
    // The list is returned as Object; read casts it back to ItemList.
    ItemList list = new ItemList(null);

    // Parse root element.
    if (!ctx.isAt(namespace, rootElement)) {
      // Stops with an error unless the document starts with rootElement ("velsato") in the
      // configured namespace (null by default).
      ctx.throwStartTagNameError(namespace, rootElement);
    }
    ctx.parsePastStartTag(namespace, rootElement);

    // Parse 'linker' element
    ctx.parsePastStartTag(namespace, "linker");

    // Parse 'linkerinfos' element
    ctx.parseToStartTag(namespace, "linkerinfos");
    ctx.attributeText(namespace, "domain");

    ctx.parsePastStartTag(namespace, "linkerinfos");
    while (!ctx.isEnd()) {
      if (ctx.isAt(namespace, "class")) {

        // Parse 'class' element
        className = ctx.attributeText(namespace, "name");
        classDescr = new ClassDescriptor(className);
        list.items.add(classDescr);
        ctx.parsePastStartTag(namespace, "class");

        // A class may contain infos, fields and methods elements in any order and number. A later
        // infos element replaces the record stored by an earlier one.
        while (!ctx.isEnd()) {

          // Parse class 'infos' element
          if (ctx.isAt(namespace, "infos")) {
            classDescr.theClass = parseInfos(ctx);

          } else if (ctx.isAt(namespace, "fields")) {

            ctx.parsePastStartTag(namespace, "fields");
            while (!ctx.isEnd()) {

              // Parse 'field' element
              if (ctx.isAt(namespace, "field")) {
                fieldName = ctx.attributeText(namespace, "name");
                fieldDesc = ctx.attributeText(namespace, "desc");
                fieldDescr = new NameDescriptor(fieldName, fieldDesc);
                classDescr.fields.add(fieldDescr);
                ctx.parsePastStartTag(namespace, "field");

                // Only infos may appear inside a field. If it is repeated, the last one is kept.
                while (!ctx.isEnd()) {

                  // Parse field 'infos' element
                  if (ctx.isAt(namespace, "infos")) {
                    fieldDescr.extra = parseInfos(ctx);

                  } else {
                    ctx.throwStartTagException("unexpected");
                  }
                }
                ctx.parsePastEndTag(namespace, "field");

              } else {
                ctx.throwStartTagException("unexpected");
              }
            }
            ctx.parsePastEndTag(namespace, "fields");

          } else if (ctx.isAt(namespace, "methods")) {

            ctx.parsePastStartTag(namespace, "methods");
            while (!ctx.isEnd()) {

              // Parse 'method' element
              if (ctx.isAt(namespace, "method")) {
                methodName = ctx.attributeText(namespace, "name");
                methodDesc = ctx.attributeText(namespace, "desc");
                // A method is kept as a name/descriptor pair. Its info stays unset unless an infos
                // child follows.
                methodDescr = new NameDescriptor(methodName, methodDesc);
                classDescr.methods.add(methodDescr);
                ctx.parsePastStartTag(namespace, "method");

                while (!ctx.isEnd()) {

                  // Parse method 'infos' element
                  if (ctx.isAt(namespace, "infos")) {
                    methodDescr.extra = parseInfos(ctx);

                  } else {
                    ctx.throwStartTagException("unexpected");
                  }
                }
                ctx.parsePastEndTag(namespace, "method");

              } else {
                ctx.throwStartTagException("unexpected");
              }
            }
            ctx.parsePastEndTag(namespace, "methods");

          } else {
            ctx.throwStartTagException("unexpected");
          }
        }
        ctx.parsePastEndTag(namespace, "class");

      } else {
        ctx.throwStartTagException("unexpected");
      }
    }
    return list;
  }

  // Public methods.

  /**
   * Reads the linker configuration from a given InputStream.
   *
   * @param in  the InputStream to read from.
   * @return  a list of class descriptions read from the given InputStream.
   * @throws XMLException  on parsing error.
   * @throws IOException  on read error.
   */
  public static ItemList read(InputStream in)
  throws  XMLException, IOException {
    IUnmarshallingContext ctx;
    ItemList list;

    // Each call gets its own context. The shared INSTANCE holds only the namespace and root name,
    // which nothing here changes.
    ctx = UnmarshallingContextFactory.create("jibx", in);
    // The stream is not closed here; closing it is left to the caller.
    list = (ItemList) INSTANCE.parseLinker(ctx);
    return list;
  }
}
