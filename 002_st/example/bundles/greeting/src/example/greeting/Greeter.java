package example.greeting;

/**
 * The greeting service.
 */
public interface Greeter {

    String greet(String name);
}
