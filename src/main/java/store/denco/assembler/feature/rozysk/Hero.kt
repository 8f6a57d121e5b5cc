/*
 * Holds one record of two strings, an integer age and two flags, visible only within this file.
 */
package store.denco.assembler.feature.rozysk

private class Hero(val mp: String, val cabinet: String, val age: Int, val declared: Boolean, val awaits: Boolean)
