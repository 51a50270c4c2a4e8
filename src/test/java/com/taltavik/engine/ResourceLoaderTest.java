/*
 * Checks ResourceLoader's comma-separated number lists and matrices read through libGDX's desktop
 * file module, without starting a game window. The cases cover the closing mark, two bad files,
 * lists far longer than a thousand values, row-by-row matrix filling and the contents of the
 * shipped map.
 */
package com.taltavik.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.*;

public class ResourceLoaderTest {

    @BeforeClass
    public static void files() {
        // Only the file module is installed; no application is created for these tests.
        Gdx.files = new Lwjgl3Files();
    }

    @Test
    public void numbersEndAtTheClosingMark() throws Exception {
        // A path with a leading slash and one without both load.
        assertArrayEquals(new byte[]{1, -2, 127}, ResourceLoader.loadBytes("/rules/bytes.dat"));
        assertArrayEquals(new short[]{300, -5}, ResourceLoader.loadShorts("rules/shorts.dat"));
        // These are the exceptions that reach a caller for these two files; the loader does not
        // wrap them.
        assertThrows(NullPointerException.class, () -> ResourceLoader.loadBytes("rules/unended.dat"));
        assertThrows(NumberFormatException.class, () -> ResourceLoader.loadBytes("rules/wide.dat"));
    }

    @Test
    public void longListsGrowPastTheFirstThousandValues() throws Exception {
        Path file = Path.of("target/long.dat");
        StringBuilder text = new StringBuilder();
        // Writes 0..99 repeated 25 times, each value followed by a comma, then the closing '},'.
        // The value at index 2499 is 2499 % 100 = 99.
        for (int i = 0; i < 2500; i++) text.append(i % 100).append(',');
        Files.writeString(file, text.append("},"));
        short[] values = ResourceLoader.loadShorts("target/long.dat");
        assertEquals(2500, values.length);
        assertEquals(99, values[2499]);
        assertEquals(2500, ResourceLoader.loadBytes("target/long.dat").length);
    }

    @Test
    public void matrixFillsRowByRow() throws Exception {
        // The first size, 3, is the row length and the second, 2, the row count; the six values
        // fill row 0 before row 1.
        byte[][] matrix = ResourceLoader.loadByteMatrix("rules/matrix.dat", 3, 2);
        assertArrayEquals(new byte[]{1, 2, 3}, matrix[0]);
        assertArrayEquals(new byte[]{4, 5, 6}, matrix[1]);
    }

    @Test
    public void shippedMapHoldsEveryCellCodeInItsFirstHundredColumns() throws Exception {
        // Reads 4 rows of 1000 values and checks that the first 100 columns, taken across all
        // rows, contain every code from 1 to 22.
        byte[][] map = ResourceLoader.loadByteMatrix("map.dat", 1000, 4);
        java.util.Set<Integer> codes = new java.util.HashSet<>();
        for (byte[] lane : map) for (int col = 0; col < 100; col++) codes.add((int) lane[col]);
        for (int code = 1; code <= 22; code++) assertTrue("cell code " + code, codes.contains(code));
    }
}
