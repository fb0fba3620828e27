/*
 * Compares whole DOT strings, so any change in quoting, indentation, edge order or the trailing
 * newline breaks these tests. The root concept is drawn as a box and each nested feature becomes a
 * node that parents its children.
 */
package de.dortario.cs.st.columbus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The feature model and feature model instance of a service as Graphviz digraphs.
 */
public class DotGraphTest {

    private static final Version V1_0 = new Version(1, 0);

    @Test
    public void featureModelEdgesShowTheFeaturesKinds() throws Exception {
        // Each edge carries the kind of group that holds the child: mandatory, alternative, or,
        // optional; a quoted atom such as 'good-day' appears without its Prolog quotes.
        final ServiceSpecification ss = new ServiceSpecification(null, "greeting", V1_0, "Greeter",
            "concept(greeting, [mandatory(feature(language, [alternative([english, german])])), or([hi, 'good-day']), optional(polite)])");
        assertEquals("digraph \"greeting\" {\n"
            + "  \"greeting\" [shape=box];\n"
            + "  \"greeting\" -> \"language\" [label=\"mandatory\"];\n"
            + "  \"language\" -> \"english\" [label=\"alternative\"];\n"
            + "  \"language\" -> \"german\" [label=\"alternative\"];\n"
            + "  \"greeting\" -> \"hi\" [label=\"or\"];\n"
            + "  \"greeting\" -> \"good-day\" [label=\"or\"];\n"
            + "  \"greeting\" -> \"polite\" [label=\"optional\"];\n"
            + "}\n", ss.convertFMtoDot());
    }

    @Test
    public void featureModelInstanceEdgesFollowTheSelection() throws Exception {
        // An instance lists only selected features and its edges carry no label; feature(language,
        // [english]) yields language -> english.
        final ProvidedService ps = new ProvidedService("greeting", V1_0,
            "concept(greeting, [feature(language, [english]), polite])");
        assertEquals("digraph \"greeting\" {\n"
            + "  \"greeting\" [shape=box];\n"
            + "  \"greeting\" -> \"language\";\n"
            + "  \"language\" -> \"english\";\n"
            + "  \"greeting\" -> \"polite\";\n"
            + "}\n", ps.convertFMItoDot());
    }
}
