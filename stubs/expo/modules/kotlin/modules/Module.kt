// Stand-in for Expo's module API (expo-modules-core, expo.modules.kotlin.modules): a module describes itself by a
// name and its functions; the host (here a test) looks a function up by name and calls it.
package expo.modules.kotlin.modules

abstract class Module {
  abstract fun definition(): ModuleDefinitionData
}

class ModuleDefinitionData(val name: String, val functions: Map<String, () -> Any?>)

class ModuleDefinitionBuilder {
  private var name = ""
  private val functions = LinkedHashMap<String, () -> Any?>()

  fun Name(name: String) {
    this.name = name
  }

  fun Function(name: String, body: () -> Any?) {
    functions[name] = body
  }

  fun build() = ModuleDefinitionData(name, functions)
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()
