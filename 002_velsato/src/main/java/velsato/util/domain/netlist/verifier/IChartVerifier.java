/*
 * Contract for checking chart items and connections, returning found problems.
 */
package velsato.util.domain.netlist.verifier;

import java.util.ArrayList;
import java.util.List;

public interface IChartVerifier
{
	public List verify(ArrayList items, ArrayList connections);
}
