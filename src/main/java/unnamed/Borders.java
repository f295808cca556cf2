package unnamed;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Borders factory.
 */
public final class Borders
{

    /* Reference variables */
    public static final Border EMPTY = new EmptyBorder(0, 0, 0, 0);
    /**
     * EmptyBorder takes top, left, bottom, right in that order, so this gives 4 pixels on the left
     * and right only.
     */
    public static final Border SMALL_HORIZONTAL = new EmptyBorder(0, 4, 0, 4);
    public static final Border THIN = new EmptyBorder(1, 1, 1, 1);
    public static final Border MEDIUM = new EmptyBorder(2, 2, 2, 2);
    public static final Border LARGE = new EmptyBorder(4, 4, 4, 4);
    
    /**
     * Prevents external instantiation of the class.
     */
    private Borders() {}
    
    /**
     * Creates a {@link TitledBorder} around a thin empty border.
     * 
     * @param title the border label.
     * @return new titled border.
     */
    public static Border titled(String title) {
        // The one-pixel empty THIN border provides the inset under the title.
        return new TitledBorder(THIN, title);
    }
    
}
