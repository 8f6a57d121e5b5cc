/*
 * Declares the four part values (Pallets, Boxes, Loose, OnlyLoose) as a closed enum.
 */
package store.denco.assembler.feature.wms.clientstocktake

enum class StPart { Pallets, Boxes, Loose, OnlyLoose }
