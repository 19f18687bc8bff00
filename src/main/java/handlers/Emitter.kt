package handlers

// What an EmitterRunner is handed: the items to emit and the list it adds its suspend handlers to
class Emitter(@JvmField val items: List<Any>, @JvmField val handlers: MutableList<suspend () -> Unit>)

// Adds the handlers for one run to the emitter it is given
fun interface EmitterRunner {
    /**
     * Handlers go into emitter.handlers; items is a read-only list.
     */
    fun run(emitter: Emitter)
}
