/*
 * Opens the exit dialog on layer 704, first by key 111 and then by a tap at (330, 30). Choice 1
 * keeps the same menu, and choice 0 must end the game thread within 10 s.
 */
package com.taltavik.screens;

import com.taltavik.game.DialogBox;
import org.junit.Test;

import static com.taltavik.GameHarness.*;
import static org.junit.Assert.*;

public class ExitTest {

    @Test
    public void exitDialogNoStaysAndYesEndsTheGame() throws Exception {
        MenuScreen menu = menu();
        key(111);
        DialogBox exit = dialog();
        assertEquals(704, exit.layer);
        choose(exit, 1);
        assertSame(menu, screen());

        tap(330, 30);
        DialogBox again = dialog();
        assertEquals(704, again.layer);
        choose(again, 0);
        waitFor(() -> !gameThread.isAlive(), 10000);
    }
}
