/*
 * Arranges components in add order into rows of fractions.length columns, each column taking its
 * fraction of the free width. rowHeights gives each row the tallest preferred height in it, and
 * both sizing and layout use it. Add and remove hooks do nothing, since the components are read
 * from the container on every call.
 */
package gran.sman;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the components out in rows, one per column, each column taking its fraction of the width
 * (e.g. {0.3, 0.7}: label, field). Each row is as high as its highest component.
 */
public class EntryLayout implements LayoutManager {
    /**
     * One fraction per column. Their sum is not checked.
     */
    private double[] fractions;
    private int hgap;
    private int vgap;

    public EntryLayout(double[] columnFractions) {
        this(columnFractions, 5, 5);
    }

    public EntryLayout(double[] columnFractions, int hgap, int vgap) {
        this.fractions = columnFractions;
        this.hgap = hgap;
        this.vgap = vgap;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    private final int[] rowHeights(Container parent) {
        int n = parent.getComponentCount();
        // Rounds the row count up: 5 components in 2 columns give 3 rows.
        int[] heights = new int[(n + fractions.length - 1) / fractions.length];
        for (int i = 0; i < n; i++) {
            int h = parent.getComponent(i).getPreferredSize().height;
            if (h > heights[i / fractions.length]) {
                heights[i / fractions.length] = h;
            }
        }
        return heights;
    }

    public Dimension preferredLayoutSize(Container parent) {
        int width = 0;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            // Width the container needs for this component to get its preferred width: 60 px in a
            // 0.3 column needs 200 px. The widest such value wins.
            int w = (int) (parent.getComponent(i).getPreferredSize().width
                    / fractions[i % fractions.length]);
            if (w > width) {
                width = w;
            }
        }
        int[] heights = rowHeights(parent);
        int height = 0;
        for (int r = 0; r < heights.length; r++) {
            // vgap is added only between rows, not above the first row.
            height += heights[r] + (r > 0 ? vgap : 0);
        }
        Insets in = parent.getInsets();
        return new Dimension(width + hgap * (fractions.length - 1) + in.left + in.right,
                height + in.top + in.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        // Width left for the columns after insets and the gaps between columns.
        int width = parent.getWidth() - in.left - in.right - hgap * (fractions.length - 1);
        int[] heights = rowHeights(parent);
        int y = in.top;
        int x = in.left;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            int col = i % fractions.length;
            if (col == 0) {
                x = in.left;
                if (i > 0) {
                    // At the start of each row after the first, y moves down by the previous row's
                    // height plus vgap.
                    y += heights[i / fractions.length - 1] + vgap;
                }
            }
            // Truncated to whole pixels: a 400 px width at 0.3 gives 120.
            int w = (int) (width * fractions[col]);
            parent.getComponent(i).setBounds(x, y, w, heights[i / fractions.length]);
            x += w + hgap;
        }
    }
}
