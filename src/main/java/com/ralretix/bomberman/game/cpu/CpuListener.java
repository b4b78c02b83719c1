package com.ralretix.bomberman.game.cpu;

public interface CpuListener {
    void move(int pDirection, int pMoveFrames, int pOffset);

    void dropBomb(int pX, int pY);
}
