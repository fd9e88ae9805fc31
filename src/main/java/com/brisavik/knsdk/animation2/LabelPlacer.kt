/*
 * LabelPlacer merges the on-screen labels of each label group into one batched quad mesh and
 * tracks a per-label alpha between 0 and 250 for fading. setLabelMaps supplies the groups. When
 * the scene level changes, or during the first frames, updateLabels rebuilds pendingLabels, using
 * buildGeometry for the icon and extra-text maps and an inline copy of the same loop for normal
 * text. On every call it then passes fading-out labels, pending batches and visible labels to the
 * out callback. fade advances the alphas between calls and sets changed so that the next
 * updateLabels rebuilds drawOrder.
 */
package com.brisavik.knsdk.animation2

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.mapgeometry.TextObject
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.min

class LabelPlacer {
	val visibleLabels = mutableSetOf<TextObject>()
	/**
	 * Holds the merged batch objects built on the last rebuild; they are re-emitted on each
	 * updateLabels call until the next rebuild.
	 */
	val pendingLabels = mutableSetOf<TextObject>()
	/**
	 * Labels that still have an alpha but are not in visibleLabels, meaning they are fading out;
	 * rebuilt only when changed is set.
	 */
	val drawOrder = mutableListOf<TextObject>()
	val alphas = mutableMapOf<TextObject, Float>()

	/**
	 * Set by fade when an alpha entry is removed, and by updateLabels while a drawOrder alpha is
	 * between its end values; it triggers the drawOrder rebuild.
	 */
	var changed = false

	/**
	 * currentLevel and targetLevel start unequal, so updateLabels counts frames before it fixes
	 * lastLevel; until then geometry is rebuilt on every call.
	 */
	var currentLevel = -99
	var targetLevel = -100
	var lastLevel = -1
	var frameCount = 0

	/**
	 * Leaves pendingLabels, the label maps and the level counters untouched.
	 */
	fun reset() {
		drawOrder.clear()
		visibleLabels.clear()
		alphas.clear()
		changed = false
	}

	val extraIconMap = HashMap<String, MutableList<TextObject>>()
	val extraTextMap = HashMap<String, MutableList<TextObject>>()
	val normalTextMap = HashMap<String, MutableList<TextObject>>()

	/**
	 * Copies the map entries into owned maps, but the lists themselves are the caller's; new maps
	 * only take effect at the next geometry rebuild.
	 */
	fun setLabelMaps(
		mapExtraIcon: HashMap<String, MutableList<TextObject>>,
		mapExtraText: HashMap<String, MutableList<TextObject>>,
		mapNormalText: HashMap<String, MutableList<TextObject>>
	) {
		extraIconMap.clear()
		extraTextMap.clear()
		normalTextMap.clear()

		extraIconMap.putAll(mapExtraIcon)
		extraTextMap.putAll(mapExtraText)
		normalTextMap.putAll(mapNormalText)
	}

	companion object {
		/**
		 * For each group, the first kept label becomes the batch target and its anchor the origin;
		 * every kept label appends up to two quads to that target, which is trimmed and queued in
		 * pendingLabels.
		 */
		fun buildGeometry(
			renderer: AbstractMapRenderer,
			level: Int,
			placer: LabelPlacer,
			groups: MutableCollection<MutableList<TextObject>>
		) {
			for (labelList in groups) {
				val labelCount = Ref.IntRef()
				val mergedLabel = Ref.ObjectRef<TextObject?>()
				val firstLabel = Ref.ObjectRef<FloatPoint>()
				firstLabel.element = FloatPoint()
				val vertexCursor = Ref.IntRef()
				val indexCursor = Ref.IntRef()

				// Width 2 keeps a label only at zoom 3 or below, and width 3 only above 3; any
				// other width is always kept.
				val labels = labelList.filter { label ->
					when (label.width) {
						2 -> renderer.cameraState.zoomLevel <= 3f
						3 -> renderer.cameraState.zoomLevel > 3f
						else -> true
					}
				}

				labels.forEach { label ->
					if (GeometryUtil.containsFloatPoint(label.offset, renderer.viewBounds2)) {
						renderer.unproject(label.offset.x, label.offset.y, label.anchor)

						// Only upper bounds are checked; anchors with negative screen coordinates
						// still pass.
						if (label.anchor.x < renderer.viewWidth && label.anchor.y < renderer.viewHeight) {
							mergedLabel.element?.index = level
							if (labelCount.element == 0) {
								mergedLabel.element = label
								// Each label may add two quads of 8 floats and 9 indices, so 16
								// floats and 18 shorts per label covers the worst case; the full
								// list size is used, not the filtered count.
								val vertexLength = labelList.size * 4 * 4
								val indexLength = labelList.size * 6 * 3
								if ((mergedLabel.element?.transform?.size ?: 0) < vertexLength) {
									mergedLabel.element?.transform = FloatArray(vertexLength)
								}
								if ((mergedLabel.element?.indices?.size ?: 0) < indexLength) {
									mergedLabel.element?.indices = ShortArray(indexLength)
								}
								firstLabel.element = label.anchor
							}
							label.index = level
							if (
								appendQuadChecked(
									labelCount,
									mergedLabel,
									vertexCursor,
									indexCursor,
									firstLabel.element.minus(label.anchor),
									label.rotatedCorners
								)
							) {
								// labelCount counts quads, not labels, because appendQuad derives
								// vertex numbers from it.
								labelCount.element++
							}
							if (
								appendQuadChecked(
									labelCount,
									mergedLabel,
									vertexCursor,
									indexCursor,
									firstLabel.element.minus(label.anchor),
									label.baseCorners
								)
							) {
								labelCount.element++
							}
						}
					}
				}
				// Trimming to the cursors drops the unused tail, so the mesh holds exactly the
				// written vertices and indices.
				if (vertexCursor.element > 0) {
					mergedLabel.element?.apply {
						transform = transform?.sliceArray(0 until vertexCursor.element)
						indices = indices?.sliceArray(0 until indexCursor.element)
						placer.pendingLabels.add(this)
					}
				}
			}
		}

		// Writes one quad (8 vertex floats, 9 indices) relative to origin if any corner value is non-zero.
		fun appendQuadChecked(
			quadIndex: Ref.IntRef,
			target: Ref.ObjectRef<TextObject?>,
			vertexOffset: Ref.IntRef,
			indexOffset: Ref.IntRef,
			origin: FloatPoint,
			corners: FloatArray
		): Boolean {
			// A corner array that is all zeros writes nothing and returns false, so the caller
			// does not advance the quad count.
			var hasData = false
			corners.forEach {
				if (abs(it) != 0f) {
					hasData = true
				}
			}
			if (!hasData) return false

			var i = vertexOffset.element
			// Only entries 0, 1, 2 and 5 are read, as an axis-aligned box; the other entries
			// matter only for the zero check.
			val minX = corners[0]
			val maxX = corners[2]
			val minY = corners[1]
			val maxY = corners[5]

			target.element?.apply {
				transform?.set(i++, minX - origin.x)
				transform?.set(i++, minY - origin.y)

				transform?.set(i++, maxX - origin.x)
				transform?.set(i++, minY - origin.y)

				transform?.set(i++, maxX - origin.x)
				transform?.set(i++, maxY - origin.y)

				transform?.set(i++, minX - origin.x)
				transform?.set(i++, maxY - origin.y)
			}
			vertexOffset.element = i

			// Each quad owns four consecutive vertices, e.g. quadIndex 3 gives 12, 13, 14 and 15.
			val base = (quadIndex.element * 4).toShort()
			val base2 = (base + 1).toShort()
			val base3 = (base2 + 1).toShort()
			val base4 = (base3 + 1).toShort()


			i = indexOffset.element
			target.element?.apply {
				// The triangles (base, base3, base4) and (base, base2, base3) cover the quad; the
				// three repeated base3 entries form an empty triangle that keeps each quad at 9
				// indices, which matches the 18 per label reserved by the caller.
				indices?.set(i++, base)
				indices?.set(i++, base3)
				indices?.set(i++, base4)
				indices?.set(i++, base)
				indices?.set(i++, base2)
				indices?.set(i++, base3)

				indices?.set(i++, base3)
				indices?.set(i++, base3)
				indices?.set(i++, base3)
			}
			indexOffset.element = i

			return true
		}

		/**
		 * Performs the same writes as appendQuadChecked; the normal-text path in updateLabels
		 * calls this one.
		 */
		fun appendQuad(
			quadIndex: Ref.IntRef,
			target: Ref.ObjectRef<TextObject?>,
			vertexOffset: Ref.IntRef,
			indexOffset: Ref.IntRef,
			origin: FloatPoint,
			corners: FloatArray
		): Boolean {
			var hasData = false
			corners.forEach {
				if (abs(it) != 0f) {
					hasData = true
				}
			}
			if (!hasData) return false

			var i = vertexOffset.element
			val minX = corners[0]
			val maxX = corners[2]
			val minY = corners[1]
			val maxY = corners[5]

			target.element?.apply {
				transform?.set(i++, minX - origin.x)
				transform?.set(i++, minY - origin.y)

				transform?.set(i++, maxX - origin.x)
				transform?.set(i++, minY - origin.y)

				transform?.set(i++, maxX - origin.x)
				transform?.set(i++, maxY - origin.y)

				transform?.set(i++, minX - origin.x)
				transform?.set(i++, maxY - origin.y)
			}
			vertexOffset.element = i

			val base = (quadIndex.element * 4).toShort()
			val base2 = (base + 1).toShort()
			val base3 = (base2 + 1).toShort()
			val base4 = (base3 + 1).toShort()


			i = indexOffset.element
			target.element?.apply {
				indices?.set(i++, base)
				indices?.set(i++, base3)
				indices?.set(i++, base4)
				indices?.set(i++, base)
				indices?.set(i++, base2)
				indices?.set(i++, base3)

				indices?.set(i++, base3)
				indices?.set(i++, base3)
				indices?.set(i++, base3)
			}
			indexOffset.element = i

			return true
		}
	}


	/**
	 * Returns true while any emitted drawOrder or visible label has an alpha other than 0 or 250,
	 * i.e. a fade is still in progress.
	 */
	fun updateLabels(renderer: AbstractMapRenderer, sceneLevel: Int, zoomLevel: Int, out: (TextObject, Float) -> Unit): Boolean {
		// On the first call lastLevel is -1, and currentLevel differs from targetLevel, so only
		// frameCount rises; on the twelfth call frameCount is 11, the target is adopted and
		// lastLevel is set. After that a rebuild happens only when sceneLevel differs from
		// lastLevel.
		if (lastLevel == -1 || lastLevel != sceneLevel) {
			if (currentLevel != targetLevel) {
				// the target level is adopted only after more than 10 frames
				if (frameCount > 10) {
					lastLevel = sceneLevel
					currentLevel = targetLevel
				}
				frameCount++
			} else {
				lastLevel = sceneLevel
			}

			// Cleared only on rebuild frames, so on other calls the previous batches are emitted
			// again.
			pendingLabels.clear()
			if (extraIconMap.isNotEmpty()) {
				buildGeometry(renderer, sceneLevel, this, extraIconMap.values)
			}
			if (extraTextMap.isNotEmpty()) {
				buildGeometry(renderer, sceneLevel, this, extraTextMap.values)
			}
			if (normalTextMap.isNotEmpty()) {
				// Same batching as buildGeometry but without the width-based zoom filter, and it
				// uses appendQuad.
				normalTextMap.values.forEach outer@ { labelList ->
					val labelCount = Ref.IntRef()
					val mergedLabel = Ref.ObjectRef<TextObject?>()
					val firstLabel = Ref.ObjectRef<FloatPoint>()
					firstLabel.element = FloatPoint()
					val vertexCursor = Ref.IntRef()
					val indexCursor = Ref.IntRef()

					labelList.filter { label ->
						GeometryUtil.containsFloatPoint(label.offset, renderer.viewBounds2)
					}.forEach inner@ { label ->
						renderer.unproject(label.offset.x, label.offset.y, label.anchor)

						if (label.anchor.x < renderer.viewWidth && label.anchor.y < renderer.viewHeight) {
							mergedLabel.element?.index = sceneLevel
							if (labelCount.element == 0) {
								mergedLabel.element = label
								val vertexLength = labelList.size * 4 * 4
								val indexLength = labelList.size * 6 * 3
								if ((mergedLabel.element?.transform?.size ?: 0) < vertexLength) {
									mergedLabel.element?.transform = FloatArray(vertexLength)
								}
								if ((mergedLabel.element?.indices?.size ?: 0) < indexLength) {
									mergedLabel.element?.indices = ShortArray(indexLength)
								}
								firstLabel.element = label.anchor
							}
							label.index = sceneLevel
							if (appendQuad(labelCount, mergedLabel, vertexCursor, indexCursor, firstLabel.element.minus(label.anchor), label.rotatedCorners)) {
								labelCount.element++
							}
							if (appendQuad(labelCount, mergedLabel, vertexCursor, indexCursor, firstLabel.element.minus(label.anchor), label.baseCorners)) {
								labelCount.element++
							}
						}
					}
					if (vertexCursor.element > 0) {
						mergedLabel.element?.apply {
							transform = transform?.sliceArray(0 until vertexCursor.element)
							indices = indices?.sliceArray(0 until indexCursor.element)
							pendingLabels.add(this)
						}
					}
				}
			}
		}

		if (changed) {
			drawOrder.clear()
			// Any label with an alpha that is not visible is fading out and is drawn first,
			// beneath the pending and visible labels.
			alphas.forEach {
				if (it.key !in visibleLabels) {
					drawOrder.add(it.key)
				}
			}

			changed = false
		}

		var alphaSize = drawOrder.size
		var alphaCount = 0
		val iterator = drawOrder.iterator()

		while (iterator.hasNext()) {
			val label = iterator.next()
			// 250 and 0 count as settled; any other value means the label is mid-fade.
			if (alphas[label] == 250F || alphas[label] == 0F) {
				alphaCount++
			}
			out(label, alphas[label] ?: 0F)
		}

		// Records whether a drawOrder fade is unfinished, so the next call rebuilds drawOrder.
		changed = alphaSize != alphaCount
		pendingLabels.forEach {
			// A batch without a style gets the range 9999 to 10000, so it is emitted only at those
			// zoom levels.
			val minLevel = it.style?.minLevel ?: 9999
			val maxLevel = it.style?.maxLevel ?: 10000
			if (minLevel <= zoomLevel && zoomLevel <= maxLevel) {
				out(it, 250F)
			}
		}

		alphaSize = visibleLabels.size
		alphaCount = 0
		visibleLabels.forEach {
			if (alphas[it] == 250F || alphas[it] == 0F) {
				alphaCount++
			}
			out(it, alphas[it] ?: 0F)
		}

		return changed || alphaSize != alphaCount
	}

	/**
	 * Both directions move by 0.5 × delta per call; with delta 16 a label gains 8 per call and
	 * goes from 0 to 250 in 32 calls.
	 */
	fun fade(delta: Float) {
		val fadeInAmount = 0.5F * delta
		visibleLabels.forEach {
			// A visible label with no entry starts from 0, and its alpha is capped at 250.
			alphas[it] = min((alphas[it] ?: 0F) + fadeInAmount, 250F)
		}

		val iterator = alphas.iterator()
		while (iterator.hasNext()) {
			val entry = iterator.next()
			if (entry.key !in visibleLabels) {
				val fadeOutAmount = entry.value - 0.5F * delta
				// An entry that drops below 1e-6 is removed instead of stored, so drawOrder no
				// longer includes it after the rebuild that changed triggers.
				if (fadeOutAmount < 0.000001F) {
					iterator.remove()
					changed = true
				} else {
					entry.setValue(fadeOutAmount)
				}
			}
		}
	}
}
