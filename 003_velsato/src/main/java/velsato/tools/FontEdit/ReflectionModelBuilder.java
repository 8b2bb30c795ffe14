/*
 * Builds class definitions from two sources, parsed source files and runtime reflection, and
 * caches them by name. Parsing runs a Tokenizer and Parser into a ModelBuilder, keeps the
 * resulting document, and registers every definition found at any nesting depth. findOrCreate
 * serves lookups from that cache first. On a miss it tries to load the class through
 * ClassNameResolver and turns the public constructors, methods and fields into a model, or else
 * builds an empty definition that carries only the name.
 */
package velsato.tools.FontEdit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public final class ReflectionModelBuilder implements Serializable {
  /**
   * Maps each class name to its Definition, and a later registration under the same name replaces
   * the earlier one.
   */
  private Map classes;
  private ClassNameResolver reflector;
  /**
   * Every document returned by parse is appended here, in parse order.
   */
  private List parsed;
  private NodeFactory symbols;
  /**
   * Read from the file.encoding system property at construction and used to decode every URL that
   * parseUrl opens.
   */
  private String encoding;
  private boolean strict;
  private boolean verbose;

  public ReflectionModelBuilder() {
    this((NodeFactory)(new NodeFactory()));
  }

  private ReflectionModelBuilder(NodeFactory symbols) {
    this.classes = new HashMap();
    this.parsed = new ArrayList();
    this.encoding = System.getProperty("file.encoding");
    this.symbols = symbols;
    this.reflector = new ClassNameResolver(this);
    // The resolver's class loaders are set up during construction, before any lookup can reach
    // findClass.
    this.reflector.initClassLoaders();
  }

  private void registerAll(Document document) {
    // Collecting into a set means a definition reached twice is registered only once.
    HashSet definitions = new HashSet();
    this.collect(document, definitions);
    Definition[] array = (Definition[])((Definition[])definitions.toArray(new Definition[definitions.size()]));

    for(int i = 0; i < array.length; ++i) {
      this.register(array[i]);
    }

  }

  private void register(Definition definition) {
    this.classes.put(definition.getName(), definition);
    definition.setOwner(this);
  }

  /**
   * Returns null for a null name. A class found by reflection is cached, but an empty fallback
   * definition is not registered, so each miss on an unknown name builds a new one.
   */
  public final Definition findOrCreate(String className) {
    if(className == null) {
      return null;
    } else {
      Definition definition;
      if((definition = (Definition)this.classes.get(className)) == null) {
        if((definition = this.reflectClass(className)) != null) {
          this.register(definition);
        } else {
          definition = this.buildEmpty(className);
        }
      }

      return definition;
    }
  }

  private Definition buildEmpty(String className) {
    ModelBuilder builder = new ModelBuilder(this.reflector, this.symbols);
    ClassDescriptor descriptor;
    (descriptor = new ClassDescriptor()).name = className;
    builder.setDescriptor(descriptor);
    builder.build();
    return builder.document.getDefinitions()[0];
  }

  private Definition reflectClass(String className) {
    Class type;
    if((type = this.reflector.findClass(className)) == null) {
      return null;
    } else {
      ModelBuilder builder;
      (builder = new ModelBuilder(this.reflector, this.symbols)).setPackage(packageOf(className));
      ClassDescriptor descriptor;
      (descriptor = new ClassDescriptor()).name = simpleNameOf(className);
      Class[] interfaces = type.getInterfaces();
      // An interface's declared superinterfaces are stored as superclasses. For a class they go to
      // interfaces, and the single superclass, when present, is added after them.
      if(type.isInterface()) {
        descriptor.kind = "interface";

        // an interface extends the interfaces it declares
        for(int i = 0; i < interfaces.length; ++i) {
          descriptor.superclasses.add(interfaces[i].getName());
        }
      } else {
        for(int i = 0; i < interfaces.length; ++i) {
          descriptor.interfaces.add(interfaces[i].getName());
        }

        Class superclass;
        if((superclass = type.getSuperclass()) != null) {
          descriptor.superclasses.add(superclass.getName());
        }
      }

      addModifiers(descriptor.modifiers, type.getModifiers());
      builder.setDescriptor(descriptor);
      Constructor[] constructors;
      int i;
      // getConstructors, getMethods and getFields return only public members. Methods and fields
      // are also filtered to those declared by this type, which drops inherited ones.
      for(i = 0; i < (constructors = type.getConstructors()).length; ++i) {
        this.addMember(constructors[i], builder);
      }

      Method[] methods;
      for(i = 0; i < (methods = type.getMethods()).length; ++i) {
        if(methods[i].getDeclaringClass() == type) {
          this.addMember(methods[i], builder);
        }
      }

      Field[] fields;
      for(i = 0; i < (fields = type.getFields()).length; ++i) {
        if(fields[i].getDeclaringClass() == type) {
          addField(fields[i], builder);
        }
      }

      builder.build();
      return builder.document.getDefinitions()[0];
    }
  }

  private static void addModifiers(Set modifiers, int flags) {
    // Modifier.toString yields space-separated keywords, so flags for public static final give
    // three tokens.
    String text = Modifier.toString(flags);

    StringTokenizer tokenizer;
    for(tokenizer = new StringTokenizer(text); tokenizer.hasMoreTokens(); modifiers.add(tokenizer.nextToken())) {
      ;
    }

  }

  private static void addField(Field field, ModelBuilder builder) {
    FieldModel model = new FieldModel();
    Class type = field.getType();
    model.name = field.getName();
    model.type = baseTypeName(type);
    model.arrayDepth = arrayDepth(type);
    builder.addField(model);
  }

  private void addMember(Member member, ModelBuilder builder) {
    MethodSignature signature = new MethodSignature();
    // A constructor's name is the fully qualified class name, so taking the text after the last
    // dot turns java.util.ArrayList into ArrayList.
    int dot = member.getName().lastIndexOf('.');
    signature.name = member.getName().substring(dot + 1);
    addModifiers(signature.modifiers, member.getModifiers());
    Class[] exceptionTypes;
    Class[] parameterTypes;
    Class type;
    if(member instanceof Method) {
      signature.isStatic = false;
      exceptionTypes = ((Method)member).getExceptionTypes();
      parameterTypes = ((Method)member).getParameterTypes();
      type = ((Method)member).getReturnType();
      signature.returnType = baseTypeName(type);
      signature.arrayDepth = arrayDepth(type);
    } else {
      // Constructors are the branch flagged static and get no return type.
      signature.isStatic = true;
      exceptionTypes = ((Constructor)member).getExceptionTypes();
      parameterTypes = ((Constructor)member).getParameterTypes();
    }

    int i;
    for(i = 0; i < exceptionTypes.length; ++i) {
      type = exceptionTypes[i];
      signature.exceptions.add(type.getName());
    }

    for(i = 0; i < parameterTypes.length; ++i) {
      FieldModel parameter = new FieldModel();
      type = parameterTypes[i];
      // Reflection supplies no parameter names here, so parameters are named by position: p0, p1
      // and so on.
      parameter.name = "p" + i;
      parameter.type = baseTypeName(type);
      parameter.arrayDepth = arrayDepth(type);
      signature.parameters.add(parameter);
    }

    builder.addMethod(signature);
  }

  private static final int arrayDepth(Class type) {
    // Counts the leading brackets of the JVM name: int[][] is named "[[I", whose last '[' is at
    // index 1, giving depth 2, while a non-array gives -1 + 1 = 0.
    return type.getName().lastIndexOf('[') + 1;
  }

  private static String baseTypeName(Class type) {
    // For an array the name of its component type is used, so String[] yields java.lang.String.
    return type.getComponentType() != null?type.getComponentType().getName():type.getName();
  }

  private static String packageOf(String className) {
    int dot;
    // Everything before the last dot is taken, so a.b.C gives a.b, and a name without a dot gives
    // an empty package.
    return (dot = className.lastIndexOf('.')) == -1?"":className.substring(0, dot);
  }

  private static String simpleNameOf(String className) {
    int dot;
    return (dot = className.lastIndexOf('.')) == -1?className:className.substring(dot + 1);
  }

  private Document parse(Reader reader, String source) {
    ModelBuilder builder = new ModelBuilder(this.reflector, this.symbols);
    Tokenizer tokenizer = new Tokenizer(reader);
    Parser parser;
    (parser = new Parser(tokenizer, builder)).strict = this.strict;
    parser.verbose = this.verbose;

    try {
      parser.parseDocument();
    } catch (LocatedException e) {
      // The source name is attached to the located error before it is rethrown, so the error can
      // report which input failed.
      e.setSourceName(source);
      throw e;
    }

    Document document = builder.document;
    this.parsed.add(document);
    this.registerAll(document);
    return document;
  }

  public final Document parseFile(File file) throws IOException, FileNotFoundException {
    return this.parseUrl(file.toURL());
  }

  private Document parseUrl(URL url) throws IOException, FileNotFoundException {
    // The reader is closed in finally even when parsing throws, and the document's url is set only
    // after a successful parse.
    Reader reader = new InputStreamReader(url.openStream(), this.encoding);
    Document document;
    try {
      document = this.parse(reader, url.toExternalForm());
    } finally {
      reader.close();
    }
    document.url = url;
    return document;
  }

  private void collect(Document document, Set definitions) {
    Definition[] array = document.getDefinitions();

    for(int i = 0; i < array.length; ++i) {
      this.collectRecursive(array[i], definitions);
    }

  }

  private void collectRecursive(Definition definition, Set definitions) {
    // The traversal is depth-first: each definition is added before its children.
    definitions.add(definition);
    Definition[] children = definition.getChildren();

    for(int i = 0; i < children.length; ++i) {
      this.collectRecursive(children[i], definitions);
    }

  }
}
