package velsato.framework.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows a short HTML text, such as a description, read only and wrapped. Bold (b, strong),
 * italic (i, em) and underlined (u) text keep their style; br, p, div and li start a new line
 * (li with a bullet); the other tags are left out and the common entities are decoded.
 */
public class HTMLViewer extends Composite {

	private final StyledText m_text;

	public HTMLViewer(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		m_text = new StyledText(this, SWT.READ_ONLY | SWT.WRAP | SWT.MULTI);
		m_text.setEditable(false);
	}

	public void setBackground(org.eclipse.swt.graphics.Color color) {
		super.setBackground(color);
		m_text.setBackground(color);
	}

	public void setText(String html) {
		StringBuffer text = new StringBuffer();
		List ranges = new ArrayList();
		int bold = 0, italic = 0, underline = 0;
		int pos = 0;
		while (pos < html.length()) {
			char c = html.charAt(pos);
			int end;
			if (c == '<' && (end = html.indexOf('>', pos)) > 0) {
				String tag = html.substring(pos + 1, end).trim().toLowerCase();
				boolean closing = tag.startsWith("/");
				String name = tag.replaceAll("^/|[\\s/].*$", "");
				int step = closing ? -1 : 1;
				if (name.equals("b") || name.equals("strong"))
					bold += step;
				else if (name.equals("i") || name.equals("em"))
					italic += step;
				else if (name.equals("u"))
					underline += step;
				else if (name.equals("br") || ((name.equals("p") || name.equals("div")) && text.length() > 0))
					text.append('\n');
				else if (name.equals("li") && !closing)
					text.append(text.length() > 0 ? "\n\u2022 " : "\u2022 ");
				pos = end + 1;
				continue;
			}
			String piece;
			if (c == '&' && (end = html.indexOf(';', pos)) > 0 && end - pos <= 6) {
				piece = entity(html.substring(pos + 1, end));
				pos = piece != null ? end + 1 : pos + 1;
				if (piece == null)
					piece = "&";
			} else {
				piece = Character.isWhitespace(c) ? " " : String.valueOf(c);
				pos++;
				// Runs of white space show as one blank, as in HTML.
				if (piece.equals(" ") && (text.length() == 0 || Character.isWhitespace(text.charAt(text.length() - 1))))
					continue;
			}
			if (bold > 0 || italic > 0 || underline > 0) {
				StyleRange range = new StyleRange();
				range.start = text.length();
				range.length = piece.length();
				range.fontStyle = (bold > 0 ? SWT.BOLD : SWT.NORMAL) | (italic > 0 ? SWT.ITALIC : SWT.NORMAL);
				range.underline = underline > 0;
				ranges.add(range);
			}
			text.append(piece);
		}
		m_text.setText(text.toString());
		m_text.setStyleRanges((StyleRange[]) ranges.toArray(new StyleRange[ranges.size()]));
	}

	private static String entity(String name) {
		if (name.equals("lt"))
			return "<";
		if (name.equals("gt"))
			return ">";
		if (name.equals("amp"))
			return "&";
		if (name.equals("quot"))
			return "\"";
		if (name.equals("nbsp"))
			return "\u00a0";
		if (name.startsWith("#")) {
			try {
				return String.valueOf((char) Integer.parseInt(name.substring(1)));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}
}
