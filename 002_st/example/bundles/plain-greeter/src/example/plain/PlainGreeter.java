package example.plain;

import example.greeting.Greeter;

/**
 * Greets in German, without ceremony.
 */
public class PlainGreeter implements Greeter {

    @Override
    public String greet(String name) {
        return "Hallo " + name;
    }
}
