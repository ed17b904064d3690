package unnamed;

/**
 * Splits text at a delimiter, one piece at a time; empty pieces are kept.
 */
public final class Tokenizer {

    private String text;
    private String delimiter;
    private int position;

    public Tokenizer(String text, String delimiter) {
        this.text = text;
        this.delimiter = delimiter;
    }

    public boolean hasMoreTokens() {
        return position <= text.length();
    }

    public String nextToken() {
        int end = text.indexOf(delimiter, position);
        if (end < 0) {
            end = text.length();
        }
        String token = text.substring(position, end);
        position = end + delimiter.length();
        return token;
    }
}
