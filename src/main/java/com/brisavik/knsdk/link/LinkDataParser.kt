/*
 * Decodes a big-endian binary blob, accepted only when its leading version int is 1, into
 * directional route links and safety points, and publishes them through the inherited linkMap and
 * extraLinks. Each link record yields up to two SafetyRouteLink objects that share one point list
 * and one bounding box: the forward one keeps the stored point order and the backward one reverses
 * it. Safety point records follow. Section classes read the rest of a supported record from the
 * shared reader, and every other record is skipped field by field, so each branch must consume
 * exactly its record's bytes or every later read is misaligned. Each built point is also attached
 * to the link whose map key equals its timestamp as a string.
 */
package com.brisavik.knsdk.link

import com.brisavik.knsdk.common.category.toBoolean
import com.brisavik.knsdk.common.util.IndexedIntPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.safety.SafetyPoint
import com.brisavik.knsdk.safety.SafetySectionBase
import com.brisavik.knsdk.safety.SafetySectionFlagged
import com.brisavik.knsdk.safety.SafetySectionGroup
import com.brisavik.knsdk.safety.SafetySectionLimit
import com.brisavik.knsdk.safety.SafetySectionSchedule

class LinkDataParser(data: ByteArray): LinkIndex( data ) {
   /**
    * Parsing runs once the LinkIndex constructor has received the same array.
    */
   init { parse( data ) }

   fun parse( data : ByteArray ) {
      val buffer = BigEndianReader( data )
      val ver = buffer.readInt()

      // Any other version reads nothing further and leaves linkMap and extraLinks as LinkIndex set
      // them, with no error raised.
      if( ver == 1 ) {
         // parse links
         val linkMap = mutableMapOf<String, SafetyRouteLink>()
         val linkCount = buffer.readInt()

         for (i in 0 until linkCount) {
            val forward = buffer.readLong()
            val backward = buffer.readLong()
            val geo1 = buffer.readLong()
            val geo2 = buffer.readLong()
            val kind = buffer.readByte()
            // Kotlin's remainder keeps the dividend's sign, so a stored 23 becomes 3 and -13
            // becomes -3; oneway is reduced the same way.
            val direction = (buffer.readByte() % 10).toByte()
            val width = (buffer.readByte() % 10).toByte()
            val level = buffer.readByte()
            val grade = buffer.readByte()
            val oneway = buffer.readByte() % 10
            val toll = buffer.readByte().toBoolean()

            // The count is treated as at least 1, because points[0] is read without a check and an
            // empty list would throw there.
            val pcount = buffer.readShort().toInt()
            val points = mutableListOf<IntPoint>()
            for( j in 0 until pcount ) points.add(IntPoint( 0,0 ))

            val forlen = DoubleArray( pcount )
            points[0].x = buffer.readInt()
            points[0].y = buffer.readInt()
            // The box starts as a single point at the first vertex, built from new IntPoint copies
            // so that widening it never moves points[0].
            val bound = MBR( IntPoint(points[ 0 ].x, points[ 0 ].y), IntPoint(points[ 0 ].x, points[ 0 ].y) )
            forlen[ 0 ] = 0.0
            for( j in 1 until pcount ) {
               points[j].x = buffer.readInt()
               points[j].y = buffer.readInt()
               // forlen[j] holds the length of the segment ending at point j, and forlen[0] is 0.
               forlen[ j ] = GeometryUtil.distanceOfNumbers(points[ j - 1 ].x, points[ j - 1 ].y, points[ j ].x, points[ j ].y)
               bound.min.x = Math.min( bound.min.x, points[j].x )
               bound.min.y = Math.min( bound.min.y, points[j].y )
               bound.max.x = Math.max( bound.max.x, points[j].x )
               bound.max.y = Math.max( bound.max.y, points[j].y )
            }

            // read forward
            var forwardLink : SafetyRouteLink? = null
            // A negative id marks a missing direction, but its connected-link count byte is still
            // present, and each entry takes 10 bytes (an 8-byte long plus a 2-byte short).
            if( forward >= 0 ) {
               val icount = buffer.readByte().toShort()
               val links = ArrayList<ConnectedLinkInfo>()
               for( j in 0 until icount ) links.add(  ConnectedLinkInfo( buffer.readLong(), buffer.readShort() ) )

               val poly = GeometryUtil.createPolyline( pcount )
               var pointDist: MutableList<Int> = ArrayList<Int>( pcount )
               for( j in 0 until pcount ) pointDist.add(0)

               var d = 0.0
               // pointDist holds the rounded running distance from the start. For segment lengths
               // 0, 3.4 and 2.3, d runs 0, 3.4, 5.7 and the stored values are 0, 3, 6.
               for( j in 0 until pcount ) {
                  poly.points[j] = points[ j ]
                  d += forlen[j]
                  pointDist[j] = java.lang.Math.rint( d ).toInt()
               }

               forwardLink = SafetyRouteLink( forward, poly, pointDist, links, bound, geo1, kind, direction, width, level, grade )
            } else
               buffer.skip((buffer.readByte() * 10))             // skip connected links

            // read backward
            var backwardLink : SafetyRouteLink? = null
            if( backward >= 0 ) {
               val icount = buffer.readByte().toShort()
               val links = ArrayList<ConnectedLinkInfo>()
               for( j in 0 until icount ) links.add(  ConnectedLinkInfo( buffer.readLong(), buffer.readShort() ) )

               // This is a separate polyline, but it holds the same IntPoint objects and the same
               // bound as the forward link.
               val poly = GeometryUtil.createPolyline( pcount )
               var pointDist: MutableList<Int> = ArrayList<Int>( pcount )
               for( j in 0 until pcount ) pointDist.add(0)

               var d = 0.0
               // Each distance is stored before its segment is added, because forlen[reversedIdx]
               // measures the segment from reversedIdx-1 to reversedIdx, which leads to the next
               // backward point. With lengths 0, 3.4 and 2.3 the result is 0, 2, 6.
               for( j in 0 until pcount ) {
                  val reversedIdx = (pcount-1-j)
                  poly.points[j] = points[ reversedIdx ]
                  pointDist[j] = Math.rint( d ).toInt()
                  d += forlen[reversedIdx]
               }

               backwardLink = SafetyRouteLink( backward, poly, pointDist, links, bound, geo2, kind, direction, width, level, grade )
            } else
               buffer.skip((buffer.readByte() * 10))             // skip connected links

            // A count byte is followed by that many 4-byte ints, which are appended to any
            // existing linkDistances. For a missing direction, count×4 bytes are skipped instead.
            if( forward >= 0 ) {
               val linkDist = buffer.readByte().toInt()
               if( linkDist > 0 ) {
                  val dists = ArrayList<Int>()
                  for (j in 0 until linkDist)
                     dists.add( buffer.readInt() )
                  forwardLink?.let {
                     if( it.linkDistances == null ) it.linkDistances = ArrayList()
                     it.linkDistances?.addAll( dists )
                  }
               }
            } else
               buffer.skip((buffer.readByte() * 4))          // skip safety ids

            if( backward >= 0 ) {
               val linkDist = buffer.readByte().toInt()
               if( linkDist > 0 ) {
                  val dists = ArrayList<Int>()
                  for( j in 0 until linkDist )
                     dists.add( buffer.readInt() )
                  backwardLink?.let {
                     if( it.linkDistances == null ) it.linkDistances = ArrayList()
                     it.linkDistances?.addAll( dists )
                  }
               }
            } else
               buffer.skip((buffer.readByte() * 4))          // skip safety ids

            // Keys are decimal id strings. If both directions carry the same id, the backward link
            // replaces the forward one.
            if( forwardLink != null )
               linkMap.put( forward.toString(), forwardLink )
            if( backwardLink != null )
               linkMap.put( backward.toString(), backwardLink )
         }

         // parse safety points(sections)
         val safetyPoints = mutableListOf<SafetyPoint>()
         // Each record starts with a 25-byte header: int index, long timestamp, byte dataType,
         // short geotype, short idx, int x and int y.
         val spCount = buffer.readInt()
         for( i in 0 until spCount ) {
            val index = buffer.readInt()
            val timestamp = buffer.readLong()
            val dataType = buffer.readByte().toInt()
            var geotype = buffer.readShort().toInt()
            val idx = buffer.readShort()
            val x = buffer.readInt()
            val y = buffer.readInt()
            val loc = IntPoint( x, y )
            val position = IndexedIntPoint( idx.toInt(), loc )

            // unsupported entries are skipped without creating a safety point
            var sp : SafetyPoint? = null
            // A dataType outside 1..7 reads nothing past the header, so the next record starts
            // right after it.
            when( dataType ) {
               1 -> {
                  // Type 1 geotypes outside this set read nothing more. Geotype 25 is stored as 11
                  // before the section is built.
                  if( geotype == 31 || geotype == 32 || geotype == 98 || geotype == 99 || geotype == 104 || (geotype in 0..6) || (geotype in 10..18) || (geotype in 20..25) ) {
                     if( geotype == 25 ) geotype = 11
                     sp = SafetySectionBase( index, timestamp, geotype, position, buffer )
                  }
               }
               2 -> {
                  // Type 2 records are never built; their body is a single byte.
                  buffer.skip(1)
               }
               3 -> {
                  when( geotype ) {
                     80,81,82,83,84,85,86,87,88,89,90,91,94,95,97,100,101,102,103 ->
                        sp = SafetySectionFlagged( index, timestamp, geotype, position, buffer )
                     else -> {
                        buffer.skip(2)
                        buffer.skip(1)
                        // Other type 3 geotypes have 3 fixed bytes, then a count byte followed by
                        // count×10 bytes.
                        buffer.skip((buffer.readByte() * 10))
                     }
                  }
               }
               // Type 4 records are never built: 4 fixed bytes, then a count byte followed by
               // count×10 bytes.
               4 -> {
                  buffer.skip(2)
                  buffer.skip(2)
                  buffer.skip(( buffer.readByte() * 10))
               }
               5 -> {
                  // Only geotypes 28 and 29 become limit sections; any other geotype has a 2-byte
                  // body.
                  when( geotype ) {
                     28,29->
                        sp = SafetySectionLimit( index, timestamp, geotype, position, buffer )
                     else -> buffer.skip(2)

                  }

               }
               6 -> {
                  // Other type 6 geotypes have 2 bytes, a count byte with count×10 bytes, then cc
                  // groups of 2 bytes plus a count byte with count×12 bytes each.
                  if( geotype == 86 )
                     sp = SafetySectionSchedule( index, timestamp, geotype, position, buffer )
                  else {
                     buffer.skip(2)
                     buffer.skip(( buffer.readByte() * 10))
                     val cc = buffer.readByte()
                     if( cc > 0 ) {
                        for( i in 0 until cc ) {
                           buffer.skip(2)
                           buffer.skip(( buffer.readByte() * 12))
                        }
                     }
                  }
               }
               7 -> {
                  when( geotype ) {
                     92,93,105,106 ->
                        sp = SafetySectionGroup( index, timestamp, geotype, position, buffer )
                     else -> {
                        buffer.skip(2)
                        buffer.skip(1)
                        // Nested week, month and hour rules are skipped. One week rule holding one
                        // month rule with two hour rules takes 3+1+4+1+4+1+16 = 30 bytes.
                        val weekRuleCount = buffer.readByte()
                        if( weekRuleCount > 0 ) {
                           for( i in 0 until weekRuleCount ) {
                              buffer.skip(4)
                              val monthRuleCount = buffer.readByte()
                              if( monthRuleCount > 0 ) {
                                 for( i in 0 until monthRuleCount ) {
                                    buffer.skip(4)
                                    val hourRuleCount = buffer.readByte()
                                    if( hourRuleCount > 0 )
                                       for( i in 0 until hourRuleCount )
                                          buffer.skip(8)
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }

            sp?.let {
               // A point is matched to a link by its timestamp string. A point with no matching
               // link is still kept in safetyPoints.
               val link = linkMap.get( it.timestamp.toString() )
               link?.let { l->
                  if( l.extraLinks == null ) l.extraLinks = ArrayList()
                  l.extraLinks?.add( it )
               }
               safetyPoints.add( it )
            }
         }

         // toMap publishes a read-only copy of the local map.
         this.linkMap = linkMap.toMap()
         val safetyList = mutableListOf<SafetyPoint>()
         // The list is assigned before it is filled; it is the same object, so extraLinks ends up
         // holding every built point.
         this.extraLinks = safetyList
         safetyList.addAll( safetyPoints )
      }
   }
}
