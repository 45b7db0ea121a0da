/*
 * Stand-in for org.ksoap2.serialization.PropertyInfo (ksoap2-android, not served by Maven
 * Central): one named, namespaced value of a SoapObject.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

	public String name;
	public String namespace;
	public Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
