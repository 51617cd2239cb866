package app.graphics;

/**
 * Measures the width in pixels of a line of text.
 */
public interface TextMeasurer {

    /**
     * @return the width of the text, 0 for null
     */
    int measureWidth(String text);
}
