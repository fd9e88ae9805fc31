/*
 * Holds one link of a route. Its road attributes, such as id, length, type, toll and tunnel data,
 * are fixed, while index, traffic status, speed, branch node, node list, cost and width can
 * change. Several getters are aliases: isToll, trafficStatus and routeNodes read toll, status and
 * nodes, roadName returns startNode, pointIndex returns cost, and category() and roadType() both
 * return roadType. valid starts false by default and can be turned on only through markValid.
 */
package com.brisavik.knsdk.route

class RouteLink {
    val linkId: Long
    val linkLength: Long
    val roadType: Byte
    val linkKind: Byte
    val speedClass: Byte
    val widthClass: Byte
    val laneType: Byte
    val toll: Boolean
    val tollType: Byte
    val tunnel: Boolean
    val cityType: Byte
    val oneWay: Boolean
    var index: Int
    var status: Byte
    var speed: Short
    var branchNode: RouteNode?
    val startNode: RouteNode? // nullable
    val endNode: RouteNode? // nullable
    val viaNode: RouteNode? // nullable
    val lanes: MutableList<LaneInfo>? // nullable
    var nodes: MutableList<RouteNode>?
    var cost: Int
    var width: Int
    var valid: Boolean
        /**
         * Only markValid writes it, and only ever to true.
         */
        private set
    val isToll get() = toll
    val routeNodes get() = nodes
    val roadName get() = startNode
    val trafficStatus get() = status
    fun category() = roadType
    fun roadType() = roadType
    fun pointIndex() = cost

    @JvmOverloads
    constructor(
        linkId: Long, linkLength: Long, roadType: Byte, linkKind: Byte, speedClass: Byte, widthClass: Byte, laneType: Byte,
        toll: Boolean, tollType: Byte, tunnel: Boolean, cityType: Byte, oneWay: Boolean, index: Int, status: Byte, speed: Short,
        branchNode: RouteNode?, startNode: RouteNode?, endNode: RouteNode?, viaNode: RouteNode?, // @Nullable
        lanes: MutableList<LaneInfo>?, // @Nullable
        nodes: MutableList<RouteNode>?, cost: Int,
        width: Int, valid: Boolean = false
    ) {
        this.linkId = linkId
        this.linkLength = linkLength
        this.roadType = roadType
        this.linkKind = linkKind
        this.speedClass = speedClass
        this.widthClass = widthClass
        this.laneType = laneType
        this.toll = toll
        this.tollType = tollType
        this.tunnel = tunnel
        this.cityType = cityType
        this.oneWay = oneWay
        this.index = index
        this.status = status
        this.speed = speed
        this.branchNode = branchNode
        this.startNode = startNode
        this.endNode = endNode
        this.viaNode = viaNode
        this.lanes = lanes
        this.nodes = nodes
        this.cost = cost
        this.width = width
        this.valid = valid
    }

    /**
     * Returns null when nodes is null, otherwise a new list of the node names in list order; an
     * empty node list gives an empty list.
     */
    fun getNodeNames(): List<String>? {
        val nodes = this.nodes ?: return null

        return nodes.map { it.name }.toList()
    }

    fun markValid() {
        valid = true
    }
}
