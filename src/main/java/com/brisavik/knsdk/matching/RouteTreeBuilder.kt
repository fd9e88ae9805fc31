/*
 * Works over a tree of PathNode objects rooted at startNode and linked through children and
 * pendingChildren. collectAllNodes walks the tree breadth-first, and buildPath follows one greedy
 * branch ordered by isPreferred. collectStraightSegments uses findPath to get a node chain and
 * keeps a sliding run of straight-connected nodes in window. buildGuides turns the safety sections
 * on each node's link into SafetyVoiceTracker entries in node.groups and marks nodes flagged so
 * later calls skip them. Both window and the flagged marks persist between calls, so results build
 * up instead of restarting.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.checkStraightnessWithRGCode
import com.brisavik.knsdk.common.knnetworklinkmanager.objects.KNNLSafetyVoiceStatus
import com.brisavik.knsdk.common.knnetworklinkmanager.objects.KNNLSafeyStatus
import com.brisavik.knsdk.download2.IntSection
import com.brisavik.knsdk.link.PathNode
import com.brisavik.knsdk.link.SafetyVoiceTracker
import com.brisavik.knsdk.safety.SafetyPoint
import com.brisavik.knsdk.safety.SafetySectionBase
import com.brisavik.knsdk.safety.SafetySectionFlagged
import com.brisavik.knsdk.safety.SafetySectionGroup
import com.brisavik.knsdk.safety.SafetySectionLimit
import com.brisavik.knsdk.safety.SafetySectionSchedule
import com.brisavik.knsdk.safety.TypedSection
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs

internal class RouteTreeBuilder(loader: LinkMeshCache) {

    var tree: MatchingPair? = null

    /**
     * Root of the tree; the traversals below return an empty list or stop early when it is null.
     */
    var startNode: PathNode? = null

    var endNode: PathNode? = null

    var cursor: MatchingCandidate? = null

    val lock = ReentrantLock()

    /**
     * Run of consecutive straight-connected nodes built by collectStraightSegments; it is not
     * cleared on entry, so it carries over from one call to the next.
     */
    val window = ArrayList<PathNode>()

    var safetyNodes: List<PathNode> = ArrayList()

    var active = true
    var valid = true

    init {
        LinkedHashSet<Long>()
    }

    var guides: List<SafetyVoiceTracker> = emptyList()

    /**
     * A single shared instance lets every recursive findPath call see that the match was found and
     * stop exploring.
     */
    class SearchFlag {
        var found = false
    }

    /**
     * Gets the chain from targetNode down to the node whose link matches startNode's link. For
     * each consecutive pair it checks whether the step to the next node is straight by rgCode: a
     * straight step adds the current node to window and a turn clears it. The method returns
     * without touching window when start or target is missing or the chain has fewer than two
     * nodes, which is also the case when no match is found.
     */
    fun collectStraightSegments(targetNode: PathNode?) {
        val target = targetNode ?: return
        val start = startNode ?: return
        val startLink = start.link ?: return
        val rootId = startLink.linkId
        val collected = ArrayList<PathNode>()
        val flag = SearchFlag()
        findPath(target, rootId, collected, flag)
        val path = collected.toList()
        if (path.size < 2) return
        for (index in 0 until path.size - 1) {
            val node = path[index]
            val nextNode = path[index + 1]
            val nodeLink = node.link ?: continue
            val neighbors = nodeLink.connectedLinks ?: continue
            for (neighbor in neighbors) {
                // Only the neighbor link that leads to the next node on the chain decides
                // straightness.
                if (nextNode.link?.linkId != neighbor.linkId) continue
                if (checkStraightnessWithRGCode(neighbor.rgCode.toInt())) {
                    // Keeps a run of straight-connected nodes, dropping the oldest once it spans 100 or more
                    if (window.size > 0) {
                        val totalSum = window.mapNotNull { it.link?.totalDistance }.sum()
                        if (totalSum < 100) {
                            window.add(node)
                        } else {
                            // The window already totals 100 or more, so the decision looks at its
                            // total without the oldest node. For lengths [60, 50] and a node of
                            // 30, the trimmed sum is 50 and the sum with the node is 80; both are
                            // under 100, so the node is appended without a drop, giving [60, 50,
                            // 30]. With a node of 60 the sum would be 110, so 60 is dropped first,
                            // giving [50, 60].
                            val trimmed = window.toMutableList().apply { removeFirstOrNull() }
                            val withoutFirst = trimmed.mapNotNull { it.link?.totalDistance }.sum()
                            val withNext = trimmed.toMutableList().apply { add(node) }.mapNotNull { it.link?.totalDistance }.sum()
                            if (withoutFirst < 100) {
                                if (withNext < 100) {
                                    window.add(node)
                                } else {
                                    window.removeFirstOrNull()
                                    window.add(node)
                                }
                            } else {
                                // Even without its oldest node the window is 100 or more, so one
                                // node is dropped for each one added and the total can stay above
                                // 100.
                                window.removeFirstOrNull()
                                window.add(node)
                            }
                        }
                    } else {
                        window.add(node)
                    }
                } else {
                    // A non-straight step breaks the run, so the next straight step starts a fresh
                    // window.
                    window.clear()
                }
            }
        }
    }

    /**
     * The loop iterates the list held in safetyNodes on entry, and reassigning the property does
     * not change that iteration. Each node's collectBranches receives the list built so far, and
     * its result becomes the new safetyNodes.
     */
    fun refreshSafetyNodes() {
        for (node in safetyNodes) {
            safetyNodes = node.collectBranches(safetyNodes)
        }
    }

    /**
     * Lists startNode and then everything reachable through children in breadth-first level order.
     * A node listed by two parents appears once per parent because nothing records visited nodes.
     */
    fun collectAllNodes(): ArrayList<PathNode> {
        val results = ArrayList<PathNode>()
        val start = startNode ?: return results
        results.add(start)
        val queue = ArrayList<PathNode>()
        start.children?.let { queue.addAll(it) }
        while (queue.isNotEmpty()) {
            val current = queue.removeFirstOrNull() ?: continue
            current.children?.let { queue.addAll(it) }
            results.add(current)
        }
        return results
    }

    /**
     * Walks a single branch from startNode, keeping at each level only the first child in the
     * isPreferred ordering. The result is startNode followed by one chain down to a node without
     * children, and pending never holds more than one node.
     */
    fun buildPath(): ArrayList<PathNode> {
        val results = ArrayList<PathNode>()
        val start = startNode ?: return results
        results.add(start)
        val queue = ArrayList<PathNode>()
        start.children?.let { queue.addAll(it) }
        if (queue.isEmpty()) return results
        // Of two nodes, the one with the smaller absolute turnAngle goes first exactly when
        // isPreferred favours it; otherwise the sharper one goes first. The comparator never
        // returns 0.
        val sorted = queue.sortedWith { a, b ->
            if (abs(a.turnAngle) <= abs(b.turnAngle)) {
                if (isPreferred(a, b, invert = false)) -1 else 1
            } else {
                if (isPreferred(b, a, invert = true)) -1 else 1
            }
        }
        val pending = ArrayList<PathNode>()
        pending.add(sorted.first())
        while (pending.isNotEmpty()) {
            val current = pending.removeFirstOrNull()
            if (current != null) results.add(current)
            val children = current?.children
            if (children != null) {
                val sortedChildren = children.sortedWith { a, b ->
                    if (abs(a.turnAngle) <= abs(b.turnAngle)) {
                        if (isPreferred(a, b, invert = false)) -1 else 1
                    } else {
                        if (isPreferred(b, a, invert = true)) -1 else 1
                    }
                }
                if (sortedChildren.isNotEmpty()) {
                    pending.add(sortedChildren.first())
                }
            }
        }
        return results
    }

    companion object {
        // Compares two branches by turn angle, then road grade and level
        fun isPreferred(current: PathNode, other: PathNode, invert: Boolean): Boolean {
            val leftAngle = abs(current.turnAngle)
            val rightAngle = abs(other.turnAngle)
            // When other's absolute angle exceeds current's by 10 or more, current wins on
            // straightness alone: 5 against 20 gives a gap of 15, so the result is true. With 5
            // against 12 the gap is 7, so the higher grade decides, then the higher level. If
            // those also tie, equal absolute angles favour the negative one (-30 beats 30), and
            // otherwise the smaller signed angle wins. A sharper current, such as 40 against 5,
            // gives a negative gap and also falls to grade.
            val result = if (rightAngle - leftAngle < 10) {
                val grade = current.link?.grade ?: 0
                val otherGrade = other.link?.grade ?: 0
                val level = current.link?.level ?: 0
                val otherLevel = other.link?.level ?: 0
                if (grade > otherGrade) true else if (grade == otherGrade) {
                    if (level > otherLevel) true else if (level == otherLevel) {
                        if (leftAngle == rightAngle) {
                            current.turnAngle < 0
                        } else {
                            current.turnAngle < other.turnAngle
                        }
                    } else false
                } else false
            } else true
            // invert lets the comparator ask whether b is preferred over a and count a "no" as a
            // win for a.
            return if (invert) !result else result
        }

        /**
         * Flattens each node's pendingChildren into one list in input order; a null
         * pendingChildren adds nothing, and the collected nodes are not walked further.
         */
        fun collectChildren(allNode: ArrayList<PathNode>): ArrayList<PathNode> {
            val pending = ArrayList<PathNode>()
            for (node in allNode) {
                node.pendingChildren?.let { pending.addAll(it) }
            }
            return pending
        }

        /**
         * Gathers the tree nodes plus their pendingChildren. For each unflagged node with a link,
         * it adds a tracker to node.groups for every extra link that is both a TypedSection and a
         * SafetyPoint. A node is flagged after processing even when it had no sections, so repeat
         * calls add no duplicates. Nodes without a link are skipped and left unflagged.
         */
        fun buildGuides(builder: RouteTreeBuilder) {
            val allNodes = builder.collectAllNodes()
            val combined = ArrayList<PathNode>()
            combined.addAll(allNodes)
            combined.addAll(collectChildren(allNodes))
            builder.lock.withLock {
                val ids = ArrayList<Long>()
                for (node in combined) {
                    node.link?.linkId?.let { ids.add(it) }
                }
                ids.toMutableSet()
            }
            for (node in combined) {
                if (node.flagged) continue
                val link = node.link ?: continue
                // groups is created on first use so trackers can be appended below.
                if (node.groups == null) node.groups = ArrayList()
                val points = link.extraLinks
                if (points != null && points.size > 0) {
                    for (point in points) {
                        val segment = point as? TypedSection
                        val safetyPoint = point as? SafetyPoint
                        if (segment == null || safetyPoint == null) continue
                        var code = 0
                        var distance = 0
                        // The section type picks which subclass to read. Type 1 yields a distance
                        // with code 0. Any other type, or a failed cast, leaves code and distance
                        // at 0 and still produces a tracker.
                        when (segment.type) {
                            1 -> {
                                val base = segment as? SafetySectionBase
                                if (base != null) {
                                    distance = link.projectDistance(base.location.pos)
                                }
                            }
                            3 -> {
                                val flagged = segment as? SafetySectionFlagged
                                if (flagged != null) {
                                    code = flagged.code
                                    distance = link.projectDistance(flagged.location.pos)
                                }
                            }
                            5 -> {
                                val limit = segment as? SafetySectionLimit
                                if (limit != null) {
                                    code = limit.limit
                                    distance = link.projectDistance(limit.location.pos)
                                }
                            }
                            6 -> {
                                val schedule = segment as? SafetySectionSchedule
                                if (schedule != null) {
                                    code = schedule.resolveValue()
                                    distance = link.projectDistance(schedule.location.pos)
                                }
                            }
                            7 -> {
                                val group = segment as? SafetySectionGroup
                                if (group != null) {
                                    code = group.code
                                    distance = link.projectDistance(group.location.pos)
                                }
                            }
                        }
                        // Each tracker starts with IntSection(0, 0), the link's kind as an Int,
                        // and the initial safety and voice statuses.
                        val guide = SafetyVoiceTracker(
                            safetyPoint,
                            segment.type,
                            IntSection(0, 0),
                            code,
                            distance,
                            link.kind.toInt(),
                            KNNLSafeyStatus.KNNLSafeyStatus_Init,
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_None
                        )
                        node.groups?.add(guide)
                    }
                }
                node.flagged = true
            }
        }

        // Depth-first search that leaves the route to the node with the given link id in path
        fun findPath(target: PathNode?, linkId: Long, path: ArrayList<PathNode>, flag: SearchFlag) {
            if (target == null) return
            // The node is added before the match check, so on success path runs from the first
            // target down to the match, both included; a target that matches itself gives just
            // [target].
            path.add(target)
            val currentLink = target.link
            if (currentLink != null && currentLink.linkId == linkId) {
                flag.found = true
                return
            }
            // Once any descendant sets flag.found, the remaining siblings are skipped at every
            // level.
            if (!flag.found) {
                target.children?.forEach { next ->
                    if (!flag.found) findPath(next, linkId, path, flag)
                }
            }
            // A subtree without a match removes its own node, so after a failed search path is
            // left as it was on entry.
            if (!flag.found) {
                path.removeLastOrNull()
            }
        }
    }
}
