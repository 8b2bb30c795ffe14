/*
 * Supplies the text and icons for rows of a JFace table viewer, choosing a branch by the element's
 * runtime type and then by column index; combinations with no branch give a null image or empty
 * text. Icons are looked up by key through a cache that is refilled when a cached image has been
 * disposed. Property values for column 1 are fetched from the device's ProjectConfig on a
 * background thread and parsed by resolveValue into the values and sizeKnown maps under this
 * provider's monitor. Listeners are then told on the UI thread to relabel the element, so the next
 * request reads the cached result, and clearCache empties both maps so values are fetched again.
 */
package velsato.ide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.framework.frame.navigators.AbstractLabelProvider;
import velsato.util.datatype.AbstractAliasTable;
import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.AbstractPrimitiveValue;
import velsato.util.datatype.IChoiceRestriction;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public final class PropertyLabelProvider extends AbstractLabelProvider implements ITableLabelProvider {
	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.devicebrowser");
	private static final ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ide.devicebrowser");
	/**
	 * The ServiceNavigator's model
	 */
	public ServiceNavigator model;
    /**
     * Guarded by its own monitor; notifyListeners walks a snapshot of it, so registration can
     * change while an event is being delivered.
     */
    public List listeners = new ArrayList();
    /**
     * Maps a property unit to its parsed value; written only inside resolveValue while holding
     * this provider's monitor.
     */
    public HashMap values = new HashMap();
    /**
     * Maps a unit to TRUE when its value was set and FALSE when fetching or parsing failed; a
     * unit's presence as a key is what column 1 takes as already resolved.
     */
    public HashMap sizeKnown = new HashMap();

	static {
		// Adds the lock keys used in column 2 to the inherited mappedIDs table, paired with their
		// image files.
		mappedIDs.put("*LOCKED_ICON*", "locked_icon.gif");
		mappedIDs.put("*UNLOCKED_ICON*", "unlocked_icon.gif");
	}

   /**
    * @see velsato.framework.frame.navigators.AbstractLabelProvider#getIcon(java.lang.String)
    */
   @Override
   public final Image getIcon(String name) {
      Image image;

      // must check to see if the image is disposed.
      
      if ((image = (Image) iconCache.get(name)) == null || image.isDisposed()) {
         String fileName;

         // When the key maps to a file name, that file is loaded; otherwise the key itself is
         // passed to the image loader as the file name.
         if ((fileName = getFileName(name)) != null) {
				if ((image = imageLoader.getImage(fileName, 16, 16)) != null) {
					iconCache.put(name, image);
				} else {
					image = imageLoader.getImage(fileName, 16, 16);
					if (image != null) {
						iconCache.put(name, image);
					}
				}
         } else {
				if ((image = imageLoader.getImage(name, 16, 16)) != null) {
					iconCache.put(name, image);
				} else {
					image = imageLoader.getImage(name, 16, 16);
					if (image != null) {
						iconCache.put(name, image);
					}
				}
         }

			// If both loads give nothing, the superclass lookup is the last resort; its result is
			// not put into the cache here.
			if (image == null) {
				image = super.getIcon(name);
			}
      }
		
      return image;
   }

   /**
    * The model is needed later to reach the device's ProjectConfig for property values and change
    * markers.
    */
   public PropertyLabelProvider(ServiceNavigator model) {
      super(model);
      this.model = model;
   }
   
	// ITableLabelProvider

	/**
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object,
	 *      int)
	 */
   @Override
   public final Image getColumnImage(Object element, int col) {
      // Column 0 gets a type icon; DataTypeProperty and ProjectSource rows also show a lock icon
      // in column 2.
      if (element instanceof FileSystem) {
         switch (col) {
            case 0 : {
               return getIcon("*DEVICE_FS*");
            }
         }
      } else if (element instanceof ProjectConfig) {
         switch (col) {
            case 0 : {
               return getIcon("*DEVICE_PROPERTY*");
            }
         }
      } else if (element instanceof ProjectSession) {
         switch (col) {
            case 0 : {
               return getIcon("*DEVICE_PARTITION*");
            }
         }
      } else if (element instanceof ClassGroup) {
    	  ClassGroup group = (ClassGroup)element;
         switch (col) {
            case 0 : {
            	// A group whose path resolves to an icon shows that icon merged with the group
            	// overlay; otherwise the plain group icon is used.
            	if (group.path != null && this.getIcon(group.path) != null) {
                	return getMergedIcon("*DEVICE_OVERLAY_GROUP*", group.path, 0x4000, 0x400);
                }
                return getIcon("*DEVICE_PROPERTY_GROUP*");
            }
         }
      } else if (element instanceof DataTypeProperty) {
    	  DataTypeProperty descriptor = (DataTypeProperty) element;
         switch (col) {
            case 0 : {
               if (descriptor.label != null) {
                  return getIcon(descriptor.label);
               }
               return getIcon("*DEVICE_PROPERTY_GROUP*");
            }

            case 2 : {
               // Bit 2 of the access flags chooses the unlocked icon; with it clear, as for flags
               // 0 or 1, the locked icon is shown.
               if ((descriptor.flags & 2) != 0) {
                  return getIcon("*UNLOCKED_ICON*");
               }
               return getIcon("*LOCKED_ICON*");
            }
         }
      } else if (element instanceof ProjectSource) {
         ProjectSource classDef = (ProjectSource) element;
         switch (col) {
            case 0 : {
               // A non-editable AbstractDataFileEntry gets the disabled archive icon.
               if (classDef instanceof AbstractDataFileEntry && !((AbstractDataFileEntry)classDef).editable) {
               	return getIcon("*ARCHIVEDISABLED*");
               }
               return getIcon("*ARCHIVE*");
            }

            case 2 : {
               // The metadata's selected state, which column 2's text also shows as w, chooses the
               // unlocked icon.
               if (classDef.getMetadata().getSelected()) {
                  return getIcon("*UNLOCKED_ICON*");
               }
               return getIcon("*LOCKED_ICON*");
            }
         }
      } else if (element instanceof IErrorSource) {
         IErrorSource data = (IErrorSource) element;
         switch (col) {
            case 0 : {
            	String name = data.getMethodName();
            	// Names ending in .class get the class icon; any other name, such as lib.jar, gets
            	// the binary icon.
            	if (name.endsWith(".class")) {
                    return getIcon("*CLASS*");            		
            	}
               return getIcon("*BINARY*");
            }
         }
      }

      return null;
   }

  /**
    * @see velsato.framework.frame.navigators.AbstractLabelProvider#getTextInternal(java.lang.Object)
    */
   @Override
   public final String getTextInternal(Object element) {
      // The plain text label is the first column's text, so a tree or list shows the same name as
      // the table.
      return getColumnText(element, 0);
   }

   /**
    * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
    *      int)
    */
   @Override
   public final String getColumnText(Object element, int columnIndex) {
      // Each branch returns per column; a case that does not return, or a column with no case,
      // falls through to the empty string at the end.
      if (element instanceof String) {
         switch (columnIndex) {
            case 0 : {
               return (String) element;
            }
         }
      } else if (element instanceof FileSystem) {
         switch (columnIndex) {
            case 0 : {
               return resourceBundle.getString("drive");
            }

            case 1 : {
               return resourceBundle.getString("service.filesystem.description");
            }
         }
      } else if (element instanceof ProjectConfig) {
         switch (columnIndex) {
            case 0 : {
               return resourceBundle.getString("device.properties");
            }

            case 1 : {
               return resourceBundle.getString("service.properties.description");
            }
         }
      } else if (element instanceof ProjectSession) {
    	  ProjectSession fs = (ProjectSession) element;
         switch (columnIndex) {
            case 0 : {
               return fs.getName();
            }

            case 1 : {
               return String.valueOf(fs.getSize()) + " " + resourceBundle.getString("bytes");
            }

            case 2 : {
               return String.valueOf(fs.getFreeSpace()) + " " + resourceBundle.getString("bytes");
            }

            case 3 : {
               String mountPoint;

               // With a null path the case falls out of the switch and the method returns the
               // empty string.
               if ((mountPoint = fs.getPath()) != null) {
                  return mountPoint;
               }
            }
         }
      } else if (element instanceof ClassGroup) {
    	  ClassGroup group = (ClassGroup) element;
         switch (columnIndex) {
            case 0 : {
               return group.name;
            }

            case 1 : {
               if (group.description != null) {
                  return group.description.get();
               }
            }
         }
      } else if (element instanceof ProjectSource) {
         ProjectSource classDef = (ProjectSource) element;
         switch (columnIndex) {
            case 0 : {
            	if (classDef instanceof OffsetRange) {
            		int startOffset = ((OffsetRange)classDef).startOffset;
            		// A start offset of -1 means no prefix; otherwise it is zero-padded to three
            		// digits, so 7 gives DP#007: name while 1234 stays DP#1234: name.
            		if (startOffset != -1) {
                		String sOffset = String.valueOf(startOffset);
                		while (sOffset.length() < 3) {
                			sOffset = "0" + sOffset;
                		}
                		return "DP#" + sOffset + ": " + classDef.getName();
            		}
                	return classDef.getName();
            	}
            	return classDef.getName();
            }

            case 1 : {
               // Shows the version number followed by the localized bytes word.
               return String.valueOf(classDef.getVersion() + " " + resourceBundle.getString("bytes"));
            }

            case 2 : {
               // Builds a three-letter flag string from visible, selected and modified; a visible,
               // selected, unmodified source gives rw-.
               return ((classDef.getMetadata().getVisible()) ? "r" : "-") + ((classDef.getMetadata().getSelected()) ? "w" : "-") + ((classDef.getMetadata().getModified()) ? "s" : "-");
            }

            case 3 : {
               // Offset ranges show their end offset; other sources show their position among
               // their resources' children, and any exception there leaves the cell empty by
               // falling through.
               if (classDef instanceof OffsetRange) {
                  return String.valueOf((((OffsetRange) classDef).endOffset));
               }
               try {
					int index = classDef.getResources().getChildren().indexOf(classDef);
					return String.valueOf(index);
               } catch (Exception e) {
               }
            }
         }
      } else if (element instanceof IErrorSource) {
    	  IErrorSource data = (IErrorSource) element;
    	  // The file name is split on its last dot only when that dot is after the first
    	  // character, so Foo.class gives Foo and class, while .hidden keeps its full name with an
    	  // empty type column.
    	  String slashedName = data.getMethodName();
    	  File path = new File(slashedName);
    	  // get file name
    	  String name = path.getName();
    	  int index;
    	  if ((index = name.lastIndexOf(".")) > 0) {
    		  // This switch handles only columns 0 and 1; columns 2 and 3 for dotted names carry
    		  // on into the switch below.
    		  switch (columnIndex) {
    		  case 0:
    			  return name.substring(0, index);
    		  case 1:
    			  return (index > 0 ? name.substring(index + 1) : "");
    		  }
    	  }
    	  switch (columnIndex) {
    	  case 0:
    		  return name;
    	  case 1:
    		  return "";
    	  case 2:
    		  // Column 2 shows the line number followed by the localized bytes word.
    		  return String.valueOf(data.getLineNumber() + " " + resourceBundle.getString("bytes"));
    	  case 3:
    		  // get parent path
    		  String parentPath = path.getParent();
    		  if (parentPath != null) {
    			  return parentPath;
    		  }
    		  return "";
    	  }
      } else if (element instanceof DataTypeProperty) {
    	  final DataTypeProperty descriptor = (DataTypeProperty) element;

         switch (columnIndex) {
            case 0 : {
               // A trailing asterisk marks a property whose unit the model reports as changing in
               // the current ProjectConfig.
               ProjectConfig config = model.getDevice().getService(ProjectConfig.class);
               if (config != null && model.isPropertyChanging(descriptor.unit, config)) {
                  return descriptor.name + '*';
               }
               return descriptor.name;
            }

            case 1 : {
               // The cache check holds the same monitor as resolveValue, which stores both map
               // entries under it, so this check never sees a value without its sizeKnown entry.
               synchronized (this) {
                  if (sizeKnown.containsKey(descriptor.unit)) {
                     AbstractPrimitiveValue value = (AbstractPrimitiveValue) values.get(descriptor.unit);
                     // A known value's text is used as a resource key, so the cell shows its
                     // localized form; a failed fetch or parse shows the size-unknown message
                     // instead.
                     if (((Boolean) sizeKnown.get(descriptor.unit)).booleanValue()) {
                        return resourceBundle.getString(value.toString());
                     }

                     return resourceBundle.getString("error.size.unknown");
                  }
               }
               // An unresolved unit starts a fetch thread and shows the downloading text at once;
               // the thread stores the result and asks listeners to relabel, after which this case
               // finds the unit in sizeKnown.
               new Thread() {
                  @Override
                  public final void run() {
                	  ProjectConfig config = model.getDevice().getService(ProjectConfig.class);
                     if (config != null) {
                        String data = null;

                        try {
                           // A DeviceException leaves data null, which resolveValue records as
                           // unknown.
                           data = config.getProperty(descriptor.unit);
                        } catch (DeviceException exc) {
                        }

                        resolveValue(descriptor, data);
                        notifyListeners(descriptor);
                     }
                  }
               }.start();
               return resourceBundle.getString("downloading");
            }

            case 2 : {
               // Column 2 shows the access flags in the text form produced by DataTypeProperty.
               return DataTypeProperty.accessFlagsToString(descriptor.flags);
            }

            case 3 : {
               if (descriptor.description != null) {
                  return descriptor.description.get();
               }
            }
         }
      }

      return "";
   }

   private void notifyListeners(Object element) {
      // One event object is shared by all listeners; the list is copied under its lock so
      // listeners may add or remove themselves during delivery.
      final LabelProviderChangedEvent event = new LabelProviderChangedEvent(this, element);
      
      List copy;
      synchronized (listeners) {
         copy = new ArrayList(listeners);
      }
      for (Iterator iterator = copy.iterator(); iterator.hasNext();) {
         final ILabelProviderListener listener = (ILabelProviderListener) iterator.next();

         // syncExec runs each callback on the UI thread and blocks the calling thread until it
         // returns, so listeners are told one after another in list order.
         Display.getDefault().syncExec(new Runnable() {
            public final void run() {
               listener.labelProviderChanged(event);
            }
         });
      }
   }

   // IBaseLabelProvider

   /**
    * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
    */
   public final void addListener(ILabelProviderListener listener) {
      synchronized (listeners) {
         listeners.add(listener);
      }
   }

   /**
    * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
    */
   @Override
   public final void dispose() {
      // Disposing drops the cached property values, so a later label request fetches them again.
      clearCache();
   }

   public final synchronized void clearCache() {
      values.clear();
      sizeKnown.clear();
   }

   /**
    * Unlike column 1, a cache miss here fetches the property on the calling thread and returns the
    * resolved value, which resolveValue also caches; without a ProjectConfig the result is null.
    */
   public final AbstractPrimitiveValue getValue(DataTypeProperty descriptor) {
      synchronized (this) {
         if (values.containsKey(descriptor.unit)) {
            return (AbstractPrimitiveValue) values.get(descriptor.unit);
         }
      }

      ProjectConfig config = model.getDevice().getService(ProjectConfig.class);
      
      if (config != null) {
         String data = null;
         try {
            data = config.getProperty(descriptor.unit);
         } catch (DeviceException exc) {
         }
         return resolveValue(descriptor, data);
      }
      return null;
   }

   /**
    * A fresh value is created and cached before the data is examined, so even a failed fetch
    * leaves an entry in values, paired with FALSE in sizeKnown.
    */
   private synchronized AbstractPrimitiveValue resolveValue(DataTypeProperty descriptor, String data) {
      AbstractPrimitiveDataType type = descriptor.dataType;
      AbstractAliasTable table = type.getAliasTable();
      AbstractPrimitiveValue value = descriptor.dataType.createValue();

      try {
         value.setAliasTable(table);
      } catch (DataTypeException exc) {
      }

      values.put(descriptor.unit, value);

      if (data != null) {
         IRestriction restriction = type.getRestriction();
         Object object = null;
         try {
            // A parse failure leaves object null and records FALSE, but the steps below can still
            // overwrite that entry.
            object = type.fromString(data);
         } catch (DataTypeException dte) {
            sizeKnown.put(descriptor.unit, Boolean.FALSE);
         }

         // For choice restrictions the first choice is the fallback: with choices a, b and c, data
         // parsing to b yields b, while data that fails to parse or matches none yields a.
         if (restriction instanceof IChoiceRestriction) {
            IChoiceRestriction choiceRestriction = (IChoiceRestriction) restriction;
            List choices = choiceRestriction.getChoices();
            Object defaultChoice = null;

            for (Iterator iter = choices.iterator(); iter.hasNext();) {
               Object choice = iter.next();
               if (defaultChoice == null) {
                  defaultChoice = choice;
               }

               if (object != null && object.equals(choice)) {
                  defaultChoice = object;
                  break;
               }
            }

            if (defaultChoice != null) {
               object = defaultChoice;
            }
         }
         try {
            // Setting the value decides the final state: success stores TRUE, so a parse failure
            // that fell back to a default choice ends up TRUE, and a rejected value stores FALSE.
            value.setValue(object);
            sizeKnown.put(descriptor.unit, Boolean.TRUE);
         } catch (DataTypeException exc) {
            sizeKnown.put(descriptor.unit, Boolean.FALSE);
         }
      } else {
         sizeKnown.put(descriptor.unit, Boolean.FALSE);
      }
      return value;
   }

  /**
   * Lets callers flag a unit's value as known without fetching it. The key is the unit string.
   * A unit with no cached value, as after clearCache, stays unknown, so column 1 fetches it.
   */
  public final synchronized void markValueKnown(String name) {
      if (values.containsKey(name)) {
         sizeKnown.put(name, Boolean.TRUE);
      }
   }

   /**
    * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
    *      java.lang.String)
    */
   public final boolean isLabelProperty(Object element, String property) {
      // Returns false for every property, so a property change alone never makes a viewer relabel
      // an element.
      return false;
   }

   /**
    * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
    */
   public final void removeListener(ILabelProviderListener listener) {
      synchronized (listeners) {
         listeners.remove(listener);
      }
   }

}
