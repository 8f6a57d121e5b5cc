/*
 * Either the parsed CrptCode or the reason parsing failed.
 */
package store.denco.assembler.data.crpt

sealed interface CrptParseResult {
    data class Success(val code: CrptCode) : CrptParseResult
    data class Failure(val error: CrptParseError) : CrptParseResult
}
