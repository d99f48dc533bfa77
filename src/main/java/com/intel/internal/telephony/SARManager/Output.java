/*
 * Base for policy outputs: init takes the name from the config element, and subclasses act on the
 * state string that a policy state assigns.
 */
package com.intel.internal.telephony.SARManager;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;

public abstract class Output {
	protected String mName;
	protected Context mContext;

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getName() {
		return mName;
	}

	public void init(XmlPullParser xpp, Context context) {
		this.mName = xpp.getAttributeValue(null, "name");
		mContext = context;
	}

	public abstract void setState(String state);
}
