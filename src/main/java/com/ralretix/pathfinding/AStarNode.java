package com.ralretix.pathfinding;

import com.ralretix.bomberman.game.cpu.CpuPlayer;

import java.util.List;

/**
 * A node of the A* search. PathFinder opens the last node of its PriorityList next, so the node with the lowest
 * cost from start plus estimate sorts last.
 */
public abstract class AStarNode implements Comparable<AStarNode> {
	public CpuPlayer.Node pathParent;
	public float costFromStart;
	public float estimatedCostToGoal;

	public abstract float getCost(AStarNode pNode);

	public abstract float getEstimatedCost(AStarNode pNode);

	public abstract List<CpuPlayer.Node> getNeighbors(float pTime);

	@Override
	public int compareTo(final AStarNode pOther) {
		return Float.compare(pOther.costFromStart + pOther.estimatedCostToGoal, costFromStart + estimatedCostToGoal);
	}
}
