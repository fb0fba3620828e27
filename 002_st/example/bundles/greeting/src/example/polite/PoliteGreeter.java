/*
 * A Greeter whose output ColumbusTest expects the example application to print.
 */
package example.polite;

import example.greeting.Greeter;

/**
 * Greets politely, in English.
 */
public class PoliteGreeter implements Greeter {

    @Override
    public String greet(String name) {
        return "Good day to you, " + name + ".";
    }
}
