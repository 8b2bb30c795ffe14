/*
 * Static registry that creates archive file loaders through whichever IArchiveFileLoaders set was
 * registered last.
 */
package velsato.util.plugin.linker;

import velsato.tools.FontEdit.EditionProperties;

/**
 * アーカイブファイルローダ作成ファクトリ
 */
public class ArchiveFileLoaderFactory {
	private static IArchiveFileLoaders m_baseFileLoaders = null;
	/**
	 * ローダ作成ファクトリを登録
	 * @param baseFileLoaders ファイルローダ群
	 */
	public static void setArchiveFileLoaders(IArchiveFileLoaders baseFileLoaders) {
		m_baseFileLoaders = baseFileLoaders;
	}
	/**
	 * 指定タイプのファイルローダを作成
	 * @param type ローダ作成タイプ 
	 * @return 作成したローダ
	 */
	public static IArchiveFileLoader getNewArchiveFileLoader(String type) {
		// Returns null until setArchiveFileLoaders has been called.
		if (m_baseFileLoaders == null) return null;
		// A null type falls back to the linker property archiveFileLoader, defaulting to
		// "classic".
		if (type == null) type = (new EditionProperties("linker")).get("archiveFileLoader", "classic");
		return m_baseFileLoaders.getNewArchiveFileLoader(type);
	}
}
