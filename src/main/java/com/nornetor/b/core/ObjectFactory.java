/*
 * Creates objects by type and category through the subclass hook createObject. Each new object is
 * then passed to the registered nodes, and it is initialized when the flags ask for it. The
 * convenience newObject variants take their flags from getFlagAt(1). In those flags, bit 1
 * triggers init on Initializable results and bit 4 makes a null result get logged. Subclasses fill
 * the slot store in registerDefaults during construction and may override onDestroy, which dispose
 * calls.
 */
package com.nornetor.b.core;

import com.nornetor.array.ObjectArray;
import com.nornetor.flags.FlagArray;
import com.nornetor.flags.FlagUtil;
import com.nornetor.log.Log2;
import com.nornetor.b.records.CellStore;
import com.nornetor.b.records.PairList;
import com.nornetor.b.resource.DetachListener;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.settings.PropertyStore;

public abstract class ObjectFactory extends FlagArray implements DetachListener, Disposable {
	private final ResourceBank factory;
	private final PropertyStore slots = new PropertyStore(32);
	private CellStore cache;
	private ObjectArray objects = new ObjectArray();
	
	public ObjectFactory(ResourceBank factory) {
		super();
		
		this.factory = factory;
		
		// This runs inside the base constructor, so a subclass override runs before that
		// subclass's own field initializers and constructor body.
		registerDefaults(slots);
		
		setBits(1, 4);
	}

	public final ResourceBank getFactory() {
		return factory;
	}

	public void apply(ResourceBank factory, PairList data) {}
	
	@Override
	public void attach(ResourceBank factory) {}

	/**
	 * Reads an Integer from the value, or from the given index when the value is an array.
	 * Falls back to defaultValue when nothing is stored there.
	 */
	public static int getIntValue(Object value, int index, int defaultValue) {
		// For an Object[] value, a null element keeps the default: with {null, 7}, index 1 gives 7
		// and index 0 gives defaultValue. A non-array value must be an Integer, or the cast throws
		// ClassCastException.
		if (value != null) {
			if (value instanceof Object[]) {
				Object[] userValues = (Object[]) value;
				if (userValues[index] != null) {
					defaultValue = ((Integer) userValues[index]);
				}
			}
			else {
				defaultValue = ((Integer) value);
			}
		}
		return defaultValue;
	}
	
	/**
	 * Non-array data, null included, is returned unchanged.
	 */
	protected Object getArrayElement(Object data, int elementIndex) {
		if (data == null) {
			data = null;
		}
		else if (data instanceof Object[]) {
			data = ((Object[]) data)[elementIndex];
		}
		return data;
	}

	@Override
	protected int defaultSize() {
		return 2;
	}

	protected void onDestroy() {}
	
	@Override
	public void dispose() {
		onDestroy();
	}

	protected void registerDefaults(PropertyStore slots) {}
	
	protected Object createObject(int fullType, int category, Object value) {
		return null;
	}
	
	/**
	 * Node dispatch gets flagsWanted -1 and flagsToAvoid 4.
	 */
	public final Object newObject (int fullType, int category, Object value, int flags) {
		return newObjectWithFlags(fullType, category, value, flags, -1, 4);
	}
	
	/**
	 * These variants fill absent arguments with category 0 or a null value and use getFlagAt(1) as
	 * the flags.
	 */
	public final Object newObjectOfTypeOnly (int fullType) {
		return newObject(fullType, 0, null, getFlagAt(1));
	}
	
	public final Object newObjectOfSubtype (int fullType, int category) {
		return newObject(fullType, category, null, getFlagAt(1));
	}
	
	public final Object newObjectOfType (int fullType, Object value) {
		return newObject(fullType, 0, value, getFlagAt(1));
	}
	
	public final Object newObjectNoCreate (int fullType, int category, Object value) {
		return newObject(fullType, category, value, getFlagAt(1));
	}
	
	/**
	 * The default flags have bit 4 cleared, so a null result from createObject is not logged.
	 */
	public final Object newObjectUnpooled (int fullType, int category, Object value) {
		return newObject(fullType, category, value, getFlagAt(1) & ~4);
	}
	
	public final Object newObjectWithFlags (int fullType, int category, Object value, int flags, int flagsWanted, int flagsToAvoid) {
		Object newObject = createObject(fullType, category, value);
		
		// A null result is returned as is, without dispatch or init, and is logged only when flags
		// contain bit 4.
		if( newObject == null ) {
			if( FlagUtil.hasAllBits(flags, 4) ) {
				Log2.logMessage("ObjectFactory", "newObject", "Failed to create object with type " + fullType + " and subtype " + category);
			}
		}
		else {
			if( objects != null ) {
				Dispatcher.dispatchTo(objects, newObject, flagsWanted, flagsToAvoid);
			}
			
			// init runs after the nodes have seen the object, and only when flags contain bit 1.
			if( FlagUtil.hasAllBits(flags, 1) && newObject instanceof Initializable ) {
				((Initializable)newObject).init();
			}
		}

		return newObject;
	}

	/**
	 * Nodes added here receive each object created afterwards, subject to their flag test in
	 * Dispatcher.
	 */
	public void addObject(Node node) {
		if (objects == null) {
			objects = new ObjectArray();
		}

		objects.add(node);
	}

	final public PropertyStore getSlots() {
		return slots;
	}
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	final public CellStore getCache() {
		if (cache == null) {
			cache = new CellStore();
		}

		return cache;
	}
}
