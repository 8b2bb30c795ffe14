/*
 * Wraps a SourcePositionMarker as a runtime problem, taking its message and line number from the
 * marker and comparing equal to any IProblem with the same type, message and position.
 */
package velsato.ide;

import velsato.util.plugin.compiler.AbstractRuntimeProblem;
import velsato.util.plugin.compiler.IProblem;
import velsato.util.plugin.compiler.IProblemPosition;
import velsato.util.plugin.compiler.ProblemLineNumber;

/**
 * Runtime problem built from a reported runtime error.
 */
public final class ProblemAdapter extends AbstractRuntimeProblem {
    public final SourcePositionMarker source;

    public ProblemAdapter(SourcePositionMarker source) {
        this.source = source;
    }

    public final String getMessage() {
        return source.message;
    }

    public final IProblemPosition getPosition() {
        return new ProblemLineNumber(source.lineNumber);
    }

    /**
     * The fixed type 1 means equals matches only problems whose getType also returns 1.
     */
    public final int getType() {
        return 1;
    }

    public final boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof IProblem) {
            IProblem other = (IProblem) obj;
            boolean b = (getType() == other.getType())
                    && getMessage().equals(other.getMessage());
            // getPosition here always builds a new ProblemLineNumber, so this branch is taken and
            // position equality rests on ProblemLineNumber.equals.
            if (getPosition() == null)
                return b;
            else
                return getPosition().equals(other.getPosition()) && b;
        } else
            return false;
    }

}
