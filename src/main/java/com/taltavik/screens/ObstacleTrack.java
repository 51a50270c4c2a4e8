/*
 * Spawns items from a byte grid loaded for each track, where each cell code spawns an entity or a
 * line of pickups, pauses the game, or plays a sound. loadTrack loads the grid, clears the shared
 * visited flags and sets the starting scroll. advance moves scrollY forward and wraps it back.
 * spawnPickups reads the two columns at the current scroll for four rows and fires each handled
 * code once until visited is cleared again.
 */
package com.taltavik.screens;

import com.taltavik.engine.PlatformService;
import com.taltavik.engine.ResourceLoader;

class ObstacleTrack {

    /**
     * visited is static, so each new instance replaces the array that all instances share.
     */
    ObstacleTrack() {
        visited = new boolean[4][1000];
    }

    /**
     * Returns false if loading throws, which leaves the scroll state and visited untouched. With
     * randomStart the scroll starts at a multiple of ten; for example, a randomInt result of 37
     * starts at 370, which spawnPickups reads as column 37.
     */
    boolean loadTrack(String fileName) {
        try {
            spawnMap = ResourceLoader.loadByteMatrix(fileName, 1000, 4);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 1000; j++) {
                visited[i][j] = false;
            }
        }

        if (GameEngine.randomStart) {
            scrollY = PlatformService.randomInt(500) * 10;
        } else {
            scrollY = 0;
        }

        playerY = 0;
        scoreGoal = 10000;
        spawnGap = 40;
        return true;
    }

    /**
     * On reaching 9990 the scroll jumps back to 4200 and visited is cleared, so cells from column
     * 420 onward fire again. Example: scrollY 9985 plus a speed of 6 gives 9991, which wraps to
     * 4200.
     */
    void advance(float speed) {
        scrollY += speed;

        if (scrollY >= 9990.0f) {
            scrollY = 4200.0f;
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 1000; j++) {
                    visited[i][j] = false;
                }
            }
        }
    }

    void spawnPickups() {
        int startRow = (int) scrollY / 10;
        int startCol = (int) scrollY;
        int endCol = (int) scrollY + 10;
        int row = (int) playerY / 10;

        // Checks four rows starting at playerY / 10 and passes lanes 1 to 4. The inner loop runs
        // twice, so a scrollY of 1234 tests columns 123 and 124.
        for (int i = 1; i <= 4; i++, row++) {
            int col = (int) scrollY / 10;
            for (int j = startCol; j <= endCol; j += 10) {
                if (visited[row][col]) {
                    continue;
                }

                // Marking a cell visited before acting on it makes it fire only once per pass;
                // codes outside 1 to 22 are not marked and trigger nothing.
                if (spawnMap[row][col] == 1) {
                    visited[row][col] = true;
                    ItemSpawner.spawnEntity(i, 201);
                } else if (spawnMap[row][col] == 2) {
                    visited[row][col] = true;
                    ItemSpawner.spawnEntity(i, 202);
                } else if (spawnMap[row][col] == 3) {
                    visited[row][col] = true;
                    ItemSpawner.spawnEntity(i, 203);
                } else if (spawnMap[row][col] == 4) {
                    visited[row][col] = true;
                    // Code 4 always spawns in lane 3, whatever row it sits in.
                    ItemSpawner.spawnEntity(3, 204);
                } else if (spawnMap[row][col] == 5) {
                    visited[row][col] = true;
                    ItemSpawner.spawnEntity(i, 205);
                } else if (spawnMap[row][col] == 6) {
                    visited[row][col] = true;
                    ItemSpawner.spawnEntity(i, 206);
                } else if (spawnMap[row][col] == 7) {
                    visited[row][col] = true;
                    ItemSpawner.spawnEntity(i, 207);
                } else if (spawnMap[row][col] == 8) {
                    visited[row][col] = true;
                    ItemSpawner.spawnEntity(i, 208);
                } else if (spawnMap[row][col] == 9) {
                    visited[row][col] = true;
                    ItemSpawner.spawnEntity(i, 209);
                } else if (spawnMap[row][col] == 10) {
                    visited[row][col] = true;
                    ItemSpawner.spawnEntity(i, 210);
                } else if (spawnMap[row][col] == 11) {
                    visited[row][col] = true;
                    ItemSpawner.spawnEntity(i, 211);
                } else if (spawnMap[row][col] == 12) {
                    visited[row][col] = true;
                    // Code 12 pauses the game instead of spawning anything.
                    DrivingGame.paused = true;
                } else if (spawnMap[row][col] == 13) {
                    visited[row][col] = true;
                    // Code 13 registers the chatter sound and plays it right away.
                    SoundManager.addSound(EventCodes.chatter, 30, "/audio/chatter.ogg", 1);
                    SoundManager.playSound(EventCodes.chatter);
                } else if (spawnMap[row][col] == 14) {
                    visited[row][col] = true;
                    ItemSpawner.spawnEntity(i, 221);
                } else if (spawnMap[row][col] == 15) {
                    visited[row][col] = true;
                    // Codes 15, 16 and 17 spawn a line of type 222 with counts 5, 10 and 15.
                    ItemSpawner.spawnLine(i, 222, 5);
                } else if (spawnMap[row][col] == 16) {
                    visited[row][col] = true;
                    ItemSpawner.spawnLine(i, 222, 10);
                } else if (spawnMap[row][col] == 17) {
                    visited[row][col] = true;
                    ItemSpawner.spawnLine(i, 222, 15);
                } else if (spawnMap[row][col] == 18) {
                    visited[row][col] = true;
                    ItemSpawner.spawnEntity(i, 223);
                } else if (spawnMap[row][col] == 19) {
                    visited[row][col] = true;
                    ItemSpawner.spawnEntity(i, 224);
                } else if (spawnMap[row][col] == 20) {
                    visited[row][col] = true;
                    ItemSpawner.spawnEntity(i, 225);
                } else if (spawnMap[row][col] == 21) {
                    visited[row][col] = true;
                    ItemSpawner.spawnEntity(i, 226);
                } else if (spawnMap[row][col] == 22) {
                    visited[row][col] = true;
                    ItemSpawner.spawnEntity(i, 227);
                }
                // the column only moves on past cells that were not visited yet
                col++;
            }
        }
    }

    byte[][] spawnMap;
    int trackLength = 1000;
    float scrollY;
    float playerY;
    int spawnGap;
    int scoreGoal;
    int laneCount = 4;
    static boolean[][] visited;
}
