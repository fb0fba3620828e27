package de.dortario.cs.peaks.osgi.hello.api;

/**
 * The result of the integer analysis: an integer.
 */
public class IntegerResult {

	private final int value;

	public IntegerResult(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
