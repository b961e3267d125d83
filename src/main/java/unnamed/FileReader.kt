/*
 * Provides a closable read scope over a single file; the closed flag is checked only when readFile
 * starts, so closing does not stop a read that is already running.
 */
package unnamed

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicBoolean

class FileReader(val file: File) : ReadScope {
    val closed = AtomicBoolean(false)

    override fun close() {
        closed.set(true)
    }

    companion object {
        suspend fun readFile(reader: FileReader): ReadResult {
            if (reader.closed.get()) {
                error("This scope has already been closed.")
            }
            // A FileNotFoundException while opening or reading falls back to an existence check.
            return try {
                FileInputStream(reader.file).use { StreamReader.read(it) }
            } catch (e: FileNotFoundException) {
                // If the file exists after a FileNotFoundException, it is opened once more, and a
                // second failure propagates. A file that is missing yields ReadResult(true).
                if (reader.file.exists()) {
                    FileInputStream(reader.file).use { StreamReader.read(it) }
                } else {
                    ReadResult(true)
                }
            }
        }
    }
}
