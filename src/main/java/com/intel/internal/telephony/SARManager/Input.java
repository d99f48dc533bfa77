/*
 * Base for policy inputs: it holds the configured name and current state string, and reports each
 * real change to a single listener.
 */
package com.intel.internal.telephony.SARManager;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;

public abstract class Input {

	public interface OnStateChangedListener {
		public void onStateChanged(Input input, String newState);
	}
	protected Context mContext;

	private String mName;
	private OnStateChangedListener mListener;
	private String mState = "";

	public void init(XmlPullParser xpp, Context context) {
		mName = xpp.getAttributeValue(null, "name");
		this.mContext = context;
	}
	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mListener = listener;
	}
	public void  setState(String newState) {
		// mState starts empty, so the first ON or OFF always notifies, while repeating the same
		// state notifies nothing. A change made before a listener is set is stored but not
		// reported.
		if(!newState.equals(this.mState)) {
			mState = newState;
			if(mListener != null) {
				mListener.onStateChanged(this, mState);
			}
		}
	}
	public String getState() {
		return mState;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}
}
