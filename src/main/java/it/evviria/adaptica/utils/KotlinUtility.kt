package it.evviria.adaptica.utils

/**
 * Invoke the [block] callback on [this], and invoke the [blockNull] callback if [block] returns null
 *
 * @return [R]
 */
inline fun <T : Any, R : Any> T.let(block: (T) -> R?, blockNull: () -> R): R =
        block(this) ?: blockNull()

/**
 * Invoke the [right] callback only if [condition] is valid, invoke [wrong] callback otherwise.
 *
 * @return [R]
 */
inline fun <T, R> T.ifLet(condition: (T) -> Boolean, right: (T) -> R, noinline wrong: ((T) -> R)? = null): R? = when {
    condition(this) -> right(this)
    else -> when {
        wrong != null -> wrong(this)
        else -> null
    }
}

/**
 * Wrap for kotlin else clause in when code
 *
 * @return [R]
 */
inline fun <T : Any, R : Any> T.otherwise(block: () -> R): R = block()
