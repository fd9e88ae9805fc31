/*
 * Holds one value and notifies registered observers whenever an assignment changes it; update and
 * direct assignment share that path.
 */
package com.brisavik.knsdk.state

class ObservableValue<T> (value: T) {
    val observers = mutableListOf<ValueObserver<T>>()
    var value: T = value
        set(newValue) {
            // Compared with equals: setting false over false notifies no one.
            if (field != newValue) {
                field = newValue
                synchronized(this) {
                    // Iterates a copy so an observer may add or remove observers during its
                    // callback.
                    observers.toList().forEach { observer ->
                        observer.onChanged(newValue)
                    }
                }
            }
        }

    /**
     * An observer already present by equals is not added again, so it gets one callback per
     * change.
     */
    fun addObserver(observer: ValueObserver<T>) {
        synchronized(this) {
            var isDup = false
            for(i in 0 until observers.size) {
                if (observers[i] == observer) {
                    isDup = true
                    break
                }
            }

            if (!isDup) {
                observers.add(observer)
            }
        }
    }

    fun removeObserver(observer: ValueObserver<T>) {
        synchronized(this) {
            for(i in 0 until observers.size) {
                if (observers[i] == observer) {
                    observers.removeAt(i)
                    break
                }
            }
        }
    }

    /** The current value, as first read by a new observer. */
    val first: T get() = value

    fun update(aValue: T) {
        value = aValue
    }

    /**
     * Only registers; the observer is not called with the current value.
     */
    fun observe(observer: ValueObserver<T>) = addObserver(observer)

    fun clearObservers() {
        synchronized(this) {
            observers.clear()
        }
    }
}
