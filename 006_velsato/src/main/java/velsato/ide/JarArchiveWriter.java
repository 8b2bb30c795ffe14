package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Writes the linked application as a plain jar file held in memory: each resource under its
 * name, each class as "&lt;class name&gt;.class".
 */
public final class JarArchiveWriter implements ContentStore {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	private final JarOutputStream jar;

	private boolean closed = false;

	public JarArchiveWriter() throws IOException {
		jar = new JarOutputStream(bytes);
	}

	public final void save(ResourceFile file) throws IOException {
		checkOpen();
		jar.putNextEntry(new JarEntry(file.name));
		jar.write(file.content);
		jar.closeEntry();
	}

	public final void saveDocument(JavaClassFile classFile) throws IOException {
		checkOpen();
		jar.putNextEntry(new JarEntry(classFile.getClassName() + ".class"));
		BufferedOutputStream out = new BufferedOutputStream(jar);
		new ClassFileWriter().write(classFile, out, false);
		out.flush();
		jar.closeEntry();
	}

	public final void flush() throws IOException {
		checkOpen();
		closed = true;
		jar.close();
	}

	public final byte[] toBytes() {
		if (!closed)
			throw new IllegalStateException(Messages.getMessage("linker.close.writer.first"));
		return bytes.toByteArray();
	}

	/**
	 * A jar carries no debug information, so the listener is not used.
	 */
	public final void setListener(ClassSink sink) {
	}

	private void checkOpen() {
		if (closed)
			throw new IllegalStateException(Messages.getMessage("linker.archive.already.closed"));
	}
}
