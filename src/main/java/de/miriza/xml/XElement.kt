/*
 * Models an XML element in memory as a name with attributes keyed by name and child elements
 * grouped by name, and loads or saves whole trees through XMLHandler. Trees are built with the add
 * methods or by load, read with getChild, getChildren and the typed attribute getters, and written
 * by save, which records the absolute path in filePath.
 */
package de.miriza.xml

import de.miriza.util.PathUtil

class XElement(name: String) : XObject(name)
{
    /**
     * Empty until load or save sets it; load stores the path as given, while save stores its
     * absolute form.
     */
    var filePath: String = ""

    constructor(name: String, vararg attributes: XAttribute<Any>) : this(name)
    {
        for (attribute in attributes)
        {
            addAttribute(attribute)
        }
    }

    companion object
    {
        fun load(file: String): XElement?
        {
            val element = XMLHandler.load(file)
            element?.filePath = file
            return element
        }
    }

    /**
     * Siblings sharing a name stay in insertion order in one list, but the HashMap keeps no order
     * between different names.
     */
    val children: HashMap<String, MutableList<XElement>> by lazy { HashMap<String, MutableList<XElement>>() }
    val attributes: HashMap<String, XAttribute<*>> by lazy { HashMap<String, XAttribute<*>>() }

    fun save(file: String): String
    {
        XMLHandler.save(this, file)
        val absPath = PathUtil.getAbsolutePath(file)
        filePath = absPath
        return absPath
    }

    fun add(xObj: XObject)
    {
        if (xObj is XAttribute<*>) addAttribute(xObj)
        else if (xObj is XElement) addChild(xObj)
    }

    fun addChild(childName: String): XElement
    {
        val child = XElement(childName)
        addChild(child)
        return child
    }

    fun addChild(childName: String, vararg attributes: XAttribute<Any>): XElement
    {
        val element = addChild(childName)
        for(attr in attributes) element.addAttribute(attr)

        return element
    }

    fun addChild(child: XElement)
    {
        // Every list created here gets an element at once, so getChild's first() finds one in
        // lists made this way.
        if (!children.containsKey(child.name))
        {
            children[child.name] = ArrayList()
        }
        children[child.name]!!.add(child)
    }

    fun <T> addAttribute(attrName: String, attrValue: T): XAttribute<T>
    {
        val attribute = XAttribute<T>(attrName, attrValue)
        addAttribute(attribute)
        return attribute
    }

    fun addAttribute(attribute: XAttribute<*>)
    {
        // A duplicate name only prints a notice; the new attribute then replaces the old one.
        if (attributes.containsKey(attribute.name))
        {
            println("Child already exists: ${attribute.name}")
        }
        attributes[attribute.name] = attribute
    }

    fun hasChild(name: String): Boolean
    {
        return children.containsKey(name)
    }

    fun getChild(name: String): XElement?
    {
        return children[name]?.first()
    }

    fun getChildren(name: String): List<XElement>
    {
        return children[name] ?: emptyList()
    }

    private fun hasAttribute(name: String): Boolean
    {
        return attributes.containsKey(name)
    }

    private fun <T> getAttribute(name: String): XAttribute<T>?
    {
        // Type arguments are erased, so this cast checks only that the entry is an XAttribute, not
        // that its value is a T.
        return attributes[name] as? XAttribute<T>
    }

    fun <T> getAttributeValue(name: String): T?
    {
        return getAttribute<T>(name)?.value
    }

    fun getAttributeValueAsString(name: String): String
    {
        return getAttributeValue<Any>(name)?.toString() ?: ""
    }

    fun getAttributeValueAsInt(name: String): Int
    {
        // A missing attribute gives -1, while a present value that is not a whole number, such as
        // "2.5", makes toInt throw NumberFormatException.
        return getAttributeValue<Any>(name)?.toString()?.toInt() ?: -1
    }

    fun getAttributeValueAsDouble(name: String): Double
    {
        return getAttributeValue<Any>(name)?.toString()?.toDouble() ?: -1.0
    }

    fun getAttributeValueAsBool(name: String): Boolean
    {
        // Only text equal to "true" in any letter case gives true; missing or other values give
        // false.
        return getAttributeValue<Any>(name)?.toString()?.toBoolean() ?: false
    }
}
