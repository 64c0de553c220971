/*
 * SWT drag-and-drop transfer that keeps the dragged Java object in memory on one shared instance
 * and puts only a millisecond timestamp, as a byte string, on the native side. javaToNative stores
 * the object and the timestamp, and nativeToJava returns the stored object only when the native
 * bytes carry that same timestamp.
 */
package com.miremex.objectmodel.support.dnd;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * A simple byte array transfer
 */
public class ObjectTransfer extends ByteArrayTransfer {
	
	private Object object;
	private long timestamp;

	private static ObjectTransfer instance;

	/**
	 * Adding the load time to the name makes the registered type name differ from one class load
	 * to the next.
	 */
	private static final String TYPE_NAME = "Local Transfer" + System.currentTimeMillis();

	private static final int TYPE_ID = registerType(TYPE_NAME);

	private ObjectTransfer() {
	}

	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}
	
	public Object getObject(){
		return object;
	}
	
	public void setObject(Object obj){
		this.object = obj;
	}
	
	public void javaToNative(Object object, TransferData transferData) {
		setObject(object);
		this.timestamp = System.currentTimeMillis();
		if (transferData!=null) super.javaToNative(String.valueOf(timestamp).getBytes(), transferData);
	}
	
	public Object nativeToJava(TransferData transferData){
		byte[] bytes = (byte[])super.nativeToJava(transferData);
		Object o = null;
		if (bytes!=null){			
			// Example: javaToNative at time 5000 writes "5000", so reading back "5000" returns the
			// held object, while any other number gives null. Bytes that are not a number make
			// parseLong throw.
			long timestamp = Long.parseLong(new String(bytes));
			o =  (this.timestamp == timestamp) ? getObject() : null;
		}
		return o;
	}

	public static Transfer getInstance() {
		if (instance == null) {
			instance = new ObjectTransfer();
		}
		return instance;
	}
}
