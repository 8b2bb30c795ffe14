/*
 * Turns a code address into a source position by looking up its debug record.
 */
package velsato.ide;

import velsato.util.plugin.linker.SourcePosition;

/**
 * Resolves code addresses to source positions.
 */
public final class SourcePositionResolver extends AbstractNode {

    public DebugInfoMapper lining;

    public SourcePositionResolver(DebugInfoMapper lining) {
    	this.lining = lining;
    }

    @Override
    public final SourcePosition getSourcePosition(int address) {
        MemberRecord line = lining.lookup(address);
        // A missing record or a negative flags value gives null; otherwise flags, signature,
        // descriptor and name fill the position in that order.
        if ((null != line) && (0 <= line.flags)) {
            return new SourcePosition(line.flags, line.signature, line.descriptor, line.name);
        }
        return null;
    }
}
