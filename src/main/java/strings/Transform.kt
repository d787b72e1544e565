package strings

/**
 * The stored keys are kept as the server sends them.
 */
fun String.transform(): String = this
