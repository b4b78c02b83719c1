/*
 * Searches a graph of CpuPlayer nodes from a start node and returns only the first step toward a
 * target. The target is either a node accepted by a NodeChecker or a fixed goal node. Both
 * findNextStep searches borrow a sorted open list and a closed list from static pools. They record
 * the route on the nodes themselves by setting pathParent, costFromStart and estimatedCostToGoal,
 * then walk the pathParent chain back with constructNext. Because that state lives on the nodes,
 * each search overwrites what an earlier one left there. testPossibleWalks reuses the same pools
 * to visit every node reachable through getNeighbors(-1), without computing costs.
 */
package com.ralretix.pathfinding;

import com.ralretix.bomberman.game.cpu.CpuPlayer;
import com.ralretix.bomberman.game.cpu.CpuPlayer.Node;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.util.AbsArrayList;
import org.anddev.andengine.util.JArrayList;
import org.anddev.andengine.util.pool.Pool;

public class PathFinder {

	/**
	 * Callback used as the goal test in the checker search, and as a per-node visitor in
	 * testPossibleWalks, where its result is ignored.
	 */
	public static interface NodeChecker {

		/**
		 * Checks if the given node is the wanted one.
		 * 
		 * @param pNode
		 *            The node to check.
		 * @return <code>true</code> if the node is the wanted one
		 */
		public boolean check(CpuPlayer.Node pNode);
	}

	/**
	 * Pool for the priority queue of the A* algorithm.
	 */
	private static Pool<PriorityList<Node>> openListPool = new Pool<PriorityList<Node>>(5, 5) {
		@Override
		public PriorityList<CpuPlayer.Node> newInstance() {
			return new PriorityList<CpuPlayer.Node>();
		}

		@Override
		public void recycleInstance(PriorityList<Node> pPriorityList) {
			// Clearing on recycle means a list handed out again by obtain starts empty, so no
			// nodes carry over between searches.
			pPriorityList.clear();
		}
	};

	/**
	 * Pool for the list of the A* algorithm
	 */
	private static Pool<JArrayList<Node>> listPool = new Pool<JArrayList<Node>>(10, 10) {
		@Override
		public JArrayList<CpuPlayer.Node> newInstance() {
			return new JArrayList<CpuPlayer.Node>();
		}

		@Override
		public void recycleInstance(JArrayList<Node> pJArrayList) {
			pJArrayList.clear();
		}
	};

	/**
	 * Collects the chain from pNode back through pathParent, goal first. The start node, whose
	 * pathParent is null, is left out, so passing the start alone gives an empty list.
	 */
	protected static ArrayList<Node> constructPath(Node pNode) {
		final ArrayList<Node> path = new ArrayList<Node>();
		Node node = pNode;
		while (node.pathParent != null) {
			path.add(node);
			node = node.pathParent;
		}
		return path;
	}

	/**
	 * Walks back to the node whose parent is the start, which is the first step. For a chain
	 * S<-A<-B<-G, starting from G the loop moves to B, then to A, and stops because A's parent S
	 * has no parent, returning A. If pNode is the start itself, it is returned unchanged.
	 */
	protected static Node constructNext(Node pNode) {
		Node node = pNode;
		while (node.pathParent != null && node.pathParent.pathParent != null) {
			node = node.pathParent;
		}
		return node;
	}

	/**
	 * Uses a time offset of 0, so the start's neighbours are queried for time 0.
	 */
	public static Node findNextStep(final float pWalkTime, final Node pStartNode, final NodeChecker pChecker) {
		return findNextStep(0, pWalkTime, pStartNode, pChecker);
	}

	public static Node findNextStep(float pNextTime, final float pWalkTime, final Node pStartNode, final NodeChecker pChecker) {
		final PriorityList<Node> openList = PathFinder.openListPool.obtain();
		final JArrayList<Node> closedList = PathFinder.listPool.obtain();

		final Node startNode = pStartNode;
		startNode.costFromStart = 0.0F;
		startNode.estimatedCostToGoal = 0.0F;
		startNode.pathParent = null;
		openList.add(startNode);

		while (!openList.isEmpty()) {
			// PriorityList keeps its elements in ascending compareTo order, so removeLast takes
			// the element that sorts last.
			final Node current = openList.removeLast();
			if (pChecker.check(current)) {
				/* Recycle the Pools */
				PathFinder.openListPool.recycle(openList);
				PathFinder.listPool.recycle(closedList);
				return constructNext(current);
			}

			// walkedBlocs counts the pathParent links back to the start, i.e. the steps taken to
			// reach current. For example, pNextTime 0.5, pWalkTime 0.2 and three steps query
			// neighbours for time 1.1.
			int walkedBlocs = 0;
			Node tempNode = current;
			while (tempNode.pathParent != null) {
				walkedBlocs++;
				tempNode = tempNode.pathParent;
			}

			final List<Node> neighbors = current.getNeighbors(pNextTime + walkedBlocs * pWalkTime);
			for (int i = 0; i < neighbors.size(); i++) {
				final Node neighbor = neighbors.get(i);

				final boolean isOpen = openList.containsExact(neighbor);
				final boolean isClosed = closedList.containsExact(neighbor);
				final float costFromStart = current.costFromStart + current.getCost(neighbor);

				/* Check if a shorter path to this neighbor is possible */
				if ((isOpen || isClosed) && costFromStart >= neighbor.costFromStart) {
					continue;
				}

				neighbor.pathParent = current;
				neighbor.costFromStart = costFromStart;
				/*
				 * Estimated cost to goal isn't helpful if we are searching
				 * for a free tile, as it can be anywhere.
				 */
				neighbor.estimatedCostToGoal = 0;

				// A closed node reached more cheaply is reopened so that its neighbours get
				// relaxed again with the lower cost.
				if (isClosed) {
					closedList.remove(neighbor);
				}

				// A node that is already open keeps its place in the list; only its fields change.
				if (!isOpen) {
					openList.add(neighbor);
				}
			}
			closedList.add(current);
		}
		/* Recycle the Pools */
		PathFinder.openListPool.recycle(openList);
		PathFinder.listPool.recycle(closedList);
		// The open list ran out without the checker accepting any node, so there is no step to
		// take.
		return null;
	}

	public static Node findNextStep(final float pWalkTime, final Node pStartNode, final Node pGoalNode) {
		final PriorityList<Node> openList = PathFinder.openListPool.obtain();
		final JArrayList<Node> closedList = PathFinder.listPool.obtain();

		final Node startNode = pStartNode;
		startNode.costFromStart = 0.0F;
		// Unlike the checker search, this one uses getEstimatedCost toward the goal as the
		// heuristic and applies no pNextTime offset when querying neighbours.
		startNode.estimatedCostToGoal = startNode.getEstimatedCost(pGoalNode);
		startNode.pathParent = null;
		openList.add(startNode);

		while (!openList.isEmpty()) {
			final Node current = openList.removeLast();

			// This is a reference comparison: the goal must be the same Node instance, not an
			// equal one.
			if (current == pGoalNode) {
				/* Recycle the Pools */
				PathFinder.openListPool.recycle(openList);
				PathFinder.listPool.recycle(closedList);
				// constructNext returns the start itself when the goal is the start.
				return constructNext(pGoalNode);
			}

			int walkedBlocs = 0;
			Node tempNode = current;
			while (tempNode.pathParent != null) {
				walkedBlocs++;
				tempNode = tempNode.pathParent;
			}

			final List<Node> neighbors = current.getNeighbors(walkedBlocs * pWalkTime);
			for (int i = 0; i < neighbors.size(); i++) {
				final Node neighbor = neighbors.get(i);

				final boolean isOpen = openList.containsExact(neighbor);
				final boolean isClosed = closedList.containsExact(neighbor);
				final float costFromStart = current.costFromStart + current.getCost(neighbor);

				/* Check if a shorter path to this neighbor is possible */
				if ((isOpen || isClosed) && costFromStart >= neighbor.costFromStart) {
					continue;
				}

				neighbor.pathParent = current;
				neighbor.costFromStart = costFromStart;
				neighbor.estimatedCostToGoal = neighbor.getEstimatedCost(pGoalNode);

				if (isClosed) {
					closedList.remove(neighbor);
				}

				if (!isOpen) {
					openList.add(neighbor);
				}
			}
			closedList.add(current);
		}
		/* Recycle the Pools */
		PathFinder.openListPool.recycle(openList);
		PathFinder.listPool.recycle(closedList);
		return null;
	}

	/**
	 * Visits each node reachable from pStartNode once, calling pChecker on it and ignoring the
	 * answer. Both lists come from listPool and are unsorted, so removeLast makes the visiting
	 * order last-in-first-out rather than cost-ordered.
	 */
	public static void testPossibleWalks(final Node pStartNode, final NodeChecker pChecker) {
		final JArrayList<Node> openList = PathFinder.listPool.obtain();
		final JArrayList<Node> closedList = PathFinder.listPool.obtain();

		final Node startNode = pStartNode;
		startNode.costFromStart = 0.0F;
		startNode.estimatedCostToGoal = -1;
		startNode.pathParent = null;
		openList.add(startNode);

		while (!openList.isEmpty()) {
			final Node current = openList.removeLast();
			pChecker.check(current);

			final List<Node> neighbors = current.getNeighbors(-1);
			for (int i = 0; i < neighbors.size(); i++) {
				final Node neighbor = neighbors.get(i);

				final boolean isOpen = openList.containsExact(neighbor);
				final boolean isClosed = closedList.containsExact(neighbor);

				/* Skip neighbors that were already reached */
				if (isOpen || isClosed) {
					continue;
				}

				// Only pathParent is set here; the neighbour's costFromStart and
				// estimatedCostToGoal keep whatever earlier searches left.
				neighbor.pathParent = current;

				openList.add(neighbor);
			}
			closedList.add(current);
		}
		/* Recycle the Pools */
		PathFinder.listPool.recycle(openList);
		PathFinder.listPool.recycle(closedList);
	}
	
	/**
	 * List that keeps its elements sorted on insert.
	 */
	public static final class PriorityList<E extends Comparable> extends AbsArrayList<E> {
		private static final long serialVersionUID = 1L;

		public PriorityList() {
			super();
		}
		
		@Override
		public boolean add(final E pObject) {
			// Inserts before the first element that pObject compares less than or equal to, which
			// keeps the list ascending. An equal element goes in front of existing ones, and one
			// larger than all of them is appended. For example, adding 3 to [1,3,5] stops at index
			// 1 and gives [1,3,3,5].
			for (int i = 0; i < size(); i++) {
				if (pObject.compareTo(get(i)) <= 0) {
					add(i, pObject);
					return true;
				}
			}
			super.add(pObject);
			return true;
		}
	}
}
