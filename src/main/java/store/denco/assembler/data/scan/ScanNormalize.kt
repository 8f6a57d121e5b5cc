package store.denco.assembler.data.scan

/** То же, что [String.normalizeScan], вызовом `normalizeScan(raw)`. */
fun normalizeScan(raw: String): String = raw.normalizeScan()
