package store.denco.assembler.feature.login

/** Кадры экрана входа. */
enum class LoginFrame {
    /**
     * Declaration order fixes ordinal and compareTo; reordering entries changes both.
     */
    BADGE,
    PIN,
    PIN_SETUP,
    PIN_REPEAT,
}
