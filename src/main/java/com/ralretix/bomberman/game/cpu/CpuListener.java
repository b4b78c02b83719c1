/*
 * Callback through which the CPU logic asks for moves and bomb drops at block positions.
 */
package com.ralretix.bomberman.game.cpu;

public interface CpuListener {
    void move(int pX, int pY, int pDirection);

    void dropBomb(int pX, int pY);
}
