/*
 * Builds the ZPL for a remark label: a 464×320 format holding an optional graphic field and a GS1
 * DataMatrix of the code's raw payload, escaped for the ^BX escape character.
 */
package store.denco.assembler.data.print

import store.denco.assembler.data.crpt.CrptCode

object RemarkLabelZpl {
    const val LABEL_WIDTH_DOTS = 464
    const val LABEL_HEIGHT_DOTS = 320
    const val DATAMATRIX_X = 48
    const val DATAMATRIX_Y = 100
    const val DATAMATRIX_MODULE_DOTS = 3
    const val DATAMATRIX_QUALITY = 200
    const val BX_ESCAPE = '_'
    const val FNC1 = "_1"

    fun buildRemarkZpl(code: CrptCode, gfaBlock: String = ""): String = buildString {
        append("^XA")
        append("^CI28")
        append("^PW").append(LABEL_WIDTH_DOTS)
        append("^LL").append(LABEL_HEIGHT_DOTS)
        // An empty gfaBlock gives a label that holds only the DataMatrix.
        if (gfaBlock.isNotEmpty()) append(gfaBlock)
        append("^FO").append(DATAMATRIX_X).append(',').append(DATAMATRIX_Y)
        append("^BXN,").append(DATAMATRIX_MODULE_DOTS).append(',').append(DATAMATRIX_QUALITY)
        append(",,,,").append(BX_ESCAPE)
        // The leading FNC1 marks the symbol as GS1 data.
        append("^FD").append(FNC1).append(escapeForBx(code.rawPayload)).append("^FS")
        append("^XZ")
    }

    fun escapeForBx(payload: String): String {
        // A leading group separator (GS, 0x1D) is dropped; inner ones become FNC1
        val stripped = if (payload.firstOrNull() == '\u001D') payload.substring(1) else payload
        val out = StringBuilder(stripped.length)
        for (ch in stripped) {
            when {
                ch == '\u001D' -> out.append(BX_ESCAPE).append('1')
                // A literal underscore is doubled so it is not read as an escape.
                ch == BX_ESCAPE -> out.append(BX_ESCAPE).append(BX_ESCAPE)
                // Other control characters, DEL, '^' and '~' go out as three-digit decimal codes,
                // so '^' becomes _d094.
                ch == '^' || ch == '~' || ch.code < 0x20 || ch.code == 0x7F ->
                    out.append(BX_ESCAPE).append('d').append("%03d".format(ch.code))
                else         -> out.append(ch)
            }
        }
        return out.toString()
    }
}
