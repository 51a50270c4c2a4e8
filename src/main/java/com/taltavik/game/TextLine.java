/*
 * Splits text into wrapped lines and gives each one a position offset and an optional highlight
 * range. layoutLines() wraps the text with SpriteFont.wrapText. For each line it then records a
 * highlighted word's span and colour, computes x from widthLimit and y from heightLimit as modes
 * 0, 1 or 2, and leaves the offset at 0 for any other value.
 */
package com.taltavik.game;

import com.badlogic.gdx.graphics.Color;

class TextLine {
    int x, y;
    String text;
    /**
     * Holds six values: the start index, the exclusive end index, and red, green, blue and alpha
     * as 0-255 integers.
     */
    int[] highlightRange;


    static TextLine[] layoutLines(String text, SpriteFont sf, int align,
                                  int bmpHeight, int widthLimit, int heightLimit, int lineSpacing,
                                  float scale, String[] highlightWords, Color[] highlightColors) {

        String[] lines = SpriteFont.wrapText(text, align, sf, ' ', scale);
        TextLine[] textLines = new TextLine[lines.length];

        for (int counter = 0; counter < lines.length; counter++) {
            textLines[counter] = new TextLine();
            textLines[counter].text = lines[counter];

            // Only the first occurrence of a word in a line is marked, and a later matching word
            // replaces an earlier one. For example, "buy now" with the word "now" gives a span of
            // 4 to 7, and a colour channel of 0.5 becomes 127.
            if (highlightWords != null) {
                for (int j = 0; j < highlightWords.length; j++) {
                    if (textLines[counter].text.contains(highlightWords[j])) {
                        textLines[counter].highlightRange = new int[6];
                        textLines[counter].highlightRange[0] = textLines[counter].text
                                .indexOf(highlightWords[j]);
                        textLines[counter].highlightRange[1] = textLines[counter].highlightRange[0]
                                + highlightWords[j].length();
                        textLines[counter].highlightRange[2] = (int) (255f * highlightColors[j].r);
                        textLines[counter].highlightRange[3] = (int) (255f * highlightColors[j].g);
                        textLines[counter].highlightRange[4] = (int) (255f * highlightColors[j].b);
                        textLines[counter].highlightRange[5] = (int) (255f * highlightColors[j].a);
                    }
                }
            }

            switch (widthLimit) {
                case 0:
                    textLines[counter].x = align / 2 - (int) (sf.measureText(textLines[counter].text) * scale);
                    break;
                case 1:
                    textLines[counter].x = (int) (-sf.measureText(textLines[counter].text) / 2 * scale);
                    break;
                case 2:
                    textLines[counter].x = -align / 2;
                    break;
            }

            // The line step is the scaled font height plus the spacing. For 3 lines with step 24:
            // mode 1 centres the block at -36, -12 and 12, and mode 2 ends it at bmpHeight/2,
            // giving -72, -48 and -24 when bmpHeight is 0.
            switch (heightLimit) {
                case 0:
                    textLines[counter].y = -bmpHeight / 2 + (((int) (sf.getHeight() * scale) + lineSpacing) * counter);
                    break;
                case 1:
                    textLines[counter].y = -((lines.length * ((int) (sf.getHeight() * scale) + lineSpacing)) / 2)
                            + (((int) (sf.getHeight() * scale) + lineSpacing) * counter);
                    break;
                case 2:
                    textLines[counter].y = bmpHeight / 2 - ((lines.length - counter) * ((int) (sf.getHeight() * scale) + lineSpacing));
                    break;
            }
        }
        return textLines;
    }
}
