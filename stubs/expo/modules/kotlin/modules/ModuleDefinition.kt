// Stand-in for Expo's module definition DSL (expo-modules-core, a host program that can't be had here).
package expo.modules.kotlin.modules

/** A function JS can call by name; its body takes the JS arguments in order. */
class FunctionDefinition(val argCount: Int, val body: (List<Any?>) -> Any?)

class ModuleDefinitionData(
    val name: String,
    val constants: () -> Map<String, Any?>,
    val functions: Map<String, FunctionDefinition>
)

@Suppress("FunctionName", "UNCHECKED_CAST")
class ModuleDefinitionBuilder {
  private var name: String? = null
  private var constants: () -> Map<String, Any?> = { emptyMap() }
  private val functions = LinkedHashMap<String, FunctionDefinition>()

  fun Name(name: String) {
    this.name = name
  }

  fun Constants(body: () -> Map<String, Any?>) {
    constants = body
  }

  fun <R> Function(name: String, body: () -> R) = add(name, 0) { body() }

  /** Runs on the caller's thread here; the caller waits for its result as JS awaits the promise. */
  fun <R> AsyncFunction(name: String, body: () -> R) = add(name, 0) { body() }

  // Functions with arguments are member extensions, so a lambda without parameters picks the member above.
  fun <R, P0> ModuleDefinitionBuilder.AsyncFunction(name: String, body: (P0) -> R) = add(name, 1) { body(it[0] as P0) }

  fun <R, P0, P1> ModuleDefinitionBuilder.AsyncFunction(name: String, body: (P0, P1) -> R) =
      add(name, 2) { body(it[0] as P0, it[1] as P1) }

  private fun add(name: String, argCount: Int, body: (List<Any?>) -> Any?) {
    functions[name] = FunctionDefinition(argCount, body)
  }

  fun build() = ModuleDefinitionData(requireNotNull(name) { "Module has no Name" }, constants, functions)
}

@Suppress("FunctionName")
fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionBuilder().apply(block).build()
