/*
 * Checks FileReader.readFile against a JUnit temporary folder: a file written with abc comes back
 * as those bytes, a path where no file exists gives a result whose empty flag is set, and a reader
 * closed before the call makes readFile throw IllegalStateException.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FileReaderTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test fun readsTheFile() = runBlocking<Unit> {
        val file = tmp.newFile().apply { writeText("abc") }
        assertEquals("abc", String(FileReader.readFile(FileReader(file)).bytes))
    }

    @Test fun missingFileGivesEmptyResult() = runBlocking<Unit> {
        assertTrue(FileReader.readFile(FileReader(File(tmp.root, "none"))).empty)
    }

    @Test(expected = IllegalStateException::class)
    fun closedScopeThrows() = runBlocking<Unit> {
        FileReader.readFile(FileReader(tmp.newFile()).apply { close() })
    }
}
