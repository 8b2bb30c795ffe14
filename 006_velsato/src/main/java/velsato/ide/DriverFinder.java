/*
 * Finds drivers for a ProjectSession, returning a List or throwing DeviceException.
 */
package velsato.ide;

import java.util.List;

public interface DriverFinder extends IdeMarker
{
  List findAll(ProjectSession session) throws DeviceException;

}
