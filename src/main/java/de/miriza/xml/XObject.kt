package de.miriza.xml

/**
 * Named base of elements and attributes.
 */
abstract class XObject(val name: String)
