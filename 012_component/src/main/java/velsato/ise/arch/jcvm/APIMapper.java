package velsato.ise.arch.jcvm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import velsato.ise.framework.entity.model.IModelEntity;

/**
 * Maps the API classes of the device (e.g. "velsato.io.Display", "velsato.io.GPIO:0") to the model
 * entities of the simulated component that serve them. The application launcher fills the mapper
 * from the API mappings of the component before the application starts, and the API classes look
 * their entities up by name.
 */
public class APIMapper {

	private static APIMapper m_instance = new APIMapper();

	/** API name -> model entity */
	private Map m_mappings = new Hashtable();

	private APIMapper() {
	}

	public static APIMapper getInstance() {
		return m_instance;
	}

	/**
	 * Replaces all mappings by the given ones.
	 * @param mappings API name (String) -> model entity (IModelEntity)
	 */
	public synchronized void setMappings(Map mappings) {
		m_mappings = new Hashtable(mappings);
	}

	/**
	 * @param apiName the name of the API class, for numbered channels followed by ":" and the
	 *            number, e.g. "velsato.comm.UART_RXD:0"
	 * @return the model entity mapped to the name, or null if none is.
	 */
	public synchronized IModelEntity getModelEntity(String apiName) {
		return (IModelEntity) m_mappings.get(apiName);
	}

	/**
	 * @return all mapped model entities, each once.
	 */
	public synchronized Collection getModelEntities() {
		Collection entities = new ArrayList();
		for (Object entity : m_mappings.values()) {
			if (!entities.contains(entity)) {
				entities.add(entity);
			}
		}
		return entities;
	}
}
