/*
 * A triangle polygon built from three x coordinates and then three y coordinates, used for the
 * play symbol on the pause toggle.
 */
package app.cache.view;

import java.awt.Polygon;

class TriangleShape extends Polygon {

    private static final long serialVersionUID = 1L;

    /**
     * The arguments are all x values first and then all y values, not point pairs.
     */
    public TriangleShape(final int x1, final int x2, final int x3,
            final int y1, final int y2, final int y3) {
        super(new int[]{
            x1, x2, x3
        }, new int[]{
            y1, y2, y3
        }, 3);
    }

}
