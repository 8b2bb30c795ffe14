package velsato.util.domain.netlist;

import velsato.util.plugin.compiler.AbstractProblem;

/**
 * <p>
 * Titel: NetlistProblem
 * </p>
 * <p>
 * Description: Netlist Problem
 * </p>
 */

public class NetlistProblem extends AbstractProblem {
}
