/*
 * Describes a checkpoint on a route by index, type, position, sections, distance, time and a limit
 * that can vary by day and time of day. getCurrentLimit scans the timeLimits JSON entries for one
 * that matches today's day bit and the current HHmm time, and caches the result in windowLimit
 * until the minute changes. serialize and deSerialize write and read the same fields in the same
 * order, so a field added to one must be added to the other at the same position.
 */
package com.brisavik.knsdk.route

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.protocol.KNSerializable
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.BinaryWriter
import com.brisavik.knsdk.download2.IntSection

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONObject

/**
 * aAfterSection defaults to a new section with aSection's from and to; init copies the constructor
 * values into the mutable properties.
 */
open class RouteCheckpoint(
    aIndex: Int,
    aType: Short,
    pos: IntPoint,
    aSection: IntSection,
    aAfterSection: IntSection = IntSection(aSection.from, aSection.to),
    aLimit: Short,
    aDist: Int,
    aTime: Int,
    var timeLimits: MutableList<JSONObject>? = null,
    var ids: MutableList<Int>? = null
) : KNSerializable {
    var index: Int = 0
    var type: Short = 696
    var pos: IntPoint
    var limit: Short = 0
    var section: IntSection
    var afterSection: IntSection
    var dist: Int = 0
    var time: Int = 0
    var parent: RouteCheckpoint? = null
    /**
     * HHmm value the cached windowLimit was computed for, or -1 before the first evaluation.
     */
    var currentLimitTime: Int = -1
    /**
     * Limit from the matching time window, or null when no window matched at the last evaluation.
     */
    private var windowLimit: Short? = null
    /**
     * Not part of the serialized data, so it starts false on every new instance.
     */
    private var windowChecked = false
    val position get() = section
    /** The limit in force now: the time limit that applies, else the fixed one. */
    @get:JvmName("currentLimitValue")
    val currentLimit: Int get() = getCurrentLimit().toInt()

    init
    {
        index = aIndex
        type = aType
        this.pos = pos
        section = aSection
        afterSection = aAfterSection
        limit = aLimit
        dist = aDist
        time = aTime
    }

    /**
     * Each count is written before its items; an empty list writes 0 and no items, and a null list
     * writes -1 and no items.
     */
    override fun serialize(aBw: BinaryWriter)
    {
        aBw.writeInt(index)
        aBw.writeShort(type)
        aBw.writeInt(pos.x)
        aBw.writeInt(pos.y)
        aBw.writeShort(limit)
        // A missing list is written with a count of -1
        val timeLimitCount = timeLimits?.count() ?: -1
        aBw.writeInt(timeLimitCount)
        if (timeLimitCount > 0)
        {
            timeLimits?.forEach()
            {
                aBw.writeString(it.toString());
            }
        }
        val idCount = ids?.count() ?: -1
        aBw.writeInt(idCount)
        if (idCount > 0)
        {
            ids?.forEach {
                aBw.writeInt(it)
            }
        }
        aBw.writeInt(section.from)
        aBw.writeInt(section.to)
        aBw.writeInt(afterSection.from)
        aBw.writeInt(afterSection.to)
        aBw.writeInt(dist)
        aBw.writeInt(time)
        // Stored with the checkpoint; a restored checkpoint re-evaluates its limit on first
        // use.
        aBw.writeInt(currentLimitTime)
    }

    /**
     * Returns false on any exception, but fields read before the failure keep their new values.
     */
    override fun deSerialize(aBr: BigEndianReader): Boolean
    {
        try
        {
            index = aBr.readInt()
            type = aBr.readShort()
            pos = IntPoint(aBr.readInt(), aBr.readInt())
            limit = aBr.readShort()

            run {
                val i = aBr.readInt()
                // A count of 0 or -1 reads no items and leaves the existing list as it was.
                if (i > 0) {
                    timeLimits = ArrayList()

                    for (j in 0 until i) {
                        val len = aBr.readInt()
                        val s = aBr.readString( len )
                        val jsonobj = JSONObject( s )
                        timeLimits?.add(jsonobj)
                    }
                }
            }

            run {
                val i = aBr.readInt()
                if (i > 0) {
                    ids = ArrayList()

                    for (j in 0 until i) {
                        val id = aBr.readInt()
                        ids?.add(id)
                    }
                }
            }

            section = IntSection(aBr.readInt(), aBr.readInt())
            afterSection = IntSection(aBr.readInt(), aBr.readInt())
            dist = aBr.readInt()
            time = aBr.readInt()
            currentLimitTime = aBr.readInt()

            return true
        }
        catch( e: Exception ) {
            return false
        }

    }

    fun getCurrentLimit(): Short
    {
        timeLimits?.let {

            // Formatted as HHmm and then parsed as Int, so 09:05 becomes 905, comparable with
            // startTime and endTime.
            val sdf = SimpleDateFormat("HHmm", Locale.getDefault())
            val calendar = Calendar.getInstance()
            calendar.setTime( Date() )

            val currentTime = sdf.format(calendar.time).toInt()
            // The limit is only re-evaluated when the current HHmm value changes, or on first use
            if (currentTime != currentLimitTime || !windowChecked)
            {
                currentLimitTime = currentTime
                windowChecked = true
                windowLimit = null
                // Throws if KNSDK.configuration is null, but only when timeLimits is set and a
                // re-evaluation is due.
                val config = KNSDK.configuration!!;
                // Example: if getDayOfWeekOrHoliday returns 2, shift is 5, and a dayInfo of 32
                // (binary 100000) gives (32 shr 5) and 1 = 1, which is a match.
                val shift = 7 - config.getDayOfWeekOrHoliday();
                for (timeLimit in it)
                {
                    // Bit (7 - day) of dayInfo tells whether this time limit applies today
                    val dayInfo = timeLimit.optInt("dayInfo");
                    val isMatchDayInfo = ((dayInfo shr shift) and 1) == 1;

                    if( isMatchDayInfo )
                    {
                        val startTime = timeLimit.optInt("startTime");
                        val endTime = timeLimit.optInt("endTime");

                        // Both ends are inclusive, so with startTime 700 and endTime 900 a time of
                        // 900 still matches; the first matching entry wins.
                        if (startTime <= currentTime && currentTime <= endTime)
                        {
                            windowLimit = timeLimit.optInt("limit").toShort();
                            break
                        }
                    }
                }
            }
        }
        // When no entry matches, the fixed limit is returned.
        return (if (timeLimits != null) windowLimit else null) ?: limit
    }
}
