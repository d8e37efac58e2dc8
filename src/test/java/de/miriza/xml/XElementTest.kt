/*
 * Unit tests for XElement covering tree building, lookup of children by name, and typed attribute
 * reads that fall back to defaults when an attribute is missing. Each test builds its own element,
 * so the tests share no state and need no order.
 */
package de.miriza.xml

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class XElementTest
{
    @Test
    fun buildsAndQueriesTree()
    {
        val root = XElement("root", XAttribute("id", 1))
        val item = root.addChild("item")
        val second = root.addChild("item", XAttribute("n", 2))
        root.addChild(XElement("note"))
        // add takes either an element or an attribute, so this second note and the flag attribute
        // below end up where addChild and addAttribute would put them.
        root.add(XElement("note"))
        root.add(XAttribute("flag", true))
        root.addAttribute("title", "t")

        assertTrue(root.hasChild("item"))
        assertFalse(root.hasChild("missing"))
        assertSame(item, root.getChild("item"))
        assertNull(root.getChild("missing"))
        // Children with the same name keep their insertion order, and getChild returns the first
        // one.
        assertEquals(listOf(item, second), root.getChildren("item"))
        assertEquals(2, root.getChildren("note").size)
        assertEquals(emptyList(), root.getChildren("missing"))
        assertEquals(2, second.getAttributeValueAsInt("n"))
        assertEquals(setOf("id", "flag", "title"), root.attributes.keys)
    }

    @Test
    fun readsTypedValuesWithDefaults()
    {
        val e = XElement("e")
        e.addAttribute("s", "text")
        e.addAttribute("i", 7)
        e.addAttribute("d", 2.5)
        e.addAttribute("b", true)

        assertEquals("text", e.getAttributeValue<String>("s"))
        assertEquals("text", e.getAttributeValueAsString("s"))
        assertEquals("7", e.getAttributeValueAsString("i"))
        assertEquals(7, e.getAttributeValueAsInt("i"))
        assertEquals(2.5, e.getAttributeValueAsDouble("d"))
        assertTrue(e.getAttributeValueAsBool("b"))

        // A missing attribute gives null from the generic getter and the defaults empty string,
        // -1, -1.0 and false from the typed ones.
        assertNull(e.getAttributeValue<String>("x"))
        assertEquals("", e.getAttributeValueAsString("x"))
        assertEquals(-1, e.getAttributeValueAsInt("x"))
        assertEquals(-1.0, e.getAttributeValueAsDouble("x"))
        assertFalse(e.getAttributeValueAsBool("x"))
    }

    @Test
    fun repeatedAttributeNameReplacesEarlier()
    {
        val e = XElement("e", XAttribute("a", 1))
        // Attributes are keyed by name, so the second "a" overwrites the first value and the count
        // stays at 1.
        e.addAttribute("a", 2)
        assertEquals(2, e.getAttributeValueAsInt("a"))
        assertEquals(1, e.attributes.size)
    }
}
