/*
 * Orders files newest first by last-modified time, for getFileSort.
 */
package cn.valvofen.lib.pdf.upload

import java.io.File

internal class LastModifiedComparator<T> : Comparator<T> {

    override fun compare(o: T, o1: T): Int {
        return compareLastModified(o as File,o1 as File)
    }

    /**
     * Returns 1 when file1 is older, so it sorts later; times 100 and 200 give 1, which puts the
     * 200 file first.
     */
    fun compareLastModified(file1: File, file2: File): Int {
        return if (file1.lastModified() < file2.lastModified()) {
            1
        } else if (file1.lastModified() == file2.lastModified()) {
            0
        } else {
            -1
        }
    }
    companion object {
        /**
         * One shared instance typed Any; compare casts each element to File.
         */
        val instance = LastModifiedComparator<Any>()
    }
}
