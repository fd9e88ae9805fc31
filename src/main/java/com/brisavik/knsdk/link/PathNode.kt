/*
 * Grows a tree of road links forward from a starting link and keeps a frontier list of the nodes
 * where each path currently ends. Each node copies its parent's link-id path and carries four
 * running sums. One is road distance. Two add a bearing penalty (cosine minus one) at every step,
 * and one adds it only at forks. These sums decide whether a connected link is followed, parked as
 * a pending child, or ends the branch. expandBranches only builds new nodes, while collectBranches
 * walks the existing tree again and reuses children and pending children. rebaseBranches and
 * resetState move the origin to a node, so later thresholds are measured from there.
 */
package com.brisavik.knsdk.link

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.matching.LinkMeshCache
import kotlin.math.min

/**
 * The creator passes in the parent, the three penalty sums and accumulatedCost. A child keeps
 * cumulativeDist unchanged after a link with one successor and adds the fork penalty after a link
 * with several. When a parent is given, the constructor reads the parent's last segment and this
 * link's first segment, so both polylines need at least two points.
 */
class PathNode(
    var parent: PathNode?, 
    aLink: SafetyRouteLink, 
    var cumulativeDist: Double,
    var lateralOffset: Double,
    var lateralAcc: Double,
    var accumulatedCost: Double
) {
    val link: SafetyRouteLink = aLink
    /**
     * Link ids from the root to this node, with this node last. It is used to refuse links already
     * on the path, and rebaseBranches trims it.
     */
    var linkIds: ArrayList<Long> = ArrayList()
    /**
     * Successors that passed the turn and distance thresholds and were expanded; this is null
     * until the first one is added.
     */
    var children: ArrayList<PathNode>? = null
    /**
     * Successors whose turn failed the thresholds but whose lateralAcc stayed above -0.3.
     * collectBranches promotes them to children when a later pass admits them.
     */
    var pendingChildren: ArrayList<PathNode>? = null
    var groups: MutableList<SafetyVoiceTracker>? = null
    var flagged = false
    var turnAngle = 0
    /**
     * Read once at construction. When it is null, both expansion methods return a copy of the
     * input list unchanged.
     */
    val linkGraph: LinkMeshCache? = KNSDK.sharedNetworkLinkManager()?.roadCache
    /**
     * Set true when a connected link id has no attribute at this link's end point, and false when
     * one is found. With several connected links, the last lookup decides.
     */
    var offRoute: Boolean = false
    /**
     * When accumulatedCost is 200 or less the near pair applies, and above 200 the far pair
     * applies. No successor is tried once accumulatedCost passes distanceLimit. The min offsets
     * bound this node's cumulativeDist, and the max offsets bound the child's penalty sum.
     */
    var distanceLimit = 1200.0
    var nearMinOffset = -1.0
    var nearMaxOffset = -1.3
    val farMinOffset = -0.5
    val farMaxOffset = -0.7

    init {
        if (parent != null) {
            // Copying the parent's list instead of sharing it lets rebaseBranches trim each node's
            // path separately.
            linkIds.addAll(parent!!.linkIds)
            linkIds.add(link.linkId)
        } else {
            linkIds.clear()
            linkIds.add(link.linkId)
        }

        // Kind 0 sets the limit and the near thresholds, and kind 1 sets only the limit, to the
        // same values as the field defaults. resetState repeats this step.
        link.kind.let { kind ->
            when (kind) {
                0.toByte() -> {
                    distanceLimit = 1200.0
                    nearMinOffset = -1.0
                    nearMaxOffset = -1.3
                }
                1.toByte() -> distanceLimit = 1200.0
                else -> {}
            }
        }

        // Turn from the end of the parent link onto this link, normalised to [-180, 180]
        parent?.link?.let { plink ->
            val pn = plink.polyline.count
            // Bearing of the parent's last segment, compared below with the first segment of this
            // link.
            val bear1 = GeometryUtil.bearingDegrees(plink.polyline.points[pn - 2], plink.polyline.points[pn - 1])

            val bear2 = GeometryUtil
                .bearingDegrees(link.polyline.points[0], link.polyline.points[1])

            // Example: bear1 350 and bear2 10 give -340, which is wrapped to 20.
            var angle = bear2 - bear1
            if (angle > 180) {
                angle -= 360
            } else if (angle < -180) {
                angle += 360
            }

            this.turnAngle = angle
        }
    }

    /**
     * Returns the frontier after expanding this node. That is the input nodes plus dead ends,
     * minus this node when it gained a child that takes over the walk. A single successor is
     * followed by tail recursion, while at a fork each admitted successor is expanded recursively
     * in turn with the running list. At a fork, links that already have a child are skipped, so a
     * second call only tries links without one.
     */
    fun expandBranches(branchNodes: List<PathNode>): MutableList<PathNode> {
        var nodes: MutableList<PathNode> = ArrayList()

        nodes.addAll(branchNodes)
        
        val plink = this.link
        val linkCache = linkGraph
        
        if (linkCache == null) {
            return nodes
        }
        
        val polyline = plink.polyline
        // End point of this link, used to look up the attribute of each connected link id.
        val tgtPos = polyline.points[polyline.count - 1]
        val lcount = plink.connectedLinks.size

        when {
            lcount == 1 -> {
                val nextLink = linkCache.getAttributeAt(plink.connectedLinks[0].linkId, tgtPos)
                if (nextLink != null) {
                    this.offRoute = false
                    
                    // The next link is already on the path, so the walk stops here and this node
                    // is kept once as a frontier end.
                    if (linkIds.contains(nextLink.linkId)) { 
                        val index = nodes.indexOfFirst { isSameNode(this, it) }
                        if (index == -1) { nodes.add(this) }
                        return nodes
                    }

                    // A link of kind below 8 never continues onto one of kind 8 or above, and
                    // links with direction 6, 8 or 9 are never entered. In both cases this node is
                    // neither added to nor removed from the frontier.
                    if (plink.kind < 8 && nextLink.kind >= 8) { return nodes }
                    if (nextLink.direction == 6.toByte() || nextLink.direction == 8.toByte() || nextLink.direction == 9.toByte()) { return nodes }

                    val nextPolyline = nextLink.polyline
                    // A next link with fewer than two points has no bearing, so the branch ends at
                    // this node.
                    if (nextPolyline.count < 2) { nodes.add(this); return nodes }
                    val bearing1 = GeometryUtil.bearingDegrees(polyline.points[polyline.count - 2], polyline.points[polyline.count - 1])
                    val bearing2 = GeometryUtil.bearingDegrees(nextPolyline.points[0], nextPolyline.points[1])
                    val bearing3 = GeometryUtil.bearingDegrees(nextPolyline.points[nextPolyline.count - 2], nextPolyline.points[nextPolyline.count - 1])

                    // A next link heading nearly opposite ends this branch
                    if (GeometryUtil.cosOfAngleDifference(bearing1, bearing2) > -0.95) {
                        // mobeDistance takes the sharper of the turns into the next link's first
                        // and last segments. For example, a straight start (cos 1) and a 60-degree
                        // end (cos 0.5) give 0.5, which is a penalty of -0.5.
                        val mobeDistance = min(GeometryUtil.cosOfAngleDifference(bearing1, bearing2), GeometryUtil.cosOfAngleDifference(bearing1, bearing3))
                        val cosDistance = GeometryUtil.cosOfAngleDifference(bearing1, bearing2) - 1.0
                        // The distance is this node's cost plus the whole next link. The limit
                        // test below uses this node's cost, so a child may end up beyond
                        // distanceLimit and is only stopped when it expands.
                        val distance = this.accumulatedCost + nextLink.totalDistance
                        var offset = (mobeDistance - 1.0) + this.lateralOffset
                        val cos = cosDistance + this.lateralAcc

                        if (this.accumulatedCost <= distanceLimit) {
                            // Example: cost 150, lateralOffset -0.4 and a penalty of -0.8 give an
                            // offset of -1.2. That is above -1.3, so the link is followed. At cost
                            // 300 the same -1.2 fails the far bound of -0.7.
                            val underLimit = (this.accumulatedCost <= 200.0 && offset > nearMaxOffset)
                            val overLimit = (this.accumulatedCost > 200.0 && offset > farMaxOffset)
                            
                            if (underLimit || overLimit) {
                                // With a single successor, cumulativeDist passes through
                                // unchanged.
                                val childNode = PathNode(this, nextLink, cumulativeDist, offset, cos, distance)
                                this.children = this.children ?: ArrayList()
                                this.children!!.add(childNode)

                                // This node stops being a frontier end because its child continues
                                // the walk.
                                val selfIndex = nodes.indexOfFirst { isSameNode(this, it) }
                                if (selfIndex != -1) { nodes.removeAt(selfIndex) }
                                return childNode.expandBranches(nodes)
                            } else {
                                // A rejected turn that stays mild on lateralAcc is kept as a
                                // pending child for collectBranches. This node ends the branch in
                                // both cases.
                                if (cos > -0.3) {
                                    val childNode = PathNode(this, nextLink, cumulativeDist, offset, cos, distance)
                                    this.pendingChildren = this.pendingChildren ?: ArrayList()
                                    this.pendingChildren!!.add(childNode)
                                } 
                                nodes.add(this)
                                return nodes
                            }
                        } else {
                            nodes.add(this)
                            return nodes
                        }
                    } else {
                        // A near-reversal drops this branch: this node is removed from the
                        // frontier and not added back.
                        val index = nodes.indexOfFirst { isSameNode(this, it) }
                        if (index != -1) { nodes.removeAt(index) }
                        return nodes
                    }
                } else {
                    // There is no attribute for the connected id at this end point, so the node is
                    // marked off route and kept as a frontier end.
                    this.offRoute = true
                }
                nodes.add(this)
                return nodes
            }
            // At a fork, each connected link without a child is tried in order. Filtered links are
            // skipped, reversals are counted in diverge, and admitted links are expanded at once,
            // so nodes grows depth-first.
            lcount >= 2 -> {
                val tgtIds = mutableListOf<Long?>()
                this.children?.forEach { tgtIds.add(it.link.linkId) }
                val isEmpty = tgtIds.isEmpty()
                var diverge = 0
                
                for (i in 0 until lcount) {
                    val linkId = plink.connectedLinks[i].linkId
                    if (isEmpty || !tgtIds.contains(linkId)) {
                        val connLink = linkCache.getAttributeAt(linkId, tgtPos)
                        if (connLink == null || connLink.polyline.count < 2) {
                            if (connLink == null) { this.offRoute = true }
                            continue
                        }
                        this.offRoute = false

                        // A link already on the path makes this node a frontier end, but the loop
                        // goes on with the other links.
                        if (linkIds.contains(connLink.linkId)) { 
                            nodes.add(this) 
                            continue 
                        }

                        if (plink.kind < 8 && connLink.kind >= 8) { continue }
                        if (connLink.direction == 6.toByte() || connLink.direction == 8.toByte() || connLink.direction == 9.toByte()) { continue }

                        val connPolyline = connLink.polyline
                        val bearing1 = GeometryUtil.bearingDegrees(polyline.points[polyline.count - 2], polyline.points[polyline.count - 1])
                        val bearing2 = GeometryUtil.bearingDegrees(connPolyline.points[0], connPolyline.points[1])
                        val bearing3 = GeometryUtil.bearingDegrees(connPolyline.points[connPolyline.count - 2], connPolyline.points[connPolyline.count - 1])

                        if (GeometryUtil.cosOfAngleDifference(bearing1, bearing2) <= -0.95) {
                            diverge++
                        } else {
                            val distance = this.accumulatedCost + connLink.totalDistance
                            val mobeDistance = min(GeometryUtil.cosOfAngleDifference(bearing1, bearing2), GeometryUtil.cosOfAngleDifference(bearing1, bearing3))
                            val cosDistance = GeometryUtil.cosOfAngleDifference(bearing1, bearing2) - 1.0
                            var offset = (mobeDistance - 1.0) + this.lateralOffset
                            val cos = cosDistance + this.lateralAcc
                            // At a fork the fork-only penalty sum grows too. The test checks this
                            // node's sum against the min offset and the child's sum against the
                            // max offset. Example: cumulativeDist -0.2 with a penalty of -0.6
                            // gives -0.8. This passes near (-0.2 ≥ -1.0 and -0.8 > -1.3) but fails
                            // far (-0.8 ≤ -0.7).
                            val nextDistance = this.cumulativeDist + (mobeDistance - 1.0)

                            if (this.accumulatedCost <= distanceLimit) {
                                val underLimit = (this.accumulatedCost <= 200.0 && this.cumulativeDist >= nearMinOffset && nextDistance > nearMaxOffset)
                                val overLimit = (this.accumulatedCost > 200.0 && this.cumulativeDist >= farMinOffset && nextDistance > farMaxOffset)

                                if (underLimit || overLimit) {
                                    val childNode = PathNode(this, connLink, nextDistance, offset, cos, distance)
                                    this.children = this.children ?: ArrayList()
                                    this.children!!.add(childNode)

                                    // The returned list replaces nodes and carries the frontier
                                    // ends of this subtree into the next connected link.
                                    nodes = childNode.expandBranches(nodes)
                                } else {
                                    if (cos > -0.3) {
                                        val childNode = PathNode(this, connLink, nextDistance, offset, cos, distance)
                                        this.pendingChildren = this.pendingChildren ?: ArrayList()
                                        this.pendingChildren!!.add(childNode)
                                    }
                                }
                            }
                        }
                    }
                }

                // Every non-diverging connected link already has a child: this node is no longer a branch end
                if (this.children == null || lcount - diverge != this.children!!.size) {
                    nodes.add(this)
                } else {
                    val index = nodes.indexOfFirst { isSameNode(this, it) }
                    if (index != -1) { nodes.removeAt(index) }
                }
                return nodes
            }
            else -> {
                return nodes
            }
        }
    }

    /**
     * Makes this node the origin of its subtree by zeroing its four sums. Every descendant reached
     * through children, and every pending child of this node or of a descendant, has this node's
     * old sums subtracted and its path prefix before this link removed. With children, it returns
     * only the input nodes that are this node or one of those descendants, compared by identity
     * because equals is not overridden. Without children, it returns the input unchanged.
     */
    fun rebaseBranches(branchNodes: List<PathNode>): ArrayList<PathNode> {
        val nodes = ArrayList<PathNode>()
        nodes.addAll(branchNodes)
        val linkNodes = ArrayList<PathNode>()

        // Number of ancestor ids before this link in the path. A root gives 0, so its descendants
        // keep their paths whole.
        val count = if (linkIds.size - 1 > 0) linkIds.size - 1 else 0
        // The old sums are saved before zeroing because descendants are shifted by them below.
        val pAccumulatedCost = this.accumulatedCost
        val pLateralOffset = this.lateralOffset
        val pCumulativeDist = this.cumulativeDist
        val pLateralAcc = this.lateralAcc

        this.accumulatedCost = 0.0
        this.lateralOffset = 0.0
        this.cumulativeDist = 0.0
        this.lateralAcc = 0.0

        if (nodes.contains(this)) { linkNodes.add(this) }
        // Only the first entry is set to this link's id; the list keeps its length.
        this.linkIds[0] = this.link.linkId

        val remainArray = ArrayList<PathNode>()
        if (this.children != null) {
            val lastCNodes = ArrayList<PathNode>()
            lastCNodes.addAll(this.children!!)

            this.pendingChildren?.let { remainArray.addAll(it) }

            // Breadth-first walk over children. Each descendant is shifted and loses its first
            // count ids, which are the ancestors of this node. For example, with this path [R, A]
            // and a child path [R, A, B], count 1 leaves [A, B].
            while (lastCNodes.isNotEmpty()) {
                val cNode = lastCNodes.removeFirst()
                if (nodes.contains(cNode)) { linkNodes.add(cNode) }

                cNode.accumulatedCost -= pAccumulatedCost
                cNode.lateralOffset -= pLateralOffset
                cNode.cumulativeDist -= pCumulativeDist
                cNode.lateralAcc -= pLateralAcc

                cNode.pendingChildren?.let { remainArray.addAll(it) }

                for (idx in count - 1 downTo 0) {
                    cNode.linkIds.removeAt(idx)
                }

                cNode.children?.let { lastCNodes.addAll(it) }
            }

            // Pending nodes are trimmed by searching for this link's id, since they can hang at
            // any depth. A path without that id is left whole but is still shifted.
            remainArray.forEach { cNode ->
                val index = cNode.linkIds.indexOfFirst { it == this.link.linkId }
                if (index != -1) {
                    for (idx in index - 1 downTo 0) {
                        cNode.linkIds.removeAt(idx)
                    }
                }
                cNode.accumulatedCost -= pAccumulatedCost
                cNode.lateralOffset -= pLateralOffset
                cNode.cumulativeDist -= pCumulativeDist
                cNode.lateralAcc -= pLateralAcc
            }

            nodes.clear()
            nodes.addAll(linkNodes)

            return nodes
        } else {
            // There are no descendants here, so only this node's own pending children are shifted
            // and trimmed.
            this.pendingChildren?.let {
                if (it.isNotEmpty()) {
                    for (cNode in it) {
                        val index = cNode.linkIds.indexOfFirst { it == this.link.linkId }
                        if (index != -1) {
                            for (idx in index - 1 downTo 0) {
                                cNode.linkIds.removeAt(idx)
                            }
                        }

                        cNode.accumulatedCost -= pAccumulatedCost
                        cNode.lateralOffset -= pLateralOffset
                        cNode.cumulativeDist -= pCumulativeDist
                        cNode.lateralAcc -= pLateralAcc
                    }
                }
            }
            
            if (nodes.contains(this)) { linkNodes.add(this) }
            return nodes
        }
    }

    /**
     * Turns this node into a root by dropping its parent and zeroing its sums, then reapplies the
     * kind thresholds as the constructor does. linkIds keeps its length, with the first entry set
     * to this link.
     */
    fun resetState() {
        this.parent = null
        this.cumulativeDist = 0.0
        this.accumulatedCost = 0.0
        this.lateralOffset = 0.0
        this.lateralAcc = 0.0
        this.linkIds[0] = this.link.linkId

        this.link.kind.let { kind ->
            when (kind) {
                0.toByte() -> {
                    distanceLimit = 1200.0
                    nearMinOffset = -1.0
                    nearMaxOffset = -1.3
                }
                1.toByte() -> distanceLimit = 1200.0
                else -> {}
            }
        }
    }

    /**
     * Works like expandBranches but repeats over an existing tree. Children already built for a
     * connected link are descended into, and a pending child is reused instead of a new node when
     * the thresholds now admit its link. A node present in the input list counts as the start and
     * is never added again by this call, so the frontier gets no second copy of it.
     */
    fun collectBranches(branchNodes: List<PathNode>): MutableList<PathNode> {
        var nodes: MutableList<PathNode> = ArrayList()
        nodes.addAll(branchNodes)

        val isStart = nodes.contains(this)
        val hasPending = pendingChildren?.let { it.size > 0 } ?: false
        
        val plink = this.link
        val linkCache = linkGraph
        
        if (linkCache == null) {
            return nodes
        }
        
        val polyline = plink.polyline
        val tgtPos = polyline.points[polyline.count - 1]
        val lcount = plink.connectedLinks.size

        when {
            // A link with no connections is left as it stands in the list.
            lcount == 0 -> {
                return nodes
            }
            lcount == 1 -> {
                val nextLink = linkCache.getAttributeAt(plink.connectedLinks[0].linkId, tgtPos)
                if (nextLink != null) {
                    this.offRoute = false
                    
                    if (linkIds.contains(nextLink.linkId)) { 
                        if (!isStart) { nodes.add(this) }
                        return nodes
                    }

                    if (plink.kind < 8 && nextLink.kind >= 8) { return nodes }
                    if (nextLink.direction == 6.toByte() || nextLink.direction == 8.toByte() || nextLink.direction == 9.toByte()) { return nodes }

                    val tgtIds = mutableListOf<Long?>()
                    this.children?.forEach { tgtIds.add(it.link.linkId) }

                    // Already expanded: continue from the existing child
                    if (tgtIds.contains(nextLink.linkId)) {
                        // Only the first child is visited; it is the single successor already
                        // expanded.
                        return this.children!!.first().collectBranches(nodes)
                    }

                    val nextPolyline = nextLink.polyline
                    if (nextPolyline.count < 2) {
                        if (!isStart) { nodes.add(this) }
                        return nodes
                    }
                    val bearing1 = GeometryUtil.bearingDegrees(polyline.points[polyline.count - 2], polyline.points[polyline.count - 1])
                    val bearing2 = GeometryUtil.bearingDegrees(nextPolyline.points[0], nextPolyline.points[1])
                    val bearing3 = GeometryUtil.bearingDegrees(nextPolyline.points[nextPolyline.count - 2], nextPolyline.points[nextPolyline.count - 1])

                    if (GeometryUtil.cosOfAngleDifference(bearing1, bearing2) <= -0.95) {
                        val index = nodes.indexOfFirst { isSameNode(this, it) }
                        if (index != -1) { nodes.removeAt(index) }
                    } else {
                        val mobeDistance = min(GeometryUtil.cosOfAngleDifference(bearing1, bearing2), GeometryUtil.cosOfAngleDifference(bearing1, bearing3))
                        val cosDistance = GeometryUtil.cosOfAngleDifference(bearing1, bearing2) - 1.0
                        val distance = this.accumulatedCost + nextLink.totalDistance
                        var offset = (mobeDistance - 1.0) + this.lateralOffset
                        val cos = cosDistance + this.lateralAcc

                        if (this.accumulatedCost <= distanceLimit) {
                            val underLimit = (this.accumulatedCost <= 200.0 && offset > nearMaxOffset)
                            val overLimit = (this.accumulatedCost > 200.0 && offset > farMaxOffset)
                            
                            if (underLimit || overLimit) {
                                // A reused pending child keeps the sums stored when it was
                                // created, not the values computed just above.
                                val childNode = if (hasPending) { 
                                    this.pendingChildren!!.removeFirst() 
                                } else { 
                                    PathNode(this, nextLink, cumulativeDist, offset, cos, distance)
                                }

                                this.children = this.children ?: ArrayList()
                                this.children!!.add(childNode)

                                val selfIndex = nodes.indexOfFirst { isSameNode(this, it) }
                                if (selfIndex != -1) { nodes.removeAt(selfIndex) }
                                return childNode.collectBranches(nodes)
                            } else {
                                if (cos > -0.3) {
                                    // A pending child is created only when none exists. A turn
                                    // whose lateralAcc now falls to -0.3 or below clears any
                                    // pending children.
                                    if (!hasPending) {
                                        val childNode = PathNode(this, nextLink, cumulativeDist, offset, cos, distance)
                                        this.pendingChildren = this.pendingChildren ?: ArrayList()
                                        this.pendingChildren!!.add(childNode)
                                    }
                                } else {
                                    if (hasPending) { this.pendingChildren?.clear() }
                                }
                                if (!isStart) { nodes.add(this) }
                                return nodes
                            }
                        } else {
                            if (!isStart) { nodes.add(this) }
                            return nodes
                        }
                    }
                } else {
                    // A start node whose successor is missing is neither marked off route nor
                    // added.
                    if (!isStart) {
                        this.offRoute = true
                        nodes.add(this)
                    }
                }
                return nodes
            }
            lcount >= 2 -> {
                val tgtIds = mutableListOf<Long?>()
                this.children?.forEach { tgtIds.add(it.link.linkId) }
                val isEmpty = tgtIds.isEmpty()
                var diverge = 0

                val hasSameIds = mutableListOf<Long>()
                this.children?.forEach { hasSameIds.add(it.link.linkId) }
                
                for (i in 0 until lcount) {
                    val linkId = plink.connectedLinks[i].linkId
                    if (isEmpty || !tgtIds.contains(linkId)) {
                        val connLink = linkCache.getAttributeAt(linkId, tgtPos)
                        if (connLink == null || connLink.polyline.count < 2) {
                            if (connLink == null) { this.offRoute = true }
                            continue
                        }
                        this.offRoute = false

                        if (linkIds.contains(connLink.linkId)) { 
                            if (!isStart) { nodes.add(this) }
                            continue 
                        }

                        if (plink.kind < 8 && connLink.kind >= 8) { continue }
                        if (connLink.direction == 6.toByte() || connLink.direction == 8.toByte() || connLink.direction == 9.toByte()) { continue }

                        if (hasSameIds.contains(connLink.linkId)) { 
                            nodes = this.children!!.first { it.link.linkId == connLink.linkId }.collectBranches(nodes)
                            continue
                        }

                        val connPolyline = connLink.polyline
                        val bearing1 = GeometryUtil.bearingDegrees(polyline.points[polyline.count - 2], polyline.points[polyline.count - 1])
                        val bearing2 = GeometryUtil.bearingDegrees(connPolyline.points[0], connPolyline.points[1])
                        val bearing3 = GeometryUtil.bearingDegrees(connPolyline.points[connPolyline.count - 2], connPolyline.points[connPolyline.count - 1])

                        if (GeometryUtil.cosOfAngleDifference(bearing1, bearing2) <= -0.95) {
                            diverge++
                        } else {
                            val distance = this.accumulatedCost + connLink.totalDistance
                            val mobeDistance = min(GeometryUtil.cosOfAngleDifference(bearing1, bearing2), GeometryUtil.cosOfAngleDifference(bearing1, bearing3))
                            val cosDistance = GeometryUtil.cosOfAngleDifference(bearing1, bearing2) - 1.0
                            // The same fork penalty as nextDistance in expandBranches.
                            val tmpCumulativeDist = this.cumulativeDist + (mobeDistance - 1.0)
                            var offset = this.lateralOffset + (mobeDistance - 1.0)
                            val cos = cosDistance + this.lateralAcc

                            if (this.accumulatedCost <= distanceLimit) {
                                if ((this.accumulatedCost <= 200.0 && this.cumulativeDist >= nearMinOffset && tmpCumulativeDist > nearMaxOffset) ||
                                   (this.accumulatedCost > 200.0 && this.cumulativeDist >= farMinOffset && tmpCumulativeDist > farMaxOffset)) {
                                    // Reuse a pending child for the same link if there is one
                                    var childNode = this.pendingChildren?.indexOfFirst { it.link.linkId == connLink.linkId } ?: -1
                                    // A pending child for the same link is moved into children and
                                    // keeps its stored sums; otherwise a new node is built.
                                    var node = if (childNode != -1) { pendingChildren!!.removeAt(childNode) } else { PathNode(this, connLink, tmpCumulativeDist, offset, cos, distance) }
                                    this.children = this.children ?: ArrayList()
                                    this.children!!.add(node)
                                    nodes = node.collectBranches(nodes)
                                } else {
                                    if (cos > -0.3) {
                                        // At most one pending child is kept for each connected
                                        // link.
                                        val sameCnt = this.pendingChildren?.count { it.link.linkId == connLink.linkId } ?: 0
                                        if (sameCnt > 0) { continue }

                                        var childNode = PathNode(this, connLink, tmpCumulativeDist, offset, cos, distance)
                                        pendingChildren = pendingChildren ?: ArrayList()
                                        pendingChildren?.add(childNode)
                                    }
                                }
                            }
                        }
                    } else {
                        // A connected link that already has a child is walked again through that
                        // child, so frontier ends deep in the tree are collected.
                        nodes = this.children!!.first { it.link.linkId == linkId }.collectBranches(nodes)
                    }
                }

                // The same frontier decision as in expandBranches, except that a start node can
                // only be removed here, never added.
                if (this.children == null || lcount - diverge != this.children!!.size) {
                    if (!isStart) { nodes.add(this) } 
                } else {
                    val index = nodes.indexOfFirst { isSameNode(this, it) }
                    if (index != -1) { nodes.removeAt(index) }
                }
                return nodes
            }
            else -> {
                return nodes
            }
        }
    }

    companion object {
        @JvmStatic
        fun isSameNode(lhs: PathNode, rhs: PathNode): Boolean {
            // Compares two nodes by path length, link, parent link and three of the sums, using
            // exact Double equality. cumulativeDist and the ids before the parent are not
            // compared. Two roots match on the parent test because both parents are null.
            return if (lhs.linkIds.size == rhs.linkIds.size && 
                lhs.link.linkId == rhs.link.linkId && 
                lhs.parent?.link?.linkId == rhs.parent?.link?.linkId && 
                lhs.lateralOffset == rhs.lateralOffset && 
                lhs.accumulatedCost == rhs.accumulatedCost && 
                lhs.lateralAcc == rhs.lateralAcc) {
                true
            } else {
                false
            }
        }
    }
}
