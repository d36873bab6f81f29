/*
 * Wraps a StringBuilder so describers can chain calls: every append returns this same builder, and
 * appendInt and appendBoolean add decimal digits or true/false.
 */
package obriZa.core.access;

/**
 * Collects the text that describers append; toString gives it.
 */
public class TextBuilder {

    private final StringBuilder text = new StringBuilder();

    public TextBuilder append(char c) {
        text.append(c);
        return this;
    }

    public TextBuilder appendInt(int value) {
        text.append(value);
        return this;
    }

    public TextBuilder appendBoolean(boolean value) {
        text.append(value);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
