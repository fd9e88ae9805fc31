package com.brisavik.knsdk.route

/** A tollgate on the route: its fare (in units of 10 won) and one flag a lane, nonzero for hi-pass. */
class TollInfo(val cost: Int, val laneFlags: List<Byte>?)
