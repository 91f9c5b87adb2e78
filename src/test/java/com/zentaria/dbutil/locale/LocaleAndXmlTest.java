/*
 * Checks DateParser's per-locale parsing of dates and date-times, DbLocaleSupport's keys and
 * display names, the escaping and refusals of ResourceKeys.buildKey, and the exact output of
 * IndentingXmlStreamWriter. Parse failures come back as Optional.empty rather than as exceptions.
 */
package com.zentaria.dbutil.locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Optional;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.junit.jupiter.api.Test;

import com.zentaria.dbutil.DateParser;
import com.zentaria.dbutil.IndentingXmlStreamWriter;

class LocaleAndXmlTest {

	@Test
	void parsesDatesInTheLocalesForms() {
		Optional<LocalDate> march7 = Optional.of(LocalDate.of(2024, 3, 7));
		for (DbLocaleSupport locale : DbLocaleSupport.values()) {
			// The ISO form 2024-03-07 is accepted whatever the locale.
			assertEquals(march7, DateParser.parseLocalDate("2024-03-07", locale));
		}
		// English reads the month first and German the day first, each with two- or four-digit
		// years, so 3/7/24 and 7.3.24 both mean March 7.
		assertEquals(march7, DateParser.parseLocalDate("3/7/24", DbLocaleSupport.ENGLISH));
		assertEquals(march7, DateParser.parseLocalDate("03/07/2024", DbLocaleSupport.ENGLISH));
		assertEquals(march7, DateParser.parseLocalDate("7.3.24", DbLocaleSupport.GERMAN));
		assertEquals(march7, DateParser.parseLocalDate("07.03.2024", DbLocaleSupport.GERMAN));
		// A German-style date read under ENGLISH yields empty.
		assertEquals(Optional.empty(), DateParser.parseLocalDate("7.3.24", DbLocaleSupport.ENGLISH));
		assertEquals(Optional.empty(), DateParser.parseLocalDate("no date", DbLocaleSupport.GERMAN));

		Optional<LocalDateTime> afternoon = Optional.of(LocalDateTime.of(2024, 3, 7, 13, 2, 3));
		assertEquals(afternoon, DateParser.parseLocalDateTime("2024-03-07T13:02:03", DbLocaleSupport.GERMAN));
		// 1:02:03 PM maps to 13:02:03, and the German form below also accepts a one-digit minute.
		assertEquals(afternoon, DateParser.parseLocalDateTime("3/7/24, 1:02:03 PM", DbLocaleSupport.ENGLISH));
		assertEquals(afternoon, DateParser.parseLocalDateTime("7.3.2024, 13:2:03", DbLocaleSupport.GERMAN));
		// A date with no time part is not accepted as a date-time.
		assertEquals(Optional.empty(), DateParser.parseLocalDateTime("7.3.2024", DbLocaleSupport.GERMAN));
	}

	@Test
	void localesAndResourceKeys() {
		// fromKey ignores case, while getKey returns the zh_CN form.
		assertEquals(DbLocaleSupport.SIMPLIFIED_CHINESE, DbLocaleSupport.fromKey("ZH_cn"));
		assertEquals("zh_CN", DbLocaleSupport.SIMPLIFIED_CHINESE.getKey());
		// The display name depends on the locale key passed in.
		assertEquals("Chinese, Simplified", DbLocaleSupport.SIMPLIFIED_CHINESE.getDisplayName("en_US"));
		assertEquals("Deutsch (German)", DbLocaleSupport.GERMAN.getDisplayName("de_DE"));

		assertEquals("foo", ResourceKeys.buildKey("foo"));
		// The first argument is kept as it is. The later arguments have # and @ replaced by the
		// escaped characters shown, and all parts are joined with #.
		assertEquals("foo#a\uFF03b#c\uFF20d", ResourceKeys.buildKey("foo", "a#b", "c@d"));
		assertEquals("#x@y#z", ResourceKeys.buildKey("#x@y", "z"));
		// "#x@y" is accepted as a first argument, but "fo#o" on its own and "a@b" followed by
		// another argument are both refused.
		assertThrows(IllegalArgumentException.class, () -> ResourceKeys.buildKey("fo#o"));
		assertThrows(IllegalArgumentException.class, () -> ResourceKeys.buildKey("a@b", "c"));
	}

	@Test
	void indentsNestedXml() throws XMLStreamException {
		StringWriter out = new StringWriter();
		XMLStreamWriter xml = new IndentingXmlStreamWriter(XMLOutputFactory.newFactory().createXMLStreamWriter(out));
		xml.writeStartDocument();
		xml.writeStartElement("root");
		xml.writeStartElement("item");
		xml.writeAttribute("id", "1");
		xml.writeCharacters("text");
		xml.writeEndElement();
		xml.writeEmptyElement("empty");
		xml.writeStartElement("group");
		xml.writeStartElement("leaf");
		// Ending the document while elements are still open throws, and the writer stays usable
		// afterward.
		assertThrows(IllegalStateException.class, xml::writeEndDocument);
		xml.writeEndElement();
		xml.writeEndElement();
		xml.writeEndElement();
		xml.writeEndDocument();
		xml.close();
		// Each nesting level indents by two spaces. An element holding text stays on one line and
		// an empty element closes itself. leaf, which was started but left without content, gets
		// its end tag on its own line at its own indent.
		assertEquals("<?xml version=\"1.0\" ?>\n<root>\n  <item id=\"1\">text</item>\n  <empty/>\n  <group>\n    <leaf>\n    </leaf>\n  </group>\n</root>",
				out.toString());
	}
}
