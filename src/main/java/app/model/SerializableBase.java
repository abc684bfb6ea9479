/*
 * Abstract base that makes each subclass Java-serializable through the Serializable interface it
 * implements.
 */
package app.model;

import java.io.Serializable;

public abstract class SerializableBase implements Serializable {

	public SerializableBase() {
		super();
	}

}
