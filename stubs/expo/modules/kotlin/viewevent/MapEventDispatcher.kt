// Stand-in for Expo's view event dispatcher: a property delegate whose call sends the event,
// named after the property, from its view to the JavaScript side through the AppContext.
package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

class MapEventDispatcher<T> {
  private lateinit var view: ExpoView
  private lateinit var name: String

  operator fun provideDelegate(thisRef: ExpoView, property: KProperty<*>): MapEventDispatcher<T> {
    view = thisRef
    name = property.name
    return this
  }

  operator fun getValue(thisRef: ExpoView, property: KProperty<*>): MapEventDispatcher<T> = this

  operator fun invoke(body: T) = view.appContext.onEvent(name, body)
}
