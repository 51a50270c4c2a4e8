/*
 * A bitmap font loaded from two files. path + ".sprites" is text with one spr entry per glyph,
 * giving its name, its rectangle in the atlas and two metrics; path + ".png" is the atlas image.
 * The constructor parses the entries by string search into a map from character names to Glyph. It
 * then takes the space width, line height and baseline from the "B" glyph, or from "3" if that
 * fails. measureText and wrapText size text by glyph advances, and every draw method ends in
 * drawTextFull or drawTextColored, which move a pen along the glyphs and set each one against the
 * baseline.
 */
package com.taltavik.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.Bitmap;
import com.taltavik.engine.ObjectList;
import com.taltavik.engine.ObjectMap;
import com.taltavik.engine.ResourceLoader;

import java.io.IOException;

public class SpriteFont {

    public ObjectMap<String, Glyph> glyphs = new ObjectMap<String, Glyph>();
    Bitmap texture;
    public int spaceWidth;
    public final int tabWidth = 50;
    public int lineHeight;
    public float baseline;

    public SpriteFont(String path) throws IOException {
        // The first pass only counts "<spr" occurrences, which sets how many entries the second
        // pass parses.
        String textData = ResourceLoader.loadText(path + ".sprites");
        int sprCount = 0;
        int idx = 0;
        while (true) {
            // Moving one past the last match before searching again makes each occurrence count
            // once.
            idx++;
            idx = textData.indexOf("<spr", idx);
            if (idx == -1) {
                break;
            }
            sprCount++;
        }
        texture = new Bitmap(path + ".png");
        int currIdx = 0;
        for (int sprNum = 0; sprNum < sprCount; sprNum++) {
            // The name starts right after the 11 characters of the name-attribute prefix and ends
            // at the last quote before "x=". In an entry like name="A" x=..., this gives "A".
            int idxNameFrom = textData.indexOf("<spr name=\"", currIdx) + 11;
            int idxNameTo = textData.indexOf("x=", idxNameFrom);
            // 34 is the char code of the double quote, so this finds the quote that closes the
            // name.
            idxNameTo = textData.lastIndexOf(34, idxNameTo);
            currIdx = idxNameTo;
            String name = textData.substring(idxNameFrom, idxNameTo);
            if (name.equals("")) {
                // an empty name stands for the quote character
                name = "\"";
            } else if (name.trim().equals("")) {
                // A name made only of whitespace is dropped without reading its numbers.
                continue;
            }
            // Each attribute is found after the end of the previous value, so the entry must list
            // x, y, w, h, fx and fy in that order. A value that is not an integer throws
            // NumberFormatException out of the constructor.
            int sx = Integer.parseInt(textData.substring(idxNameFrom = textData.indexOf("x=\"", idxNameFrom) + 3, idxNameTo = textData.indexOf("\"", idxNameFrom)));
            int sy = Integer.parseInt(textData.substring(idxNameFrom = textData.indexOf("y=\"", idxNameTo) + 3, idxNameTo = textData.indexOf("\"", idxNameFrom)));
            int sw = Integer.parseInt(textData.substring(idxNameFrom = textData.indexOf("w=\"", idxNameTo) + 3, idxNameTo = textData.indexOf("\"", idxNameFrom)));
            int sh = Integer.parseInt(textData.substring(idxNameFrom = textData.indexOf("h=\"", idxNameTo) + 3, idxNameTo = textData.indexOf("\"", idxNameFrom)));
            int fx = Integer.parseInt(textData.substring(idxNameFrom = textData.indexOf("fx=\"", idxNameTo) + 4, idxNameTo = textData.indexOf("\"", idxNameFrom)));
            int fy = Integer.parseInt(textData.substring(idxNameFrom = textData.indexOf("fy=\"", idxNameTo) + 4, idxNameTo = textData.indexOf("\"", idxNameFrom)));
            // The search for the next entry starts after this entry's fy value.
            currIdx = idxNameTo;
            // Entries with zero width or height are skipped, so those characters are measured and
            // drawn as spaceWidth gaps.
            if (sw == 0 || sh == 0) {
                continue;
            }
            Glyph g = new Glyph();
            g.bitmap = Bitmap.createSubBitmap(texture, sx, sy, sw, sh);
            g.bitmap.path += " > " + name;
            // fx becomes the horizontal advance and fy the vertical offset used against the
            // baseline.
            g.advance = fx;
            g.offsetY = fy;
            glyphs.put(name, g);
        }

        try {
            // If reading the "B" glyph throws, the "3" glyph is used; if that also fails, the
            // exception leaves the constructor.
            spaceWidth = glyphs.get("B").bitmap.getWidth();
            lineHeight = glyphs.get("B").bitmap.getHeight();
            baseline = glyphs.get("B").offsetY;
        } catch (Exception ex) {
            spaceWidth = glyphs.get("3").bitmap.getWidth();
            lineHeight = glyphs.get("3").bitmap.getHeight();
            baseline = glyphs.get("3").offsetY;
        }
    }

    /**
     * Null text returns null. Each newline-separated paragraph is grown split by split until its
     * scaled width exceeds targetWidth. For example, "aa bb cc" with 10-pixel glyphs, a space
     * split, scale 1 and targetWidth 50 gives "aa bb" (50 fits) and then "cc".
     */
    public static String[] wrapText(String text, int targetWidth, SpriteFont font, char splitChar, float scale) {
        if (text == null) {
            return null;
        }
        ObjectList<String> lines = new ObjectList<String>();
        for (String paragraph : text.split("\n")) {
            boolean lineBreakNeeded = true;
            int lastIdx = -1;
            int start = 0;
            while (lineBreakNeeded) {
                int nextIdx;
                while (true) {
                    // Reaching the paragraph's last index ends that paragraph after the current
                    // line is added.
                    if (lastIdx == paragraph.length() - 1) {
                        lineBreakNeeded = false;
                        nextIdx = lastIdx;
                        break;
                    }
                    nextIdx = paragraph.indexOf(splitChar, lastIdx + 1);
                    nextIdx = (nextIdx == -1 ? paragraph.length() - 1 : nextIdx);
                    String partialLine = paragraph.substring(start, nextIdx);
                    if ((int) (font.measureText(partialLine) * scale) > targetWidth) {
                        break;
                    }
                    lastIdx = nextIdx;
                }
                // The line runs up to and including the last split that fit; trim removes the
                // split character at its end.
                String lineToAdd = paragraph.substring(start, lastIdx + 1).trim();
                lines.add(lineToAdd);
                start = lastIdx + 1;
                lastIdx = nextIdx;
            }
        }
        return (String[]) lines.toArray();
    }

    /**
     * A tab always maps to Glyph.TAB; any other character without an entry stays null in the
     * result.
     */
    public Glyph[] toGlyphs(String text) {
        Glyph[] r = new Glyph[text.length()];
        for (int i = 0; i < text.length(); i++) {
            r[i] = glyphs.get(String.valueOf(text.charAt(i)));
            if (text.charAt(i) == '\t') {
                r[i] = Glyph.TAB;
            }
        }
        return r;
    }

    /**
     * The width is in unscaled pixels, and each character without a glyph adds spaceWidth instead
     * of an advance.
     */
    public int measureText(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            Glyph glyph = glyphs.get(String.valueOf(text.charAt(i)));
            if (glyph == null) {
                w += spaceWidth;
                continue;
            }
            w += glyph.advance;
        }
        return w;
    }

    public int getHeight() {
        return lineHeight;
    }

    public void drawText(String text, PolygonSpriteBatch batch, float x, float y) {
        drawTextTinted(text, batch, (int) x, (int) y, 255, 255, 255, 255);
    }

    public void drawTextTinted(String text, PolygonSpriteBatch batch, int x, int y, int r, int g, int b, int a) {
        drawTextFull(text, batch, x, y, r, g, b, a, 1, 1);
    }

    public void drawTextScaled(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float s) {
        drawTextFull(text, batch, x, y, r, g, b, a, s, s);
    }

    public void drawTextAtScale(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawTextScaled(text, batch, x, y, 255, 255, 255, 255, scale);
    }

    public void drawTextUniform(String text, PolygonSpriteBatch batch, float x, float y, float scale) {
        drawTextScaled(text, batch, x, y, 255, 255, 255, 255, scale);
    }

    /**
     * The pen is an offset from x that grows by each scaled advance, and characters without a
     * glyph move it by spaceWidth times sx.
     */
    public void drawTextFull(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float sx, float sy) {
        Glyph[] char_glyphs = toGlyphs(text);
        int tabCount = 0;
        float pen = 0;
        for (int i = 0; i < char_glyphs.length; i++) {
            if (char_glyphs[i] == null) {
                pen += spaceWidth * sx;
                continue;
            }
            if (char_glyphs[i] == Glyph.TAB) {
                tabCount++;
                pen = x + (tabCount * tabWidth);
                continue;
            }
            // The vertical position is y + (offsetY - baseline) * sy; with offsetY 4, baseline 10
            // and sy 2, the glyph is placed at y - 12.
            Bitmap.drawFull(batch, char_glyphs[i].bitmap, (int) (x + pen), (int) ((y + char_glyphs[i].offsetY * sy) - (baseline * sy)), -1, -1, -1, -1, r, g, b, a, 0, 0, 0, sx, sy);
            pen += char_glyphs[i].advance * sx;
        }
    }

    /**
     * Only one group is checked at a time, and it moves to the next group when the group's last
     * index is drawn, so groups must come in ascending order. For "abcdefg" with groups {0,2 red}
     * and {5,6 blue}, indices 0 to 2 are red, 3 and 4 white, and 5 and 6 blue. A range whose last
     * index has no glyph never passes to the next group.
     */
    public void drawTextColored(String text, PolygonSpriteBatch batch, float x, float y, int[] colors, float sx, float sy) {
        //groups of six: first index, last index, r, g, b, a
        Glyph[] char_glyphs = toGlyphs(text);
        int tabCount = 0;
        float pen = 0;
        int colorPairCount = 0;
        int r = 255;
        int g = 255;
        int b = 255;
        int a = 255;
        for (int i = 0; i < char_glyphs.length; i++) {
            if (char_glyphs[i] == null) {
                pen += spaceWidth * sx;
                continue;
            }
            if (i >= colors[colorPairCount] && i <= colors[colorPairCount + 1]) {
                //inside range
                r = colors[colorPairCount + 2];
                g = colors[colorPairCount + 3];
                b = colors[colorPairCount + 4];
                a = colors[colorPairCount + 5];
                if (i == colors[colorPairCount + 1]) {
                    if (colors.length > colorPairCount + 6) {
                        colorPairCount += 6;
                    }
                }
            } else {
                r = 255;
                g = 255;
                b = 255;
                a = 255;
                //reset
            }
            if (char_glyphs[i] == Glyph.TAB) {
                tabCount++;
                pen = x + (tabCount * tabWidth);
                continue;
            }
            Bitmap.drawFull(batch, char_glyphs[i].bitmap, (int) (x + pen), (int) ((y + char_glyphs[i].offsetY * sy) - (baseline * sy)), -1, -1, -1, -1, r, g, b, a, 0, 0, 0, sx, sy);
            pen += char_glyphs[i].advance * sx;
        }
    }

    public float getTextWidth(String text) {
        return measureText(text);
    }

    public int getLineHeight() {
        return lineHeight;
    }
}
