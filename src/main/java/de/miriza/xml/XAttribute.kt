package de.miriza.xml

/**
 * A named attribute holding a value of type T.
 */
class XAttribute<T>(name: String, val value: T) : XObject(name)
