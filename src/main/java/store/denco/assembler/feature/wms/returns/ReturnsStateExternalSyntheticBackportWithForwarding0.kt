package store.denco.assembler.feature.wms.returns
