package store.denco.assembler.core

import store.denco.assembler.data.wms.ClientOut

/**
 * Фильтр клиентов по вводу: подстрока (без регистра) по наименованию ИЛИ цифры ввода — подстрока ИНН.
 * Пустой (после trim) ввод возвращает список как есть.
 */
fun filterClients(clients: List<ClientOut>, query: String): List<ClientOut> {
    val q = query.trim()
    if (q.isEmpty()) return clients
    // Only the digits of the query are compared to the INN, so "77 01-23" matches "770123". A
    // query without digits never matches by INN.
    val digits = q.filter { it.isDigit() }
    return clients.filter { c ->
        c.name.contains(q, ignoreCase = true) ||
            (digits.isNotEmpty() && (c.inn ?: "").contains(digits))
    }
}
