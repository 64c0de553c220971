package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of Strings. Commonly used to represent a list and it's name.
 */
public class NamedList implements Cloneable {

	 String name;
	 List<String> items = new ArrayList<String>();
	 
	 public NamedList(String name, List<String> items) {
	  this.name = name;
	  // Keeps the caller's list itself, so later changes on either side are shared.
	  this.items = items;
	 }
	 
	 /**
	  * Creates an empty NamedList
	  * @param name the list name
	  */
	 public NamedList(String name) {
	  // items stays the empty ArrayList from the field initializer.
	  this.name = name;
	 }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getItems() {
		return items;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

	public void addItem(String item) {
		this.items.add(item);
	}
	
	/**
	 * The new ArrayList makes the copy's list independent of this one; the String elements are
	 * shared.
	 */
	public NamedList copy() {
		NamedList result = new NamedList(getName());
		
		List<String> newItems = new ArrayList<String>();
		for(String item : getItems()) {
			newItems.add(item);
		}
		result.setItems(newItems);
		
		return result;
	}
	
	/**
	 * Delegates to copy instead of super.clone, so the clone never shares the items list.
	 */
	public Object clone() {
		return copy();
	}
}
