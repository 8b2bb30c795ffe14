package velsato.ide;

import java.io.IOException;

/**
 * toBytes and setListener never throw; the other operations can fail with IOException or
 * LinkException.
 */
public abstract interface ContentStore
{
  void save(ResourceFile file) throws IOException, LinkException;

  void saveDocument(JavaClassFile classFile) throws IOException, LinkException;

  void flush() throws IOException, LinkException;

  byte[]  toBytes();

  void setListener(ClassSink sink);
}
