package velsato.util.plugin.linker;

import velsato.tools.FontEdit.PropertyMap;

/**
 * 名前とIDを持つLinker用パラメータリスト
 */
public class ParameterList extends PropertyMap {
	private static final long serialVersionUID = 1L;
	/**
	 * 識別名
	 */
	public String m_name;
	/**
	 * ID
	 */
	public String m_ID;
	/**
	 * 名前を取得
	 * @return 識別名
	 */
	@Override
	public String getName() {
		// Returns the public m_name field instead of the PropertyMap name; it is null until
		// assigned.
		return m_name;
	}
	/**
	 * IDを取得
	 * @return ID
	 */
	public String getID() {
		return m_ID;
	}
}
