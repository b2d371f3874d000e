package tw.com.beltetia.sdk.libs;

import java.lang.reflect.Field;

public class FieldReflector<T> {

	private Object target;
	private String fieldName;
	private Field field;
	private boolean fieldLookedUp;
	
	public FieldReflector(Object obj, String name) {
		if (obj == null) {
			throw new IllegalArgumentException("obj cannot be null");
		}
		this.target = obj;
		this.fieldName = name;
	}

	private void lookupField() {
		if( fieldLookedUp == true) {
			return;
		}
		fieldLookedUp = true;
		Class cls = target.getClass();
		for (; cls!=null; cls = cls.getSuperclass()) {
			try {
				field = cls.getDeclaredField(fieldName);
				field.setAccessible(true);
				return;
			} catch (Exception e) {
				// not declared here, try the superclass
			}
		}

	}
	public T getValue() throws IllegalAccessException, NoSuchFieldException {
		T value = null;
		lookupField();
		if (field == null) {
			throw new NoSuchFieldException();
		}
		try {
			value = (T) field.get(target);
		}
		catch (ClassCastException cce) {
			throw new IllegalArgumentException("unable to cast object");
		}
		return value;
	}

	public void setValue(T value) throws IllegalAccessException, NoSuchFieldException {
		lookupField();
		if (field == null) {
			throw new NoSuchFieldException();
		}
		field.set(target, value);
	}
}
