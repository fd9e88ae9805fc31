/*
 * Wraps an optional LinkIndex, which is null when none is held.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.link.LinkIndex

class LinkHolder(val link: LinkIndex? = null)
