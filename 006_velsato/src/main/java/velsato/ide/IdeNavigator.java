/*
 * Marker interface that adds no members to INavigator.
 */
package velsato.ide;

import velsato.framework.frame.navigators.INavigator;

public interface IdeNavigator extends INavigator
{
}
