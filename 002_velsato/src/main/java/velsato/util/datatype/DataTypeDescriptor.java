package velsato.util.datatype;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import velsato.util.component.IEntity;
import velsato.util.component.IEntityFilter;
import velsato.util.library.Library;

/** Beschreibt einen DataType, in dem ein Herkunftsverweis enthalten
 * ist. Zur Laufzeit kann so das entsprechende Objekt des DataTypes
 * bestimmt werden.
 *
 */
public class DataTypeDescriptor {
	// -Member Variables-
	/** Entsprechender DataType */
	private IDataType m_dataType;
	/** Beschreibung der herkunft des DataTypes */
	private String m_dataTypeSource;
	
	// -C´tors-
	
	/**
	 * @param dataType Entsprechender DataType
	 * @param dataTypeSource Beschreibung der herkunft des DataTypes
	 */
	public DataTypeDescriptor(IDataType dataType,String dataTypeSource) {
		m_dataType = dataType;
		m_dataTypeSource = dataTypeSource;
	}
	
	// -Public Methods-
	
	/**
	 * Erfragt und kreiert entsprechenden DataType entsprechend
	 * m_dataType bzw. der herkunftsbeschreibung.
	 * @param libraries verfügbare Libraries
	 * @return entsprechender DataType
	 */
	public IDataType getDataType(Hashtable libraries) {
		// Resolution order is the cached type, then the DataTypeFactory, then the libraries. A
		// result is cached in m_dataType, while a failed lookup is retried on every call.
		IDataType dataType;
		// wenn Datatype in m_dataType enthalten
		if (m_dataType != null) {
			return m_dataType;
		// wenn verweis auf eine Datentypherkunft vorliegt
		} else if (m_dataTypeSource != null) { 
			// kreiere datatype über die DataTypeFactory
			if ((dataType = DataTypeFactory.getDataType(m_dataTypeSource)) != null) {
				return m_dataType = dataType;
				// versuche datatype aus gemeldeter library 
				// zu beziehen.
			} else if (libraries != null) {
				int idx;
				// "/" is preferred, with the platform separator as fallback. "lib/Type" gives
				// library "lib" and type "Type". Sources like "/Type" or "lib/" have no name on
				// one side and yield null.
				if ((idx = m_dataTypeSource.lastIndexOf("/")) == -1) {
					idx = m_dataTypeSource.lastIndexOf(File.separator);
				}
				if ((idx > 0) && (m_dataTypeSource.length() > idx+1)) {
					String libName = m_dataTypeSource.substring(0,idx);
					String dataTypeName = m_dataTypeSource.substring(idx+1);
					int len = libraries.size();
					Library library;
					// Libraries are read by Integer keys 0 to size-1, so the table must be keyed
					// that way. A missing key gives null and a NullPointerException.
					for (int i = 0;i<len;i++) {
						if ((library = (Library)libraries.get(i)).getName().equals(libName)) {
							ArrayList list = library.getEntityListByFilter(
									new IEntityFilter() {
										public final boolean accept(IEntity entity) {
											return (entity instanceof IDataType);
										}
									}
							,true);
							IDataType entry;
							int len2 = list.size();
							for (int j = 0;j<len2;j++) {
								// The first data type with a matching name wins, even if other
								// libraries contain the same name.
								if ((entry = (IDataType)list.get(j)).getName().equals(dataTypeName)) {
									return m_dataType = entry;
								}
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Liefert m_dataTypeSource.
	 * @return the dataTypeSource
	 */
	public String getDataTypeSource() {
		return m_dataTypeSource;
	}
	
}
