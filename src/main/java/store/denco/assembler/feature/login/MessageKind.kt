package store.denco.assembler.feature.login

/** Kind of an incidental message. */
internal enum class MessageKind { Note, Error, Offline }
