/*
 * Contract for a store that saves resource files and class documents, flushes them, returns its
 * content as bytes and accepts a ClassSink listener.
 */
package velsato.ide;

import java.io.IOException;

public abstract interface ContentStore
{
  void save(ResourceFile file) throws IOException, IdeException5;

  void saveDocument(JavaClassFile classFile) throws IOException, IdeException5;

  void flush() throws IOException, IdeException5;

  byte[]  toBytes();

  void setListener(ClassSink sink);
}
