/*
 * Converts between XElement trees and XML files with the JDK's DOM parser and transformer. save
 * builds a DOM Document by turning each XElement into an Element recursively, then writes it
 * indented either to a file or to a string. load parses a file into a DOM and rebuilds an XElement
 * tree from its element nodes. Only element names, attributes and nesting travel either way; text
 * and other node kinds are dropped on load.
 */
package de.miriza.xml

import de.miriza.util.PathUtil
import java.io.ByteArrayInputStream
import java.io.StringWriter
import java.nio.file.Files
import java.nio.file.Paths
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

class XMLHandler
{
    companion object
    {
        fun save(xElement: XElement, file: String?): String?
        {
            val dbFactory: DocumentBuilderFactory = DocumentBuilderFactory.newInstance()
            val dBuilder: DocumentBuilder = dbFactory.newDocumentBuilder()
            val document: Document = dBuilder.newDocument()

            document.appendChild(xElement.toElement(document))

            // to xml
            val transformerFactory = TransformerFactory.newInstance()
            val transformer = transformerFactory.newTransformer()
            transformer.setOutputProperty(OutputKeys.INDENT, "yes")
            // OutputKeys.INDENT only switches indenting on; this extension key sets its width to
            // two spaces.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2")
            val source = DOMSource(document)

            // write xml to file
            // write xml to string
            val result: StreamResult = if (file != null)
                StreamResult(PathUtil.getAbsolutePath(file))
            else
                StreamResult(StringWriter())

            transformer.transform(source, result)

            // With a file the XML went to that path and null is returned; otherwise the text
            // collected in the StringWriter is returned.
            if (file == null)
            {
                return result.writer.toString()
            }

            return null
        }

        private fun XElement.toElement(document: Document): Element
        {
            val element = document.createElement(this.name);

            // Values are written with toString, so after load they come back as Strings whatever
            // their original type.
            for (attr in this.attributes.values)
            {
                element.setAttribute(attr.name, attr.value.toString());
            }

            // Children are emitted grouped by name in the map's order, so siblings with different
            // names may lose their added order; for example, a, b, a can come out as a, a, b or b,
            // a, a.
            for (childList in this.children.values)
            {
                for (xChild in childList)
                {
                    element.appendChild(xChild.toElement(document))
                }
            }

            return element
        }

        fun load(file: String): XElement?
        {
            val dBuilder = DocumentBuilderFactory.newInstance().apply {
                // external entities are not resolved
                setFeature("http://xml.org/sax/features/external-general-entities", false)
                setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            }.newDocumentBuilder()

            val path = PathUtil.getAbsolutePath(file)
            // The whole file is read into memory before parsing; a missing file or malformed XML
            // throws instead of returning null.
            val doc: Document = dBuilder.parse(
                    ByteArrayInputStream(
                            Files.readAllBytes(Paths.get(path))
                    ))
            val root = doc.documentElement

            return createXElement(root)
        }

        // Recursively copies an element's name, attributes and element children; any other node
        // kind returns null and is skipped by the caller, so text and comments are lost.
        private fun createXElement(node: Node): XElement?
        {
            // only element nodes are interesting
            if (node.nodeType != Node.ELEMENT_NODE) return null

            val nodeName = node.nodeName
            val xElement = XElement(nodeName)

            // Attributes
            if (node.hasAttributes())
            {
                val nodeMap = node.attributes
                for (i in 0 until nodeMap.length)
                {
                    val attributeNode = nodeMap.item(i)
                    xElement.addAttribute(XAttribute(attributeNode.nodeName, attributeNode.nodeValue))
                }
            }

            // Children (recursive)
            if (node.hasChildNodes())
            {
                val childNodes = node.childNodes
                for (i in 0 until childNodes.length)
                {
                    val childNode = childNodes.item(i)
                    val xChild = createXElement(childNode)
                    if (xChild != null) xElement.addChild(xChild)
                }
            }

            return xElement
        }
    }
}
