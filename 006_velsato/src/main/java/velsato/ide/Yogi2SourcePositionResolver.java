package velsato.ide;

import velsato.util.plugin.linker.SourcePosition;

/**
 * Resolves code offsets to source positions using a line number mapping.
 */
public final class Yogi2SourcePositionResolver extends SourceLocator {

    public LineNumberMapper table;

    public Yogi2SourcePositionResolver(LineNumberMapper table) {
        super();
        this.table = table;
    }

    /**
     * Returns null when there is no location or when its size is negative. It also returns null on
     * LinkException after printing the trace, so callers must handle null.
     */
    @Override
    public final SourcePosition getSourcePosition(int offset) {
        try {
            ConfigEntry info = table.findSourceLocation(offset);
            if (null != info && info.size >= 0) {
                return new SourcePosition(info.size, info.type, info.path, info.name);
            } else {
                return null;
            }
        } catch (LinkException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
