package de.dortario.cs.peaks.osgi.hello.api;

/**
 * The configuration of the integer analysis: an integer.
 */
public class IntegerConfig {

	private final int value;

	public IntegerConfig(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
