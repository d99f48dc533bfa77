/*
 * Stand-in for the legacy telephony framework's default phone, which wrapped the active phone.
 * The real phone drives a radio, a device that is not here: this one is made without running the
 * framework's constructors, gives the context it was made with and is its own active phone.
 */
package com.android.internal.telephony;

import android.content.Context;

import java.lang.reflect.Field;

public class PhoneProxy extends GsmCdmaPhone {
	private Context mProxyContext;

	private PhoneProxy() {
		// Never run: instances come from makeDefaultPhone.
		super(null, null, null, 0, 0, null, null);
	}

	/**
	 * Makes the default phone and installs it in PhoneFactory, as the phone process does at boot.
	 */
	public static PhoneProxy makeDefaultPhone(Context context) {
		try {
			Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			unsafeField.setAccessible(true);
			PhoneProxy phone = (PhoneProxy) ((sun.misc.Unsafe) unsafeField.get(null))
					.allocateInstance(PhoneProxy.class);
			phone.mProxyContext = context;
			setFactoryField("sPhone", phone);
			setFactoryField("sMadeDefaults", true);
			return phone;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void setFactoryField(String name, Object value) throws ReflectiveOperationException {
		Field field = PhoneFactory.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@Override
	public Context getContext() {
		return mProxyContext;
	}

	public Phone getActivePhone() {
		return this;
	}
}
