package com.altero.pugpig.net.documenttype;

import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Helper;

import java.util.ArrayList;

/** Handles different Document MIME types and selects the relevant DocumentTypeDelegate object. */
public class DocumentTypeManager {

	/** @ignore */
	protected Dictionary internalTypes;

	/** @ignore */
	private static DocumentTypeManager StaticSharedManager = null;
	
	
	private Dictionary internalTypes() { return internalTypes; }
	private void setInternalTypes(Dictionary types) {
		internalTypes = types;
	}

	/** Returns the shared DocumentTypeManager object */
	public static DocumentTypeManager sharedManager() {
		// Created on first use, which is normally a delegate class's static registration.
		if (StaticSharedManager == null) {
			StaticSharedManager = (DocumentTypeManager) new DocumentTypeManager().init();
		}
		return StaticSharedManager;
	}
	
	/** Creates the concrete Delegate object (DocumentTypeDelegate) registered for handling the given MIME type
	 * @param mimeType	Resource MIME type. 
	 * @return The concrete DocumentTypeDelegate object for this MIME type, or null if none is registered. */
	public DocumentTypeDelegate delegateForType(final String mimeType) {
		final Class clazz = (Class) internalTypes.objectForKey(mimeType);
		// Every call constructs a new delegate instance. Unregistered types give null.
		return clazz == null ? null : (DocumentTypeDelegate)Helper.constructClass(clazz);
	}
	
	/** @ignore */
	public Object init() {
		if (this != null) {
			setInternalTypes(new Dictionary());
		}
		return this;
	}

	/** Register that the specified Delegate class handles the specified MIME type.
	 * @param delegateClass	Class for Delegate object
	 * @param mimeType Resource MIME type
	 * @return true if the class was registered successfully, false if a delegate is already registered for this MIME type
	 */
	public boolean registerClass(final Class delegateClass, final String mimeType) {
		// The first registration wins. Later attempts return false and leave the existing mapping
		// unchanged.
		if (internalTypes.objectForKey(mimeType) != null) {
			return false;
		} else {
			internalTypes.setObject(delegateClass, mimeType);
			return true;
		}
	}
	
	/** Returns ArrayList of registered MIME types */
	public ArrayList registeredTypes() { return internalTypes.allKeys(); }
}
