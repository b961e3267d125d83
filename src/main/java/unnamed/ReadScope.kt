package unnamed

import java.io.Closeable
import java.io.InputStream

/** A read of a file that lasts until the scope is closed. */
interface ReadScope : Closeable

/** What a read gives: the file's bytes, or empty when there is no file. */
class ReadResult(val empty: Boolean, val bytes: ByteArray = ByteArray(0))

object StreamReader {
    fun read(input: InputStream): ReadResult = ReadResult(false, input.readBytes())
}
