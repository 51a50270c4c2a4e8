/*
 * Holds text that TextLine has split into positioned lines, each with an optional coloured
 * highlight range, and draws them through a SpriteFont. The constructor does the layout once;
 * draw() only offsets each line by the given point and picks plain or coloured drawing for that
 * line. copy() shares references with the original rather than duplicating them.
 */
package com.taltavik.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.ObjectList;

public class StyledText {


    private String text;
    public SpriteFont font;
    public ObjectList texture;
    public float width, height;
    private SpriteFont renderer;
    int lineGap;

    public int align;

    private int alignV;

    private int alignH;


    /**
     * Passed to TextLine as the horizontal and vertical alignment modes (0, 1 or 2), not as pixel
     * sizes.
     */
    private final int widthLimit;
    private final int heightLimit;
    private final int lineSpacing;
    public int lineCount;
    float scale;
    private String[] highlightWords;
    private Color[] highlightColors;
    private TextLine[] lines;
    private Point3D promoData;


    @Override
    public Object clone() throws java.lang.CloneNotSupportedException {
        return copy();
    }

    public StyledText copy() {
        StyledText sObject = new StyledText();
        sObject.text = text;
        sObject.font = font;
        sObject.texture = texture;
        sObject.width = width;
        sObject.height = height;
        sObject.align = align;
        sObject.lineCount = lineCount;
        sObject.lineGap = lineGap;
        sObject.alignH = alignH;
        sObject.alignV = alignV;
        sObject.promoData = promoData;
        return sObject;
    }

    /**
     * Used only by copy(); the final fields must be assigned, so they are set to zero.
     */
    private StyledText() {
        widthLimit = 0;
        heightLimit = 0;
        lineSpacing = 0;
    }

    public StyledText(SpriteFont spriteFont, int align, String text,
                      int widthLimit, int heightLimit, float scale, int lineSpacing,
                      String[] highlightWords, Color[] highlightColors) {
        renderer = spriteFont;
        this.align = align;
        this.scale = scale;
        this.highlightWords = highlightWords;
        this.highlightColors = highlightColors;

        // lineCount still has its default 0 here, so TextLine receives 0 as its bmpHeight
        // argument.
        lines = TextLine.layoutLines(text, spriteFont, align, lineCount, widthLimit, heightLimit,
                lineSpacing, scale, highlightWords, highlightColors);

        // Stores the total scaled block height in pixels: 3 lines, font height 20, spacing 4 and
        // scale 1.5 give 3 * 24 * 1.5 = 108.
        lineCount = (int) (lines.length * (spriteFont.getHeight() + lineSpacing) * scale);

        this.widthLimit = widthLimit;
        this.heightLimit = heightLimit;
        this.lineSpacing = lineSpacing;
    }

    /**
     * Draw this string with specified alpha at x,y
     *
     * @param g2D {@link PolygonSpriteBatch}
     *
     * @param x coordinate at X-axis
     * @param y coordinate at Y-axis
     * @param alpha transparency level
     */
    public void draw(PolygonSpriteBatch g2D, float x, float y, float alpha, int r, int g, int b, int a) {
        int length = lines.length;

        for (int counter = 0; counter < length; counter++) {
            // Lines without a highlight range use plain scaled drawing with the given colour; the
            // others use coloured drawing with the stored range.
            if (lines[counter].highlightRange == null) {
                /** No need to highlight. Use the renderer. */
                renderer.drawTextScaled(lines[counter].text, g2D, x + lines[counter].x, y + lines[counter].y, r, g, b, a, alpha * scale);
            } else {
                renderer.drawTextColored(lines[counter].text, g2D, x + lines[counter].x, y
                        + lines[counter].y, lines[counter].highlightRange, alpha * scale, alpha * scale);
            }
        }
    }
}
