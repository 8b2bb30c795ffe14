package velsato.framework.widgets.inputfields;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import velsato.framework.widgets.dialogs.LocaleDialog;
import velsato.util.description.Description;
import velsato.util.project.ProjectInfo;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * <p>
 * This field shows the project info at the PID. It shows following fields if
 * possible:
 * </p>
 * <p>
 * <ul>
 * <li>title field (project name)</li> <li>description field (with multiply
 * annotations per language)</li> <li>author name and address</li> <li>company
 * name and address</li>
 * </ul>
 * </p>
 * <p>
 * You can decide if you want to use all fields or you want to use only a subset
 * of these fields. You can do this by setting some flags:
 * <ul>
 * <li> {@link ProjectInfoField#FIELD_TITLE}: show title field </li>
 * <li> {@link ProjectInfoField#FIELD_AUTHOR_NAME}: show author name field </li>
 * <li> {@link ProjectInfoField#FIELD_AUTHOR_ADDRESS}: show author address field </li>
 * <li> {@link ProjectInfoField#FIELD_AUTHOR_ALL}: show author fields </li>
 * <li> {@link ProjectInfoField#FIELD_COMPANY_NAME}: show company name field </li>
 * <li> {@link ProjectInfoField#FIELD_COMPANY_ADDRESS}: show company address field </li>
 * <li> {@link ProjectInfoField#FIELD_COMPANY_ALL}: show company fields </li>
 * <li> {@link ProjectInfoField#FIELD_DESCRIPTION}: show description field </li>
 * <li> {@link ProjectInfoField#FIELD_ALL}: show all fields </li>
 * </ul>
 * </p>
 * <p>
 * <b>ATTENTION:</b> there are some dependencies. Fields should only be shown if
 * the the dependencies are also true: <br>
 * 
 * title field -> description <br>
 * description -> title <br>
 * author field -> company field <br>
 * company field -> author field
 * </p>
 * 
 */
public class ProjectInfoField extends ScrolledComposite
{
	/**
	 * Shared by all instances. Holds the texts for labels and tooltips of this package.
	 */
	public static ResourceBundle m_resourceBundle = ResourceBundleFactory
			.getResourceBundle("velsato.framework.widgets.inputfields");
	
	public static ImageLoader m_imageLoader = ImageLoaderFactory
			.getImageLoader("velsato.framework.widgets.inputfields");
	
	/**
	 * flag for title
	 */
	public static final int FIELD_TITLE = 0x01;
	
	/**
	 * flag for author name
	 */
	public static final int FIELD_AUTHOR_NAME = 0x02;
	
	/**
	 * flag for author address
	 */
	public static final int FIELD_AUTHOR_ADDRESS = 0x04;
	
	/**
	 * flag for company name
	 */
	public static final int FIELD_COMPANY_NAME = 0x08;
	
	/**
	 * flag for company address
	 */
	public static final int FIELD_COMPANY_ADDRESS = 0x10;
	
	/**
	 * flag for description
	 */
	public static final int FIELD_DESCRIPTION = 0x20;
	
	/**
	 * flag for author fields
	 */
	public static final int FIELD_AUTHOR_ALL = (FIELD_AUTHOR_NAME | FIELD_AUTHOR_ADDRESS);
	
	/**
	 * flag for company fields
	 */
	public static final int FIELD_COMPANY_ALL = (FIELD_COMPANY_NAME | FIELD_COMPANY_ADDRESS);
	
	/**
	 * flag for all fields
	 */
	public static final int FIELD_ALL = (FIELD_TITLE | FIELD_AUTHOR_ALL
			| FIELD_COMPANY_ALL | FIELD_DESCRIPTION);
	
	private Text m_title;
	
	private Text m_authorName;
	
	private Text m_authorAddr;
	
	private Text m_companyName;
	
	private Text m_companyAddr;
	
	private Text m_description;
	
	private Combo m_localeCombo;
	
	private ProjectInfo m_info = new ProjectInfo();
	
	/**
	 * Holds the ModifyListeners that fireEvent() notifies in the order they were added.
	 */
	private List m_listeners = new ArrayList();
	
	private Composite m_mainContainer;
	
	private int m_fields;
	
	private Font m_boldFont;
	
	private ExpandableComposite m_companyComposite;
	
	private ExpandableComposite m_authorComposite;
	
	/**
	 * Loaded for each instance and disposed with the widget, not shared across instances.
	 */
	private Image m_langImage = m_imageLoader.getImage("world.gif", 16, 16);
	
	private Button m_localeButton;
	
	private boolean m_localeChanging = false;
	
	/**
	 * creates a new project info field, which holds all of its annotations
	 * @param parent the parent composite
	 * @param style the SWT style
	 * @param fields the subfields
	 */
	public ProjectInfoField(Composite parent, int style, int fields)
	{
		// Scroll bars are always requested so fields stay reachable when the widget is smaller
		// than its content.
		super(parent, style | SWT.V_SCROLL | SWT.H_SCROLL);
		m_mainContainer = new Composite(this, SWT.NONE);
		// The content is stretched to the visible area. setMinHeight() decides when scrolling
		// starts instead.
		setExpandHorizontal(true);
		setExpandVertical(true);
		setContent(m_mainContainer);
		
		// fields
		m_fields = fields & FIELD_ALL;
		// Masking with FIELD_ALL drops unknown bits. If no known flag is left (for example 0 or
		// 0x40), every field is shown instead of an empty widget.
		if (m_fields == 0) m_fields = FIELD_ALL;
		
		// layout
		GridLayout layout = new GridLayout(1, false);
		layout.marginBottom = 0;
		layout.marginHeight = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 1;
		m_mainContainer.setLayout(layout);
		
		// font
		FontData[] fd = getFont().getFontData();
		// getFontData() hands back descriptors, and only the first is used to derive the bold
		// font. The resulting Font is owned by this widget and released in the dispose listener
		// below.
		FontData bold = fd[0];
		bold.setStyle(SWT.BOLD);
		m_boldFont = new Font(getDisplay(), bold);
		
		// min height for text fields
		int minHeight = getFont().getFontData()[0].getHeight() * 2 + 10;
		
		// auto-dispose
		addDisposeListener(new DisposeListener()
		{
			public final void widgetDisposed(DisposeEvent e)
			{
				// The bold font and the world icon are allocated per instance. They must be freed
				// here, or each created field leaks native resources.
				m_boldFont.dispose();
				if (m_langImage != null)
				{
					m_langImage.dispose();
				}
			}
		});
		
		// title
		if ((m_fields & FIELD_TITLE) != 0)
		{
			Label title = new Label(m_mainContainer, SWT.NONE);
			title.setText(m_resourceBundle.getString("name"));
			title.setFont(m_boldFont);
			
			m_title = new Text(m_mainContainer, SWT.SINGLE | SWT.BORDER);
			GridData titleLayout = new GridData(GridData.FILL_HORIZONTAL);
			m_title.setLayoutData(titleLayout);
			m_title.addModifyListener(new ModifyListener()
			{
				@Override
				public final void modifyText(ModifyEvent e)
				{
					m_info.setTitle(m_title.getText());
					fireEvent(e);
				}
			});
		}
		
		// description
		if ((m_fields & FIELD_DESCRIPTION) != 0)
		{
			// container description label
			Composite descriptionComposite = new Composite(m_mainContainer, SWT.NONE);
			GridLayout compositeLayout = new GridLayout(3, false);
			compositeLayout.marginBottom = 0;
			compositeLayout.marginHeight = 0;
			compositeLayout.marginLeft = 0;
			compositeLayout.marginRight = 0;
			compositeLayout.marginTop = 0;
			compositeLayout.marginWidth = 0;
			compositeLayout.verticalSpacing = 0;
			compositeLayout.horizontalSpacing = 0;
			descriptionComposite.setLayout(compositeLayout);
			
			// description label
			Label description = new Label(descriptionComposite, SWT.NONE);
			GridData descriptionLabelLayout = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL);
			description.setLayoutData(descriptionLabelLayout);
			description.setFont(m_boldFont);
			description.setText(m_resourceBundle.getString("description"));
			GridData dcLayout = new GridData(GridData.FILL_HORIZONTAL);
			// The indent separates the description from the title above it. Without a title there
			// is nothing to separate.
			if ((m_fields & FIELD_TITLE) != 0) dcLayout.verticalIndent = 3;
			descriptionComposite.setLayoutData(dcLayout);
			
			// Combo locale
			m_localeCombo = new Combo(descriptionComposite, SWT.READ_ONLY);
			GridData localeLayout = new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END);
			localeLayout.widthHint = 100;
			m_localeCombo.setLayoutData(localeLayout);
			m_localeCombo.addSelectionListener(new SelectionAdapter()
			{
				public final void widgetSelected(SelectionEvent e)
				{
					updateDescriptionText();
				}
			});
			
			// language selection button
			m_localeButton = new Button(descriptionComposite, SWT.PUSH);
			m_localeButton.setImage(m_langImage);
			m_localeButton.setToolTipText(m_resourceBundle.getString("select.language"));
			GridData buttonLayout = new GridData(GridData.HORIZONTAL_ALIGN_END);
			// The language button is made square and as tall as the combo so both line up.
			Point localeSize = m_localeCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			buttonLayout.heightHint = localeSize.y;
			buttonLayout.widthHint = localeSize.y;
			m_localeButton.setLayoutData(buttonLayout);
			m_localeButton.addSelectionListener(new SelectionAdapter()
			{
				@SuppressWarnings("unchecked")
				public final void widgetSelected(SelectionEvent e)
				{
					Description description = m_info.getDescriptionMap();
					List oldLocales = description.getUsedLocales();
					LocaleDialog dialog = new LocaleDialog(getShell(), oldLocales);
					// 0 = dialog confirmed
					if (dialog.open() == 0)
					{
						List newLocales = new ArrayList(dialog.getLocales());
						
						// only, if locales have really changed
						if (!oldLocales.equals(newLocales))
						{
							// remove descriptions, if locale no longer used
							oldLocales.removeAll(newLocales);
							if (!oldLocales.isEmpty())
							{
								// After removeAll(), oldLocales holds only the locales that were
								// deselected in the dialog. Their texts are dropped from the
								// description.
								for (Iterator it = oldLocales.iterator(); it.hasNext();)
								{
									Locale locale = (Locale) it.next();
									description.remove(locale);
								}
							}
							
							for (Iterator it = newLocales.iterator(); it.hasNext();)
							{
								Locale locale = (Locale) it.next();
								if (!description.containsKey(locale))
								{
									// Newly chosen locales get an empty text so they have an entry
									// in the map. Existing texts are kept untouched.
									description.put(locale, "");
								}
							}
							
							// Rebuilds the combo from the edited map and keeps the current
							// language selected if it is still present. Because setDescription()
							// stores a clone, later edits go to that clone.
							setDescription(description);
						}
					}
				}
			});
			
			// description text
			m_description = new Text(m_mainContainer, SWT.MULTI | SWT.BORDER);
			GridData textLayout = new GridData(GridData.FILL_HORIZONTAL);
			textLayout.heightHint = 40;
			m_description.setLayoutData(textLayout);
			m_description.addModifyListener(new ModifyListener()
			{
				@Override
				public final void modifyText(ModifyEvent e)
				{
					// Set while updateDescriptionText() loads another locale's text. Without this
					// guard, switching locales would write the loaded text back into the map and
					// notify listeners of an edit the user never made.
					if (m_localeChanging) return;
					
					Description desc = m_info.getDescriptionMap();
					int index = m_localeCombo.getSelectionIndex();
					Locale displayedLocale = null;
					if (index >= 0)
					{
						String lang = m_localeCombo.getItem(index);
						displayedLocale = (Locale) m_localeCombo.getData(lang);
					}
					
					// no locale -> use default
					if (displayedLocale == null) displayedLocale = Locale.getDefault();
					
					// set description
					desc.put(displayedLocale, m_description.getText());
					fireEvent(e);
				}
			});
		}
		
		// author
		if ((m_fields & FIELD_AUTHOR_ALL) != 0)
		{
			m_authorComposite = new ExpandableComposite(m_mainContainer, SWT.NONE,
					ExpandableComposite.TREE_NODE | ExpandableComposite.TITLE_BAR);
			m_authorComposite.setFont(m_boldFont);
			Group group = new Group(m_authorComposite, SWT.SHADOW_IN);
			m_authorComposite.setClient(group);
			m_authorComposite.clientVerticalSpacing = 0;
			m_authorComposite.marginHeight = 0;
			m_authorComposite.setText(m_resourceBundle.getString("author"));
			group.setFont(m_boldFont);
			
			GridLayout groupLayout = new GridLayout(1, false);
			groupLayout.verticalSpacing = 1;
			final GridData sectionLayout = new GridData(GridData.FILL_BOTH);
			m_authorComposite.setLayoutData(sectionLayout);
			sectionLayout.grabExcessVerticalSpace = false;
			sectionLayout.horizontalSpan = 2;
			// The section is indented only when a title or description sits above it.
			if ((m_fields & FIELD_TITLE | m_fields & FIELD_DESCRIPTION) != 0)
			{
				sectionLayout.verticalIndent = 3;
			}
			group.setLayout(groupLayout);
			m_authorComposite.addExpansionListener(new IExpansionListener()
			{
				@Override
				public final void expansionStateChanging(ExpansionEvent e)
				{
				}
				
				@Override
				public final void expansionStateChanged(ExpansionEvent e)
				{
					// A collapsed section must not take extra vertical space. Once expanded it may
					// grow, and calcSize() then recomputes the minimum height for scrolling.
					sectionLayout.grabExcessVerticalSpace = m_authorComposite.isExpanded();
					calcSize();
				}
			});
			
			// name
			if ((m_fields & FIELD_AUTHOR_NAME) != 0)
			{
				Label name = new Label(group, SWT.NONE);
				name.setText(m_resourceBundle.getString("name"));
				
				m_authorName = new Text(group, SWT.SINGLE | SWT.BORDER);
				GridData nameLayout = new GridData(GridData.FILL_HORIZONTAL);
				m_authorName.setLayoutData(nameLayout);
				m_authorName.addModifyListener(new ModifyListener()
				{
					@Override
					public final void modifyText(ModifyEvent e)
					{
						m_info.setAuthorName(m_authorName.getText());
						fireEvent(e);
					}
				});
			}
			
			// address
			if ((m_fields & FIELD_AUTHOR_ADDRESS) != 0)
			{
				// address label
				Label addr = new Label(group, SWT.NONE);
				addr.setText(m_resourceBundle.getString("address"));
				GridData addrLabelLayout = new GridData(GridData.FILL_HORIZONTAL);
				addr.setLayoutData(addrLabelLayout);
				// The gap is needed only when the name field sits above the address label.
				if ((m_fields & FIELD_AUTHOR_NAME) != 0)
				{
					addrLabelLayout.verticalIndent = 5;
				}
				
				m_authorAddr = new Text(group, SWT.MULTI | SWT.BORDER);
				GridData addrLayout = new GridData(GridData.FILL_BOTH);
				// Address fields are at least two font heights plus 10 pixels tall. For example, a
				// 9 pt font gives 9 * 2 + 10 = 28.
				addrLayout.minimumHeight = minHeight;
				m_authorAddr.setLayoutData(addrLayout);
				m_authorAddr.addModifyListener(new ModifyListener()
				{
					@Override
					public final void modifyText(ModifyEvent e)
					{
						m_info.setAuthorAddress(m_authorAddr.getText());
						fireEvent(e);
					}
				});
			}
		}
		
		// company
		if ((m_fields & FIELD_COMPANY_ALL) != 0)
		{
			m_companyComposite = new ExpandableComposite(m_mainContainer, SWT.NONE,
					ExpandableComposite.TREE_NODE | ExpandableComposite.SHORT_TITLE_BAR);
			m_companyComposite.setFont(m_boldFont);
			Group group = new Group(m_companyComposite, SWT.SHADOW_IN);
			m_companyComposite.setClient(group);
			m_companyComposite.clientVerticalSpacing = 0;
			m_companyComposite.marginHeight = 0;
			m_companyComposite.setText(m_resourceBundle.getString("company"));
			group.setFont(m_boldFont);
			
			GridLayout groupLayout = new GridLayout(1, false);
			groupLayout.verticalSpacing = 1;
			final GridData sectionLayout = new GridData(GridData.FILL_BOTH);
			sectionLayout.grabExcessVerticalSpace = false;
			m_companyComposite.setLayoutData(sectionLayout);
			sectionLayout.horizontalSpan = 2;
			if ((m_fields & FIELD_TITLE | m_fields & FIELD_DESCRIPTION) != 0)
			{
				sectionLayout.verticalIndent = 3;
			}
			group.setLayout(groupLayout);
			m_companyComposite.addExpansionListener(new IExpansionListener()
			{
				@Override
				public final void expansionStateChanging(ExpansionEvent e)
				{
				}
				
				@Override
				public final void expansionStateChanged(ExpansionEvent e)
				{
					sectionLayout.grabExcessVerticalSpace = m_companyComposite.isExpanded();
					calcSize();
				}
			});
			
			// name
			if ((m_fields & FIELD_COMPANY_NAME) != 0)
			{
				Label company = new Label(group, SWT.NONE);
				company.setText(m_resourceBundle.getString("name"));
				
				m_companyName = new Text(group, SWT.SINGLE | SWT.BORDER);
				GridData compLayout = new GridData(GridData.FILL_HORIZONTAL);
				m_companyName.setLayoutData(compLayout);
				m_companyName.addModifyListener(new ModifyListener()
				{
					@Override
					public final void modifyText(ModifyEvent e)
					{
						m_info.setCompanyName(m_companyName.getText());
						fireEvent(e);
					}
				});
			}
			
			// address
			if ((m_fields & FIELD_COMPANY_ADDRESS) != 0)
			{
				// company label
				Label company = new Label(group, SWT.NONE);
				company.setText(m_resourceBundle.getString("address"));
				GridData compLabelLayout = new GridData(GridData.FILL_HORIZONTAL);
				company.setLayoutData(compLabelLayout);
				if ((m_fields & FIELD_COMPANY_NAME) != 0)
				{
					compLabelLayout.verticalIndent = 5;
				}
				
				m_companyAddr = new Text(group, SWT.MULTI | SWT.BORDER);
				GridData compLayout = new GridData(GridData.FILL_BOTH);
				compLayout.minimumHeight = minHeight;
				m_companyAddr.setLayoutData(compLayout);
				m_companyAddr.addModifyListener(new ModifyListener()
				{
					@Override
					public final void modifyText(ModifyEvent e)
					{
						m_info.setCompanyAddress(m_companyAddr.getText());
						fireEvent(e);
					}
				});
			}
		}
		
		// set min size
		setMinHeight(m_mainContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
	}
	
	// ---------------------------- listener ----------------------------
	
	private void calcSize()
	{
		// calculate size of shown fields
		m_mainContainer.pack();
		// The minimum height of the content decides when the vertical scroll bar appears. It must
		// be updated after expanding or collapsing a section.
		setMinHeight(m_mainContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
	}
	
	private void expandSection(ExpandableComposite section)
	{
		section.setExpanded(true);
		((GridData) section.getLayoutData()).grabExcessVerticalSpace = true;
		calcSize();
	}
	
	/**
	 * adds a listener for changing project values
	 * @param listener a modify listener
	 */
	public void addModifyListener(ModifyListener listener)
	{
		m_listeners.add(listener);
	}
	
	/**
	 * removes a modify listener
	 * @param listener a modify listener
	 */
	public void removeModifyListener(ModifyListener listener)
	{
		m_listeners.remove(listener);
	}
	
	private void fireEvent(ModifyEvent e)
	{
		// The SWT event is reused and retargeted, so registered listeners see this field, not the
		// inner Text, as the source.
		e.widget = this;
		for (Iterator it = m_listeners.iterator(); it.hasNext();)
		{
			ModifyListener listener = (ModifyListener) it.next();
			listener.modifyText(e);
		}
	}
	
	// ---------------------------- getter + setter ----------------------------
	
	/**
	 * sets all values for project info
	 * @param info project info
	 */
	public void setProjectInfo(ProjectInfo info)
	{
		// Every setter stores its value in m_info even when the matching field is not shown.
		// Setting a text also fires the text's modify listener, so outside listeners are notified
		// for each value.
		setTitle(info.getTitle());
		setAuthorName(info.getAuthorName());
		setAuthorAddress(info.getAuthorAddress());
		setCompanyName(info.getCompanyName());
		setCompanyAddress(info.getCompanyAddress());
		setDescription(info.getDescriptionMap());
	}
	
	/**
	 * sets a new title (or project name)
	 * @param title new title
	 */
	public void setTitle(String title)
	{
		if (title == null)
		{
			title = "";
		}
		m_info.setTitle(title);
		// m_title exists only when FIELD_TITLE was requested.
		if (m_title != null)
		{
			m_title.setText(title);
		}
	}
	
	/**
	 * @return current project info
	 */
	public ProjectInfo getProjectInfo()
	{
		return m_info;
	}
	
	/**
	 * sets the name of the author
	 * @param authorName author name
	 */
	public void setAuthorName(String authorName)
	{
		if (authorName == null)
		{
			authorName = "";
		}
		m_info.setAuthorName(authorName);
		if (m_authorName != null)
		{
			m_authorName.setText(authorName);
			// A non-empty value expands the section so it is visible. An empty value never
			// collapses it.
			if (authorName.length() > 0)
			{
				expandSection(m_authorComposite);
			}
		}
	}
	
	/**
	 * sets author address
	 * @param authorAddress author address
	 */
	public void setAuthorAddress(String authorAddress)
	{
		if (authorAddress == null)
		{
			authorAddress = "";
		}
		m_info.setAuthorAddress(authorAddress);
		if (m_authorAddr != null)
		{
			m_authorAddr.setText(authorAddress);
			if (authorAddress.length() > 0)
			{
				expandSection(m_authorComposite);
			}
		}
	}
	
	/**
	 * sets name of company
	 * @param companyName company name
	 */
	public void setCompanyName(String companyName)
	{
		if (companyName == null)
		{
			companyName = "";
		}
		m_info.setCompanyName(companyName);
		if (m_companyName != null)
		{
			m_companyName.setText(companyName);
			if (companyName.length() > 0)
			{
				expandSection(m_companyComposite);
			}
		}
	}
	
	/**
	 * sets company address
	 * @param companyAddress company address
	 */
	public void setCompanyAddress(String companyAddress)
	{
		if (companyAddress == null)
		{
			companyAddress = "";
		}
		m_info.setCompanyAddress(companyAddress);
		if (m_companyAddr != null)
		{
			m_companyAddr.setText(companyAddress);
			if (companyAddress.length() > 0)
			{
				expandSection(m_companyComposite);
			}
		}
	}
	
	/**
	 * updates description field with selected locale description
	 */
	private void updateDescriptionText()
	{
		// get selected locale
		int index = m_localeCombo.getSelectionIndex();
		
		if (index >= 0)
		{
			String lang = m_localeCombo.getItem(index);
			Locale locale = (Locale) m_localeCombo.getData(lang);
			
			// set description
			Description desc = m_info.getDescriptionMap();
			String descText = desc.get(locale);
			// The flag brackets setText() because setText() fires the modify listener
			// synchronously.
			m_localeChanging = true;
			m_description.setText(descText);
			m_localeChanging = false;
		}
	}
	
	/**
	 * sets the description
	 * @param description description
	 */
	public void setDescription(Description description)
	{
		if (description == null)
		{
			description = new Description();
		}
		else
		{
			// m_info works on a clone, so later edits in the text field do not go through the
			// instance the caller passed in.
			description = (Description) description.clone();
		}
		
		// save changes
		m_info.setDescriptionMap(description);
		
		// update combo
		if (m_localeCombo != null)
		{
			int index = 0;
			
			// get current selected locale
			index = m_localeCombo.getSelectionIndex();
			Locale defaultLocale = null;
			if (index >= 0)
			{
				String lang = m_localeCombo.getItem(index);
				defaultLocale = (Locale) m_localeCombo.getData(lang);
			}
			
			// update combo
			List locales = description.getUsedLocales();
			m_localeCombo.removeAll();
			for (Iterator it = locales.iterator(); it.hasNext();)
			{
				Locale locale = (Locale) it.next();
				m_localeCombo.add(locale.getDisplayLanguage());
				// Items are keyed by display language. Two locales with the same display language
				// share one key, and the locale added last is the one returned by getData().
				m_localeCombo.setData(locale.getDisplayLanguage(), locale);
			}
			
			// set default locale
			if (defaultLocale == null)
			{
				defaultLocale = Locale.getDefault();
			}
			// Preferred order: the previously selected language, then the JVM default locale, then
			// the first entry. With an empty combo nothing gets selected and the text stays
			// unchanged.
			String language = defaultLocale.getDisplayLanguage();
			index = m_localeCombo.indexOf(language);
			
			// set language for default
			if (index < 0)
			{
				index = 0;
			}
			m_localeCombo.select(index);
			
			// load description for selection
			updateDescriptionText();
		}
	}
	
}
