/*
 * Static registry that creates archive file pools through whichever IArchiveFilePoolLoaders set
 * was registered last.
 */
package velsato.util.plugin.linker;

import velsato.tools.FontEdit.EditionProperties;

/**
 * ファイルプール作成ファクトリ
 */
public class ArchiveFilePoolFactory {
	private static IArchiveFilePoolLoaders m_filePoolLoaders = null;
	/**
	 * Pool作成ファクトリを登録
	 * @param basefilePoolLoaders ファイルプールローダ群
	 */
	public static void setFilePoolLoaders(IArchiveFilePoolLoaders basefilePoolLoaders) {
		m_filePoolLoaders = basefilePoolLoaders;
	}
	/**
	 * 指定タイプのファイルプールを作成
	 * @param type Pool作成タイプ 
	 * @return 作成したPool
	 */
	public static IArchiveFilePool getNewArchiveFilePool(String type) {
		// Returns null until setFilePoolLoaders has been called.
		if (m_filePoolLoaders == null) return null;
		// A null type falls back to the linker property archiveFilePool, defaulting to "classic".
		if (type == null) type = (new EditionProperties("linker")).get("archiveFilePool", "classic");
		return m_filePoolLoaders.getNewArchiveFilePool(type);
	}
}
