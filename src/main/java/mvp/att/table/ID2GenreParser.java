/*
 * Turns a stored genre value into display text: a leading "((" loses one parenthesis, a leading
 * "(number)" becomes the genre name GenreHandler gives for that number, and any other text,
 * including any text under three characters, is returned unchanged.
 */
package mvp.att.table;

import mvp.mp3.id3v1.GenreHandler;

/**
 * ID2GenreParser - parses genre values of ID tag tableTable
 */
public class ID2GenreParser {

    /**
     * Parse id tag genre value
     * 
     * @param value - value to parse
     * @return string with genre
     */
    public static String parseGenre(Object value) {
        String text = value.toString();
        if (text.length() >= 3) {
            char c = text.charAt(0);
            if (c == '(') {
                if (text.charAt(1) == '(') {
                    // ((Largo) >> (Largo)
                    text = text.substring(1, text.length());

                } else {
                    // (123) >> genre name
                    StringBuffer num = new StringBuffer();
                    int index = 1;
                    char digit = text.charAt(index);

                    // Collects the digits after '(' and stops at the first non-digit or at the end
                    // of the text, so digit ends up as the character after the number.
                    while (Character.isDigit(digit)) {
                        num.append(String.valueOf(digit));
                        if (++index >= text.length()) break;
                        digit = text.charAt(index);
                    }

                    // Only a number closed by ')' is converted: "(17)Rock" becomes the name for 17
                    // and loses its tail, "(17x" stays as it is, and "()x" gives an empty number
                    // whose failed parse is ignored.
                    if (digit == ')') {
                        try {
                            int parsedNum = Integer.parseInt(num.toString());
                            String genre = GenreHandler.getGenreAt(parsedNum);
                            if (!genre.equals(new String())) text = genre;
                        } catch (NumberFormatException nfe) {}
                    }
                }
            }
        }
        return text;
    }
}
