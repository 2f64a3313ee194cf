/*
 * A toggle button that reports "checkbox" as its client type.
 */
package com.fr.form.ui;

public class CheckBox extends ToggleButton {
	
	public String getXType() {
		return "checkbox";
	}
	public boolean equals(Object obj) {				
		return super.equals(obj) && obj instanceof CheckBox;
	}
}
