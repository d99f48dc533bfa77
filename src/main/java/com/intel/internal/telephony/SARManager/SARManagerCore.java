/*
 * Loads the SAR configuration, creates its inputs and outputs by reflection, and re-evaluates the
 * active policy whenever an input reports a new state. init builds a single instance, parses the
 * config and then calls start. Until start, input changes only update the snapshot in
 * mCurrentState. The policy tests its states in file order against that snapshot and applies the
 * first match or the default state. Only the first policy in the file is evaluated.
 */
package com.intel.internal.telephony.SARManager;

import android.content.Context;
import android.util.Log;

import com.android.internal.telephony.Phone;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SARManagerCore implements Input.OnStateChangedListener {
	private static final boolean DBG = false;

	Input findInput(String name) {
		Input ret = mInputRegistry.get(name);
		if(ret == null) {
			Log.e(LOGTAG, "Input " + name + " not found");
		}
		return ret;
	}

	Output findOutput(String name) {
		Output ret = mOutputRegistry.get(name);
		if(ret == null) {
			Log.e(LOGTAG, "Output " + name + " not found");
		}
		return ret;
	}
	private static final String LOGTAG = "SARManagerCore";

	/**
	 * One InputState per registered input, kept current by onStateChanged; every policy match
	 * reads this shared list.
	 */
	private ArrayList<State.InputState> mCurrentState = new ArrayList<State.InputState>();
	HashMap<String,Input> mInputRegistry = new HashMap<String, Input>();
	HashMap<String,Output> mOutputRegistry = new HashMap<String, Output>();

	public class SARPolicy {
		private String mName;
		private ArrayList<State> mStates = new ArrayList<State>();
		private State mDefaultState;
		public String getName() {
			return mName;
		}

		public SARPolicy(String mName) {
			this.mName = mName;
		}

		public void addState(State state) {
			mStates.add(state);
		}

		public void setDefaultState(State defaultState) {
			mDefaultState = defaultState;
		}
		
		public void onStateChanged(Input input, String newState) {
			// Both arguments are ignored because matching reads the whole mCurrentState snapshot,
			// which is why start can pass nulls. With no match and no default state, nothing is
			// applied.
			for(State state : mStates) {
				if(state.matchInputState(mCurrentState)) {
					state.applyState();
					return;
				}
			}
			if(mDefaultState != null) {
				mDefaultState.applyState();
			}
		}
	}

	private SARPolicy mPolicy;
	private boolean initializing = true;

	public SARManagerCore(Context context) {
		this.mContext = context;
	}

	private ArrayList<SARPolicy> mPolicies = new ArrayList<SARPolicy>();
	private Context mContext;

	public void registerInput(Input input) {
		// A duplicate name replaces the map entry, but both inputs keep entries in mCurrentState.
		// The initial snapshot is whatever state the input set during its own init.
		mInputRegistry.put(input.getName(), input);
		State.InputState is = new State.InputState(input, input.getState());
		input.setOnStateChangedListener(this);
		mCurrentState.add(is);
	}

	public void registerOutput(Output output) {
		mOutputRegistry.put(output.getName(), output);
	}

	public void loadConfig(InputStream configData) throws XmlPullParserException, IOException	{
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);

		XmlPullParser xpp = factory.newPullParser();
		State currentState = null;
		SARPolicy currentPolicy = null;

		xpp.setInput(new InputStreamReader(configData) );
		int eventType = xpp.getEventType();
		// Element order matters: an input-state or output action that names an input or output not
		// yet declared is logged and dropped. Inputs and outputs must therefore come before the
		// states that use them.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if(xpp.getName().equals("policy"))	{
					currentPolicy = new SARPolicy(xpp.getAttributeValue(null, "name"));
					if(mPolicy == null) {
						mPolicy = currentPolicy;
					}
					mPolicies.add(currentPolicy);
				} else if(xpp.getName().equals("state")) {
					if(currentPolicy == null) {
						Log.e(LOGTAG, "Unexpected state definition outside of policy");
					} else {
						currentState = new State(xpp.getAttributeValue(null, "name"));
						// The state named default becomes the fallback and is left out of the
						// ordered match list.
						if(currentState.getName().equals("default")) {
							currentPolicy.setDefaultState(currentState);
						} else {
							currentPolicy.addState(currentState);
						}
					}
				} else if(currentState != null && xpp.getName().equals("input-state")) {
					Input input = findInput(xpp.getAttributeValue(null, "name"));
					if(input != null) {
						currentState.addSource(input, xpp.getAttributeValue(null, "state"));
					}
				} else if(currentState != null && xpp.getName().equals("output")) {
					Output output = findOutput(xpp.getAttributeValue(null, "name"));
					if(output != null) {
						currentState.addAction(output, xpp.getAttributeValue(null, "state"));
					}
				} else if(currentState == null && (xpp.getName().equals("output") || xpp.getName().equals("input"))) {
					loadClass(xpp);
				}
				break;

			case XmlPullParser.END_TAG:
				if(xpp.getName().equals("state")) {
					currentState = null;
				} else if(xpp.getName().equals("policy")) {
					currentPolicy = null;
				}
				break;
			}
			eventType = xpp.next();
		}
	}

	public void start() {
		// Clearing the flag first lets every later input change trigger evaluation.
		initializing = false;
		// Apply the policy once for the states the inputs reported before start.
		if(mPolicy != null) {
			mPolicy.onStateChanged(null, null);
		}
	}

	@SuppressWarnings("rawtypes")
	private void loadClass(XmlPullParser xpp) {
		String type = xpp.getName();
		String name = xpp.getAttributeValue(null, "name");
		String className = xpp.getAttributeValue(null, "class");
		try {
			if (type.equals("input")) {
				// The class attribute must name a subclass of Input or Output with an accessible
				// no-argument constructor. Any failure, including one thrown by init, is logged
				// and the element is skipped.
				Class cl = Class.forName(className);
				Input input = (Input) cl.newInstance();
				input.init(xpp, mContext);
				input.setOnStateChangedListener(this);
				registerInput(input);
			} else if (type.equals("output")) {
				Class cl = Class.forName(className);
				Output output = (Output) cl.newInstance();
				output.init(xpp, mContext);
				registerOutput(output);
			}
		} catch (Exception e) {
			Log.e(LOGTAG, "Error while loading " + name + " class " + className + " e: " + e.toString() );
		}
	}

	private static SARManagerCore sInstance;

	public static SARManagerCore init( Phone phone) {
		// Locking on the class means concurrent callers build at most one instance.
		synchronized (SARManagerCore.class) {
			if(sInstance == null) {
				sInstance = new SARManagerCore(phone.getContext());
				FileInputStream is = null;
				boolean loadSuccess = false;
				try {
					is = new FileInputStream("/etc/sarconfig.xml");
					sInstance.loadConfig(is);
					loadSuccess = true;
				} catch (XmlPullParserException e) {
					Log.e(LOGTAG, "Error parsing config file " + e.toString() );
				} catch (IOException e) {
					Log.e(LOGTAG, "Error clossing config file " + e.toString() );
				}
				// Closing comes after both catch paths, so the stream is released whether parsing
				// succeeded or not.
				if(is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Log.e(LOGTAG, "Error clossing config file " + e.toString() );
					}
				}
				// A failed load returns without start, so initializing stays true and the policy
				// is never evaluated.
				if(!loadSuccess) {
					return null;
				}
				sInstance.start();
			} else {
				Log.wtf(LOGTAG, "Should be called only once !");
			}
			return sInstance;
		}
	}

	@Override
	public void onStateChanged(Input source, String newState) {
		Log.v(LOGTAG, "StateChanged for " + source.getName() + " state: " + newState);
		// Every snapshot entry whose source is this input is updated, duplicate registrations
		// included.
		for(State.InputState state : mCurrentState) {
			if(state.getSource().equals(source)) {
				state.setState(newState);
			}
		}
		// While loading, changes only update the snapshot, and start then applies them together.
		if(!initializing) {
			mPolicy.onStateChanged(source, newState);
		}
	}
}
