package velsato.framework.widgets.datatype.editors;

import java.util.List;

import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.IChoiceRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.types.ColorAliasTable;
import velsato.util.datatype.types.ColorData;
import velsato.util.datatype.types.ColorDataType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Widget to edit ColorData.
 *
 * Without choices a clear button, a color button and optionally a text
 * field with the color code are shown.
 * Clicking on the color button opens a SWT color selection dialog.
 * The clear button resets the value to its default.
 * The text field displays the color code string and is editable.
 *
 * If the color code string is invalid, the text gets the error background.
 * The optional color code field can be suppressed with the STYLE_NO_TEXT style.
 *
 * With choices a combo box is shown to select a color.
 */
public class ColorEditor extends AbstractEditor
{
	/** Do not show the optional text field for the color code */
	public static final int STYLE_NO_TEXT = SWT.READ_ONLY;

	private static final int CLEAR_BUTTON_WIDTH = 16;
	private static final int COLOR_BUTTON_WIDTH = 70;
	private static final int BUTTONS_HEIGHT = 20;

	/** Image of the colored button */
	private Image m_colorImage;

	/** Colored button to display the selected color and to select another one */
	private Button m_colorButton;

	/** Button to reset the value to its default */
	private Button m_clearButton;

	/** Text field to display and edit the color code */
	private Text m_text;

	/** Combo box to display and edit the value, used if choices are available */
	private Combo m_combo;

	public ColorEditor(Composite composite, int style)
	{
		super(composite, style);
		setBackground(composite.getBackground());
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		setLayoutData(gridData);
	}

	@Override
	public void disposeResources()
	{
		// Only the swatch image belongs to the editor itself.
		if (m_colorImage != null && !(m_colorImage.isDisposed()))
			m_colorImage.dispose();
	}

	/**
	 * @see AbstractEditor#init()
	 */
	@Override
	public void init()
	{
		ColorDataType type = (ColorDataType) (m_value.getDataType());

		// Only a choice restriction switches to the combo. Any other restriction gets the buttons.
		if (type.getRestriction() instanceof IChoiceRestriction)
			initMeWithChoices();
		else
			initMeWithoutChoices();

		updateEditorOnValueChanges();
	}

	/**
	 * Combo box to display and edit the value.
	 * Used if choices are available.
	 */
	private void initMeWithChoices()
	{
		/** Layout */
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		setLayout(gridLayout);

		m_combo = new Combo(this, SWT.READ_ONLY);
		m_combo.setLayoutData(gridData);

		ColorDataType type = (ColorDataType) (m_value.getDataType());
		ChoiceRestriction choiceRestriction = (ChoiceRestriction) type.getRestriction();
		List<ColorData> choices = choiceRestriction.getChoices();
		for (ColorData choice: choices)
		{
			String choiceName = getTranslatedString(m_value.toString(choice));
			m_combo.add(choiceName);
			// The translated name is the key for its ColorData. When two choices share a name, the
			// later one wins.
			m_combo.setData(choiceName, choice);
		}

		m_combo.addModifyListener(new ModifyListener()
		{
			@Override
			public final void modifyText(ModifyEvent event)
			{
				Object currentValue = m_value.getValue();
				Object newValue = m_combo.getData(m_combo.getText());

				try {
					if (currentValue == null || !currentValue.equals(newValue))
						m_value.setValue(newValue);

					m_combo.setBackground(m_normalColor);
					// On success the tooltip shows the type's formatting of the stored value.
					m_combo.setToolTipText(getTranslatedString(((AbstractPrimitiveDataType)m_value.getDataType()).toString(m_value.getValue())));
				} catch (DataTypeException e) {
					m_combo.setBackground(m_errorColor);
					m_combo.setToolTipText(e.getMessage());
				}
			}
		});
	}

	public void createClearButtonImage(final Button b)
	{
		Display display = Display.getCurrent();
		final Image image = new Image(display, 8, 8);
		GC imageGC = new GC(image);
		imageGC.setLineWidth(2);

		imageGC.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		imageGC.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		imageGC.fillRectangle(0, 0, 8, 8);
		imageGC.drawLine(0, 0, 7, 7);
		imageGC.drawLine(7, 0, 0, 7);

		imageGC.dispose();

		b.setImage(image);

		b.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent event)
			{
				// The clear image lives exactly as long as its button and is freed with it, not in
				// disposeResources.
				if (image != null && !(image.isDisposed()))
					image.dispose();
			}
		});
	}

	/**
	 * Button to select a color.
	 */
	private void initMeWithoutChoices()
	{
		/** Layout */
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		// STYLE_NO_TEXT is the SWT.READ_ONLY bit. With it set, only the clear and color buttons
		// take columns.
		int numColumns = ((getStyle() & STYLE_NO_TEXT) == 0) ? 3 : 2;
		GridLayout gridLayout = new GridLayout(numColumns, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		setLayout(gridLayout);

		/** clear button */
		m_clearButton = new Button(this, SWT.NONE);
		m_clearButton.setBackground(m_normalColor);
		createClearButtonImage(m_clearButton);

		m_clearButton.addSelectionListener(new SelectionListener()
			{
			@Override
			public final void widgetSelected(SelectionEvent event)
			{
				try {
                    ColorData defaultValue = (ColorData) m_value.getDefaultValue();

                    /* set default value and update widget */
					m_value.setValue(defaultValue);
					// The text and the swatch are refreshed directly after the default is set.
					setTextInternal();
					setColorButtonImageInternal();
				} catch (DataTypeException e) {
				}
			}

			@Override
			public final void widgetDefaultSelected(SelectionEvent event)
			{
			}
			});

		/** color button */
		m_colorButton = new Button(this, SWT.NONE);
		m_colorButton.setBackground(m_normalColor);
		m_colorButton.addSelectionListener(new SelectionListener()
		{
			@Override
			public final void widgetSelected(SelectionEvent event)
			{
				/**
				 * To place the dialog at the button,
				 * create a new shell there, open the dialog
				 * on it and dispose the shell afterwards.
				 */
				Shell shell = new Shell(getShell());

				/* get location of button widget */
				Point p = getDisplay().map(m_colorButton, null, 0, 0);
				shell.setBounds(p.x, p.y, 0, 0);

				ColorDialog dialog = new ColorDialog(shell);

				/* get current color value */
				ColorData currentValue = (ColorData) m_value.getValue();
				RGB rgb = null;

				// An alpha of 0 counts as no color. The dialog then opens without a preset color,
				// and the swatch shows a crossed box.
				if (currentValue != null && currentValue.getAlpha() > 0)
					rgb = new RGB(currentValue.getRed(), currentValue.getGreen(), currentValue.getBlue());

				dialog.setRGB(rgb);
				rgb = dialog.open();

				// open() blocks until the dialog closes and returns null on cancel. The shell is
				// only needed as the dialog's anchor and is disposed at once.
				shell.dispose();

				if (rgb != null)
				{
					ColorData newColor = new ColorData(rgb.red, rgb.green, rgb.blue);
					try {
						if (!newColor.equals(currentValue))
						{
							/* set new value and update widget */
							m_value.setValue(newColor);
							setTextInternal();
							setColorButtonImageInternal();
							m_colorButton.setToolTipText(null);
						}
					} catch (DataTypeException e) {
						m_colorButton.setToolTipText(e.getMessage());
					}
				}
			}

			@Override
			public final void widgetDefaultSelected(SelectionEvent event)
			{
			}
		});

		final int height;
		if ((getStyle() & STYLE_NO_TEXT) == 0)
		{
			/** text field with the color code */
			m_text = new Text(this, SWT.NONE);
			m_text.setLayoutData(gridData);

			m_text.addModifyListener(new ModifyListener()
			{
				@Override
				public final void modifyText(ModifyEvent e)
				{
				    AbstractPrimitiveDataType dataType = (AbstractPrimitiveDataType) (m_value.getDataType());
					Object currentValue = m_value.getValue();

					// If the current value cannot be formatted, it is compared as "", so any
					// non-empty input counts as a change.
					String currentString = "";
					try {
	                    currentString = dataType.toString(currentValue);
					} catch (DataTypeException exc) {
					}

					String newString = m_text.getText();

					try {
						/* if the current string value is not different with the
						 * new one, no action is needed */
			            String currentVariableString;
						// Parsing is skipped when the typed text matches either the type's
						// formatting or the value's own string. Text written back by
						// setTextInternal is therefore not parsed again.
						if (!currentString.equals(newString) && ((currentVariableString = m_value.toString()) == null || !currentVariableString.equals(newString)))
						{
						    try {
						        m_value.setValue(dataType.fromString(newString));
						    } catch (DataTypeException exc) {
						        /* if generic parsing does not succeed, let the value parse the string */
	                            m_value.fromString(newString);
	                        }

					    	/* update view */
                            setColorButtonImageInternal();
						}

						m_text.setBackground(m_normalColor);
						m_text.setToolTipText(((AbstractPrimitiveDataType)m_value.getDataType()).toString(m_value.getValue()));
					} catch (DataTypeException exception) {
						/* value not acceptable */
						m_text.setBackground(m_errorColor);
						m_text.setToolTipText(exception.getMessage());
					}
				}
				});

			/* empty traverse listener, traversal keeps its default handling */
			m_text.addTraverseListener(new TraverseListener()
			{
				@Override
				public void keyTraversed(TraverseEvent e)
				{
				}
			});

			// Buttons are 1.5 times the text field's preferred height, so a 20-pixel field gives
			// 30-pixel buttons. The clear button takes the same height below.
			height = m_text.computeSize(-1, -1, true).y * 3 / 2;
			m_colorButton.setLayoutData(new GridData(COLOR_BUTTON_WIDTH, height));
		}
		else
		{
            // With STYLE_NO_TEXT, the swatch is drawn here so it is not empty before the first
            // value update.
            setColorButtonImageInternal();

            height = BUTTONS_HEIGHT;
			m_colorButton.setLayoutData(new GridData(COLOR_BUTTON_WIDTH, height));
		}

		m_clearButton.setLayoutData(new GridData(CLEAR_BUTTON_WIDTH, height));
	}

	/**
	 * Sets the text field to the current value
	 */
	public void setTextInternal()
	{
		if (m_text != null)
		{
			// The caret position is kept across the replace and clamped to the new length. A caret
			// at 7 in a text that becomes 6 long moves to 6.
			int pos = m_text.getCaretPosition();
			m_text.setText(getTranslatedString(checkNull(m_value.toString())));
			if (pos > m_text.getCharCount())
				pos = m_text.getCharCount();
			m_text.setSelection(pos);
		}
	}

	/**
	 * Sets the button image to the current value
	 */
	public void setColorButtonImageInternal()
	{
		if (m_colorButton != null && !m_colorButton.isDisposed())
		{
            ColorData currentData = (ColorData) (m_value.getValue());
			RGB rgb = null;

			if (currentData != null && currentData.getAlpha() > 0)
				rgb = new RGB(currentData.getRed(), currentData.getGreen(), currentData.getBlue());

			Display display = Display.getCurrent();

			final int height;

		    if (m_text == null)
		    	height = BUTTONS_HEIGHT;
		    else
		    	height = Math.max(3, m_text.computeSize(-1, -1, true).y);

			// The swatch is 4 pixels smaller than the button width and than the text height. A
			// 20-pixel text gives a 66 by 16 image.
			int internalSpace = height - 4;

			Image image = new Image(display, COLOR_BUTTON_WIDTH - 4, internalSpace);
			GC imageGC = new GC(image);
			imageGC.setLineWidth(1);

			if (rgb != null)
			{
				Color color = new Color(display, rgb);
				/* inverted color for the alias text */
				rgb = new RGB(255 - currentData.getRed(), 255 - currentData.getGreen(), 255 - currentData.getBlue());
				Color textColor = new Color(display, rgb);

				imageGC.setBackground(color);
				imageGC.setForeground(textColor);
				imageGC.fillRectangle(0, 0, COLOR_BUTTON_WIDTH - 4, internalSpace);

				ColorAliasTable aliasTable = (ColorAliasTable) ((ColorDataType) (m_value.getDataType())).getAliasTable();

				// The alias name is drawn on the swatch only when no text field shows the code and
				// the value has an alias.
				if ((getStyle() & STYLE_NO_TEXT) != 0 && aliasTable.getAliasByValue(m_value.getValue()) != null)
				{
					FontData fontData = display.getSystemFont().getFontData()[0];
					// The font height is half the image height, so a 16-pixel image gives 8.
					fontData.setHeight(internalSpace * 2 / 4);

					Font font = new Font(display, fontData);

					imageGC.setFont(font);
					imageGC.drawString(getTranslatedString(m_value.toString()), 2, 1);

					font.dispose();
				}

				// SWT colors and fonts hold native handles that garbage collection does not free,
				// so they are disposed once drawing is done.
				color.dispose();
				textColor.dispose();
			}
			else
			{
				/* no color: draw a crossed box */
				imageGC.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				imageGC.fillRectangle(0, 0, COLOR_BUTTON_WIDTH - 4, internalSpace);

				imageGC.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
				imageGC.drawRectangle(0, 0, COLOR_BUTTON_WIDTH - 6, internalSpace - 2);
				imageGC.drawLine(1, 1, COLOR_BUTTON_WIDTH - 7, internalSpace - 3);
				imageGC.drawLine(COLOR_BUTTON_WIDTH - 7, 1, 1, internalSpace - 3);
			}

			imageGC.dispose();
			m_colorButton.setImage(image);

			// The old image is disposed only after the button points at the new one. The button
			// never holds a disposed image, and disposeResources frees the last one.
			if (m_colorImage != null && !m_colorImage.isDisposed())
				m_colorImage.dispose();

			m_colorImage = image;
			m_colorButton.setImage(m_colorImage);
		}
	}

	@Override
	public void updateEditorOnValueChangesInternal()
	{
		Object currentValue;
		AbstractPrimitiveDataType dataType;

		dataType = (AbstractPrimitiveDataType) m_value.getDataType();
		currentValue = m_value.getValue();

		if (m_combo != null && !m_combo.isDisposed())
		{
			try {
				dataType.checkValue(currentValue);

				String s0 = m_value.toString(currentValue);
				String s1 = checkNull(s0);

				m_combo.setText(getTranslatedString(s1));
				m_combo.setBackground(m_normalColor);
				m_combo.setToolTipText(((AbstractPrimitiveDataType)m_value.getDataType()).toString(m_value.getValue()));
			} catch (DataTypeException e) {
				m_combo.setBackground(m_errorColor);
				m_combo.setToolTipText(e.getMessage());
			}
		}
		else if (m_text != null && !m_text.isDisposed())
		{
			try {
				dataType.checkValue(currentValue);

				setTextInternal();
				setColorButtonImageInternal();

				m_text.setBackground(m_normalColor);
				m_text.setToolTipText(((AbstractPrimitiveDataType)m_value.getDataType()).toString(m_value.getValue()));
			} catch (DataTypeException e) {
				m_text.setBackground(m_errorColor);
				m_text.setToolTipText(e.getMessage());
			}
		}
		else if (m_colorButton != null && !m_colorButton.isDisposed())
		{
			setColorButtonImageInternal();
		}
	}
}
