public class Bounds {
    /**
     * The right side of the bounds.
     */
    int right;

    /**
     * The left side of the bounds.
     */
    int left;

    /**
     * The top side of the bounds.
     */
    int top;

    /**
     * The bottom side of the bounds.
     */
    int bottom;

}
