// Stand-in for Expo's module definition DSL: Name, Events, AsyncFunction (with and without a
// Promise as the last argument), Function and View. Each definition is kept by name, so the host
// can call a function with its arguments as the JavaScript side would.
package expo.modules.kotlin.modules

import android.content.Context
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KClass

class ModuleDefinitionData(
  val name: String,
  val events: List<String>,
  val asyncFunctions: Map<String, (List<Any?>, Promise) -> Unit>,
  val functions: Map<String, (List<Any?>) -> Any?>,
  val view: ViewDefinition?,
)

class ViewDefinition(val viewClass: KClass<out ExpoView>, val events: List<String>) {
  fun create(context: Context, appContext: AppContext): ExpoView =
    viewClass.java.getConstructor(Context::class.java, AppContext::class.java)
      .newInstance(context, appContext)
}

open class ModuleDefinitionBuilder {
  var name: String = ""
  val events = mutableListOf<String>()
  val asyncFunctions = linkedMapOf<String, (List<Any?>, Promise) -> Unit>()
  val functions = linkedMapOf<String, (List<Any?>) -> Any?>()
  var view: ViewDefinition? = null

  fun Name(name: String) {
    this.name = name
  }

  fun Events(vararg names: String) {
    events += names
  }

  fun AsyncFunction(name: String, body: () -> Any?) {
    // The body runs at once on the calling thread and its result resolves the promise; Expo runs
    // async functions on its modules queue.
    asyncFunctions[name] = { _, promise -> promise.resolve(body()) }
  }

  inline fun <reified P0, reified R> AsyncFunction(name: String, crossinline body: (P0) -> R) {
    asyncFunctions[name] = { args, promise ->
      if (P0::class == Promise::class) body(promise as P0)
      else promise.resolve(body(args.getOrNull(0) as P0))
    }
  }

  inline fun <reified P0, reified P1, reified R> AsyncFunction(
    name: String,
    crossinline body: (P0, P1) -> R,
  ) {
    asyncFunctions[name] = { args, promise ->
      if (P1::class == Promise::class) body(args.getOrNull(0) as P0, promise as P1)
      else promise.resolve(body(args.getOrNull(0) as P0, args.getOrNull(1) as P1))
    }
  }

  inline fun <reified P0, reified P1, reified P2, reified R> AsyncFunction(
    name: String,
    crossinline body: (P0, P1, P2) -> R,
  ) {
    asyncFunctions[name] = { args, promise ->
      if (P2::class == Promise::class) {
        body(args.getOrNull(0) as P0, args.getOrNull(1) as P1, promise as P2)
      } else {
        promise.resolve(body(args.getOrNull(0) as P0, args.getOrNull(1) as P1, args.getOrNull(2) as P2))
      }
    }
  }

  inline fun <reified P0, reified R> Function(name: String, crossinline body: (P0) -> R) {
    functions[name] = { args -> body(args.getOrNull(0) as P0) }
  }

  fun View(viewClass: KClass<out ExpoView>, block: ViewDefinitionBuilder.() -> Unit) {
    view = ViewDefinition(viewClass, ViewDefinitionBuilder().apply(block).events)
  }

  class ViewDefinitionBuilder {
    val events = mutableListOf<String>()

    fun Events(vararg names: String) {
      events += names
    }
  }
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).let {
    ModuleDefinitionData(it.name, it.events, it.asyncFunctions, it.functions, it.view)
  }
