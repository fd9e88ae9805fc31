package com.brisavik.knsdk.download2


/**
 * 시리얼별 원형 큐와 키 맵으로 데이터를 관리하는 캐시 클래스
 */
class SerialCache<E>(private val listener: ((Boolean) -> Unit)?) : EvictionListener<E> {

    // 전체 요소 수를 추적
    var size = 0
        private set

    // 시리얼별 원형 큐와 키-값 쌍을 저장하는 맵
    private val circularArray = HashMap<Int, CircularDeque<E>>()
    private val reverseCircularKeyArray = HashMap<Int, LinkedHashMap<String, E>>()

    /**
     * 새로운 아이템을 추가하면서 순서를 관리
     * @param querySerial 큐 식별자
     * @param value 추가할 값
     * @param meshKey 맵 키
     * @return 성공 여부
     */
    @Suppress("UNCHECKED_CAST")
    fun add(querySerial: Int, value: E, meshKey: String): Boolean {
        // 큐가 없으면 새로 생성
        if (circularArray[querySerial] == null) {
            // The deque stores its serial so the eviction callback knows which key map to prune;
            // this cache receives those callbacks.
            circularArray[querySerial] = CircularDeque<E>().apply {
                lastRemovedIndex = querySerial
                overflow = this@SerialCache
            }
            reverseCircularKeyArray[querySerial] = LinkedHashMap()
        }

        // 큐가 유효한 경우에만 작업 수행
        val deque = circularArray[querySerial] ?: return false
        var added = false

        val linkedHashMap = reverseCircularKeyArray[querySerial]
        // 중복된 키가 없는 경우에만 처리
        if (linkedHashMap != null && !linkedHashMap.containsKey(meshKey)) {
            // 큐 크기가 32 미만일 때만 전체 개수 증가
            if (deque.size < 32) {
                size++
            }

            linkedHashMap[meshKey] = value

            // 큐의 끝에 추가
            val tail = deque.tail
            deque.elements[tail] = value
            // Wrapping with the mask needs a power-of-two capacity; with capacity 16, mask 15
            // turns tail 15 into 0.
            deque.tail = (tail + 1) and deque.mask
            // Tail meeting head means every slot is full, so the array is doubled before the next
            // add.
            if (deque.tail == deque.head) {
                // 큐가 가득 차면 용량을 두 배로 늘리고 첫 요소를 알림
                val oldCapacity = deque.elements.size
                val headCount = oldCapacity - deque.head
                val newCapacity = oldCapacity shl 1
                // Shifting an Int left past 2^30 gives a negative number, which signals the size
                // limit.
                if (newCapacity < 0) {
                    throw RuntimeException("Max array capacity exceeded")
                }
                val newElements = arrayOfNulls<Any>(newCapacity)
                // Slot 0 of the old array is read before copying and reported to the listener
                // after resizing, which drops its key from this serial's map.
                val first = deque.elements.firstOrNull()
                // Copying head..end first, then 0..head, keeps FIFO order; with capacity 8 and
                // head 3, old[3..7] becomes new[0..4] and old[0..2] becomes new[5..7].
                System.arraycopy(deque.elements, deque.head, newElements, 0, headCount)
                System.arraycopy(deque.elements, 0, newElements, headCount, deque.head)
                deque.elements = newElements as Array<E?>
                deque.head = 0
                deque.tail = oldCapacity
                deque.mask = newCapacity - 1
                deque.overflow?.onEvicted(first, deque.lastRemovedIndex)
            }
            added = true
        }
        // The listener is called with true even when a duplicate key was skipped.
        listener?.invoke(true)
        return added
    }

    @Suppress("UNCHECKED_CAST")
    fun getAllValues(): ArrayList<E> {
        val result = ArrayList<E>()
        // Each serial's values come out oldest first; the order between serials follows HashMap
        // iteration and is not defined.
        for (querySerial in circularArray.keys) {
            val queue = circularArray[querySerial] ?: continue
            for (i in 0 until queue.size) {
                val element = if (i >= 0 && i < queue.size) {
                    queue.elements[(queue.head + i) and queue.mask]
                } else {
                    null
                }
                if (element != null) {
                    result.add(element as E)
                }
            }
        }
        return result
    }

    // 모든 맵의 meshKey와 value를 하나의 맵으로 반환
    fun getAllEntries(): HashMap<String, E> {
        val result = HashMap<String, E>()
        for (querySerial in reverseCircularKeyArray.keys) {
            val entriesMap = reverseCircularKeyArray[querySerial] ?: continue
            // 스냅샷을 만들어서 안전하게 처리
            val safeMap = LinkedHashMap<String, E>()
            // Keys are copied to a list before reading values; when serials share a key, the
            // serial read later wins.
            entriesMap.keys.toList().forEach { key ->
                safeMap[key] = entriesMap[key]!!
            }
            result.putAll(safeMap)
        }
        return result
    }

    /**
     * 특정 시리얼의 모든 데이터 삭제
     * @param serial 삭제할 시리얼 번호
     */
    fun removeSerial(serial: Int) {
        // The count is subtracted before the slots are cleared, while size() still reports the old
        // length.
        size -= minOf(circularArray[serial]?.size ?: 0, 32)
        circularArray[serial]?.let { list ->
            // 앞에서부터 모든 요소 제거
            val count = list.size
            if (count > 0) {
                if (count > list.size) {
                    throw ArrayIndexOutOfBoundsException()
                }
                var end = list.elements.size
                val start = list.head
                if (count < end - start) {
                    end = start + count
                }
                // Clears from head to the array end, then wraps to index 0; with capacity 8, head
                // 6 and count 4, slots 6, 7, 0 and 1 are cleared and head becomes 2.
                for (index in start until end) {
                    list.elements[index] = null
                }
                val removed = end - list.head
                val remaining = count - removed
                list.head = (list.head + removed) and list.mask
                if (remaining > 0) {
                    for (index in 0 until remaining) {
                        list.elements[index] = null
                    }
                    list.head = remaining
                }
            }
        }
        // The serial's deque and key map stay registered, so the next add reuses them.
        reverseCircularKeyArray[serial]?.clear()
    }

    /**
     * 모든 데이터 삭제
     */
    fun clear() {
        size = 0
        this.circularArray.clear()
        this.reverseCircularKeyArray.clear()
    }

    /**
     * Finds the key by scanning for an equal value and removes only the first match; a null value
     * or no match leaves the map unchanged.
     */
    override fun onEvicted(value: Any?, serial: Int) {
        var key = ""

        if(value != null) {
            reverseCircularKeyArray[serial]?.entries?.firstOrNull { it.value == value }?.let {
                key = it.key
            }
        }

        if(key.isNotEmpty()) {
            reverseCircularKeyArray[serial]?.remove(key)
        }
    }
}
