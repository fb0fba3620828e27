package example.app;

import example.greeting.Greeter;

/**
 * Prints a greeting through the greeting service that Columbus injects.
 */
public class HelloApp {

    private Greeter greeter;

    public void setGreeter(Greeter greeter) {
        this.greeter = greeter;
    }

    public void run() {
        System.out.println(greeter.greet("World"));
    }
}
