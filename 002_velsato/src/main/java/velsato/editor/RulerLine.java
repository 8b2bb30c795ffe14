package velsato.editor;

public final class RulerLine {

	public int position;
	
	public int orientation;

	private RulerLine(RulerLine other) {
        orientation = other.orientation;
        position = other.position;
    }

	public RulerLine(int orientation, int position) {
        this.position = -1;
        this.orientation = orientation;
        this.position = position;
    }
	
    @Override
    public final Object clone() {
        // Returns a new line with the same orientation and position through the private copy constructor.
        return new RulerLine(this);
    }
}
