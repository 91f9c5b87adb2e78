/*
 * Decorates another XMLStreamWriter so its output is indented: before start, empty and end
 * elements, comments, processing instructions and CDATA it writes a newline plus two spaces for
 * each open element, counted in depth. Attribute, namespace, entity and property calls pass
 * straight through without affecting layout. suppressIndent starts true so nothing precedes the
 * first item, and writeCharacters sets it again so the next markup stays on the same line as the
 * text. Start and end calls must balance: writeEndDocument throws IllegalStateException if depth
 * has not returned to zero.
 */
package com.zentaria.dbutil;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Wrapper around XMLStreamWriter for formatting xml with proper indentation.
 * <p>
 * Newline and indentation chars are inserted before appropriate calls to the wrapped writer.
 * <p>
 * NOTE: This implementation does not support mixed content.
 */
public class IndentingXmlStreamWriter implements XMLStreamWriter
{
   private static final String INDENT = "  ";
   private static final String NEWLINE = "\n";

   private final XMLStreamWriter delegate;
   /**
    * Number of currently open elements; raised after each start element and lowered before each
    * end element.
    */
   private int depth = 0;
   /**
    * One-shot flag: when true, the next layout call writes nothing and clears it.
    */
   private boolean suppressIndent = true;

   public IndentingXmlStreamWriter(XMLStreamWriter delegate)
   {
      this.delegate = delegate;
   }

   @Override
   public void writeStartElement(String localName) throws XMLStreamException
   {
      writeNewlineAndIndent();

      delegate.writeStartElement(localName);
      // Incremented after the delegate call, so the start tag sits at its parent's indentation and
      // only its children go one level deeper.
      depth++;
   }

   @Override
   public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException
   {
      writeNewlineAndIndent();

      delegate.writeStartElement(namespaceURI, localName);
      depth++;
   }

   @Override
   public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException
   {
      writeNewlineAndIndent();

      delegate.writeStartElement(prefix, localName, namespaceURI);
      depth++;
   }

   @Override
   public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException
   {
      writeNewlineAndIndent();

      // Empty elements leave depth unchanged because no end call follows them.
      delegate.writeEmptyElement(namespaceURI, localName);
   }

   @Override
   public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException
   {
      writeNewlineAndIndent();

      delegate.writeEmptyElement(prefix, localName, namespaceURI);
   }

   @Override
   public void writeEmptyElement(String localName) throws XMLStreamException
   {
      writeNewlineAndIndent();

      delegate.writeEmptyElement(localName);
   }

   @Override
   public void writeEndElement() throws XMLStreamException
   {
      // Decremented first so the end tag lines up with its start tag: after one start element
      // depth is 1, and this call drops it to 0 and writes the newline with no indent, unless text
      // came just before.
      depth--;

      writeNewlineAndIndent();

      delegate.writeEndElement();
   }

   @Override
   public void writeEndDocument() throws XMLStreamException
   {
      // Fails before delegating if any element is still open.
      checkIndentBalanced();

      delegate.writeEndDocument();
   }

   @Override
   public void close() throws XMLStreamException
   {
      delegate.close();
   }

   @Override
   public void flush() throws XMLStreamException
   {
      delegate.flush();
   }

   @Override
   public void writeAttribute(String localName, String value) throws XMLStreamException
   {
      delegate.writeAttribute(localName, value);
   }

   @Override
   public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException
   {
      delegate.writeAttribute(prefix, namespaceURI, localName, value);
   }

   @Override
   public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException
   {
      delegate.writeAttribute(namespaceURI, localName, value);
   }

   @Override
   public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException
   {
      delegate.writeNamespace(prefix, namespaceURI);
   }

   @Override
   public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException
   {
      delegate.writeDefaultNamespace(namespaceURI);
   }

   @Override
   public void writeComment(String data) throws XMLStreamException
   {
      writeNewlineAndIndent();

      delegate.writeComment(data);
   }

   @Override
   public void writeProcessingInstruction(String target) throws XMLStreamException
   {
      writeNewlineAndIndent();

      delegate.writeProcessingInstruction(target);
   }

   @Override
   public void writeProcessingInstruction(String target, String data) throws XMLStreamException
   {
      writeNewlineAndIndent();

      delegate.writeProcessingInstruction(target, data);
   }

   @Override
   public void writeCData(String data) throws XMLStreamException
   {
      writeNewlineAndIndent();

      delegate.writeCData(data);
   }

   @Override
   public void writeDTD(String dtd) throws XMLStreamException
   {
      writeDocumentLevelNewline();

      delegate.writeDTD(dtd);
   }

   @Override
   public void writeEntityRef(String name) throws XMLStreamException
   {
      // Entity references are written inline, with no newline, and leave suppressIndent as it is.
      delegate.writeEntityRef(name);
   }

   @Override
   public void writeStartDocument() throws XMLStreamException
   {
      // On a fresh writer nothing is written before the declaration, because suppressIndent starts
      // true.
      writeDocumentLevelNewline();

      delegate.writeStartDocument();
   }

   @Override
   public void writeStartDocument(String version) throws XMLStreamException
   {
      writeDocumentLevelNewline();

      delegate.writeStartDocument(version);
   }

   @Override
   public void writeStartDocument(String encoding, String version) throws XMLStreamException
   {
      writeDocumentLevelNewline();

      delegate.writeStartDocument(encoding, version);
   }

   @Override
   public void writeCharacters(String text) throws XMLStreamException
   {
      delegate.writeCharacters(text);

      // After text, the next start or end element is not moved to a new line, so <a>text</a> stays
      // intact and no whitespace is added to the text content.
      suppressIndent = true;
   }

   @Override
   public void writeCharacters(char[] text, int start, int len) throws XMLStreamException
   {
      delegate.writeCharacters(text, start, len);

      suppressIndent = true;
   }

   @Override
   public String getPrefix(String uri) throws XMLStreamException
   {
      return delegate.getPrefix(uri);
   }

   @Override
   public void setPrefix(String prefix, String uri) throws XMLStreamException
   {
      delegate.setPrefix(prefix, uri);
   }

   @Override
   public void setDefaultNamespace(String uri) throws XMLStreamException
   {
      delegate.setDefaultNamespace(uri);
   }

   @Override
   public void setNamespaceContext(NamespaceContext context) throws XMLStreamException
   {
      delegate.setNamespaceContext(context);
   }

   @Override
   public NamespaceContext getNamespaceContext()
   {
      return delegate.getNamespaceContext();
   }

   @Override
   public Object getProperty(String name) throws IllegalArgumentException
   {
      return delegate.getProperty(name);
   }

   /**
    * Shared by every markup call: either consumes the one-shot suppression or writes a newline and
    * a depth-based indent.
    */
   private void writeNewlineAndIndent() throws XMLStreamException
   {
      if (suppressIndent)
         suppressIndent = false;
      else
      {
         writeNewline();
         writeIndent();
      }
   }

   private void writeDocumentLevelNewline() throws XMLStreamException
   {
      // Used before document-level declarations; the depth must be zero here.
      if (suppressIndent)
         suppressIndent = false;
      else
      {
         writeNewline();
         // The depth check runs only when a newline is written; a suppressed call skips it.
         checkIndentBalanced();
      }
   }

   private void writeNewline() throws XMLStreamException
   {
      // Written through writeCharacters, so the delegate handles the newline as ordinary text.
      delegate.writeCharacters(NEWLINE);
   }

   private void writeIndent() throws XMLStreamException
   {
      // Writes INDENT once per level, e.g. depth 3 gives six spaces.
      for (int i = 0; i < depth; i++)
         delegate.writeCharacters(INDENT);
   }

   private void checkIndentBalanced()
   {
      if (depth != 0)
         throw new IllegalStateException("Internal error. Unexpected non-zero indent: " + depth);
   }
}
