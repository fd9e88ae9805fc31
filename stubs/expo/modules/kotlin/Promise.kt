// Stand-in for Expo's Promise: how a native function answers the JavaScript side.
package expo.modules.kotlin

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, cause: Throwable?)
}
