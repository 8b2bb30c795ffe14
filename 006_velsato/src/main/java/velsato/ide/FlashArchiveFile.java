package velsato.ide;

import velsato.editor.ValidationException;
import java.io.IOException;
import java.util.Vector;

/**
 * Contains all attributes and methods of an archive file stored in a
 * VelsaTo flash image and gives access to the entries in the archive.
 */
public final class FlashArchiveFile extends AbstractFileEntry {
	//contains the ArchiveFile
	public ChunkedInputStream archive;
	
	/**
	 * Constructs a new instance of FlashArchiveFile.
	 * Creates a new Flash-ArchiveFile with a given filename, a given archive, the position where
	 * the archive begins and the size of the archive (archiveEnd minus archiveStart).
	 * @param fileName The name of the archive.
	 * @param is The stream the archive is read from.
	 * @param archiveStart The start position of the ArchiveFile in the given archive.
	 * @param archiveSize The size of the ArchiveFile.
	 */
	
	public FlashArchiveFile(String fileName, ChunkedInputStream is,
			int archiveStart, int archiveSize, ProjectSession ps)
			throws ValidationException, IOException {
		super(fileName,archiveStart,ps);
		if(archiveStart < 0)
			throw new ValidationException(bundle.getString("position.of.archive.is.less.then.zero"));
		// offset holds the archive size, not a position.
		offset = archiveSize;
		archive = is;
		dirty = false;
	}
	
	
	/**
	 * Reads all class entries and giving them names and data from the
	 * given archive and stores them in the local vector. Reads only
	 * one time. 
	 * @throws ValidationException If something went wrong during the reading.
	 */
	private void readEntries() throws ValidationException, DeviceException {
		// Inicializando
		Vector entries = new Vector();
		
		// Z aponta para a próxima entrada; 0 marca a última entrada
		int z;
		// lendo todas as entradas a partir do inicio do arquivo
		archive.seek(index);
		// Each entry starts with a next-entry pointer z (0 ends the chain), then the name, data
		// and comment offsets, then a length field.
		do {
			// lendo campos
			z = archive.readShort();
			int nameOffset = archive.readShort();
			int dataOffset = archive.readShort();
			int commentOffset = archive.readShort();
			int c_len = 0;
			byte[] data = null;
		
			// se trata de classe
			int offset = archive.position; 
			boolean isClass = false;
			int entryLength = archive.readShort(); 
			// verificação deu positiva?
			if(dataOffset != offset && commentOffset != offset && nameOffset != offset && entryLength > 32768) {
				// é um arquivo class! trocando tamanho e dados
				isClass = true;
				// A class entry has a length above 32768 and no offset pointing at the length
				// field. Its real length is the complement; for example, a stored 65000 gives 536.
				entryLength = 65536 - entryLength;
				// For a class entry, the opened region starts at the comment offset and spans the
				// length plus this gap.
				c_len = dataOffset - commentOffset;
			}
			
			if (dataOffset == commentOffset) {
				// children is reset to null so a later getChildren reads again instead of
				// returning a partial list.
				children = null;
				throw new ValidationException(
						"Not a legal or corrupted VelsaTo-Flash! Problem at position 0x"
						+ Integer.toHexString(offset)
						+ "\nDataOffset==CommentOffset");
			}
			
			if (entryLength < 0 || c_len < 0) {
				children = null;
				throw new ValidationException(
						"Not a legal or corrupted VelsaTo-Flash! Problem at position 0x"
						+ Integer.toHexString(offset)
						+ "\nLength of data or comment is negative!");
			}
			
			// File-name
			archive.seek(nameOffset);
			String entryName = archive.readUTF();
			int openingOffset = dataOffset;
			int openingLength = entryLength + c_len;
			
			// caso arquivo seja classe, nome recebe ".class" no fim e
			// campo de offset que deve ser aberto / indicado passa
			// a ser o que aparece NO COMENTARIO
			if(isClass)
			{
				entryName += ".class";
				openingOffset = commentOffset;
			}
			
			// lendo MANIFEST.MF da Flash caso exista
			if(entryName.equals("META-INF/MANIFEST.MF"))
			{
				archive.seek(dataOffset);
				// Only the manifest is read eagerly; it reads one byte fewer than entryLength.
				// Other entries get null data and are opened on demand from the stream.
				data = new byte[entryLength-1]; 
				archive.read(data);
			}
			
			// Adding new InputFile to list (the file can be opened on demand)
			entries.add(new ArchiveItem(entryName, data, 
					archive, openingOffset,
					openingLength));
			
			// seguindo para o próximo Z
			if(z != 0)
				archive.seek(z);
		}
		while(z != 0);
		children = entries;
	}
	
	/**
	 * Gets the stored entries of the archive.
	 * If necessary, the class entries will be read from it.
	 * @return A Vector containing the entries of the ArchiveFile.
	 * @throws ValidationException If reading the entries was not possible.
	 */
	public final Vector getChildren() throws ValidationException, IOException {
		//if children == null and archive == null at the same time, everything went right.
		//but the fileList is empty.
		if (children == null && archive == null) 
			children = new Vector();
		//the fileList is not empty.
		else if (children == null && archive != null)
			readEntries();
		// The entries are always read first. A copy is returned so callers cannot alter the cached
		// list. An unreadable archive shows a single placeholder item instead.
		if(attributes.visible)
			return new Vector(children);
		else
		{
			Vector temp = new Vector();
			temp.add(new ArchiveItem(bundle.getString("readprotected"),null,null,0,0));
			return temp;
		}
	}
	
	/**
	 * There is no data to return, so null is returned.
	 * @return Null.
	 */
	public final byte[] getData() {
		return null;
	}
}
