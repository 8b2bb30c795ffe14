/*
 * Opens files in the application the operating system associates with an extension, through SWT
 * Program. The constructor looks that program up and keeps its icon as an image stream. setContent
 * stores a FileContent and launches it, after which the external application runs on its own.
 * Apart from the content and the editor reference, the IEditor methods here keep no state and
 * return fixed values.
 */
package velsato.util.plugin.editor;

import java.util.List;

import velsato.tools.FontEdit.EditException;
import velsato.tools.FontEdit.FileContent;
import velsato.util.display.ImageStream;
import velsato.util.display.swt.ImageFactory;
import velsato.util.plugin.view.IMessageListener;
import velsato.util.plugin.view.IStatusContributionItem;
import velsato.util.plugin.view.IViewListener;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.ViewException;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.project.IEditableContent;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;

/**
 * OSに割り当てられたEditor呼び出しを実現する
 */
public class OSFileEditor implements IEditor {
    /**
     * Shared by all instances and loaded once when the class initializes.
     */
    public static ResourceBundle m_resourceBundle = 
        ResourceBundleFactory.getResourceBundle("velsato.util.plugin.editor");
/*********************************************************************************************************
 * instance
 ********************************************************************************************************/
	/**
	 * OSに割り当てられたイメージストリーム
	 */
	private ImageStream icon;
	/**
	 * 編集されたファイルコンテント
	 */
	private IEditableContent m_stream;
	/**
	 * EditorReference
	 */
	private IEditorReference m_editorReference;
	/**
	 * コンストラクタ
	 * @param ext 探索するOSファイルフォーマットの拡張子
	 * @throws EditException この場合、指定した拡張子に関連する割り当てアプリケーションがない
	 */
	public OSFileEditor(String ext) throws EditException {
		Program program;
		// findProgram yields null when the extension has no association, so construction fails
		// with EditException instead of leaving icon unset.
		if ((program = Program.findProgram(ext)) != null) {
			final ImageData imageData = program.getImageData(); 
			icon = ImageFactory.getImageStream(imageData, "swt");
		} else {
			throw new EditException();
		}
	}
	/**
	 * プロパティ設定
	 * @param properties プロパティ属性
	 */
	public void setProperties(IProperties properties) {
		
	}
	/**
	 * EditorReferenceの設定取得
	 * @return EditorReference
	 */
	public IEditorReference getEditorReference() {
		return m_editorReference;
	}

	/**
	 * EditorReferenceの設定
	 * @param reference EditorReference
	 */
	public void setEditorReference(IEditorReference reference) {
		m_editorReference = reference;
	}
	/**
	 * 名前取得
	 * @return 名前
	 */
	public String getName() {
		// No name is taken from the program, so callers get an empty string.
		return "";
	}

	/**
	 * 画像取得
	 * @return OSから取得した画像ストリーム
	 */
	public ImageStream getIcon() {
		return icon;
	}
	/**
	 * エディタオープン
	 * @param parent 親フレーム
	 * @return null
	 */
	public Object open(Object parent) throws ViewException {
		// No window is created here; the file is shown by the external application instead.
		return null;
	}

	/**
	 * ファイルコンテントをセット
	 */
	public void setContent(IEditableContent input)
			throws UnsupportedContentException {
		// Other content types are ignored silently, despite the declared exception.
		if (input instanceof FileContent) {
			m_stream = input;
			// Program.launch hands the path to the OS and returns at once; no process handle is
			// kept, so the end of the external editing is not tracked.
			Program.launch(((FileContent) m_stream).getFile().getAbsolutePath());
		}
	}

	/**
	 * 格納しているコンテントを取得する
	 * 
	 * @return コンテント
	 */
	public IEditableContent getContent() {
		// Null until setContent has accepted a FileContent.
		return m_stream;
	}

	/**
	 * 親フレームのアクセスクラスを取得
	 * @return 親フレームのクラス
	 */
	public Class getParentFrameType() {
		return null;
	}
	/**
	 * エディタ終了
	 * @return エディタを終了させる場合 true
	 */
	public boolean exit() {
		// Always allows closing, since this object holds nothing open.
		return true;
	}
	/**
	 * エディタセーブ
	 */
	public void save() {
	}

	/**
	 * 独自アクションの取得
	 * @return 独自アクション
	 */
	public IViewMenu[] getActions() {
		// No editor-specific menu actions are offered.
		return null;
	}


	/**
	 * 問題リスト設定
	 * 
	 * @param list 問題リスト 
	 */
	public void setProblemList(List list) {
	}

	/**
	 * 問題リスト追加
	 * 
	 * @param list 問題リスト 
	 */
	public void addProblemList(List list) {
	}
	
	/**
	 * イベントリスナー設定
	 * 
	 * @param messageListener メッセージ設定リスナー
	 */
	public void setMessageListener(IMessageListener messageListener) {
	}
	
	/**
	 * 更新
	 * 
	 * @return 成功した場合 true
	 */
	public boolean update() {
		// Reports success without doing anything.
		return true;
	}

	public IStatusContributionItem[] getStatusContributionItems() {
		return null;
	}

	public void activated() {
	}

	public void deactivated() {
	}
	
	public void setMenu(Object frame) {
	}
	
	public void addEditorListener(IViewListener listener) {
	}

	public void removeEditorListener(IViewListener listener) {
	}
	
	public IMessageListener getMessageListener() {
		return null;
	}
	
	public void onViewEvent(ViewEvent event) {
	}
}
