package store.denco.assembler.feature.home

private enum class BadgeStyle {
    Navy,

    CzLogo,

    Neutral,
}
