/*
 * A plain snapshot of a bomb that the CPU logic can work with. It can be filled from a block
 * position with the default fuse or from a live Bomb, and the set methods return this so calls can
 * be chained. compareTo orders bombs by seconds left, so sorting puts the bomb that will explode
 * soonest first. The protected real fields keep a second copy of the player and time passed to
 * set.
 */
package com.ralretix.bomberman.game.cpu;

import com.ralretix.bomberman.game.Bomb;
import com.ralretix.bomberman.game.BombermanActivity;
import com.ralretix.bomberman.game.Player;

public class BombData implements Comparable<BombData> {

    public int mBlockX;
    public int mBlockY;
    public int mHitcount;
    public boolean isNuke = false;
    public boolean isActive = false;
    public float mExplosionSecondsLeft;
    protected float mRealExplosionSecondsLeft;

    public Player mPlayer;
    protected Player mRealPlayer;

    @Override
    public int compareTo(BombData another) {
        // A NaN time fails both tests and so compares equal to any bomb.
        if (this.mExplosionSecondsLeft > another.mExplosionSecondsLeft) {
            return 1;
        } else if (this.mExplosionSecondsLeft < another.mExplosionSecondsLeft) {
            return -1;
        } else {
            return 0;
        }

    }

    public BombData set(int pX, int pY, Player p, boolean isNuke) {
        this.mRealPlayer = this.mPlayer = p;
        this.mBlockX = pX;
        this.mBlockY = pY;
        this.mRealExplosionSecondsLeft = this.mExplosionSecondsLeft = BombermanActivity.BOMB_EXPLOSION_TIME;
        this.isActive = true;
        this.isNuke = isNuke;
        return this;
    }

    public BombData set(Bomb bomb) {
        this.mRealPlayer = this.mPlayer = bomb.mPlayer;
        this.mBlockX = bomb.mBlockX;
        this.mBlockY = bomb.mBlockY;
        // The time left is the full timeout minus the time already run, so 3.0 − 1.2 gives 1.8.
        this.mRealExplosionSecondsLeft = this.mExplosionSecondsLeft = bomb.mExplosionTimeout - bomb.mElapsedSeconds;
        this.isActive = bomb.mActive;
        this.isNuke = bomb.isNuke;
        return this;
    }

}
