/*
 * Tests whether a screen point falls inside a bounding-box attachment of one skeleton, using a
 * SkeletonBounds filled from the skeleton's current pose. The constructor fills it once, and
 * update must run again after the skeleton moves, or hits are tested against stale polygons.
 */
package com.taltavik.game;

import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

public class BoundsHitTester {
    private Point3D pointsA = new Point3D();
    private Point3D pointsB = new Point3D();
    private Point3D pointsC = new Point3D();
    private Point3D pointsD = new Point3D();

    Skeleton skeleton;
    SkeletonBounds bounds = new SkeletonBounds();

    public BoundsHitTester(Skeleton skeleton){
        this.skeleton = skeleton;
        update();
    }

    public void update(){
        bounds.update(skeleton, true);
    }

    public boolean contains(float x, float y){
        // The cheap axis-aligned box check rejects far points before the polygon test runs.
        if(!bounds.aabbContainsPoint(x, y)) return false;

        BoundingBoxAttachment box = bounds.containsPoint(x, y);
        return box != null;
    }

    public String attachmentNameAt(float x, float y){
        // An empty string, never null, means no box was hit.
        if(!bounds.aabbContainsPoint(x, y)) return "";

        BoundingBoxAttachment box = bounds.containsPoint(x, y);
        if(box != null) return box.getName();
        return "";
   }
}
