package velsato.util.component;

/**
 * An interface for entityfilers.
 * 
 */
public interface IEntityFilter {
	
	/**
	 * Checks wether the given entity should be accepted or not.
	 * @param entity the entity to check.
	 * @return true if the entity should be accepted, false otherwise.
	 */
	public boolean accept(IEntity entity);
}
