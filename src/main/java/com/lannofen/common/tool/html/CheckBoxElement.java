/*
 * Holds one checkbox option for an HTML form: the submitted value, the displayed label, the
 * selection state and an optional availability distribution type, with copying helpers for single
 * elements and whole lists.
 */
package com.lannofen.common.tool.html;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxElement {
	private String label = null;
	private String value = null;
	/**
	 * This is a Boolean, so it can be null when passed to the (String, String, Boolean)
	 * constructor; the other constructors start it at FALSE.
	 */
	private Boolean isSelected = null;

	private String availabilityDistributionType;
	
	public CheckBoxElement (String value, String label, Boolean isSelected) {
		this.label = label;
		this.value = value;
		this.isSelected = isSelected;
	}
	
	public CheckBoxElement (String value,String label) {
		this.label = label;
		this.value = value;
		this.isSelected = Boolean.FALSE;
	}
	
	
	public CheckBoxElement (String value, String label,String availabilityDistributionType) {
		this.label = label;
		this.value = value;
		this.isSelected = Boolean.FALSE;
		this.availabilityDistributionType = availabilityDistributionType;
	}
	
	public Boolean getIsSelected() {
		return this.isSelected;
	}
	public void setIsSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}
	public String getLabel() {
		return this.label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getValue() {
		return this.value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getAvailabilityDistributionType() {
		return availabilityDistributionType;
	}
	public void setAvailabilityDistributionType(String availabilityDistributionType) {
		this.availabilityDistributionType = availabilityDistributionType;
	}
	@Override
	public CheckBoxElement clone() {
		// Copies the field references into a new element, so calling setters on the copy leaves
		// the original unchanged. The type is set separately because no constructor takes it
		// together with isSelected.
		CheckBoxElement clonedCheckBoxelement = new CheckBoxElement(value,label,isSelected);
		clonedCheckBoxelement.setAvailabilityDistributionType(availabilityDistributionType);
		return clonedCheckBoxelement;
	}
	
	@Override
	public String toString() {
		return "CheckBoxElement["+label+","+value+","+isSelected+","+availabilityDistributionType+"]";
	}
	
	/**
	 * A null list yields null rather than an empty list; a null element throws
	 * NullPointerException when its clone is called.
	 */
	public static List<CheckBoxElement> clone (List<CheckBoxElement> sourceList) {
		List<CheckBoxElement> destinationList = null;
		if (sourceList != null) {
			destinationList = new ArrayList<CheckBoxElement>();
			for (CheckBoxElement sourceElementLoop:sourceList) {
				destinationList.add(sourceElementLoop.clone());
			}
		}
		return destinationList;
	}
}
