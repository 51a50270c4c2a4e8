/*
 * Tracks up to four pointers, keeping a timestamped position history for each, and turns a large
 * enough move into a swipe event on GameApplication.instance.engine. addSample stores positions in
 * the slot that slotFor finds or claims. detectSwipes compares each slot's first and latest
 * samples. When the dominant axis has moved more than a twelfth of the screen width, it sends a
 * direction code with the pointer id, marks the slot as swiping and empties its history. A swiping
 * slot is freed after 500 ms, and a slot whose first sample is over 1000 ms old is freed without a
 * swipe. releasePointer runs one last check before freeing its slot.
 */
package com.taltavik.engine;

//swipe detection class....keeps track of the pointer updates and checks the pointer values for a swipe
public class SwipeDetector {
    /**
     * On a screen 1200 pixels wide, a swipe needs more than 100 pixels along its main axis.
     */
    int threshold = GameApplication.instance.getWidth()/12;
    final int windowMs = 1000;
    /**
     * Sample capacity per slot; addSample stores at most one sample per millisecond per slot.
     */
    final int historySize = 1100;
    /**
     * -1 marks a free slot, and four entries allow four pointers to be tracked at once.
     */
    int[] pointerIds = new int[] {-1,-1,-1,-1};
    public int [][][] positions = new int[pointerIds.length][historySize][2];
    public long [][] timestamps = new long[pointerIds.length][historySize];
    int[] oldestIndex = new int[pointerIds.length];
    /**
     * -1 means the slot holds no samples; the constructor sets this, and so does every reset.
     */
    int[] newestIndex = new int[pointerIds.length];
    long[] lastSampleTime = new long[pointerIds.length];
    boolean[] swiping = new boolean[pointerIds.length];
    long[] swipeStartTime = new long[pointerIds.length];

    public SwipeDetector(){
        for(int i = 0; i < newestIndex.length; i++)
            newestIndex[i] = -1;
    }

    public void addSample(int pointer, int x, int y){
        int slot = slotFor(pointer);
        // A sample taken less than 1 ms after the previous one for the same slot is dropped.
        if(System.currentTimeMillis() - lastSampleTime[slot] < 1)
            return;
        newestIndex[slot] ++;
        positions[slot][newestIndex[slot]][0] = x;
        positions[slot][newestIndex[slot]][1] = y;
        timestamps[slot][newestIndex[slot]] = lastSampleTime[slot] = System.currentTimeMillis();
    }

    private int slotFor(int pointer){
        final int pointers = pointerIds.length;
        for(int i = 0; i < pointers; i++){
            if(pointer == pointerIds[i])
                return i;
        }
        // A pointer that is not yet tracked claims the first free slot.
        for(int i = 0; i < pointers; i++){
            if(pointerIds[i] == -1){
                pointerIds[i] = pointer;
                return i;
            }
        }
        // With all four slots taken, a fifth pointer shares slot 0 with the pointer already there.
        return 0;
    }

    public void endSwipe(int pointId){
        int slot = slotFor(pointId);
        swiping[slot] = false;
    }

    public void releasePointer(int pointer){
        // Detection runs first, so a swipe finished just before release is still reported.
        detectSwipes();
        int slot = slotFor(pointer);
        oldestIndex[slot] = 0;
        newestIndex[slot] = -1;
        lastSampleTime[slot] = 0;
        pointerIds[slot] = -1;
    }

    //checks the position of the dir is changed so that the swipe has happened
    public void detectSwipes(){
        long now = System.currentTimeMillis();
        for(int pointer = 0; pointer < pointerIds.length; pointer++){
            if(pointerIds[pointer] == -1 || newestIndex[pointer] == -1)
                continue;
            if(swiping[pointer]){
                // A swiping slot reports nothing more; after 500 ms it is freed entirely, so the
                // same pointer starts a fresh gesture in whatever slot it claims next.
                if(now - swipeStartTime[pointer] > 500){
                    oldestIndex[pointer] = 0;
                    newestIndex[pointer] = -1;
                    lastSampleTime[pointer] = 0;
                    pointerIds[pointer] = -1;
                    swiping[pointer] = false;
                }
                continue;
            }

            // A timestamp of 0 means no sample was ever stored there; a gesture whose first sample
            // is more than 1000 ms old is dropped, so slow drags never count as swipes.
            if(timestamps[pointer][oldestIndex[pointer]] != 0 && now - timestamps[pointer][oldestIndex[pointer]] > 1000){
                oldestIndex[pointer] = 0;
                newestIndex[pointer] = -1;
                lastSampleTime[pointer] = 0;
                pointerIds[pointer] = -1;
                swiping[pointer] = false;
                continue;
            }
            // dx and dy are first minus latest, so a positive dx means the pointer moved toward
            // smaller x: moving from x=500 to x=350 gives dx=150.
            int dx = positions[pointer][oldestIndex[pointer]][0] - positions[pointer][newestIndex[pointer]][0];
            int dy = positions[pointer][oldestIndex[pointer]][1] - positions[pointer][newestIndex[pointer]][1];

            // The axis with the larger move is used; an exact tie is judged on y.
            if(Math.abs(dx) > Math.abs(dy)){
                if(Math.abs(dx) > threshold){
                    if(dx > 0){
                        // Code 118 is sent for movement toward smaller x and 119 for movement
                        // toward larger x; 120 and 121 do the same on the y axis.
                        GameApplication.instance.engine.onSwipe(118,pointerIds[pointer]);
                        swiping[pointer] = true;
                        swipeStartTime[pointer] = now;
                        // The history is emptied but pointerIds is kept, so the pointer holds its
                        // slot while it is swiping.
                        oldestIndex[pointer] = 0;
                        newestIndex[pointer] = -1;
                        lastSampleTime[pointer] = 0;
                    }else{
                        GameApplication.instance.engine.onSwipe(119,pointerIds[pointer]);
                        swiping[pointer] = true;
                        swipeStartTime[pointer] = now;
                        oldestIndex[pointer] = 0;
                        newestIndex[pointer] = -1;
                        lastSampleTime[pointer] = 0;
                    }
                }
            }else{
                if(Math.abs(dy) > threshold){
                    if(dy > 0){
                        GameApplication.instance.engine.onSwipe(120,pointerIds[pointer]);
                        swiping[pointer] = true;
                        swipeStartTime[pointer] = now;
                        oldestIndex[pointer] = 0;
                        newestIndex[pointer] = -1;
                        lastSampleTime[pointer] = 0;
                    }else{
                        GameApplication.instance.engine.onSwipe(121,pointerIds[pointer]);
                        swiping[pointer] = true;
                        swipeStartTime[pointer] = now;
                        oldestIndex[pointer] = 0;
                        newestIndex[pointer] = -1;
                        lastSampleTime[pointer] = 0;
                    }
                }
            }
        }
    }

}
