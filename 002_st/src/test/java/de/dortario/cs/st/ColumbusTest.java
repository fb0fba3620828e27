/*
 * Runs Columbus.main end to end: without arguments it must print only the polite greeting,
 * captured by swapping System.out. Given a configuration file, a DTD violation must surface as a
 * commons-configuration exception, and an unknown component as Columbus's own
 * ConfigurationException.
 */
package de.dortario.cs.st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.commons.configuration.ConfigurationException;
import org.junit.Test;
import org.xml.sax.SAXParseException;

/**
 * Starts Columbus as the README does: in 002_st/example, where the tests run.
 */
public class ColumbusTest {

    private static String resource(String name) throws Exception {
        // getResource returns null for a missing resource, so the call then throws
        // NullPointerException.
        return new File(ColumbusTest.class.getResource(name).toURI()).getPath();
    }

    @Test
    public void exampleRunsTheApplicationWithThePoliteGreeter() throws Exception {
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush puts each println into the buffer at once; the finally block restores
        // System.out even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Columbus.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("Good day to you, World." + System.lineSeparator(), printed.toString());
    }

    @Test
    public void configurationAgainstTheDtdFails() throws Exception {
        final String config = resource("/no-configurator.xml");
        ConfigurationException ce = assertThrows(ConfigurationException.class,
            () -> Columbus.main(new String[] { config }));
        // The cause separates a parse failure against the DTD from other configuration errors.
        assertTrue(ce.getCause() instanceof SAXParseException);
    }

    @Test
    public void bindingAnUnknownComponentFails() throws Exception {
        final String config = resource("/unknown-component.xml");
        // Fully qualified because the imported ConfigurationException is the commons-configuration
        // one.
        assertThrows(de.dortario.cs.st.columbus.ConfigurationException.class,
            () -> Columbus.main(new String[] { config }));
    }
}
