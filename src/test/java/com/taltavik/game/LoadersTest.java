/*
 * Loads a small sprite font and a Spine skeleton from test rules files on the harness render
 * thread. It checks glyph parsing and width measurement, playback of a named animation until it
 * completes, the listener callbacks, and hit testing against a bounding box.
 */
package com.taltavik.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.engine.AnimationListener;
import com.taltavik.engine.PlatformService;
import com.taltavik.engine.SkeletonAnimator;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.taltavik.GameHarness.*;
import static org.junit.Assert.*;

public class LoadersTest {

    @Test
    public void spriteFontParsesEntriesInOrderAndNeedsB() throws Exception {
        start();
        SpriteFont font = onRender(() -> new SpriteFont("rules/font"));
        assertEquals(8, font.spaceWidth);
        assertEquals(10, font.lineHeight);
        assertNotNull(font.glyphs.get("\""));
        assertNull(font.glyphs.get(" "));
        assertNull(font.glyphs.get("a"));
        // The width is the sum of four parts, 9+5+8+7; the 8 matches spaceWidth, since the space
        // itself has no glyph entry.
        assertEquals(9 + 5 + 8 + 7, font.measureText("B\" c"));
        // In rules/first there is no c glyph, and a font built from rules/noB fails to load.
        assertNull(onRender(() -> new SpriteFont("rules/first")).glyphs.get("c"));
        assertThrows(Exception.class, () -> onRender(() -> new SpriteFont("rules/noB")));
    }

    @Test
    public void skeletonWithABoundingBoxLoadsPlaysByNameAndReportsTheLoop() throws Exception {
        start();
        List<String> heard = new ArrayList<>();
        AnimationListener listener = new AnimationListener() {
            public void onAnimationEvent(int value, float time, String type) {
                heard.add("event " + value + " " + type);
            }

            public void onAnimationComplete(int key) {
                heard.add("done " + key);
            }
        };
        run(() -> {
            // An empty atlas is passed to SkeletonJson, so the data is loaded without any texture
            // regions.
            SkeletonData data = new SkeletonJson(new TextureAtlas()).readSkeletonData(Gdx.files.internal("rules/box.json"));
            SkeletonAnimator animator = new SkeletonAnimator(listener, null, data);
            animator.skeleton.setPosition(100, 50);
            animator.setAnimation("spin", false);
            boolean done = false;
            // Runs at most 30 updates and stops at the first one that reports the non-looping
            // animation finished.
            for (int i = 0; i < 30 && !done; i++) done = animator.update();
            assertTrue(done);

            BoundsHitTester hits = new BoundsHitTester(animator.skeleton);
            // Hit tests work in world coordinates after setPosition(100, 50).
            assertTrue(hits.contains(100, 50));
            assertFalse(hits.contains(120, 50));
            assertEquals("hit", hits.attachmentNameAt(103, 52));
            BoundingBoxAttachment box = (BoundingBoxAttachment) animator.skeleton.findSlot("box").getAttachment();
            float[] world = new float[8];
            box.computeWorldVertices(animator.skeleton.getRootBone(), world);
            // The box's first world vertex x is 95, 5 left of the skeleton's x of 100.
            assertEquals(95, world[0], 1e-4f);
            box.slot = animator.skeleton.findSlot("box");
            // The slot is assigned by hand just before this call, and the focus x equals the
            // skeleton's x of 100.
            assertEquals(100, box.getFocusX());
        });
        // The event arrives before the completion, and the completion is keyed by
        // PlatformService.hashString of the animation name rather than by the name itself.
        assertEquals("event 7 hello", heard.get(0));
        assertEquals("done " + PlatformService.hashString("spin"), heard.get(1));
    }
}
