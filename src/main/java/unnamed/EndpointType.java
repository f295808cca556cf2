/*
 * Names the two sides of a captured exchange, each with a numeric id and a lowercase label
 * returned by toString; parse matches constant names such as "CLIENT", not labels.
 */
package unnamed;

import java.io.Serializable;

public enum EndpointType implements Serializable {
	CLIENT(0, "client"), SERVER(1, "server");
	private final int id;
	private final String label;
	
	public static EndpointType[] valuesCopy() {
		return values().clone();
	}

	public static EndpointType parse(String str) {
		return Enum.valueOf(EndpointType.class, str);
	}
	
	private EndpointType(int arg1, String arg2) {
		this.id = arg1;
		this.label = arg2;
	}

	public int getId() {
		return this.id;
	}
	
	@Override
	public String toString() {
		return this.label;
	}
}
