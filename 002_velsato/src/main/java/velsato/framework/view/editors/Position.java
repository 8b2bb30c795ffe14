/*
 * Holds an axis-aligned box given by two corners and supplies the geometry the editors use: size,
 * centre, diagonal, SWT Rectangle conversion, hit tests, overlap tests and bounding-box union. The
 * hit and overlap tests assume x1 <= x2 and y1 <= y2; setBox establishes that, while the
 * constructors and public fields take values as given.
 */
package velsato.framework.view.editors;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class Position {

    /**
     * Pixel tolerance for nearXY; the test is strict, so differences of up to 4 on each axis count
     * as near.
     */
    private static final int ALLOWED_DISPOSITION = 5;

    public int m_x1 = 0;

    public int m_x2 = 0;

    public int m_y1 = 0;

    public int m_y2 = 0;

    public Position() {

    }

    public Position(final int x1, final int y1, final int x2, final int y2) {
        m_x1 = x1;
        m_y1 = y1;
        m_x2 = x2;
        m_y2 = y2;
    }

    public Position(final Position pos) {
        m_x1 = pos.m_x1;
        m_y1 = pos.m_y1;
        m_x2 = pos.m_x2;
        m_y2 = pos.m_y2;

    }

    public Point getSize() {
        return new Point(Math.abs(m_x1 - m_x2), Math.abs(m_y1 - m_y2));

    }

    public Point getPoint() {
        return new Point(m_x1, m_y1);
    }

    /**
     * Integer division happens before Math.round sees the value, so x1 = 1 and x2 = 4 give a
     * middle x of 2.
     */
    public Point getMiddlePoint() {
        return new Point(Math.round((m_x1 + m_x2) / 2), Math.round((m_y1 + m_y2) / 2));

    }

    /**
     * Euclidean distance between the two corners; for example, a 3 by 4 box gives 5.0.
     */
    public double getDiagonalLength() {

        int a = m_x2 - m_x1;
        int b = m_y2 - m_y1;

        return Math.sqrt(a * a + b * b);

    }

    /**
     * Stores the two points as a normalised box, with the smaller coordinates in x1 and y1,
     * whatever order the points come in.
     */
    public void setBox(final Point pos1, final Point pos2) {
        if (pos1.x < pos2.x) {
            m_x1 = pos1.x;
            m_x2 = pos2.x;
        }
        else {
            m_x1 = pos2.x;
            m_x2 = pos1.x;
        }

        if (pos1.y < pos2.y) {
            m_y1 = pos1.y;
            m_y2 = pos2.y;
        }
        else {
            m_y1 = pos2.y;
            m_y2 = pos1.y;
        }
    }

    public Rectangle getRectangle() {
        Point size = getSize();
        return new Rectangle(m_x1, m_y1, size.x, size.y);
    }

    /**
     * Points on the edges count as inside.
     */
    public boolean isPointOver(final Point point) {
        if (point.x >= m_x1 && point.x <= m_x2) {
            if (point.y >= m_y1 && point.y <= m_y2) {
                return true;
            }
        }
        return false;
    }

    public boolean overLap(final Position pos) {
        return getRectangle().intersects(pos.getRectangle());
    }

    /**
     * True when pos overlaps this box and all four corners of pos, each moved coff inward, lie
     * inside it. For example, this box 0,0-10,10 and pos 2,2-12,12 with coff 3 test 5,5, 9,5, 5,9
     * and 9,9, and return true.
     */
    public boolean overLapTotal(final Position pos, final int coff) {
        if (overLap(pos)) {
            if (isPointOver(new Point(pos.m_x1 + coff, pos.m_y1 + coff))
                    && isPointOver(new Point(pos.m_x2 - coff, pos.m_y1 + coff))
                    && isPointOver(new Point(pos.m_x1 + coff, pos.m_y2 - coff))
                    && isPointOver(new Point(pos.m_x2 - coff, pos.m_y2 - coff))) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Compares the top-left corner of pos, not its centre, with this box's middle.
     */
    public boolean nearXY(final Position pos) {
        return nearXY(pos.m_x1, pos.m_y1);
    }

    public boolean nearXY(final int x, final int y) {

        Point mid = this.getMiddlePoint();
        if ((Math.abs(mid.x - x)) < ALLOWED_DISPOSITION && (Math.abs(mid.y - y)) < ALLOWED_DISPOSITION) {
            return true;
        }
        return false;
    }

    public String toString() {
        return (m_x1 + "," + m_y1 + " - " + m_x2 + "," + m_y2);
    }

    public Position clonePosition() {
        return new Position(m_x1, m_y1, m_x2, m_y2);
    }

    /**
     * Grows this box to the bounding box of both boxes.
     */
    public void addPosition(final Position pos) {
        m_x1 = Math.min(m_x1, pos.m_x1);
        m_y1 = Math.min(m_y1, pos.m_y1);
        m_x2 = Math.max(m_x2, pos.m_x2);
        m_y2 = Math.max(m_y2, pos.m_y2);
    }

}
