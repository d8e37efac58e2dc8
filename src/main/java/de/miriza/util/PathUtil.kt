/*
 * Exposes java.io.File path resolution as a companion function, callable without an instance.
 */
package de.miriza.util

import java.io.File

class PathUtil
{
    companion object
    {
        /**
         * The absolute form of a path given absolute or relative to the working directory.
         */
        fun getAbsolutePath(path: String): String
        {
            return File(path).absolutePath
        }
    }
}
