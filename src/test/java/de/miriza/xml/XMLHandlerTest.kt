/*
 * Round-trip tests between XElement trees and XML text, through XMLHandler and the XElement save
 * and load shortcuts. Files are written into a temporary directory that is deleted after each
 * test. Values that were saved as numbers or booleans load back as strings, and the typed getters
 * still convert them.
 */
package de.miriza.xml

import java.io.File
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Paths
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue

class XMLHandlerTest
{
    private val dir = Files.createTempDirectory("xml-test").toFile()

    @AfterTest
    fun cleanUp()
    {
        dir.deleteRecursively()
    }

    private fun sample(): XElement
    {
        val root = XElement("root", XAttribute("id", 3))
        root.addChild("item", XAttribute("n", "a"))
        root.addChild("item", XAttribute("n", "b"))
        root.addChild("other").addAttribute("ok", true)
        return root
    }

    @Test
    fun savesTreeToFile()
    {
        val file = File(dir, "a.xml")
        // Given a path, XElement.save returns the absolute path of the written file, while
        // XMLHandler.save returns null. Given a null path, XMLHandler.save returns the rendered
        // text instead.
        assertEquals(file.absolutePath, sample().save(file.path))
        val text = file.readText()
        // Each child goes on its own line, indented two spaces under its parent, and an element
        // without content is self-closed.
        assertTrue(text.contains("\n  <item n=\"a\"/>"), text)

        val other = File(dir, "b.xml")
        assertNull(XMLHandler.save(sample(), other.path))
        assertTrue(other.readText().contains("<other ok=\"true\"/>"))
    }

    @Test
    fun rendersTreeToString()
    {
        val text = XMLHandler.save(sample(), null)!!
        assertTrue(text.contains("<root id=\"3\">"), text)
        assertTrue(text.indexOf("n=\"a\"") < text.indexOf("n=\"b\""), text)
    }

    @Test
    fun loadsFileIntoTree()
    {
        val file = File(dir, "a.xml").path
        sample().save(file)

        val loaded = XElement.load(file)!!
        assertEquals(file, loaded.filePath)
        assertEquals("root", loaded.name)
        assertEquals("3", loaded.getAttributeValueAsString("id"))
        assertEquals(3, loaded.getAttributeValueAsInt("id"))
        assertEquals(3.0, loaded.getAttributeValueAsDouble("id"))
        assertEquals(listOf("a", "b"), loaded.getChildren("item").map { it.getAttributeValueAsString("n") })
        // Read back, the generic getter yields the string "true" rather than a Boolean.
        assertEquals("true", loaded.getChild("other")!!.getAttributeValue<String>("ok"))
        assertTrue(loaded.getChild("other")!!.getAttributeValueAsBool("ok"))

        assertEquals(listOf("item", "other"), XMLHandler.load(file)!!.children.keys.sorted())
    }

    @Test
    fun skipsTextAndCommentsOnLoad()
    {
        val file = File(dir, "c.xml")
        // Text and comment nodes are dropped on load, and only element children remain, grouped by
        // name.
        file.writeText("<r>text<!-- note --><a/>more<a x=\"1\"/></r>")
        val loaded = XMLHandler.load(file.path)!!
        assertEquals(setOf("a"), loaded.children.keys)
        assertEquals(2, loaded.getChildren("a").size)
    }

    @Test
    fun relativePathIsResolvedAgainstWorkingDirectory()
    {
        val target = File(dir, "r.xml")
        val relative = Paths.get("").toAbsolutePath().relativize(target.toPath()).toString()
        val element = sample()
        val saved = element.save(relative)
        // save resolves a relative path against the working directory and stores the absolute
        // result in filePath, but load keeps the path exactly as it was given.
        assertTrue(File(saved).isAbsolute && target.exists(), saved)
        assertEquals(saved, element.filePath)
        assertEquals(relative, XElement.load(relative)!!.filePath)
    }

    @Test
    fun missingFileFailsToLoad()
    {
        assertFailsWith<NoSuchFileException> { XElement.load(File(dir, "none.xml").path) }
    }
}
