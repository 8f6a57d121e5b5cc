package store.denco.assembler.data.scan

/** Результат пробы устройства ввода: виртуальное ли оно ([virtual]) и печатает ли символы
 *  ([typesCharacters]). */
data class InputProbe(
    val virtual: Boolean,
    val typesCharacters: Boolean
)
