/*
 * Compiles a small plug-in class into a temporary directory, then checks that a ReflectiveFactory
 * subclass loads it through its own class loader. The factory creates an instance of the first
 * name that resolves and calls setters by name with String, int and boolean values. The test also
 * covers lookup failures, use after close, and a class path that does not exist.
 */
package com.zentaria.dbutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReflectiveFactoryTest {

	/** A caller's factory for widgets found on a plug-in class path. */
	static class WidgetFactory extends ReflectiveFactory {
		WidgetFactory(Path classPath) {
			super(classPath);
		}

		/**
		 * 3 and true arrive as boxed values, yet they must reach the setters declared with int and
		 * boolean parameters.
		 */
		Object createWidget(String... classNames) {
			Object widget = newInstanceOf(classNames);
			setProperty(widget, "setName", "gear");
			setProperty(widget, "setSize", 3);
			setProperty(widget, "setOn", true);
			return widget;
		}
	}

	@TempDir
	Path dir;

	@Test
	void createsAndConfiguresAClassFromTheClassPath() throws IOException {
		Path source = Files.writeString(Files.createDirectories(dir.resolve("src/plugin")).resolve("Widget.java"),
				"package plugin; public class Widget { private String name; private int size; private boolean on;"
				+ " public static class Spare {}"
				+ " public void setName(String n) { name = n; } public void setSize(int s) { size = s; }"
				+ " public void setOn(boolean o) { on = o; } public String toString() { return name + '/' + size + '/' + on; } }");
		Path classes = Files.createDirectory(dir.resolve("classes"));
		// run returns 0 on success, and the null streams make the compiler use the standard
		// streams. This step needs a JDK that provides a system compiler.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), source.toString()));

		WidgetFactory factory = new WidgetFactory(classes);
		Object widget = factory.createWidget("plugin.Missing", "plugin.Widget");
		assertEquals("gear/3/true", widget.toString());
		// A different class loader shows that Widget came from the given class path, not from the
		// test's own.
		assertNotSame(getClass().getClassLoader(), widget.getClass().getClassLoader());

		// One suppressed exception is attached for each name that could not be loaded.
		IllegalStateException none = assertThrows(IllegalStateException.class, () -> factory.createWidget("plugin.Missing", "plugin.Other"));
		assertEquals(2, none.getSuppressed().length);
		// Object can be created, but it has no setName, so the first setter call fails.
		assertThrows(IllegalStateException.class, () -> factory.createWidget("java.lang.Object"));
		factory.close();
		// Spare was never loaded before close, so this shows that close stops any further loading.
		assertThrows(IllegalStateException.class, () -> factory.newInstanceOf("plugin.Widget$Spare"));
		assertThrows(IllegalStateException.class, () -> new WidgetFactory(dir.resolve("missing")));
	}
}
